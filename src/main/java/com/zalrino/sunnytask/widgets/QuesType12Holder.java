/*
 * Builds the page for one single-choice question whose options sit in a grid. The constructor
 * inflates the layout and wires its views in initialize, then fills in the title, content, picture
 * and options in logic. The inner SelectAdapter draws each option and keeps a boolean flag per
 * option for the chosen one. Depending on the mode string it shows grading, shows the wrong rate,
 * or takes clicks that grade and save the answer. The holder and adapter share the question
 * object, the result panel views and the mode string, and onResult reports the question's finished
 * flag to the activity.
 */
package com.zalrino.sunnytask.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.base.S_MyApplication;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.info.QuestionTypes;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytasktea.R;

import java.util.ArrayList;

public class QuesType12Holder extends QuesBaseHolder implements OnViewPagerListioner {

	private LayoutInflater inflater;
	private Context context;
	private ImageUtil utils;
	private Question question;
	/**
	 * Stored 1-based, so it can be shown directly in the title.
	 */
	private int position;

	private BorderImageView picture;
	private Handler handler;
	// 大题，包含小题
	private Question smallQuestion;

	private RelativeLayout resultRelativeLayout;
	// 题目内容，标题
	private TextView title, question_content;
	// 选择
	private ArrayList<Question.SelectList> selectLists;
	private GridView selectGridView;
	private SelectAdapter selectAdapter;

	// 结果的状态判断：对错
	private ImageView img_result;
	private TextView tv_result;
	private RelativeLayout diliver;
	private int questionCout;
	private Button submit;
	private boolean isSubmitWork;
	/**
	 * Mode string. The shown code reacts to Exercise, StuDoWork, reDone, hightWrongLook, TeaDetail
	 * and StuDetails.
	 */
	private String type;
	private ImageView selectLog;

	public QuesType12Holder(Context context, Question question, int position,
			int questionCout, String type, boolean isSubmitWork, Handler handler) {
		// Registers this holder as the activity's pager listener, whose onResult reads the
		// finished flag of this question.
		S_TaskDetailActivity.setmViewPagerListioner(this);
		setType(QuestionTypes.M13.toString());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取系统的加载窗口的类
		setContext(context);
		this.context = context;
		utils = new ImageUtil(context);
		this.question = question;
		// A page index of 2 is shown as question 3.
		this.position = position + 1;
		this.questionCout = questionCout;
		this.type = type;
		this.handler = handler;

		this.isSubmitWork = isSubmitWork;
		// initialize must run first because logic reads the views it finds.
		initialize();
		logic();
	}

	@SuppressLint("NewApi")
	private void logic() {

		DateDiff.setStartTime();

		if (isSubmitWork && type.equals("StuDoWork")) {
			submit.setVisibility(View.VISIBLE);
		}

		// 获取相对应的小题
		smallQuestion = question;
		// 配置服务端传过来的URl
		if (S_StringUtils.isEmpty(smallQuestion.getImgUrl())) {
			// With no picture, the option grid is centred in the layout instead of sitting below
			// the image.
			picture.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectGridView
					.getLayoutParams();
			params.removeRule(RelativeLayout.BELOW);// 去除选项在其他控件下方的规则
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			selectGridView.setLayoutParams(params);
			RelativeLayout.LayoutParams diliverParams = (RelativeLayout.LayoutParams) diliver
					.getLayoutParams();
			S_TaskDetailActivity s_TaskDetailActivity = (S_TaskDetailActivity) Session
					.getSession().get("S_TaskDetailActivity");
			if (s_TaskDetailActivity != null) { // 存在这个activity
				// 在这里设置 大小
				WindowManager windowManager = s_TaskDetailActivity
						.getWindowManager();
				int width = windowManager.getDefaultDisplay().getWidth();
				// On a screen 1080 px wide, the divider becomes 540 px tall.
				diliverParams.height = width / 2;// 设置分割线高度
			}
			// Applied even when the activity is not in the session, which leaves the height
			// unchanged.
			diliver.setLayoutParams(diliverParams);
		} else {
			S_MyApplication.imageLoader.displayImage(smallQuestion.getImgUrl(),
					picture, S_MyApplication.options);
			picture.setOnClickListener(this);
		}
		// With position 3, title "Fruit" and 10 questions, this reads "3、Fruit(3/10)".
		title.setText(position + "、" + question.getQuestionTitle() + "("
				+ position + "/" + questionCout + ")");

		Log.e("question", "questionID:======" + question.getQuestionID());
		Log.e("question",
				"questionContent:======" + question.getQuestionContent());

		S_StringUtils.setTextSHPYFace(question_content, question.getQuestionContent(), question.getQuestionModel());
		
		// May be null; the adapter then reports zero items.
		selectLists = (ArrayList<Question.SelectList>) smallQuestion.getSelectList();

		// Built only after selectLists is set, because the adapter constructor reads it.
		selectAdapter = new SelectAdapter();
		selectGridView.setAdapter(selectAdapter);
	}


