// Stand-in for xUtils 2 RequestCallBack: the callback of HttpUtils.send, always called on the
// Android main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Called with the response body when the server answered with a status below 300. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** Called for any other status (msg = reason phrase) or when sending failed (msg = the exception). */
    public abstract void onFailure(HttpException error, String msg);
}
