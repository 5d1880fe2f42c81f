// Stand-in for httpmime's StringBody as repackaged in xUtils 2 (com.lidroid.xutils.http.client.multipart.content).
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends ContentBody {
    private final byte[] content;
    private final Charset charset;

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        this.content = text.getBytes(charset.name());
        this.charset = charset;
    }

    @Override
    public String getMimeType() {
        // httpmime returns "text/plain" and the charset apart; this stub joins them.
        return "text/plain; charset=" + charset.name();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