	private void initialize() {

		setContainer(inflater.inflate(R.layout.item_homework_type13or12or7,
				null));

		picture = (BorderImageView) getContainer().findViewById(
				R.id.imageView_pic);
		// Shown by default; logic hides it when the question has no image URL.
		picture.setVisibility(View.VISIBLE);
		// 题目内容
		title = (TextView) getContainer().findViewById(R.id.description_view);
		question_content = (TextView) getContainer().findViewById(
				R.id.tv_question_content);
		question_content.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 结果状态
		resultRelativeLayout = (RelativeLayout) getContainer().findViewById(
				R.id.relativeLayout_result);
		// 选择
		selectGridView = (GridView) getContainer().findViewById(
				R.id.type13_gridView_selects);

		diliver = (RelativeLayout) getContainer()
				.findViewById(R.id.diliver);
		// The divider and the two-column grid are shown only for the "12" models.
		if (question.getQuestionModel().equals("M12")
				|| question.getQuestionModel().equals("S12")
				|| question.getQuestionModel().equals("Y12")) {

			diliver.setVisibility(View.VISIBLE);
			question_content.setVisibility(View.VISIBLE);
			selectGridView.setNumColumns(2);// 2列数

			// The spacing is given in pixels, not dp.
			selectGridView.setHorizontalSpacing(40);
		}
		// 结果状态
		img_result = (ImageView) getContainer().findViewById(
				R.id.item_homework_score_type4_succeed);
		tv_result = (TextView) getContainer().findViewById(
				R.id.item_homework_score_type4_score_text);
		selectLog = (ImageView) getContainer().findViewById(
				R.id.jude_log);
		// In answering modes the result panel stays hidden until a click grades the choice.
		if (type
				.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone")) {
			resultRelativeLayout.setVisibility(View.INVISIBLE);
		} else {
			resultRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_pic:

			// Only a click on the picture is handled; it opens the image URL through
			// S_StringUtils.
			S_StringUtils.addImageFragment(smallQuestion.getImgUrl());
			break;

		
		default:
			break;
		}
	}

	@Override
	public void onPageChange() {

	}

	@Override
	public boolean onResult() {
		// Becomes true when the adapter restores a stored answer, or when a reDone click saves
		// one.
		return smallQuestion.isFinish();
	}

	@Override
	public void onState(boolean state) {

	}

	class GridHolder {
		TextView seletItem, sort;
		ImageView seletImg,seletlog;
		boolean isSelect, isOnClik;

