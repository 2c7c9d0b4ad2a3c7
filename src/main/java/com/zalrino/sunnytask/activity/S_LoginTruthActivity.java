/*
 * School picker that walks a four-step drill-down of province, city, district and school, reusing
 * one list and making one network call per step. level tracks the current step. Tapping an item at
 * steps 0 to 2 records its name and id and advances. A tap at step 3 opens the details screen with
 * all four choices. loadData rebuilds the path label, empties the list and requests the current
 * step's items, and showList fills names and ids in parallel. Back steps up one level, or leaves
 * for the login screen from the first level.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 真实信息登录第一步：依次选择省、市、区（县）、学校，
 * 选好学校后进入 S_LoginTruthActivityDetails 输入真实姓名和密码
 */
public class S_LoginTruthActivity extends BaseActivity {

    private static final String TAG = "LoginTruthActivity";
    private static final String[] LEVEL_NAMES = {"省份", "城市", "区县", "学校"};

    private TextView path_tv;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * names and ids are kept index-aligned: list row i has the name names.get(i) and the id
     * ids.get(i).
     */
    private ArrayList<String> names = new ArrayList<String>();// 当前一级的名称
    private ArrayList<String> ids = new ArrayList<String>();// 当前一级的编号
    /**
     * Only three slots. The school at level 3 is never stored here; it is read straight from the
     * tapped row.
     */
    private String[] selectNames = new String[3];// 已选的省、市、区名称
    private String[] selectIds = new String[3];// 已选的省、市、区编号
    private int level = 0;// 0省 1市 2区 3学校
    private String outlog;

    @Override
    protected void initVariables() {
        outlog = getIntent().getStringExtra("outlog");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_login_truth);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("选择学校");
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        path_tv = (TextView) findViewById(R.id.truth_path_tv);
        listView = (ListView) findViewById(R.id.truth_lv);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (level < 3) {
                    selectNames[level] = names.get(position);
                    selectIds[level] = ids.get(position);
                    level++;
                    // level is advanced before loadData so the request and the path label both use
                    // the new step.
                    loadData();
                } else {
                    Intent intent = new Intent(S_LoginTruthActivity.this,
                            S_LoginTruthActivityDetails.class);
                    intent.putExtra("p", selectNames[0]);
                    intent.putExtra("c", selectNames[1]);
                    intent.putExtra("d", selectNames[2]);
                    intent.putExtra("s", names.get(position));
                    intent.putExtra("id", ids.get(position));
                    startActivity(intent);
                    CheckActivityIn();
                }
            }
        });
    }

    /**
     * 加载当前一级的选项：省市区用 GetDistricts（ParentID 为上一级编号，省为 0），学校用 GetSchools
     */
    @Override
    protected void loadData() {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < level; i++) {
            // For example, at level 2 after picking a province and a city, the label reads
            // "<province> > <city> > 请选择区县".
            path.append(selectNames[i]).append(" > ");
        }
        path.append("请选择").append(LEVEL_NAMES[level]);
        path_tv.setText(path.toString());
        names.clear();
        ids.clear();
        // The list is emptied before the request so items of the previous level cannot be tapped
        // while the new ones load. With no network, it stays empty.
        adapter.notifyDataSetChanged();
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppID", "YOUR_APP_ID");
        String url;
        if (level < 3) {
            url = Config.GetDistricts;
            // Level 0 asks for top-level districts with parent 0. Levels 1 and 2 pass the id
            // picked one level up; for example, level 1 sends the province id.
            params.addBodyParameter("ParentID", level == 0 ? "0" : selectIds[level - 1]);
        } else {
            url = Config.GetSchools;
            params.addBodyParameter("DistrictID", selectIds[2]);
        }
        final int requestLevel = level;
        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestLevel == level) {// 返回时已切换到别的级别则丢弃
                    showList(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures are reported even if the user has since moved to another level.
                showFailure(msg);
            }
        });
    }

    private void showList(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getBoolean("Success")) {
                JSONArray array = jsonObject.getJSONArray("Data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // level equals the request's level here, because onSuccess only calls this
                    // method when they match.
                    if (level < 3) {
                        ids.add(item.getString("DistrictID"));
                        names.add(item.getString("DistrictName"));
                    } else {
                        ids.add(item.getString("SchoolID"));
                        names.add(item.getString("SchoolName"));
                    }
                }
                adapter.notifyDataSetChanged();
                // An empty Data array leaves the list empty and names the missing level, for
                // example 暂无学校 at level 3.
                if (names.isEmpty()) {
                    Toast_Util.ToastString(getApplicationContext(), "暂无" + LEVEL_NAMES[level]);
                }
            } else {
                Toast_Util.ToastString(getApplicationContext(), jsonObject.getString("Message"));
            }
        } catch (Exception e) {
            // Malformed JSON or a missing field ends here with a generic toast.
            Elog(TAG, "解析失败 " + e);
            Toast_Util.ToastString(getApplicationContext(), "获取数据失败");
        }
    }

    /**
     * 返回上一级；已在省一级时回到账号登录
     */
    private void goBack() {
        if (level > 0) {
            level--;
            loadData();
        } else {
            Intent intent = new Intent(S_LoginTruthActivity.this, S_LoginActivity.class);
            // outlog is passed through unchanged to the login screen, even when it is null.
            intent.putExtra("outlog", outlog);
            startActivity(intent);
            finish();
            CheckActivityOut();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down and handles it here, so the hardware key also steps up one
        // level instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
