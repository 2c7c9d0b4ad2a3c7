/*
 * Sends a form POST with xUtils and passes either the response body or the failure message to the
 * given callback. Each map entry becomes one body field, its value turned into text by
 * String.valueOf.
 */
package com.zalrino.sunnytask.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

/**
 * 用 xUtils 发送网络请求
 */
public class S_XUtilsNetwork {

    /**
     * POST 表单：params 的每一项作为一个表单字段
     */
    public static void doPostRequest(String url, Map<String, Object> params,
                                     final S_NetworkCallBack<String> callBack) {
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" and numbers into their
            // decimal form.
            requestParams.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only the response body string is passed on, not the status or headers.
                callBack.onSuccess(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only the message reaches the caller. The HttpException is dropped.
                callBack.onFailure(msg);
            }
        });
    }
}
