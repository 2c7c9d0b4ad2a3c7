// Stand-in for xUtils 2 HttpException: the error handed to RequestCallBack.onFailure, carrying the
// HTTP status code (0 when the request failed with an exception) and a detail message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
