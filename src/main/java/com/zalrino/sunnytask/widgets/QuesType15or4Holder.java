/*
 * Builds one question page for a single-choice question whose model is M4, S4, Y4, M15, S15 or
 * Y15, with its options shown as pictures in a grid. The constructor registers the holder as the
 * activity's page listener, inflates and wires the views in initialize, then fills them in logic,
 * so initialize must run first. SelectAdapter draws each option and, in the answering modes,
 * grades a tap against the option whose isAnswer is 1, highlights it, and saves or refreshes. The
 * *4 models also get a voice button that plays the question's MP3, and a page change stops that
 * audio.
 */
package com.zalrino.sunnytask.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.base.S_MyApplication;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.info.QuestionTypes;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytasktea.R;

import java.util.ArrayList;

public class QuesType15or4Holder extends QuesBaseHolder implements
		View.OnClickListener, OnViewPagerListioner {

	private TextView title;
	private RelativeLayout resultRelativeLayout;// 结果提示
	private GridView selectGridView;// 选项
	private TextView tv_result;// 答题结果
	private ImageView img_result;// 答题结果图片
	private ImageView back;
	private BorderImageView picture;
	private SelectAdapter selectAdapter;
	private LayoutInflater inflater;
	private Context context;
	private ImageUtil utils;
	private Question question;
	private ImageView selectLog;
	private ArrayList<Question.SelectList> selectLists;
	private Question smallQuestion;
	/**
	 * Stored one-based, because the constructor adds 1 to the index it receives.
	 */
	private int position;// 第几道类型题目
	private int questionCout;// 同类型题目的总量
	private String type;
	private boolean isSubmitWork;// 是否是提交作业
	private Button submit;
	private boolean isWork;
	private boolean look;
	private Handler handler;
	private TextView questionContent;

	/**
	 * MP3Button
	 */
	RelativeLayout rlMp3;
	/**
	 * Looked up and wired only for the M4, S4 and Y4 models, so it stays null for the *15 models.
	 */
	private ImageView voiceBtn;
	private TextView voiceContent;
	/**
	 * 内容音频是否正在播放
	 */
	private boolean mContentMp3Playing;

	/**
	 * The `type` argument holds the display mode ("Exercise", "StuDoWork", "reDone", "TeaDetail",
	 * "StuDetails", "hightWrongLook"), and the adapter's behaviour depends on it.
	 */
	public QuesType15or4Holder(Context context, Question question,
			int position, int questionCout, String type,
			boolean isSubmitWork, Handler handler) {
		S_TaskDetailActivity.setmViewPagerListioner(this);
		// This sets the base holder's type to the M13 constant whatever the question's model is,
		// separately from the mode kept in the `type` field.
		setType(QuestionTypes.M13.toString());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.context = context;
		utils = new ImageUtil(context);
		this.question = question;
		this.position = position + 1;
		this.questionCout = questionCout;
		this.type = type;
		this.isSubmitWork = isSubmitWork;
		this.handler = handler;
		initialize();
		logic();
		DateDiff.setStartTime();
	}

	/**
	 * 业务逻辑
	 */
	private void logic() {
		smallQuestion = question;
		// For example, index 0 with a count of 5 and a title "Pick" gives "1、Pick(1/5)".
		title.setText(this.position + "、" + question.getQuestionTitle() + "("
				+ this.position + "/" + questionCout + ")");
		selectLists = (ArrayList<Question.SelectList>) smallQuestion.getSelectList();
		// The adapter's constructor reads selectLists and smallQuestion, so both must be assigned
		// before this line.
		selectAdapter = new SelectAdapter();
		selectGridView.setAdapter(selectAdapter);

		// Content goes to voiceContent for the *4 models and to questionContent for the *15
		// models, matching the views that initialize made visible; any other model gets no content
		// text.
		if (question.getQuestionModel().equals("M4")
                || question.getQuestionModel().equals("S4")
                || question.getQuestionModel().equals("Y4")) {
			S_StringUtils.setTextSHPYFace(voiceContent,
					smallQuestion.getQuestionContent(),
					question.getQuestionModel());
		} else if (question.getQuestionModel().equals("M15")
                || question.getQuestionModel().equals("S15")
                || question.getQuestionModel().equals("Y15")) {
			S_StringUtils.setTextSHPYFace(questionContent,
					smallQuestion.getQuestionContent(),
					question.getQuestionModel());
		}
	}

	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type4or15, null));
		title = (TextView) getContainer().findViewById(R.id.description_view);
		resultRelativeLayout = (RelativeLayout) getContainer().findViewById(
				R.id.relativeLayout_result);
		selectGridView = (GridView) getContainer().findViewById(
				R.id.gridView_selects);
		img_result = (ImageView) getContainer().findViewById(
				R.id.item_homework_score_type4_succeed);
		tv_result = (TextView) getContainer().findViewById(
				R.id.item_homework_score_type4_score_text);
		rlMp3 = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_play_mp3);
		questionContent = (TextView) getContainer().findViewById(
				R.id.question_content);
		// The content can scroll inside its own TextView instead of growing the layout.
		questionContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		// The check runs after every layout pass because the listener is never removed. Once the
		// text wraps onto two or more lines, the gravity switches to left-aligned; single-line
		// text keeps the gravity set in the layout.
		questionContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (questionContent.getLineCount() > 1) {
							questionContent
									.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						}
					}
				});

		// The *4 models show the audio row and the description text. questionContent is set to
		// INVISIBLE rather than GONE, so it still takes up its space.
		if (question.getQuestionModel().equals("M4")
                || question.getQuestionModel().equals("S4")
				|| question.getQuestionModel().equals("Y4")) {
			rlMp3.setVisibility(View.VISIBLE);
			voiceContent = (TextView) getContainer().findViewById(
					R.id.description_content);
			voiceContent.setMovementMethod(ScrollingMovementMethod
					.getInstance());
			voiceContent.setVisibility(View.VISIBLE);
			voiceBtn = (ImageView) getContainer().findViewById(
					R.id.imageButton_voice);
			voiceBtn.setOnClickListener(this);
			voiceBtn.setVisibility(View.VISIBLE);
			questionContent.setVisibility(View.INVISIBLE);
		} else if (question.getQuestionModel().equals("M15")
                || question.getQuestionModel().equals("S15")
                || question.getQuestionModel().equals("Y15")) {
			rlMp3.setVisibility(View.INVISIBLE);
			questionContent.setVisibility(View.VISIBLE);
		}
		tv_result = (TextView) getContainer().findViewById(
				R.id.item_homework_score_type4_score_text);
		// In the answering modes the result panel stays hidden until an option is tapped. Every
		// other mode shows it at once.
		if (type.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone")) {
			resultRelativeLayout.setVisibility(View.INVISIBLE);
		} else {
			resultRelativeLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Draws one grid cell per option. Its state records which option is highlighted and whether an
	 * answer has been chosen while this adapter has been alive.
	 */
	public class SelectAdapter extends BaseAdapter {
		/**
		 * This array runs parallel to selectLists, and its length is fixed when the adapter is
		 * built. At most one entry is true at a time.
		 */
		private boolean[] isDoWorks;
		private int isRight;
		private boolean isWork;
		/**
		 * Holds the sort value of the correct option, which is used to show the correct letter. If
		 * several options have isAnswer 1 the last one wins, and if none has it the value stays 0.
		 */
		private int trueSort;
		/**
		 * Starts true and only turns false when an option is tapped in "StuDoWork" mode.
		 */
		private boolean isExcrise = true; // 作业的练习状态

		public SelectAdapter() {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			init();
		}

		private void init() {
			isDoWorks = new boolean[selectLists.size()];
			for (int i = 0; i < selectLists.size(); i++) {
				if (selectLists.get(i).getIsAnswer() == 1) {
					trueSort = selectLists.get(i).getSort();
				}
			}
			// The inner isWork is still false at this point, so only the mode decides whether a
			// stored answer is restored. The stored answer is a one-based sort string: "2"
			// highlights index 1. A non-numeric value makes Integer.valueOf throw. The question is
			// marked finished even when the stored answer text is empty.
			if (smallQuestion.getStuAnswer() != null) {
				if (!isWork
						&& !type.equals("reDone") && !type.equals("hightWrongLook")) {
					if (!isNULL(smallQuestion.getStuAnswer().getAnswer())) {
						isDoWorks[Integer.valueOf(smallQuestion.getStuAnswer()
								.getAnswer()) - 1] = true;
					}
					smallQuestion.setFinish(true);
				}
			}
		}

		@Override
		public int getCount() {
			return selectLists.size();
		}

		@Override
		public Object getItem(int position) {
			return selectLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			// Only the six models are handled here. Both layouts must contain the same four view
			// IDs, because a single GridHolder reads them.
			if (convertView == null) {
				if (question.getQuestionModel().equals("M4")
                        || question.getQuestionModel().equals("S4")
						|| question.getQuestionModel().equals("Y4")) {
					convertView = inflater.inflate(
							R.layout.item_gridview_select_4_public_1, parent,
							false);
				} else if (question.getQuestionModel().equals("M15")
                        || question.getQuestionModel().equals("S15")
						|| question.getQuestionModel().equals("Y15")) {
					convertView = inflater.inflate(
							R.layout.item_gridview_type15, parent, false);
				}
				holder = new GridHolder();
				holder.img = (BorderImageView) convertView
						.findViewById(R.id.imageView_pic);
				holder.selectLog = (ImageView) convertView
						.findViewById(R.id.type_4_select_bg);
				holder.alpha = (ImageView) convertView
						.findViewById(R.id.imagebg_alpha_type_4);
				holder.index = (TextView) convertView
						.findViewById(R.id.textView_select);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			// After the first tap, redraws skip reloading the option images.
			if (!isWork) {
				S_MyApplication.imageLoader.displayImage(selectLists.get(position).getImgUrl(),
						holder.img, S_MyApplication.options);
			}
			// The option's sort number is cast to a char and turned into its label by
			// QuestionUtil.getABCDEFG.
			holder.index.setText(QuestionUtil
					.getABCDEFG((char) selectLists.get(position).getSort()));

			// The detail modes rebuild the shared result panel on every cell bind from the stored
			// answer. With no stored answer, they show the sad icon and the correct letter.
			if (type.equals("TeaDetail")
					|| type.equals("StuDetails")) {
				resultRelativeLayout.setVisibility(View.VISIBLE);
				if (smallQuestion.getStuAnswer() != null) {
					if (smallQuestion.getStuAnswer().getIsRight() == 1) {
						tv_result.setTextColor(Color.rgb(100,169, 53));
						if (type.equals("TeaDetail")) {
							tv_result.setText("√");
						} else if (type.equals("StuDetails")) {
							tv_result.setText(context.getResources()
									.getString(R.string.tis_answer_true));
						}
						img_result
								.setBackgroundResource(R.drawable.exercise_result_smile);
					} else {
						img_result
								.setBackgroundResource(R.drawable.exercise_result_cry);
						tv_result.setTextColor(Color.rgb(221,97, 71));
						tv_result.setText("正确答案："
								+ QuestionUtil.getABCDEFG((char) trueSort));
					}
				} else {
					img_result
							.setBackgroundResource(R.drawable.exercise_result_cry);
					tv_result.setTextColor(Color.rgb(221,97, 71));
					tv_result.setText("正确答案是："
							+ QuestionUtil.getABCDEFG((char) trueSort));
				}
			}
			// Shows the stored wrong rate followed by "%"; a rate of 35 gives "错误率：35%".
			if (type.equals("hightWrongLook")) {
				resultRelativeLayout.setVisibility(View.VISIBLE);
				img_result.setBackgroundResource(R.drawable.exercise_result_cry);
				tv_result.setTextColor(Color.rgb(221,97, 71));
				tv_result.setText("错误率：" + smallQuestion.getWrongRate() + "%");
			}

			// A highlighted cell gets the selected background, yellow label text and the alpha
			// overlay. All other cells are reset, which matters because views are recycled.
			if (isDoWorks[position]) {
				holder.selectLog
						.setBackgroundResource(R.drawable.item_gridview_select_4_gridview_select);
				holder.index.setTextColor(Color.rgb(255, 210, 116));
				holder.alpha.setVisibility(View.VISIBLE);
			} else {
				holder.selectLog
						.setBackgroundResource(R.drawable.item_gridview_select_4_gridview);
				holder.index.setTextColor(Color.rgb( 255, 255, 255));
				holder.alpha.setVisibility(View.GONE);

			}

			/*
			 * 练习、做作业、重做时可点选答案
			 */
			if (type.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone")) {
				// A new listener is attached on each bind, and it captures this cell's final
				// position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// In "StuDoWork" this forces the grading branch, so the student can change
						// the answer on every tap. In "Exercise" and "reDone", isExcrise stays
						// true, so once isWork is set, further taps skip grading and the first
						// choice stays.
						if (type.equals("StuDoWork")) {
							isExcrise = false;
						}

						if (isExcrise && isWork) {
						} else {
							if (selectLists.get(position).getIsAnswer() == 1) {
								isRight = 1;
								img_result
										.setBackgroundResource(R.drawable.exercise_result_smile);
								tv_result.setTextColor(Color.rgb( 100,169, 53));
								tv_result.setText(context.getResources()
										.getString(R.string.tis_answer_true));
								resultRelativeLayout.setVisibility(View.VISIBLE);
							} else {
								isRight = 0;
								img_result
										.setBackgroundResource(R.drawable.exercise_result_cry);
								tv_result.setTextColor(Color.rgb( 221,97, 71));
								tv_result.setText("正确答案："
										+ QuestionUtil
												.getABCDEFG((char) trueSort));
								resultRelativeLayout.setVisibility(View.VISIBLE);
							}
							// Exactly one option, the tapped one, ends up highlighted.
							for (int i = 0; i < isDoWorks.length; i++) {
								if (i == position) {
									isDoWorks[i] = true;
								} else {
									isDoWorks[i] = false;
								}
							}
							isWork = true;
						}
						// Correctness is hidden from the student here. The tapped option's sort
						// value and isRight are saved.
						if (type.equals("StuDoWork")) {
							resultRelativeLayout.setVisibility(View.INVISIBLE);
							QuestionUtil.SaveStuAnswer(
									context,
									smallQuestion,
									selectLists.get(position).getSort(),
									isRight, selectAdapter); // 保存学生答案

						}
						// In reDone and Exercise, the list is redrawn here so the new selection
						// highlight appears.
						if (type.equals("reDone")) {
							QuestionUtil.SavaReDoAnswer(context,
									smallQuestion.getQuestionID(),
									isRight);
							// reDone and Exercise refresh here. The StuDoWork branch instead
							// hands selectAdapter to SaveStuAnswer.
							notifyDataSetChanged();
						}
						if (type.equals("Exercise")) {
							notifyDataSetChanged();
						}
					}

				});

			}
			return convertView;
		}
	}

	/**
	 * Caches the four views of a cell so recycled views skip findViewById.
	 */
	class GridHolder {
		public ImageView img;
		public ImageView selectLog;
		public ImageView alpha;
		public TextView index;
		boolean isSelect;
		boolean isOnClik;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButton_voice:
			// The animation is bound to the button before any FrameView.start or stop call on this
			// path.
			FrameView.bind(voiceBtn, getContext());
			if (!mContentMp3Playing) {// 是否播放的是内容音频
				// The listeners below are set on the shared player instance after playback is
				// requested.
				MediaPlayerUtil.playFromIntenet(getContext(),
						smallQuestion.getMp3Url());

				MediaPlayerUtil
						.getInstance()
						.setOnPreparedListener(
								new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										// If isStay() reports true when preparation finishes, the
										// player is stopped instead of started.
										if (!isStay()) {
											FrameView.start();
											mp.start();
										} else {
											mp.stop();
										}
									}
								});

				MediaPlayerUtil.getInstance().setOnErrorListener(
						new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								mp.stop();
								FrameView.stop();
								voiceBtn.setBackgroundResource(R.drawable.voice_img3);
								// Returning false makes MediaPlayer also call the completion
								// listener, which clears mContentMp3Playing.
								return false;
							}
						});

				MediaPlayerUtil.getInstance().setOnCompletionListener(
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								FrameView.stop();
								voiceBtn.setBackgroundResource(R.drawable.voice_img3);
								mContentMp3Playing = false;
							}
						});

				// The flag is set right away, before preparation, so a second tap while loading
				// takes the stop branch.
				mContentMp3Playing = true;
			} else {
				MediaPlayerUtil.stop();
				FrameView.stop();
				mContentMp3Playing = false;
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onPageChange() {
		// Changing pages stops any audio that is playing.
		MediaPlayerUtil.stop();
		FrameView.stop();
		mContentMp3Playing = false;
	}

	@Override
	public boolean onResult() {
		return smallQuestion.isFinish();
	}

	@Override
	public void onState(boolean isStay) {
		reduction(); 
		setStay(isStay);
	}
}
