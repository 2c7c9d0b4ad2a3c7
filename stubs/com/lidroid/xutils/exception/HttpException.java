// Stand-in for xUtils 2 HttpException: the error handed to RequestCallBack.onFailure, with the
// HTTP reason phrase or the exception the request failed with.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
