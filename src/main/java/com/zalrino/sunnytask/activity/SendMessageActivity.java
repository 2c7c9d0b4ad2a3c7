/*
 * Lets the user pick one or more class names from a dropdown and send a text message for them to
 * the server. initVariables creates the inflater and the list adapter, initViews binds the two
 * text fields, the chooser icon and the send button, and loadData fills the shared datas list that
 * both the adapter and the row click listener index by position. Tapping the icon shows a
 * PopupWindow over that list, and tapping send posts the fields through xUtils HttpUtils. A reply
 * with Success true closes the screen.
 */
package com.zalrino.sunnytask.activity;

import com.zalrino.sunnytask.config.Config;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息
 */
public class SendMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tapping a class row adds it to the class field; the "确定" row from loadData closes the
     * chooser.
     */
    private EditText et_class, et_text;
    private ImageView class_choose;
    private Button btn_send;
    private PopupWindow pop;
    ListView listView = null;
    private LayoutInflater inflater;
    private ChooseAdapter chooseAdapter;
    /**
     * Raw list of display strings, built in loadData. Row positions in the popup map one-to-one
     * onto its entries, and the last entry is a command row rather than a class.
     */
    private ArrayList datas;
    @Override
    protected void initVariables() {
        inflater = LayoutInflater.from(this);
        chooseAdapter = new ChooseAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_connect);
        et_class = (EditText) findViewById(R.id.et_class);
        et_text = (EditText) findViewById(R.id.et_text);
        class_choose = (ImageView) findViewById(R.id.chooseClass);
        btn_send = (Button) findViewById(R.id.btn_send);
        class_choose.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

        datas=new ArrayList<>();
        datas.add("一年级1班");
        datas.add("一年级2班");
        datas.add("二年级1班");
        datas.add("二年级2班");
        datas.add("确定");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.chooseClass:
            // The ListView, PopupWindow and click listener are built only on the first tap and
            // reused afterwards. Later taps only rebind the adapter and show the same popup again.
            if (pop == null) {
                listView=new ListView(this);
                listView.setDividerHeight(1);
                listView.setCacheColorHint(Color.TRANSPARENT);
                // The popup is as wide as the chooser icon and as tall as its list. The final true
                // makes it focusable, so it takes key and touch focus while open.
                pop=new PopupWindow(listView,class_choose.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String name = (String) datas.get(position);
                        if ("确定".equals(name)) {
                            pop.dismiss();
                        } else if (!et_class.getText().toString().contains(name)) {
                            // Entries are comma-joined. From an empty field, tapping "一年级2班" and
                            // then "二年级1班" gives "一年级2班,二年级1班", and a second tap on "一年级2班" adds
                            // nothing.
                            et_class.append(et_class.length() == 0 ? name : "," + name);
                        }
                    }
                });
            }
                // Setting the adapter on every tap makes the rows reflect the current contents of
                // datas each time the popup opens.
                listView.setAdapter(chooseAdapter);
                //点其他地方，可以关闭popwindow
                pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                // Anchors the popup directly below the chooser icon with no offset.
                pop.showAsDropDown(class_choose,0,0);
                break;

            case R.id.btn_send:
                Log.i("SendMessage","Button的点击事件");
                post();
                break;
        }
    }

    /**
     * The UserID from SharedPreferencesUtil, the chosen classes and the text go into the request
     * body.
     */
    private void post() {
        RequestParams params = new RequestParams();

        params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
        params.addBodyParameter("ClassName", et_class.getText().toString());
        params.addBodyParameter("Content", et_text.getText().toString());

        HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
        Log.i("SendMessage","已拼接请求体获取http对象");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                Config.SendSchoolMessage, params,
                new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The callback is typed as Object, so the response body is cast back to the raw
                // string the server returned.
                String result = (String) responseInfo.result;
                Log.i("SendMessage","获取响应result字符串");
                JSONObject jsonObject;
                try {
                    // A body that is not JSON is caught and the send is told as failed.
                    jsonObject = new JSONObject(result);
                    Log.i("SendMessage",jsonObject+"");
                    // A body without a Success key makes getBoolean throw, which also ends in the
                    // catch branch below.
                    if (jsonObject.getBoolean("Success")) {
                        Toast_Util.ToastString(getApplicationContext(), "发送成功");
                        // On success the activity finishes. On a server-reported failure the
                        // screen stays open with the typed text intact, so the user can retry.
                        finish();
                    } else {
                        Toast_Util.ToastString(getApplicationContext(), jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast_Util.ToastString(getApplicationContext(), "发送失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport or HTTP error only shows a toast, and the fields are kept.
                Toast_Util.ToastString(getApplicationContext(), "网络连接失败");
            }
        });
    }


    /**
     * Serves datas to the popup ListView. getCount returns 0 while datas is null or empty, so an
     * empty popup shows no rows.
     */
    class ChooseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(datas!= null && datas.size()>0){
                return datas.size();
            }
            return 0;
        }
        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view. A recycled row reuses the
            // TextView cached in its ViewHolder tag.
            if (convertView == null) {
                holder=new ViewHolder ();
                convertView = inflater.inflate(R.layout.s_login_item, null);
                holder.tv= (TextView) convertView.findViewById(R.id.login_item_lv);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            holder.tv.setText((String)datas.get(position));
            return convertView;
        }
    }
    class ViewHolder{
        TextView tv;
    }
}
