/*
 * Callback for a request: a typed result on success, or an error message on failure.
 */
package com.zalrino.sunnytask.utils;

/**
 * 网络请求结果回调
 */
public interface S_NetworkCallBack<T> {

    void onSuccess(T t);

    void onFailure(String error);
}