		// 让较矮的选项与当前选项的高度对齐
		public void update() {
			// The listener is never removed, so it runs on every layout pass of the cell. Heights
			// only ever grow, because cells are raised to the tallest one seen and never shrunk.
			seletItem
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {

									// The tag holds the adapter position set in getView. The grid's
									// children start at its first visible position.
									int position = (Integer) seletItem.getTag();

									int childNum = selectGridView
											.getChildCount();

									// If the tag is 7 and the first visible position is 4, the
									// cell is child 3.
									View currView = selectGridView
											.getChildAt(position - selectGridView.getFirstVisiblePosition());
									// 该选项不在可见的格子里
									if (currView == null) {
										return;
									}
									GridHolder currgridHolder = (GridHolder) currView
											.getTag();
									int currheight = currgridHolder.seletItem
											.getHeight();

									// The tagged cell itself is included, but equal heights leave
									// it unchanged.
									for (int j = 0; j < childNum; ++j) {
										View childView = selectGridView
												.getChildAt(j);

										GridHolder gridHolder = (GridHolder) childView
												.getTag();

										int height = gridHolder.seletItem
												.getHeight();
										// Cells shorter than the tagged cell take its height.
										if (height < currheight) {
											// This replaces the cell's layout params with a fixed
											// height. A reused cell keeps that height even when
											// rebound to shorter text.
											gridHolder.seletItem
													.setLayoutParams(new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.MATCH_PARENT,
															currheight));
										}
									}

								}

							});
		}
	}

	// 适配器
	public class SelectAdapter extends BaseAdapter {

		/**
		 * Starts true and turns false at the first StuDoWork click, which lets every later click
		 * be graded again.
		 */
		private boolean isExcrise;
		/**
		 * Grade of the last graded click, 1 for right and 0 for wrong, passed to the save calls.
		 */
		private int isRight;
		private int trueSort;
		/**
		 * Set after the first graded click; in Exercise and reDone this blocks further grading.
		 */
		private boolean isWork;
		/**
		 * One flag per option; clicks keep at most one of them true.
		 */
		private boolean[] isDoWorks;

		public SelectAdapter() {
			
			isExcrise = true;
			
			// Overwrites the holder's inflater field with a fresh service lookup.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// With a null list, isDoWorks stays null, but getCount returns 0, so getView never
			// reads it.
			if (selectLists != null) {
				init();
			}
		}

		private void init() {
			isDoWorks = new boolean[selectLists.size()];

			// If several options are marked as the answer the last one wins; if none is, trueSort
			// stays 0.
			for (int i = 0; i < selectLists.size(); i++) {
				if (selectLists.get(i).getIsAnswer() == 1) {
					trueSort = selectLists.get(i).getSort();
				}
			}

			// isWork is always false at this point. A stored answer is restored except in reDone
			// and hightWrongLook, where the page starts unselected.
			if (smallQuestion.getStuAnswer() != null && !isWork && !type.equals("reDone") &&!type.equals("hightWrongLook")) {
				if (!isNULL(smallQuestion.getStuAnswer().getAnswer())) {
					// The stored answer is a 1-based option number as text, so "3" flags index 2.
					isDoWorks[Integer.valueOf(smallQuestion.getStuAnswer()
							.getAnswer()) - 1] = true;
				}
				
				// The question counts as finished once a stored answer object exists, even if its
				// answer text is empty.
				smallQuestion.setFinish(true);
			}
		}

		@Override
		public int getCount() {
			return selectLists == null ? 0 : selectLists.size();
		}

		@Override
		public Object getItem(int position) {
			return selectLists == null ? null : selectLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			GridHolder gridHolder = null;
			if (convertView == null) {
				if (question.getQuestionModel().equals("M14")
						|| question.getQuestionModel().equals("S14")
						|| question.getQuestionModel().equals("Y14")) {
					convertView = inflater.inflate(
							R.layout.item_homework_type13or14_gridview_item,
							parent, false);
				} else if (question.getQuestionModel().equals("M12")
						|| question.getQuestionModel().equals("S12")
						|| question.getQuestionModel().equals("Y12")) {

					convertView = inflater.inflate(
							R.layout.item_homework_type12_gridview_item,
							parent, false);

				}
				gridHolder = new GridHolder();

				gridHolder.seletImg = (ImageView) convertView
						.findViewById(R.id.jude_item);
				gridHolder.seletlog = (ImageView)convertView.findViewById(R.id.jude_log);
				gridHolder.seletlog.setVisibility(View.INVISIBLE);
				
				gridHolder.seletItem = (TextView) convertView
						.findViewById(R.id.tv_selectitem);
				gridHolder.sort = (TextView) convertView
						.findViewById(R.id.tv_select_sort);
				gridHolder.sort.setVisibility(View.VISIBLE);
				// The tag lets reused views and the height listener find this holder.
				convertView.setTag(gridHolder);
				// Only new cells register the layout listener; recycled ones keep the one they
				// have.
				gridHolder.update();
			} else {
				gridHolder = (GridHolder) convertView.getTag();
			}

			// Refreshed on every bind, so the layout listener always sees the cell's current
			// position.
			gridHolder.seletItem.setTag(position);

			
			// The wrong-rate panel is shown in this mode regardless of any stored answer.
			if (type.equals("hightWrongLook")) {// 易错题本
				resultRelativeLayout.setVisibility(View.VISIBLE);
				img_result
						.setBackgroundResource(R.drawable.exercise_result_cry);
				tv_result.setTextColor(Color.rgb(221, 97, 71));
				tv_result.setText("错误率：" + smallQuestion.getWrongRate() + "%");
			}
			
			// 设置 适配器的 题目内容 背景
			if (isDoWorks[position]) {
				convertView.setBackgroundResource(R.drawable.s_shape__corner_select_yellow);
				gridHolder.seletItem.setTextColor(Color.rgb(255, 148, 49));
				gridHolder.sort.setTextColor(Color.rgb(255, 148, 49));
			} else {
				convertView.setBackgroundResource(R.drawable.s_shape_corner_nomal_white);
				gridHolder.seletItem.setTextColor(Color.rgb(92, 92, 92));
				gridHolder.sort.setTextColor(Color.rgb(92, 92, 92));
			}
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int id = Integer.parseInt(source);
					Drawable d = context.getResources().getDrawable(id);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					return d;
				}
			};

			// For S models, an option containing "<fs>" carries its label inside the text, so the
			// separate label view is hidden.
			if ("S".equals(question.getQuestionModel().substring(0, 1))) {
				if (selectLists.get(position).getSelectItem()
						.indexOf("<fs>") != -1) {
					gridHolder.sort.setVisibility(View.GONE);
					S_StringUtils.setTextSHPYFace(
							gridHolder.seletItem,
							QuestionUtil.getABCDEFG((char) selectLists.get(
									position).getSort())
									+ "."
									+ selectLists.get(position)
											.getSelectItem(),question.getQuestionModel());
				} else {
					gridHolder.sort.setText(QuestionUtil
							.getABCDEFG((char) selectLists.get(position)
									.getSort()) + ".");
					S_StringUtils.setTextSHPYFace(
							gridHolder.seletItem,
							selectLists.get(position).getSelectItem(), question.getQuestionModel());
				}
			} else {
				gridHolder.sort.setText(QuestionUtil
						.getABCDEFG((char) selectLists.get(position).getSort())
						+ ".");
				S_StringUtils.setTextSHPYFace(gridHolder.seletItem,
						selectLists.get(position).getSelectItem(), question.getQuestionModel());
			}

			// In detail modes, a question with no stored answer is shown as wrong together with
			// the correct option.
			if (type.equals("TeaDetail")
					|| type.equals("StuDetails")) {
				resultRelativeLayout.setVisibility(View.VISIBLE);
				if (smallQuestion.getStuAnswer() != null) {
					if (smallQuestion.getStuAnswer().getIsRight() == 1) {

						tv_result.setTextColor(Color.rgb(100, 169, 53));
						if (type.equals("TeaDetail")) {
							// Teachers see only a tick sign; students see the localized "right"
							// text.
							tv_result.setText("\u221a");
						} else if (type.equals("StuDetails")) {
							tv_result.setText(context.getResources()
									.getString(R.string.tis_answer_true));
						}

						img_result
								.setBackgroundResource(R.drawable.exercise_result_smile);
					} else {
						tv_result.setTextColor(Color.rgb(221, 97, 71));
						img_result
								.setBackgroundResource(R.drawable.exercise_result_cry);
						tv_result.setText("正确答案："
								+ QuestionUtil.getABCDEFG((char) trueSort));
					}
				} else {
					tv_result.setTextColor(Color.rgb(221, 97, 71));
					img_result
							.setBackgroundResource(R.drawable.exercise_result_cry);
					tv_result.setText("正确答案："
							+ QuestionUtil.getABCDEFG((char) trueSort));
				}
			} 
			if (type.equals("Exercise")
					|| type.equals("StuDoWork")|| type.equals("reDone")) {
				// Options can be clicked only in the answering modes.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						if (type.equals("StuDoWork")) {
							isExcrise = false;
						}

						// In Exercise and reDone, isExcrise stays true, so only the first click
						// passes, because isWork is set below. In StuDoWork, isExcrise is false,
						// so every click passes.
						if (!isExcrise || !isWork) {
							if (selectLists.get(position).getIsAnswer() == 1) {
								tv_result.setTextColor(Color.rgb(100, 169, 53));
								img_result
										.setBackgroundResource(R.drawable.exercise_result_smile);
								tv_result.setText(context.getResources()
										.getString(R.string.tis_answer_true));
								resultRelativeLayout.setVisibility(View.VISIBLE);
								isRight = 1;
							} else if (selectLists.get(position).getIsAnswer() == 0) {
								tv_result.setTextColor(Color.rgb(221, 97, 71));
								img_result
										.setBackgroundResource(R.drawable.exercise_result_cry);
								tv_result.setText("正确答案："
										+ QuestionUtil
												.getABCDEFG((char) trueSort));

								isRight = 0;
								resultRelativeLayout.setVisibility(View.VISIBLE);
							}
						}

						if (!isExcrise || !isWork) {

							// Flags only the clicked option, clearing any earlier choice.
							for (int i = 0; i < isDoWorks.length; i++) {
								if (i == position) {
									isDoWorks[i] = true;
								} else {
									isDoWorks[i] = false;
								}
							}

							isWork = true;
						}

						if (type.equals("StuDoWork")) {
							// StuDoWork hides the grade and saves the option's sort and isRight.
							// The adapter is handed to SaveStuAnswer instead of being refreshed
							// here.
							resultRelativeLayout.setVisibility(View.INVISIBLE);
							QuestionUtil.SaveStuAnswer(context, smallQuestion,
									selectLists.get(position).getSort(),
									isRight, selectAdapter);
						}
						if (type.equals("reDone")) {
							// A reDone answer is saved only once; the finished flag blocks later
							// saves.
							if (!smallQuestion.isFinish()) {
								QuestionUtil.SavaReDoAnswer(context, smallQuestion.getQuestionID(),isRight);
								smallQuestion.setFinish(true);
								notifyDataSetChanged();
							}
						}
						if (type.equals("Exercise")) {
							// Exercise refreshes so the new highlight is drawn.
							notifyDataSetChanged();
						}
					}
				});

			}

			return convertView;
		}


	}

	

}
