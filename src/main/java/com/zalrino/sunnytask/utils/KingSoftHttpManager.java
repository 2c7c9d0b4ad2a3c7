/*
 * Sends GET requests through one Volley RequestQueue shared by every instance and reports each
 * result through an OnQueueComplete listener. The tag lets the caller tell requests apart.
 * startQueue calls onQueueStart at once, and Volley later delivers onCompleteSu or onCompleteFail
 * on the main thread. The listener must be set before startQueue; it is read again when the
 * response arrives, so replacing it in the meantime sends the result to the new listener.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalrino.sunnytask.bean.KingSoftResultBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley 请求队列：GET 请求，结果解析成 KingSoftResultBean 后按 tag 回调
 */
public class KingSoftHttpManager {
    private static final String TAG = "KingSoftHttpManager";
    /**
     * Static, so all instances share one queue; it is created on the first request.
     */
    private static RequestQueue requestQueue;
    private Context context;
    private OnQueueComplete onQueueComplete;

    public KingSoftHttpManager(Context context) {
        // Uses the application context, so the shared static queue holds no Activity.
        this.context = context.getApplicationContext();
    }

    public void setOnQueueCompleteListener(OnQueueComplete onQueueComplete) {
        this.onQueueComplete = onQueueComplete;
    }

    /**
     * GET url；tag 原样传回回调
     */
    public void startQueue(String url, final int tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        onQueueComplete.onQueueStart(tag);
        // The StringRequest constructor without a method argument sends a GET.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // parse returns null for a body that is not valid JSON or has no boolean Success
                // field, so onCompleteSu can receive a null result.
                onQueueComplete.onCompleteSu(parse(response), tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onQueueComplete.onCompleteFail(error, tag);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Data 保留原样的 JSON 文本；解析失败返回 null
     */
    private KingSoftResultBean parse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            KingSoftResultBean bean = new KingSoftResultBean();
            // getBoolean throws when Success is missing or not a boolean, which leads to the null
            // result; optString gives "" for a missing Message or Data.
            bean.Success = jsonObject.getBoolean("Success");
            bean.Message = jsonObject.optString("Message");
            bean.Data = jsonObject.optString("Data");
            return bean;
        } catch (JSONException e) {
            Log.e(TAG, "parse: " + e.getMessage());
            return null;
        }
    }

    public interface OnQueueComplete {
        void onQueueStart(int tag);

        void onCompleteSu(KingSoftResultBean result, int tag);

        void onCompleteFail(VolleyError error, int tag);
    }
}
