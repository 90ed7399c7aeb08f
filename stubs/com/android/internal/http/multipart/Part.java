// Stand-in for Android's hidden com.android.internal.http.multipart.Part (not in SDK 35, not served
// by any registry): one field of a multipart/form-data body.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Part {
    protected final String name;

    protected Part(String name) {
        this.name = name;
    }

    /** Writes the part's header lines, the blank line and the content. */
    protected abstract void writeTo(OutputStream out) throws IOException;
}
