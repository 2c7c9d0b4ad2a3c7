// Stand-in for xUtils 2 RequestParams: the parameters of one HttpUtils.send. Body parameters go out
// form-urlencoded in UTF-8, or as multipart/form-data once a File is added; setBodyEntity sends
// a ready entity instead (for example a JSON StringEntity), and setContentType sets the
// Content-Type header, which takes precedence over the entity's own.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private static final String CHARSET = "UTF-8";

    private List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;
    private String contentType;

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(NameValuePair nameValuePair) {
        bodyParams.add(nameValuePair);
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }

    /** Sets the Content-Type header of the request. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** Sends this entity as the body. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** The Content-Type header set with setContentType, or null. */
    public String getContentType() {
        return contentType;
    }

    /** The body parameters, form-urlencoded in UTF-8 ("a=1&b=2"), or "" when there are none. */
    public String getBodyParamsString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The request body: the entity set, a multipart body, a form body, or null when there is nothing. */
    public HttpEntity getEntity() {
        if (bodyEntity != null) {
            return bodyEntity;
        }
        if (!fileParams.isEmpty()) {
            return new MultipartEntity(bodyParams, fileParams);
        }
        if (!bodyParams.isEmpty()) {
            try {
                StringEntity entity = new StringEntity(getBodyParamsString(), CHARSET);
                entity.setContentType("application/x-www-form-urlencoded; charset=" + CHARSET);
                return entity;
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** multipart/form-data body: the text parameters, then the files, streamed when written. */
    private static class MultipartEntity extends AbstractHttpEntity {
        private final List<NameValuePair> texts;
        private final Map<String, File> files;
        private final String boundary;

        MultipartEntity(List<NameValuePair> texts, Map<String, File> files) {
            this.texts = new ArrayList<NameValuePair>(texts);
            this.files = new LinkedHashMap<String, File>(files);
            this.boundary = "----xUtilsBoundary" + Long.toHexString(System.nanoTime());
            setContentType("multipart/form-data; boundary=" + boundary);
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        /**
         * The length is reported as unknown (-1) in this stub, unlike the multipart entity of
         * xUtils, which adds up the lengths of its parts when all of them are known.
         */
        @Override
        public long getContentLength() {
            return -1;
        }

        @Override
        public InputStream getContent() {
            throw new UnsupportedOperationException("multipart body is only written");
        }

        @Override
        public boolean isStreaming() {
            return false;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            for (NameValuePair pair : texts) {
                write(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
                        + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
                        + (pair.getValue() == null ? "" : pair.getValue()) + "\r\n");
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                write(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
            out.flush();
        }

        private static void write(OutputStream out, String s) throws IOException {
            out.write(s.getBytes(CHARSET));
        }
    }
}
