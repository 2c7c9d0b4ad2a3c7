/*
 * Lets a teacher pick questions from a unit tree and post them as homework for the classes passed
 * in the intent. The first load posts user, school, grade, reel and subject, and handler message
 * 4099 then fills the tree, the term and edition menus and the labels. Switching edition or term
 * fetches units through getUnitsByCondition, and the reply is shown through message 17895729.
 * Messages 17895718 and 17895720 carry a ticked or unticked question; the handler keeps
 * questionInfos and tasks in step, refreshes the count and time, and enables the assign button
 * only while tasks is non-empty. assign_work merges the units of every edition loaded, builds a
 * SendDataBean and posts it as JSON; success returns RESULT_OK with "num" 0, and leaving by back
 * returns "num" 1.
 */
package com.zalrino.sunnytask.activity;

import com.zalrino.sunnytask.config.Config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.king.percent.support.PercentRelativeLayout;
import com.zalrino.sunnytask.adapter.AssignWorkAdapter;
import com.zalrino.sunnytask.bean.KingSoftResultBean;
import com.zalrino.sunnytask.bean.SendDataBean;
import com.zalrino.sunnytask.info.AllUnitInfo;
import com.zalrino.sunnytask.info.BookInfo;
import com.zalrino.sunnytask.info.ClassInfo;
import com.zalrino.sunnytask.info.SysTimeBean;
import com.zalrino.sunnytask.info.Task;
import com.zalrino.sunnytask.info.TreeBean;
import com.zalrino.sunnytask.info.UnitInfoBean;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.myview.PopMenu;
import com.zalrino.sunnytask.tree.Node;
import com.zalrino.sunnytask.utils.KingSoftHttpManager;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class AssignWorkActivity extends BaseActivity {

	/**
	 * Shows the flat, parent-linked list that initDatas builds from the unit list.
	 */
	@ViewInject(R.id.lv_unit_info)
	ListView mTree;
	@ViewInject(R.id.work_type)
	TextView workType;
	@ViewInject(R.id.grade_and_book)
	TextView gradeBook;
	@ViewInject(R.id.assign_work)
	Button assign;

	@ViewInject(R.id.sum_ques)
	TextView sumQues;
	@ViewInject(R.id.time_sum)
	TextView sumTime;
	/**
	 * Empty-state panel, made visible when the reply has no units or the first load fails.
	 */
	@ViewInject(R.id.ll_isnull)
	LinearLayout ll_isnull;
	/**
	 * Error panel whose text is tv_news_busy; btn_reload is shown or hidden separately, depending
	 * on whether a retry makes sense.
	 */
	@ViewInject(R.id.reload)
	PercentRelativeLayout relaod;
	@ViewInject(R.id.tis_load_text)
	TextView tv_news_busy;
	/**
	 * Kept invisible by loadData until the first unit load succeeds and 4099 shows it.
	 */
	@ViewInject(R.id.rl_assign)
	PercentRelativeLayout rl_assign;
	@ViewInject(R.id.btn_reload)
	Button btn_reload;
	@ViewInject(R.id.edition_name)
	TextView edition;
	/**
	 * Hidden in initViews and shown by 4099 once grades and editions are known.
	 */
	@ViewInject(R.id.select)
	RelativeLayout selectRelativeLayout;

	/**
	 * Overlay with a spinning image, started by LoadingForTea and hidden by disMissLoading.
	 */
	@ViewInject(R.id.loading)
	RelativeLayout loading;
	@ViewInject(R.id.img_load)
	ImageView mImageView;
	@ViewInject(R.id.edition_name)
    TextView editionName;

	private RotateAnimation mRotateAnimation;
	/**
	 * Filled on 4099 with one string for each grade and reel pair; for example, two grades and two
	 * reels give four strings.
	 */
	ArrayList<String> gradeBooks = new ArrayList<>();
	ArrayList<String> workTypeStrings = new ArrayList<>();
	/**
	 * Replaced in initVariables by the grade of the last class in the intent list, and later by a
	 * confirmed term change.
	 */
	private String gradeId = "3";
	/**
	 * Comes from the "mCurrentTerm" extra and is replaced when a new term is confirmed.
	 */
	private String bookReelID;
	/**
	 * Set to the default edition on 4099 and to the chosen one by the edition menu; it keys both
	 * unitInfoByEdition and the Session node cache.
	 */
	private String editionID;

	private final String TAG = "AssignWorkActivity";

	// 存放请求到的数据
	private AllUnitInfo allUnitInfo;

	/**
	 * questionInfos and tasks are parallel lists: entry i of tasks is built from entry i of
	 * questionInfos, and 17895718 keeps both at 20 entries or fewer.
	 */
	private ArrayList<AllUnitInfo.QuestionInfo> questionInfos = new ArrayList<>();
	private ArrayList<String> selectUnitStrings = new ArrayList<>();

	QuestionUtil questionUtil = new QuestionUtil();
	private int sumNumForAllwork;// 总题目的数量
	/**
	 * Total time of the chosen questions from QuestionUtil.SUMTime; assign_work sends it times 60,
	 * so 15 goes out as "900".
	 */
	private int timeForAllWork;// 总时间
	private List<TreeBean> unitListInfoTree;
	ArrayList<Task> tasks = new ArrayList<Task>();
	JSONArray jsonArray = new JSONArray();

	/**
	 * Taken from the "mDate" extra and sent as the deadline.
	 */
	private String TaskDate;
	private PopMenu BookpopMenu;
	private PopMenu WorkTypepopMenu;
	private Session session;
	String subjectId;// 科目id
	private MyProgressDialog dialog;

	private Handler handler;

	private AssignWorkAdapter<TreeBean> mAdapter;
	private String mSysTime;
	/**
	 * Null until a term or edition switch; relaod reads it to decide which request to repeat.
	 */
	private String selectTypeTag = null;// 用来表示是切换年级还是教材
	private ArrayList<String> unitArrayList = new ArrayList<>();
	private Gson gson = new Gson();
	/**
	 * Holds the school of the last class in the intent list.
	 */
	private String SchoolID = "";
	/**
	 * After initVariables this is the comma-joined list of every class id, not a single id.
	 */
	private String classID;
	/**
	 * Holds the latest reply for each edition id loaded; assign_work merges all of their unit
	 * lists to build the task title.
	 */
	private Map<String, AllUnitInfo> unitInfoByEdition = new HashMap<>();
    /**
     * One SendClassBean per class from the intent, each pairing a class id with its grade id; sent
     * with the task.
     */
    private ArrayList<SendDataBean.SendClassBean> Classes=new ArrayList();

    /**
     * Expects the "list" extra to hold at least one class, because the trailing comma is removed
     * without a length check.
     */
    @Override
    protected void initVariables() {
        StringBuilder joinedClassIds = new StringBuilder();
        if (getIntent().getSerializableExtra("list") != null) {
            List<ClassInfo> list = (List<ClassInfo>) getIntent().getSerializableExtra("list");
            if (list == null){
                return;
            }
            Elog(TAG, "initVariables: " + gson.toJson(list));
            for (int i = 0; i < list.size(); i++) {
                Elog(TAG, "_____班级id__" + list.get(i).getClassID() + "___年级id___" + list.get(i).getGradeID() + "___学校id____" + list.get(i).getSchoolID());
                SchoolID = list.get(i).getSchoolID();
                classID = list.get(i).getClassID();
                gradeId = list.get(i).getGradeID();

                Classes.add(new SendDataBean.SendClassBean(classID,gradeId));
                // Ids 11 and 12 give "11,12," here; the delete after the loop turns that into
                // "11,12".
                joinedClassIds.append(classID).append(",");
            }
            joinedClassIds.delete(joinedClassIds.length() - 1, joinedClassIds.length());
            classID = joinedClassIds.toString();
        }
        TaskDate = getIntent().getStringExtra("mDate");
        bookReelID = getIntent().getStringExtra("mCurrentTerm");
        mSysTime = getIntent().getStringExtra("mSysTime");
        subjectId = getIntent().getStringExtra("mSubjectId");
        // The handler has to exist before any request is sent, since every request callback posts
        // to it.
        initHandler();
        session = Session.getSession();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_assign_work);
        // inject runs after setContentView so the ViewInject fields bind to this layout and the
        // OnClick methods get wired.
        ViewUtils.inject(this);
        selectRelativeLayout.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title_tv)).setText("布置作业");
    }

	/**
	 * Every UI change that follows a unit load, a question pick or a submit failure goes through
	 * this handler, switched on msg.what.
	 */
	@SuppressLint("ResourceAsColor")
	private void initHandler() {
		handler = new Handler(new Handler.Callback() {
			@SuppressLint("ResourceAsColor")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				// Reply to a term or edition switch; arg1 1 clears the selections and the Session
				// node cache before the totals are redrawn.
				case 17895729: {
					if (msg.arg1 == 1) {
						questionInfos.clear();
						tasks.clear();
						session.cleanUpSession();
					}
					// The totals are read after the optional clear, so a term change shows 0 and 0
					// here.
					sumTime.setText("" + questionUtil.SUMTime(questionInfos));
					sumQues.setText("" + tasks.size());

					// allUnitInfo is set by analysisJson2 before this message is sent, so it is
					// not null here.
					if (null != allUnitInfo.getUnitList() && allUnitInfo.getUnitList().size() != 0) {

						try {

							// An existing adapter is refilled in place; only the first reply after
							// a failed or empty load creates one.
							if (mAdapter != null) {
								mAdapter.setInitData(initDatas(allUnitInfo.getUnitList()), 0, editionID);
								ll_isnull.setVisibility(View.GONE);
								mTree.setVisibility(View.VISIBLE);
							} else {
								mAdapter = new AssignWorkAdapter<TreeBean>(mTree, AssignWorkActivity.this, initDatas(allUnitInfo.getUnitList()), 0, handler, editionID);
								mTree.setAdapter(mAdapter);
								ll_isnull.setVisibility(View.GONE);
								mTree.setVisibility(View.VISIBLE);
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();

						}
					} else {
						ll_isnull.setVisibility(View.VISIBLE);
						mTree.setVisibility(View.GONE);
					}
					// The same button rule recurs in several cases: orange and enabled when at
					// least one task is chosen, grey and disabled otherwise.
					if (tasks.size() > 0) {
						assign.setBackgroundColor(Color.rgb(225, 110, 0));
						assign.setEnabled(true);
					} else {
						assign.setBackgroundColor(Color.rgb(138, 138, 138));
						assign.setEnabled(false);
					}
					disMissLoading();

					break;
				}
				// Unit load failed: allUnitInfo is set to null so that the next loadData, for
				// instance from btn_reload, fetches again instead of skipping.
				case 4100:
					disMissLoading();
					mTree.setVisibility(View.GONE);

					ll_isnull.setVisibility(View.VISIBLE);
					relaod.setVisibility(View.GONE);
					btn_reload.setVisibility(View.VISIBLE);

					allUnitInfo = null;

					break;
				case 17895730:// 请求点击获取数据异常处理
					disMissLoading();
					break;
				// First-load reply: the default edition becomes current and is cached, then the
				// labels, menus and tree are built from allUnitInfo.
				case 4099:
					disMissLoading();
					if (allUnitInfo != null) {
						rl_assign.setVisibility(View.VISIBLE);
						selectRelativeLayout.setVisibility(View.VISIBLE);// 科目获取完成

						editionID = allUnitInfo.getDefaultEditionID();
						unitInfoByEdition.put(editionID, allUnitInfo);
						edition.setText(allUnitInfo.getTopEditionName());

						QuestionUtil questionUtil = new QuestionUtil();
						String bookName = questionUtil.appendBookNameByGradeIdAndbookReelID(gradeId, bookReelID, allUnitInfo);
						gradeBook.setText(bookName);

						String editionName = questionUtil.findEditionName(editionID, allUnitInfo);
						workType.setText(editionName);

						// Both lists are needed for the pairs; with two grades and two reels the
						// loops add four names.
						if (allUnitInfo.getGradeList() != null && allUnitInfo.getBookReelList() != null) {
							for (int i = 0; i < allUnitInfo.getGradeList().size(); i++) {
								for (int j = 0; j < allUnitInfo.getBookReelList().size(); j++) {

									gradeBooks.add(allUnitInfo.getGradeList().get(i).getGradeName() + allUnitInfo.getBookReelList().get(j).getBookReelName());
								}
							}
						}

						// The menus are built only once; a later 4099 keeps the existing menu and
						// its listener.
						if (BookpopMenu == null) {
							BookpopMenu = new PopMenu(getApplicationContext(), allUnitInfo, AssignWorkActivity.this);
							BookpopMenu.setCurrentGrade(bookName);
							BookpopMenu.setPopMenuClickListener3(BookpopMenuClickListener3);
						}

						if (allUnitInfo.getEditionList() != null) {
							for (int i = 0; i < allUnitInfo.getEditionList().size(); i++) {
								workTypeStrings.add(allUnitInfo.getEditionList().get(i).getEditionName());
							}
						}

						if (allUnitInfo.getEditionList() != null) {
							if (WorkTypepopMenu == null) {
								WorkTypepopMenu = new PopMenu(getApplicationContext(), workTypeStrings, AssignWorkActivity.this);
								WorkTypepopMenu.setData(allUnitInfo.getEditionList());
								WorkTypepopMenu.setCurrentBookEdition("" + allUnitInfo.getDefaultEditionID());
								WorkTypepopMenu.setPopMenuClickListener2(WorkTypepopMenuClickListener);
							}
						}

						// Unlike 17895729, this always creates a new adapter for the tree.
						if (allUnitInfo.getUnitList() != null && allUnitInfo.getUnitList().size() != 0) {
							try {
								mAdapter = new AssignWorkAdapter<>(mTree, AssignWorkActivity.this, initDatas(allUnitInfo.getUnitList()), 0, handler, editionID);
								mTree.setAdapter(mAdapter);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						} else {
							ll_isnull.setVisibility(View.VISIBLE);
						}

						if (tasks.size() > 0) {
							assign.setBackgroundColor(Color.rgb(225, 110, 0));
							assign.setEnabled(true);
						} else {
							assign.setBackgroundColor(Color.rgb(138, 138, 138));
							assign.setEnabled(false);
						}
					}
					break;
				// Sent after a successful submit, with the create date in msg.obj; it requests a
				// push for that date, then opens S_MainActivity for the subject and closes this
				// screen.
				case 17895728:
					disMissDialog();
					Toast_Util.ToastString(getApplicationContext(), "发布作业成功");
					HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
					RequestParams params = new RequestParams();
					params.addBodyParameter("CreateDate", msg.obj.toString());
					params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());

					// The push result is only logged, and navigation does not wait for it.
					httpUtils.send(HttpRequest.HttpMethod.POST, Config.PushNewTask, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String arg1) {
							Elog(TAG, "推送失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.i(TAG, "成功推送");

						}
					});

					Intent intent = new Intent(AssignWorkActivity.this, S_MainActivity.class);
					intent.putExtra("mSubjectId", subjectId);
					startActivity(intent);
					finish();

					MobclickAgent.onEvent(getApplicationContext(), "teacher_assign_homework");
					break;
				// A pick is accepted while fewer than 20 are chosen, or when the question is
				// already chosen. With 20 chosen, a 21st new question takes the else branch.
				case 17895718:// 点击选中数据返回一个题目对象
					if (questionInfos != null && (questionInfos.size() < 20 || questionInfos.contains(msg.obj))) {
						AllUnitInfo.QuestionInfo quesInfo = (AllUnitInfo.QuestionInfo) msg.obj;
						Task task = new Task(quesInfo.getQuestionID(), quesInfo.getQuesTimes(), 0, quesInfo.getQuestionTitle());

						// The question is not chosen yet, so it is appended to both lists at the
						// same position.
						if (!questionInfos.contains(quesInfo)) {// 当集合没有这个对象的时候
							questionInfos.add(quesInfo);
							tasks.add(task);// 加入到提交集合里面去
						} else {// 当集合里面有这个对象的时候获取对象的下标
							// A repeat pick keeps the count and order, and only replaces the
							// stored entries.
							int questionIndex = tasks.indexOf(task);
							tasks.set(questionIndex, task);// 修改集合里面对应位置的的类容

							int index = questionInfos.indexOf(quesInfo);
							questionInfos.set(index, quesInfo);
						}

						timeForAllWork = questionUtil.SUMTime(questionInfos);
						sumQues.setText("" + tasks.size());
						sumTime.setText("" + timeForAllWork);
						if (tasks.size() > 0) {
							assign.setBackgroundColor(Color.rgb(225, 110, 0));
							assign.setEnabled(true);
						} else {
							assign.setBackgroundColor(Color.rgb(138, 138, 138));
							assign.setEnabled(false);
						}

					} else {

						// Refused pick: the question is unmarked and its unit's selected count is
						// lowered by one, so the tree matches the 20-question cap.
						AllUnitInfo.QuestionInfo quesInfo = (AllUnitInfo.QuestionInfo) msg.obj;
						quesInfo.setSelect(false);
						// unitNodes maps a unit id to its tree node, and the selected count is
						// stored on that node's UnitInfoBean.
						Node unitNode = mAdapter.unitNodes.get(quesInfo.getUnitID());
						unitNode.getUnitInfoBean().setNumSelected(unitNode.getUnitInfoBean().getNumSelected() - 1);
						mAdapter.notifyDataSetChanged();

						Toast_Util.ToastString(getApplicationContext(), "已选20个大题,再多学生就负担不了咯~");
					}

					break;
				// Unpick: both lists lose the question, and the totals and button are recomputed
				// even if the question was not in them.
				case 17895720:// 点击取消选中数据返回一个题目对象
					AllUnitInfo.QuestionInfo quesInfo = (AllUnitInfo.QuestionInfo) msg.obj;
					Task task = new Task(quesInfo.getQuestionID(), quesInfo.getQuesTimes(), 0, quesInfo.getQuestionTitle());

					if (questionInfos.contains(quesInfo)) {

						tasks.remove(task);
						questionInfos.remove(quesInfo);
					}
					sumNumForAllwork = questionInfos.size();
					sumQues.setText("" + tasks.size());
					timeForAllWork = questionUtil.SUMTime(questionInfos);
					sumTime.setText("" + timeForAllWork);
					if (tasks.size() > 0) {
						assign.setBackgroundColor(Color.rgb(225, 110, 0));
						assign.setEnabled(true);
					} else {
						assign.setBackgroundColor(Color.rgb(138, 138, 138));
						assign.setEnabled(false);
					}

					break;
				// Server refused the submission: the button turns on again and the error panel
				// shows without a retry button.
				case 17895721:// 提交作业异常
					disMissDialog();
					assign.setEnabled(true);

					relaod.setVisibility(View.VISIBLE);
					btn_reload.setVisibility(View.INVISIBLE);
					tv_news_busy.setText("网络连接失败");

					break;

				default:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * clearSelections goes to the handler as arg1 when it is 1. A reply without Success set is
	 * treated as a request failure.
	 */
	private void analysisJson2(String result, int clearSelections) throws JSONException {
		if (isFinishing()) {// The screen was left: clearData has nulled the collections.
			return;
		}
		// With Success false the handler gets 4100, which shows the empty state and drops
		// allUnitInfo.
		JSONObject jsonObject = new JSONObject(result);
		boolean success = jsonObject.getBoolean("Success");

		if (success) {
			Gson gson = new Gson();
			allUnitInfo = gson.fromJson(jsonObject.get("Data").toString(), AllUnitInfo.class);

			// The reply is cached under the edition that is current when it arrives.
			unitInfoByEdition.put(editionID, allUnitInfo);

			// 通知刷新左侧单元列表
			Message msg = new Message();
			msg.what = 17895729;
			// arg1 stays at its default of 0 unless clearing was asked for.
			if (clearSelections == 1) {
				msg.arg1 = clearSelections;
			}
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4100);
		}

	}

	/**
	 * Handles the first-load reply: success stores the data and posts 4099; refusal shows the
	 * server's Message on the error panel with retry hidden.
	 */
	private void analysisJson(String result) throws JSONException {
		if (isFinishing()) {// The screen was left: clearData has nulled the collections.
			return;
		}
		JSONObject jsonObject = new JSONObject(result);
		boolean success = jsonObject.getBoolean("Success");
		if (success) {
			Gson gson = new Gson();
			allUnitInfo = gson.fromJson(jsonObject.get("Data").toString(), AllUnitInfo.class);
			Elog(TAG, "--> " + gson.toJson(allUnitInfo));
			handler.sendEmptyMessage(4099);
		} else {
			disMissLoading();
			relaod.setVisibility(View.VISIBLE);
			tv_news_busy.setText(jsonObject.get("Message").toString());
			btn_reload.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 初始化树形结构的数据
	 **/
	private List<TreeBean> initDatas(ArrayList<AllUnitInfo.UnitInfo> UnitInfos) {
		//存放单元父目录
		List<TreeBean> unitListInfoTree = new ArrayList<>();
		//初始化存放子目录
		QuestionUtil questionUtils = new QuestionUtil();

		for (int i = 0; i < UnitInfos.size(); i++) {
			// The label joins keyword and unit name with a space, and the selected count starts at
			// 0.
			UnitInfoBean unitInfoBean = new UnitInfoBean(UnitInfos
					.get(i).getKeyWord() + " " + UnitInfos.get(i).getUnitName(),
					String.valueOf(UnitInfos.get(i).getUnitID()), 0);
			TreeBean bean = new TreeBean(unitInfoBean.getUnitId(), null, null,
					unitInfoBean, null);

			unitListInfoTree.add(bean);

			// 加入这个单元的所有大题类型

			ArrayList<String> unitAllType = questionUtils
					.filterTypeBySelectionAndSort(UnitInfos.get(i)
							.getQuestionList());

			// With no types returned, only the unit node is added.
			if (unitAllType != null) {
				for (int j = 0; j < unitAllType.size(); j++) {

					if (!unitAllType.get(j).equals("Part *")) {
						TreeBean unitTypeBean = new TreeBean(unitInfoBean
								.getUnitId() + unitAllType.get(j), unitInfoBean
								.getUnitId(), unitAllType.get(j), null, null);
						unitListInfoTree.add(unitTypeBean);
					}

					// 加入这个单元分类下面的所有题目
					ArrayList<AllUnitInfo.QuestionInfo> SortQuestionInPart = questionUtils
							.filterQueByUnitAndSelectionAndSort(UnitInfos
											.get(i).getUnitID(),
									UnitInfos.get(i).getQuestionList(),
									unitAllType.get(j));

					for (int k = 0; k < SortQuestionInPart.size(); k++) {
						TreeBean QuetionBean;
						if (!unitAllType.get(j).equals("Part *")) {
							QuetionBean = new TreeBean(SortQuestionInPart
									.get(k).getQuestionID(), unitInfoBean
									.getUnitId() + unitAllType.get(j), null,
									null, SortQuestionInPart.get(k));
						} else {
							QuetionBean = new TreeBean(SortQuestionInPart
									.get(k).getQuestionID(), unitInfoBean
									.getUnitId(), null, null,
									SortQuestionInPart.get(k));

						}
						unitListInfoTree.add(QuetionBean);
					}
				}

			}
		}
		return unitListInfoTree;
	}

	/**
	 * Offline, the error panel with retry is shown. Online, a request is sent only when
	 * allUnitInfo is null; a null gradeId returns with the assign area still hidden and no
	 * spinner.
	 */
	@Override
	protected void loadData() {
		if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {

			Toast_Util.ToastTisString(getApplicationContext(), "请连接网络");

			relaod.setVisibility(View.VISIBLE);
			btn_reload.setVisibility(View.VISIBLE);
		} else {
			relaod.setVisibility(View.INVISIBLE);

			ll_isnull.setVisibility(View.GONE);

			if (allUnitInfo == null) {
				relaod.setVisibility(View.INVISIBLE);
				rl_assign.setVisibility(View.INVISIBLE);
				if (gradeId != null) {
					LoadingForTea();
				} else {

					return;
				}

				HttpUtils httpUtils = MyHttpUtils
						.getInstence(getApplicationContext());
				RequestParams params = new RequestParams();

				params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
				params.addBodyParameter("SchoolID", SharedPreferencesUtil.getSchoolId());
				params.addBodyParameter("GradeID", gradeId);
				params.addBodyParameter("BookReel", bookReelID);
				params.addBodyParameter("SubjectID", subjectId);

				// The reply goes through analysisJson; a transport failure or unparsable JSON
				// posts 4100.
				httpUtils.send(HttpRequest.HttpMethod.POST, Config.GetUnitsByMOD, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						Log.e(TAG, "===========请求失败");
						handler.sendEmptyMessage(4100);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e(TAG, "===========请求成功:" + response.result);

						try {
							analysisJson(response.result);
						} catch (JSONException e) {
							handler.sendEmptyMessage(4100);
						}
					}
				});
			}
		}

	}

    /**
     * Opens the term menu; a choice goes through BookpopMenuClickListener3 to the confirm dialog.
     */
    @OnClick(R.id.grade_and_book)
    private void selectGradeBook(View v) {
        BookpopMenu.showAsDropDown(gradeBook);
    }

    /**
     * WorkTypepopMenu is created only when the first load returned an edition list; without
     * one the tap does nothing.
     */
    @OnClick(R.id.work_type)
    private void selectWorkType(View v) {
        if (WorkTypepopMenu != null) {
            WorkTypepopMenu.showAsDropDown(workType);
        }
    }

    /**
     * Checks the network and whether any question is chosen; otherwise it builds and posts the
     * homework.
     */
    @OnClick(R.id.assign_work)
    private void assign_work(View view) {
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Toast_Util.ToastTisString(getApplicationContext(), "请连接网络");
        } else if (tasks.size() == 0) {
            Toast_Util.ToastTisString(getApplicationContext(), "您还没有布置作业哦~");
        } else {
            // Disabled to block a second submit while this one is in flight. Every failure path
            // re-enables it.
            assign.setEnabled(false);
            // The fresh time arrives later; the title below uses whatever mSysTime holds at this
            // point.
            GetSysTime();

            //对data数据进行遍历
            String TaskTitle = "";
            // Units of every loaded edition are merged because the chosen questions may come from
            // several editions.
            if (null != unitInfoByEdition && unitInfoByEdition.size() > 0) {
                ArrayList<AllUnitInfo.UnitInfo> list = new ArrayList<AllUnitInfo.UnitInfo>();
                Iterator<Map.Entry<String, AllUnitInfo>> iter = unitInfoByEdition.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, AllUnitInfo> entry = iter.next();
                    AllUnitInfo editionUnitInfo = entry.getValue();
                    if (null != editionUnitInfo && null != editionUnitInfo.getUnitList() && editionUnitInfo.getUnitList().size() > 0) {
                        list.addAll(editionUnitInfo.getUnitList());
                    }
                }

                TaskTitle = questionUtil.appTaskTitle(subjectId, mSysTime, list, questionInfos);
            }

            SendDataBean sendDataBean = new SendDataBean();
            sendDataBean.setUserID(SharedPreferencesUtil.getUserID());
            sendDataBean.setTaskTitle(TaskTitle);
            sendDataBean.setDeadline(TaskDate);
            sendDataBean.setSubjectID(subjectId);
            sendDataBean.setClassID(classID);
            sendDataBean.setTaskCount(String.valueOf(tasks.size()));
            sendDataBean.setRequireTime(String.valueOf(timeForAllWork * 60));
            sendDataBean.setSchoolID(SchoolID);
            sendDataBean.setTaskQuestions(tasks);
            // Distinct unit ids in the order first seen, comma-joined; both sides are wrapped in
            // commas so id 1 is not found inside 12. Ids 12, 1, 12 give "12", then "12,1", and the
            // third is skipped.
            String UnitID = "";
            if (null != questionInfos && questionInfos.size() > 0) {
                for (int i = 0; i < questionInfos.size(); i++) {
                    if (!("," + UnitID + ",").contains("," + questionInfos.get(i).getUnitID() + ",")) {//如果不包含
                        if (UnitID.equals("")) {
                            UnitID = questionInfos.get(i).getUnitID();
                        } else {
                            UnitID = UnitID + "," + questionInfos.get(i).getUnitID();
                        }
                    }
                }
            }
            sendDataBean.setUnitID(UnitID);
            sendDataBean.setClasses(Classes);

            Elog(TAG, "sendJson = " + gson.toJson(sendDataBean));
            // Own HttpUtils instance with a 60-second timeout for this post.
            HttpUtils httpUtils = new HttpUtils(60 * 1000);

            RequestParams params = new RequestParams();

            StringEntity stringEntity = null;
            try {
                // The JSON body needs UTF-8; Java always supports that charset, so the catch is
                // not reached in practice.
                stringEntity = new StringEntity(gson.toJson(sendDataBean), "UTF-8");
                params.setContentType("application/json");
                params.setBodyEntity(stringEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpUtils.send(HttpRequest.HttpMethod.POST, Config.NEWAddTask, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(TAG, msg);
                    disMissDialog();
                    assign.setEnabled(true);
                    // A timeout is recognised by the exception name in the failure message and
                    // gets its own toast.
                    if (msg.contains("java.net.SocketTimeoutException")) {
                        Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
                    } else {
                        Toast_Util.ToastString(getApplicationContext(), "网络连接失败");
                    }

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    disMissDialog();
                    Log.e(TAG, response.result);
                    try {
                        JSONObject Json = new JSONObject(response.result);

                        boolean success = Json.getBoolean("Success");

                        // clearData runs before finish so the Session cache and selections are
                        // gone when the caller resumes with "num" 0.
                        if (success) {
                            Toast_Util.ToastString(getApplicationContext(), "发布作业成功");
                            Intent intent = new Intent();
                            intent.putExtra("num", 0);
                            intent.putExtra("mSubjectId", subjectId);

                            clearData();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            CheckActivityOut();
                            MobclickAgent.onEvent(getApplicationContext(), "teacher_assign_homework");
                        } else {
                            handler.sendEmptyMessage(17895721);
                        }
                    } catch (JSONException e) {
                        relaod.setVisibility(View.VISIBLE);
                        tv_news_busy.setText("网络连接失败");
                        btn_reload.setVisibility(View.VISIBLE);
                        assign.setEnabled(true);
                    }
                }
            });

        }
    }


    /**
     * Result listener keyed by code; code 1 is the submission. Success only logs, and a refusal
     * shows the error panel and the server's Message. A null result shows the generic data error.
     */
    KingSoftHttpManager.OnQueueComplete onComplete = new KingSoftHttpManager.OnQueueComplete() {

        @Override
        public void onQueueStart(int code) {

        }

        @Override
        public void onCompleteSu(KingSoftResultBean result, int code) {
            if (result != null) {
                if (result.Success) {

                    switch (code) {
                        case 1://提交作业
                            Elog(TAG, "发布成功");
                            break;

                        default:
                            break;
                    }

                } else {// 返回数据异常
                    switch (code) {
                        case 1:// 提交作业失败
                            disMissDialog();

                            relaod.setVisibility(View.VISIBLE);
                            tv_news_busy.setText("网络连接失败");
                            btn_reload.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                    Toast_Util.ToastString(AssignWorkActivity.this, result.Message);
                }
            } else {
                Toast_Util.ToastString(AssignWorkActivity.this,
                        getResources().getString(R.string.getdata_error));
            }
        }

        @Override
        public void onCompleteFail(VolleyError volleryError, int code) {
            // The network toast only shows when no response came back at all; an HTTP error
            // response passes silently.
            if (volleryError.networkResponse == null) {
                Toast_Util.ToastString(AssignWorkActivity.this,
                        getResources().getString(R.string.network_error));
            }
        }
    };

    /**
     * Fetches the server time into mSysTime; a failure or Success false keeps the previous value.
     */
    private void GetSysTime() {
        HttpUtils gHttpUtils = MyHttpUtils.getInstence(getApplicationContext());

        RequestParams gParams = new RequestParams();

		gParams.addBodyParameter("AppID", "YOUR_APP_ID");
        gHttpUtils.send(HttpRequest.HttpMethod.POST, Config.GetSysTime, gParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.e(TAG, msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {

                try {

                    JSONObject Json = new JSONObject(response.result);
                    boolean success = Json.getBoolean("Success");

                    if (success) {
                        Gson gson = new Gson();
                        SysTimeBean.DataEntity sysTimeBean = gson.fromJson(Json.get("Data").toString(),
                                SysTimeBean.DataEntity.class);
                        mSysTime = sysTimeBean.getSysTime();
                        Log.e(TAG, "请求获取的系统时间" + mSysTime);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sorts the tasks into the tasks field, then appends QuestionID, Round and Sort for each one
     * to jsonArray, on top of what it already holds.
     */
    private void listToJson(List<Task> tasks_list) {
		try {

			QuestionUtil questionUtil = new QuestionUtil();
			tasks = questionUtil.SortTasks(tasks_list);

			for (int i = 0; i < tasks.size(); i++) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("QuestionID", tasks.get(i).getQuestionID());
				jsonObj.put("Round", tasks.get(i).getRound());
				jsonObj.put("Sort", tasks.get(i).getSort());
				jsonArray.put(jsonObj);
			}
			Log.e(TAG, "=======jsonArray==" + jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Back button: returns "num" 1 after clearing the selections, the edition cache and the
     * Session.
     */
    @OnClick(R.id.back)
    private void back(View v) {
        Intent intent = new Intent();
        intent.putExtra("num", 1);
        clearData();
        setResult(Activity.RESULT_OK, intent);
        finish();
        CheckActivityOut();
        session.cleanUpSession();// 清空session

    }

    /**
     * A term choice is not applied right away; MyDialog asks first because the change clears the
     * selections.
     */
    private PopMenu.PopMenuClickListener3 BookpopMenuClickListener3 = new PopMenu.PopMenuClickListener3() {

        @Override
        public void onPopMenuClick(BookInfo bookInfo, int postion) {
            MyDialog(bookInfo,
                    "您确定要更换学期吗？当前选择的题目将会被清空！",
                    postion);
        }
    };

    /**
     * Repeats whichever load last needed a retry: null repeats the first load, "selectGride"
     * refetches with clearing, and "selectEdition" refetches keeping the selections.
     */
    @OnClick(R.id.btn_reload)
    private void relaod(View v) {
        if (selectTypeTag == null) {// 为空就是进页面默认启动任务需要刷新单元信息
            loadData();
        } else if ("selectGride".equals(selectTypeTag)) {//switch年纪的时候需要刷新左侧单元信息
            getUnitsByCondition(1);
        } else if ("selectEdition".equals(selectTypeTag)) {//switch教材的时候需要刷新左侧单元
            getUnitsByCondition(0);
        }
    }

    private PopMenu.PopMenuClickListener2 WorkTypepopMenuClickListener = new PopMenu.PopMenuClickListener2() {

        @Override
        public void onPopMenuClick(int EditionID, String EditionName) {

            MobclickAgent.onEvent(getApplicationContext(), "teacher_switch_workbook");
            // Before editionID changes, the current tree and its visible nodes are saved under the
            // old edition so that switching back restores them.
            if (mAdapter != null && session != null && allUnitInfo != null
                    && allUnitInfo.getUnitList() != null && allUnitInfo.getUnitList().size() != 0) {
                List<Node> mAllnodes = mAdapter.getAllNodess();
                List<Node> Viewnodes = mAdapter.getVisibleNodes();

                if (null != mAllnodes
                        && mAllnodes.size() != 0) {

                    // Keys join the edition id and a suffix; edition "5" is stored as "5mAllnodes"
                    // and "5Viewnodes".
                    session.put(editionID + "mAllnodes", mAllnodes);
                    session.put(editionID + "Viewnodes", Viewnodes);
                }
            }

            workType.setText(EditionName);

            editionID = String.valueOf(EditionID);

            // A hit restores the tree, expansion and selections for this edition from the session
            // without a request. A miss fetches the units with clearSelections 0, keeping the current
            // selections.
            List<Node> allNodes = (List<Node>) session.get(editionID + "mAllnodes");

            List<Node> viewNodes = (List<Node>) session.get(editionID + "Viewnodes");

            // A cache entry is written only when mAdapter existed, so mAdapter is set whenever
            // both lists are found.
            if (null != allNodes && null != viewNodes) {
                ll_isnull.setVisibility(View.GONE);
                mTree.setVisibility(View.VISIBLE);

                mAdapter.setData(viewNodes, allNodes, editionID);
            } else {
                selectTypeTag = "selectEdition";
                // 切换书本
                getUnitsByCondition(0);

            }

            // Marks the chosen edition in the menu.
            WorkTypepopMenu.setCurrentType(EditionName);
        }
    };

    /**
     * clearSelections 1 clears the selections once the reply is handled, and 0 keeps them. Hide
     * the list and the messages while loading.
     */
    private void getUnitsByCondition(final int clearSelections) {

        ll_isnull.setVisibility(View.GONE);
        relaod.setVisibility(View.GONE);
        mTree.setVisibility(View.GONE);

        LoadingForTea();

        HttpUtils httpUtils = MyHttpUtils
                .getInstence(getApplicationContext());
        RequestParams params = new RequestParams();

        params.addBodyParameter("EditionID", "" + editionID);
        params.addBodyParameter("GradeID", "" + gradeId);
        params.addBodyParameter("BookReel", "" + bookReelID);
        params.addBodyParameter("SubjectID", "" + subjectId);

        Elog(TAG, "getUnitsByCondition come  " + clearSelections + ";EditionID = " + editionID);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.GetUnitsByCondition,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "请求失败" + msg);
                        disMissLoading();
                        if (msg.contains("java.net.SocketTimeoutException")) {
                            relaod.setVisibility(View.VISIBLE);
                            tv_news_busy.setText("网络连接超时");
                        } else {
                            relaod.setVisibility(View.VISIBLE);
                            tv_news_busy.setText("网络连接失败");
                        }

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e(TAG, "请求成功" + response.result);
                        try {
                            analysisJson2(response.result, clearSelections);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows a non-cancelable progress dialog with the given text; disMissDialog hides it.
     */
    private void Loading(String text) {
        dialog = new MyProgressDialog(this, text);
        dialog.show();
        dialog.setCancelable(false);
    }

    private void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Makes the overlay visible and reloads the rotation each call, so a new load always starts a
     * fresh spin.
     */
    private void LoadingForTea() {
        loading.setVisibility(View.VISIBLE);
        mImageView = (ImageView) findViewById(R.id.img_load);
        mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.refresh);

        mImageView.setAnimation(mRotateAnimation);

        if (null != mRotateAnimation) {
            mRotateAnimation.start();
        }
    }

    /**
     * Cancelling the animation stops the spin as well as hiding the overlay.
     */
    private void disMissLoading() {
        loading.setVisibility(View.INVISIBLE);

        // 判断是否为空
        if (null != mRotateAnimation) {
            mRotateAnimation.cancel();
        }
    }

    /**
     * The back key leaves the screen with "num" 1, the same as the back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back are passed on unchanged.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent();
        intent.putExtra("num", 1);
        clearData();
        setResult(Activity.RESULT_OK, intent);
        finish();
        CheckActivityOut();

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears and then nulls the collections, so code running after this must check isFinishing
     * before touching them, as the two JSON parsers do. Exceptions are swallowed so leaving the
     * screen goes on.
     */
    private void clearData() {
        try {

            unitInfoByEdition.clear();
            unitInfoByEdition = null;
            questionInfos.clear();
            questionInfos = null;
            tasks.clear();
            tasks = null;
            session.cleanUpSession();// 清空session
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ask before switching term. On confirm the new grade and reel are applied, and the units are
     * fetched with clearSelections 1, which clears the selections.
     */
    public void MyDialog(final BookInfo bookInfo, String prompt_content, final int postion) {


        /*
         * Create a dialog box
         */

        final AlertDialog dlg = new AlertDialog.Builder(this).create();

        // show() comes first so the window exists, and the custom layout set next replaces the
        // dialog's default content.
        dlg.show();

        Window window = dlg.getWindow();

        window.setContentView(R.layout.s_dialog_removebinding);

        TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
        Button button_confirm = (Button) window.findViewById(R.id.button_confirm);

        Button button_cancel = (Button) window.findViewById(R.id.button_cancel);


        if (prompt_content != null) {
            textView_tips.setText(prompt_content);

        }

        button_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Grade and reel are set before the request because getUnitsByCondition reads them
                // from the fields.
                gradeId = bookInfo.getGradeID();
                bookReelID = String.valueOf(bookInfo.getBookReelID());
                String book = bookInfo.getGradeName() + bookInfo.getBookReelName();
                gradeBook.setText(book);
                BookpopMenu.setCurrentGrade(book);

                dlg.dismiss();
                // These totals still count the current selections; the reply with clearSelections
                // 1 later clears them and shows 0.
                timeForAllWork = questionUtil.SUMTime(questionInfos);
                sumNumForAllwork = questionInfos.size();

                sumQues.setText("" + tasks.size());
                sumTime.setText("" + timeForAllWork);
                MobclickAgent.onEvent(getApplicationContext(), "teacher_switch_grade");
                // Recorded so that a failed load retried through btn_reload repeats this term
                // request with clearing.
                selectTypeTag = "selectGride";
                getUnitsByCondition(1);

            }
        });


        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        });

    }
}
