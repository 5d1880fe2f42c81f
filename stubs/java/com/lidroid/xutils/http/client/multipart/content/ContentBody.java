// Stand-in for httpmime's ContentBody as repackaged in xUtils 2 (com.lidroid.xutils.http.client.multipart.content).
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ContentBody {

    /** File name for the part's Content-Disposition, or null for a text part. */
    public String getFilename() {
        return null;
    }

    public abstract String getMimeType();

    public abstract void writeTo(OutputStream out) throws IOException;
}
