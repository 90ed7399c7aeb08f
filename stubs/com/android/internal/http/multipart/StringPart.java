// Stand-in for Android's hidden com.android.internal.http.multipart.StringPart: a text field.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public class StringPart extends Part {
    private final String value;
    private final String charset;

    public StringPart(String name, String value, String charset) {
        super(name);
        this.value = value;
        // A null charset fails in writeTo, while the hidden class uses US-ASCII.
        this.charset = charset;
    }

    @Override
    protected void writeTo(OutputStream out) throws IOException {
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
        out.write(value.getBytes(charset));
    }
}
