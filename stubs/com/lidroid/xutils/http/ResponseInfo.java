// Stand-in for xUtils 2 ResponseInfo: what RequestCallBack.onSuccess receives; `result` is the
// response body as a String.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
