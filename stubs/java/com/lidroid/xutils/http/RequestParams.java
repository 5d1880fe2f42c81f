// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (xUtils 2 is not served).
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String> names = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();
    private final List<String> fileNames = new ArrayList<String>();
    private final List<File> files = new ArrayList<File>();
    private MultipartEntity bodyEntity;

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        fileNames.add(name);
        files.add(file);
    }

    /** A body set here is sent as it is; the body parameters are then left out, as in xUtils 2. */
    public void setBodyEntity(MultipartEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** The multipart body: the one set, or one made when a file was added; null for a plain form. */
    public MultipartEntity getEntity() throws UnsupportedEncodingException {
        if (bodyEntity != null || files.isEmpty()) {
            return bodyEntity;
        }
        MultipartEntity entity = new MultipartEntity();
        for (int i = 0; i < names.size(); i++) {
            entity.addPart(names.get(i), new StringBody(values.get(i), Charset.forName("UTF-8")));
        }
        for (int i = 0; i < files.size(); i++) {
            entity.addPart(fileNames.get(i), new FileBody(files.get(i)));
        }
        return entity;
    }

    /** The text parameters, application/x-www-form-urlencoded in UTF-8. */
    public String getFormString() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(names.get(i), "UTF-8"));
            if (values.get(i) != null) {
                sb.append('=').append(URLEncoder.encode(values.get(i), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
