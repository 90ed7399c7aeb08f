// Stand-in for Android's hidden com.android.internal.http.multipart.MultipartEntity: an Apache
// HttpEntity writing the parts as multipart/form-data, the boundary in its content type.
package com.android.internal.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {
    private final Part[] parts;
    private final String boundary = UUID.randomUUID().toString();

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            out.write(("--" + boundary + "\r\n").getBytes("US-ASCII"));
            part.writeTo(out);
            out.write("\r\n".getBytes("US-ASCII"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("US-ASCII"));
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeTo(bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    /** -1: not known in advance. */
    @Override
    public long getContentLength() {
        // The hidden class computes the exact body length from its parts.
        return -1;
    }

    @Override
    public boolean isRepeatable() {
        // Always true, where the hidden class asks each part.
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
