// Stand-in for xUtils 2 HttpUtils: send() really sends the request with java.net.HttpURLConnection
// on a worker thread and calls the RequestCallBack back on the Android main thread (onSuccess with
// the body String for a status below 300, otherwise onFailure).
// GET requests carry their body parameters in the query string. This stand-in keeps no response
// cache: configCurrentHttpCacheExpiry does nothing.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils #" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private int connTimeout = DEFAULT_TIMEOUT;
    private int soTimeout = DEFAULT_TIMEOUT;

    public HttpUtils() {
    }

    /** Sets both the connect and the read timeout, in milliseconds. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /**
     * The expiry is ignored because this stub caches no responses, unlike xUtils, whose HttpUtils
     * can answer a repeated GET from its response cache until the given expiry has passed.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    /**
     * This stub returns nothing and calls only onSuccess or onFailure, unlike xUtils, where send
     * returns an HttpHandler that can cancel the request and the callback also gets onStart and
     * onLoading.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final int connectTimeout = connTimeout;
        final int readTimeout = soTimeout;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpException error;
                String message;
                try {
                    HttpURLConnection conn = open(method, url, params, connectTimeout, readTimeout);
                    try {
                        int code = conn.getResponseCode();
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        String body = in == null ? "" : readString(in, charsetOf(conn.getContentType()));
                        if (code < 300) {
                            @SuppressWarnings("unchecked")
                            final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(info);
                                }
                            });
                            return;
                        }
                        message = conn.getResponseMessage();
                        error = new HttpException(message);
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException | RuntimeException e) {
                    error = new HttpException(e);
                    message = e.toString();
                }
                final HttpException failure = error;
                final String failureMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(failure, failureMessage);
                    }
                });
            }
        });
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params,
                                          int connectTimeout, int readTimeout) throws IOException {
        HttpEntity entity = null;
        if (method == HttpRequest.HttpMethod.GET) {
            String query = params.getBodyParamsString();
            if (query.length() > 0) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        } else {
            entity = params.getEntity();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        conn.setRequestMethod(method.toString());
        String contentType = params.getContentType();
        if (contentType == null && entity != null) {
            Header header = entity.getContentType();
            contentType = header == null ? null : header.getValue();
        }
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        if (entity != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String readString(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(charset);
        } finally {
            in.close();
        }
    }
}
