/*
 * Shows one photo-answer homework question and, depending on the mode string passed as type,
 * displays a student's stored answer image, lets a student pick or take a photo and upload it, or
 * lets a teacher enter a score. The constructor binds the views in initialize and then sets
 * visibility per mode in logic. Tapping the photo control opens a chooser that starts a gallery or
 * camera activity through the hosting activity, and the result comes back through postImage. From
 * there getImageToView shows the image and, in the StuDoWork and reDone modes, imgeUploadForHttp
 * uploads it. A successful upload stores the returned URL in ImageStuUrl and posts a handler
 * message that sends the save request. The fields writeImageUrlString, ImageStuUrl and
 * hasLocalImage, and the question's finish flag that onResult reports, carry state between these
 * steps.
 */
package com.zalrino.sunnytask.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.base.S_MyApplication;
import com.zalrino.sunnytask.bean.SendDataBean;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.info.QuestionTypes;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.FormatTools;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 照片作业holder  */
public class QueTypeY20Holder extends QuesBaseHolder  implements OnViewPagerListioner,View.OnClickListener{
    /**
     * Filled in logic as "index、title(index/count)" using the one-based position.
     */
    private TextView title;
    /**
     * Starts with a fixed drawable, then shows either the stored answer URL through the image
     * loader, a placeholder when no upload exists, or the locally decoded bitmap; tapping it opens
     * a full-size view.
     */
    private BorderImageView picture;
    private ImageView imageButton_voice;
    public EditText input_edt;


    /**
     * Toggled by the voice button; the completion and error listeners reset it to false so the
     * next tap starts playback again.
     */
    private boolean mContentMp3Playing;
    private TextView tv_sorce;//分数
    private ImageView imageView_expression;//结果表情
    private TextView textView_encourage;//鼓励文字
    public Animation animation;

    private ImageView talkPhotoImg;//拍照上传作业

    /**
     * Made visible only in TeaDetail mode when the question already has a student answer.
     */
    private Button setsorce;//老师设置分数
    private Button submit;
    private RelativeLayout relativeLayout_result;
    private TextView tv_tlakphoto;
    private RelativeLayout rl_sorce;

    private boolean isSubmitWork;
    /**
     * Mode string compared against the literals TeaDetail, StuDetails, StuDoWork, hightWrongLook,
     * Exercise and reDone; each comparison calls equals on it, so it must not be null.
     */
    private String type;//做作业类型
    /**
     * Remote URL of the student's answer image, taken either from the stored answer in logic or
     * from the upload response; it is sent as StuAnswer in StuDoWork mode and inside UrlList in
     * reDone mode.
     */
    private String ImageStuUrl;
    /**
     * Set once a picked or captured image has been handled; from then on a tap on the picture
     * opens the local file instead of the remote URL.
     */
    private boolean hasLocalImage;

    /**
     * Shared key-value store; this holder is put under "QueTypeY20Holder" while a chooser result
     * is pending, and removed when the result arrives or is canceled.
     */
    private Session session;

    private static final String IMAGE_FILE_NAME = "pic.png";
    /**
     * These three request codes are passed to startActivityForResult and matched again in
     * postImage: 0 for the gallery, 1 for the camera, 2 for the crop screen.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private LayoutInflater inflater;
    /**
     * Both fields point to the same object, assigned from the smallQuestion constructor argument.
     */
    private Question question,smallQuestion;
    /**
     * Read from the session in initialize; it shows every dialog and starts every activity, so it
     * must already be in the session when this holder is built.
     */
    Activity activity=null;
    /**
     * Converts each decoded drawable back to a bitmap before it is shown.
     */
    FormatTools formatTools = new FormatTools();
    /**
     * Path of the local answer image; the camera and crop branches replace it with a timestamped
     * file and the gallery branch with the picked file's path, and the upload and the full-size
     * view both read it.
     */
    private String writeImageUrlString = FileUtils.getImageDir() + "write.jpg";

    /**
     * One-based index for display, because the constructor adds 1 to the zero-based argument.
     */
    private int position;
    private int questionCout;

    /**
     * The order must match the switch in Dialog_Image: index 0 opens the gallery, index 1 opens
     * the camera.
     */
    private String[] items = new String[] { "选择本地图片", "拍照"};
    private Context context;

    /**
     * Registers this holder as the detail activity's page listener before building anything. For
     * example, position 0 with questionCout 5 is stored as position 1, and the title reads
     * "1、…(1/5)".
     */
    @SuppressLint({ "NewApi", "InflateParams" })
    public QueTypeY20Holder(Context context, Question smallQuestion,
                            int position, int questionCout, String type) {
        S_TaskDetailActivity.setmViewPagerListioner(this);
        setType(QuestionTypes.Y20.toString());

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        this.context=context;
        this.question=smallQuestion;
        this.smallQuestion=smallQuestion;
        this.position=(position+1);
        this.questionCout=questionCout;
        this.type=type;
        // initialize has to run before logic, because logic reads the views and the activity that
        // initialize binds.
        this.initialize();
        this.logic();
    }

    /**
     * Inflates the layout and binds the views, and wires click listeners for the picture, the
     * voice button and the score button; the photo control only gets its listener later, in logic,
     * and only in the answering modes.
     */
    private void initialize() {
        setContainer(inflater.inflate(R.layout.item_homework_typey20, null));
        title=(TextView) getContainer().findViewById(R.id.description_view);
        picture=(BorderImageView)getContainer().findViewById(R.id.imageView_pic);
        picture.setOnClickListener(this);

        imageButton_voice=(ImageView)getContainer().findViewById(R.id.imageButton_voice);
        imageButton_voice.setOnClickListener(this);

        picture.setVisibility(View.VISIBLE);//显示图片
        picture.setImageDrawable(context.getResources().getDrawable(R.drawable.write));//动态添加题目图片

        talkPhotoImg=(ImageView) getContainer().findViewById(R.id.tlakphoto);
        tv_tlakphoto=(TextView) getContainer().findViewById(R.id.tv_tlakphoto);
        session = Session.getSession();

        relativeLayout_result=(RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
        rl_sorce=(RelativeLayout) getContainer().findViewById(R.id.rl_sorce);
        tv_sorce=(TextView) getContainer().findViewById(R.id.sorce);
        imageView_expression=(ImageView) getContainer().findViewById(R.id.imageView_expression);
        textView_encourage=(TextView) getContainer().findViewById(R.id.textView_encourage);

        setsorce=(Button) getContainer().findViewById(R.id.setsorce);
        setsorce.setOnClickListener(this);

        // The hosting activity is looked up under the key "S_TaskDetailActivity".
        activity=(Activity) Session.getSession().get("S_TaskDetailActivity");
        // The handler is created after the views are bound, because its callbacks update
        // tv_tlakphoto and the result panel.
        createHandler();
    }

    /**
     * Starts the time measurement, sets the title, then applies each mode's visibility rules in
     * turn; several blocks can apply to the same mode, and a later block overrides an earlier one.
     */
    private void logic() {
        //开始统计时间
        DateDiff.setStartTime();
        //是学生提交作业的界面
        if(isSubmitWork&&type.equals("StuDoWork"))
            submit.setVisibility(View.VISIBLE);

        title.setText(position+"、"+question.getQuestionTitle()+"("+position+"/"+questionCout+")");

        /***************显示学生答案或者照片*****************/
        if((type.equals("TeaDetail"))||type.equals("StuDetails")||type.equals("StuDoWork")){
            // StuDoWork is included here, so a previously saved answer also shows while doing
            // homework; without a stored answer, ImageStuUrl stays null.
            if(smallQuestion.getStuAnswer()!=null){
                ImageStuUrl=smallQuestion.getStuAnswer().getAnswer();
                S_MyApplication.getInstance();
                S_MyApplication.imageLoader.displayImage(ImageStuUrl, picture, S_MyApplication.options);
            }
        }

        /***************老师或者学生详情界面*****************/
        if((type.equals("TeaDetail"))||type.equals("StuDetails")){
            // Both detail modes hide the upload prompt, so nothing can be uploaded from them.
            tv_tlakphoto.setVisibility(View.GONE);
            if(type.equals("TeaDetail")&&smallQuestion.getStuAnswer()!=null)
                setsorce.setVisibility(View.VISIBLE);
            // No stored URL means nothing was uploaded, so a placeholder is shown and the score
            // and result areas are hidden.
            if(S_StringUtils.isEmpty(ImageStuUrl)){
                picture.setImageDrawable(context.getResources().getDrawable(R.drawable.unuploadimg));
                rl_sorce.setVisibility(View.GONE);
                relativeLayout_result.setVisibility(View.GONE);
            }else{
                // A missing score, or a score of -1 (the value the save request posts as
                // StuScore), shows a smile and praise instead of a number; any other value goes
                // through Integer.parseInt, so a non-numeric score string throws
                // NumberFormatException here.
                if(isNULL(smallQuestion.getStuAnswer().getStuScore())||Integer.parseInt(smallQuestion.getStuAnswer().getStuScore())==-1){
                    imageView_expression.setImageResource(R.drawable.exercise_result_smile);
                    textView_encourage.setText("太棒了~");
                    relativeLayout_result.setVisibility(View.VISIBLE);
                }else
                    StuSorce(Integer.parseInt(smallQuestion.getStuAnswer().getStuScore()));
            }
        }

        // Shows only the placeholder, with no prompt; this mode never gets a click listener on the
        // photo control.
        if(type.equals("hightWrongLook")){
            tv_tlakphoto.setVisibility(View.GONE);
            picture.setImageDrawable(context.getResources().getDrawable(R.drawable.unuploadimg));
        }

        // Only these modes can start a photo upload.
        if(type.equals("Exercise")||type.equals("StuDoWork")||type.equals("reDone")){
            talkPhotoImg.setOnClickListener(this);
            // In StuDoWork mode an already stored URL marks the question finished, so onResult
            // reports true without a new upload.
            if(type.equals("StuDoWork")&&!S_StringUtils.isEmpty(ImageStuUrl)){
                imageView_expression.setImageResource(R.drawable.exercise_result_smile);
                relativeLayout_result.setVisibility(View.VISIBLE);
                tv_tlakphoto.setVisibility(View.GONE);
                smallQuestion.setFinish(true);
            }else{
                relativeLayout_result.setVisibility(View.GONE);
                tv_tlakphoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the handler that turns a finished upload into a save request; the only code it acts
     * on is the one imgeUploadForHttp sends, and it branches on type.
     */
    private void createHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
//****************开始提交数据*************
                    case 17895714:
                        // The message code must equal the value set in imgeUploadForHttp, or the
                        // save never runs.
                        if(type.equals("StuDoWork")){
                            // Without a network this branch shows a toast and breaks, so no save
                            // request is sent.
                            if(!NetWorkHelper.IsHaveInternet(context)){
                                Toast_Util.ToastTisString(context, "当前没有网络无法保持作业记录，请连接网络后再重试");
                                break;
                            }
                            HttpUtils httpUtils= MyHttpUtils.getInstence(context);
                            RequestParams params=new RequestParams();
                            params.addBodyParameter("StudentID",SharedPreferencesUtil.getUserID());
                            params.addBodyParameter("StuTaskID",SharedPreferencesUtil.getStuTaskID());
                            params.addBodyParameter("ParentID",smallQuestion.getParentID());
                            params.addBodyParameter("QuestionID", smallQuestion.getQuestionID());
                            // Whole minutes since DateDiff.setStartTime in logic, with a floor of
                            // 1: a 0-minute answer is reported as 1.
                            int Minutes = DateDiff.getMinutes();
                            if(Minutes ==0){
                                Minutes =1;
                            }
                            params.addBodyParameter("SpendTime",String.valueOf(Minutes));
                            // IsRight is always "1" and StuScore "-1", which logic later shows as
                            // praise until a teacher sets a score.
                            params.addBodyParameter("IsRight","1");
                            params.addBodyParameter("StuAnswer",ImageStuUrl);
                            params.addBodyParameter("StuScore","-1");
                            params.addBodyParameter("Award",String.valueOf(smallQuestion.getAward()));
                            params.addBodyParameter("AnswerSystem","android");
                            // On success the question is marked finished and the result panel is
                            // shown; on failure only the prompt text changes to ask for a new
                            // photo.
                            httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuAnswer, params,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onFailure(HttpException arg0, String arg1) {
                                            Log.e(smallQuestion.getQuestionModel().toString(), "保存作业失败");
                                            tv_tlakphoto.setText("重新拍照上传作业");
                                        }
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            Log.e(smallQuestion.getQuestionModel().toString(), "保存作业" + responseInfo.result);
                                            Log.e(smallQuestion.getQuestionModel().toString(), "保存作业成功");
                                            smallQuestion.setFinish(true);
                                            tv_tlakphoto.setVisibility(View.INVISIBLE);
                                            relativeLayout_result.setVisibility(View.VISIBLE);
                                            imageView_expression.setImageResource(R.drawable.exercise_result_smile);
                                            textView_encourage.setText(context.getResources().getString(R.string.more_than_eighty));
                                            textView_encourage.setTextColor(Color.rgb(141, 191, 122));
                                        }
                                    });
                        }else if(type.equals("reDone")){
                            // reDone posts a single FormData field holding JSON, with the image
                            // URL as the only element of UrlList, to SaveStuWrongQue.
                            if(!NetWorkHelper.IsHaveInternet(context)){
                                Toast_Util.ToastTisString(context,"当前没有网络无法保持作业记录，请连接网络后再重试");
                            }
                            HttpUtils httpUtils= MyHttpUtils.getInstence(context);
                            RequestParams params=new RequestParams();
                            JSONObject jsonObject=new JSONObject();
                            try {
                                jsonObject.put("StudentID",SharedPreferencesUtil.getUserID());
                                jsonObject.put("StuTaskID",SharedPreferencesUtil.getStuTaskID());
                                jsonObject.put("QuestionID",smallQuestion.getQuestionID());
                                jsonObject.put("IsRight","1");
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(ImageStuUrl);
                                jsonObject.put("UrlList",jsonArray);
                                // The FormData parameter is added only if building the JSON
                                // succeeds; the request below is sent either way.
                                params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject.toString()));
                            } catch (JSONException e) {
                                Log.e("SavaReDoAnswer", "错题重做解析出错");
                            }
                            httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue,
                                    params, new RequestCallBack<String>() {
                                        @Override
                                        public void onFailure(HttpException arg0,
                                                              String msg) {
                                            Log.e("SavaReDoAnswer", "错题重做提交失败:"+msg);
                                            tv_tlakphoto.setText("重新拍照上传作业");
                                        }

                                        @Override
                                        public void onSuccess(
                                                ResponseInfo<String> responseInfo) {
                                            Log.e("SubmitStuAnswer", "提交信息"+responseInfo.result);
                                            try {
                                                JSONObject jsonObject= new JSONObject(responseInfo.result);
                                                // The response's Success flag picks the success or
                                                // retry text, and a response that cannot be parsed
                                                // also shows the retry text.
                                                if(jsonObject.getBoolean("Success")){
                                                    Log.e("SavaReDoAnswer", "错题重做提交成功"+jsonObject.get("Message"));
                                                    tv_tlakphoto.setText("上传成功");
                                                }else{
                                                    Log.e("SavaReDoAnswer", "错题重做提交失败"+jsonObject.get("Message"));
                                                    tv_tlakphoto.setText("重新拍照上传答案");
                                                }
                                            } catch (JSONException e) {
                                                Log.e("SavaReDoAnswer", "错题重做提交异常");
                                                tv_tlakphoto.setText("重新拍照上传作业");
                                            }
                                        }
                                    });
                        }
                        break;

                    default:
                        break;
                }
                // Returning false leaves the message unconsumed, so Handler.handleMessage is also
                // called; a plain Handler does nothing there.
                return false;
            }

            private void saveImageUrl(String path) {
                HttpUtils httpUtils = new HttpUtils(30000);
                RequestParams params = new RequestParams();
                params.addBodyParameter("UserID",SharedPreferencesUtil.getUserID());
                httpUtils.send(
                        HttpRequest.HttpMethod.POST,
                        Config.saveImageUrl,
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(responseInfo.result);
                                    if(jsonObject.getBoolean("Success")){
                                        disMissDialog();
                                        tv_tlakphoto.setText("上传成功");
                                    }else{
                                        disMissDialog();
                                        Toast_Util.ToastString(context,jsonObject.get("Message").toString());
                                        tv_tlakphoto.setText("重新拍照上传作业");
                                    }
                                } catch (JSONException e) {
                                    disMissDialog();
                                    Toast_Util.ToastString(context, "上传失败");
                                }
                            }
                            @Override
                            public void onFailure(HttpException e, String msg) {
                                disMissDialog();
                                // 网络超时
                                if (msg.equals("java.net.SocketTimeoutException")) {
                                    Toast_Util.ToastTisString(context, "网络连接超时");
                                }else{
                                    Toast_Util.ToastTisString(context, "网络连接失败");
                                }
                                tv_tlakphoto.setText("重新拍照上传作业");
                            }
                        }
                        );
            }
        });
    }
    /**
     * 设置分数
     */
    private void setSorce(final int score) {
        // Sends the teacher's score as a JSON body built from SendDataBean (task ID, question ID,
        // parent ID and the score as a string). The progress dialog opened here is closed in both
        // callbacks, and only a response with Success set to true shows the score through
        // StuSorce.
        Loading("");
        RequestParams params = new RequestParams();
        SendDataBean bean=new SendDataBean();
        bean.setStuTaskID(SharedPreferencesUtil.getStuTaskID());
        bean.setQuestionID(question.getQuestionID());
        bean.setParentID(smallQuestion.getParentID());
        bean.setStuScore(""+score);

        StringEntity stringEntity;
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch branch does not run
            // in practice; if it did, the body would stay unset.
            stringEntity = new StringEntity(
                    new Gson().toJson(bean), "UTF-8");
            params.setContentType("application/json");
            params.setBodyEntity(stringEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST,Config.NEWCorrectQuestion,
                params,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        disMissDialog();
                        // 网络超时
                        if (msg.equals("java.net.SocketTimeoutException")) {
                            Toast_Util.ToastTisString(context, "网络连接超时");
                        }else{
                            Toast_Util.ToastTisString(context, "网络连接失败");
                        }
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        disMissDialog();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            if(jsonObject.getBoolean("Success")){
                                StuSorce(score);
                            }else{
                                Toast_Util.ToastString(context, jsonObject.get("Message").toString());
                            }
                        } catch (JSONException e) {
                            Toast_Util.ToastString(context, "网络不好，重新提交一次");
                        }
                    }
                });
    }

    @Override
    public void onPageChange() {
    }

    /**
     * Reports the question's finish flag; logic sets it for a stored StuDoWork answer, and a
     * successful StuDoWork save sets it too.
     */
    @Override
    public boolean onResult() {
        if(smallQuestion.isFinish()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * reduction runs before the stay flag is stored; onPrepared reads that flag to decide whether
     * audio may start.
     */
    @Override
    public void onState(boolean isStay) {
        reduction();
        this.setStay(isStay);
    }

    /**
     * The base class handles the click first, then the view ID selects the action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
          case R.id.imageView_pic:
              // A local image takes precedence over the remote URL; its path is wrapped with the
              // image loader's file scheme. With neither, the tap does nothing.
              if(hasLocalImage){
                  S_StringUtils.addImageFragment(ImageDownloader.Scheme.FILE.wrap(writeImageUrlString));
              }else if(!S_StringUtils.isEmpty(ImageStuUrl))
                    S_StringUtils.addImageFragment(ImageStuUrl);
                break;
          case R.id.imageButton_voice:
              // The first tap binds the animation, starts streaming and attaches the listeners;
              // the flag is set at once, so a second tap stops playback even before preparation
              // finishes.
              if(!mContentMp3Playing){
                  //播放动画
                  FrameView.bind(imageButton_voice, getContext());
                  //播放网络
                  MediaPlayerUtil.playFromIntenet(getContext(), smallQuestion.getMp3Url());
                  MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                      @Override
                      public void onPrepared(MediaPlayer mp) {
                          // If the holder is in the stay state when preparation finishes, the
                          // player is stopped instead of started.
                          if(!isStay()){
                              FrameView.start();
                              mp.start();
                          }else{
                              mp.stop();
                          }

                      }
                  });

                  MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                      @Override
                      public boolean onError(MediaPlayer mp, int what, int extra) {
                          // Returning false makes MediaPlayer also call the completion listener,
                          // which repeats the same reset.
                          mp.stop();
                          FrameView.stop();
                          imageButton_voice.setBackgroundResource(R.drawable.voice_img3);
                          mContentMp3Playing=false;
                          return false;
                      }
                  });

                  MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                      @Override
                      public void onCompletion(MediaPlayer mp) {
                          FrameView.stop();
                          imageButton_voice.setBackgroundResource(R.drawable.voice_img3);
                          mContentMp3Playing=false;
                      }
                  });

                  mContentMp3Playing=true;
              }else{
                  MediaPlayerUtil.stop();
                  FrameView.stop();
                  mContentMp3Playing=false;
              }
                break;
          case R.id.tlakphoto:
                Dialog_Image();
                break;
          case R.id.setsorce:
              // The button stays disabled while the dialog is open; both dialog buttons enable it
              // again.
              setsorce.setEnabled(false);
              final Dialog dialog = new Dialog(activity);
              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除头部
              // Not cancelable, so only the two buttons can close the dialog, and they are also
              // what enable the button again.
              dialog.setCancelable(false);
              dialog.show();
              Window window = dialog.getWindow();
              window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
              WindowManager windowManager = activity.getWindowManager();
              Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
              WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
              // Makes the dialog as wide as the screen; the transparent background lets the layout
              // draw its own frame.
              lp.width = display.getWidth();    //宽度设置为屏幕的1.0
              dialog.getWindow().setAttributes(lp);     //设置生效
              window.setContentView(R.layout.s_dialog_tea_setscore);

              final EditText setSorceEdt=(EditText)window.findViewById(R.id.edt_setsorce);
              //获得焦点
              setSorceEdt.requestFocus();
              Button confirmBtn=(Button)window.findViewById(R.id.button_confirm);
              confirmBtn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View arg0) {
                      setsorce.setEnabled(true);
                      dialog.dismiss();
                      // Blank input just closes the dialog. Otherwise the text must be all digits
                      // and between 0 and 100: "85" is sent, "8.5" and "-5" fail the digit check,
                      // "150" fails the range check, and "0085" is sent as 85.
                      if (!S_StringUtils.isEmpty(setSorceEdt.getText().toString().trim())) {
                          if(isNumeric(setSorceEdt.getText().toString())==false)
                              Toast_Util.ToastString(context, "请输入整数分数");
                          else if (100 < Double.valueOf(setSorceEdt.getText().toString()) || Double.valueOf(setSorceEdt.getText().toString())<0)
                              Toast_Util.ToastString(context, "请输入0-100的分数");
                          else {
                              // The range check runs first, so a long digit string is rejected as
                              // over 100 before Integer.valueOf could overflow.
                              setSorce(Integer.valueOf(setSorceEdt.getText().toString()));
                          }
                      }
                  }

                  private boolean isNumeric(String str)
                  {
                      // The pattern also matches an empty string, which the emptiness check above
                      // already excludes.
                      Pattern pattern=Pattern.compile("[0-9]*");
                      Matcher mMatcher=pattern.matcher(str);
                      if(mMatcher.matches()==false)
                          return false;
                      else
                          return true;
                  }
              });

              Button cancelBtn=(Button)window.findViewById(R.id.button_cancel);
              cancelBtn.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View arg0) {
                      setsorce.setEnabled(true);
                      dialog.dismiss();
                  }
              });
              break;

          default:
               break;
        }
    }



    private void Dialog_Image() {
        // Opens a two-item chooser; the selected index starts either the gallery picker or the
        // camera through the hosting activity.
        new AlertDialog.Builder(activity)
                .setTitle("选择方式上传作业")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before either branch runs; postImage removes it on cancel, and
                        // getImageToView removes it on the other result paths.
                        session.put("QueTypeY20Holder", QueTypeY20Holder.this);
                        switch (which) {
                            case 0:
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                activity.startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                                break;
                            case 1:
                                // 调用系统的拍照功能
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 指定调用相机拍照后照片的储存路径
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
                                Date date = new Date();
                                // The camera writes to this timestamped file through EXTRA_OUTPUT,
                                // and getImageToView decodes it from the same path, so the field
                                // must not change between these steps.
                                writeImageUrlString = FileUtils.getImageDir() + format.format(date)+ "write.jpg";
                                File tempFile = new File(writeImageUrlString);
                                Uri imageUri = Uri.fromFile(tempFile);
                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                activity.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                break;
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .show();

    }

    /**
     * One shared progress dialog reference: Loading replaces it, and disMissDialog closes it only
     * when it exists and is showing.
     */
    private MyProgressDialog dialog;
    private Handler mHandler;
    /**
     * Creates and shows a fresh, non-cancelable progress dialog; it stays until a callback calls
     * disMissDialog.
     */
    private void Loading(String message) {
        dialog = new MyProgressDialog(activity, message);
        dialog.show();
        dialog.setCancelable(false);
    }
    private void disMissDialog(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Receives an activity result as (request code, result code, intent). A cancel only removes
     * the session entry; any other result is sent to getImageToView with its request code, and an
     * unknown request code leaves the entry in place.
     */
    public void postImage(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // 当选择从本地获取图片时
                case IMAGE_REQUEST_CODE:
                    getImageToView(IMAGE_REQUEST_CODE, data);
                    break;
                // 当选择拍照时调用
                case CAMERA_REQUEST_CODE:
                    getImageToView(CAMERA_REQUEST_CODE, data);
                    break;
                // The crop result skips both decode branches in getImageToView and goes straight
                // to the upload, using the path startPhotoZoom set.
                case RESULT_REQUEST_CODE:
                    getImageToView(RESULT_REQUEST_CODE, data);
                    break;
                default:
                    break;
            }

        } else {
            session.remove("QueTypeY20Holder");
        }
    }
    /**
     * Starts a crop screen for the given image and writes its output to a new timestamped file;
     * the result comes back with request code 2.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "false");
        // 重新定义本地储存图片的路径
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
        Date date = new Date();

        format.format(date);
        // The output path is replaced here, so a later upload reads the cropped file.
        writeImageUrlString = FileUtils.getImageDir()
                + format.format(date) + "write.jpg";
        File tempFile = new File(writeImageUrlString);
        Uri imageUri = Uri.fromFile(tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // outputX outputY 是裁剪图片宽高
        WindowManager wm = activity
                .getWindowManager();
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Asks for a 300 by 300 output and for the data to be returned in the result intent as
        // well.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        activity.startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    // 显示选中的图片并上传
    @SuppressLint("NewApi")
    private void getImageToView(int code, Intent data) {
        // Decodes and shows the chosen image, then either uploads it or, outside StuDoWork and
        // reDone, shows the praise panel locally without any network call.
        session.remove("QueTypeY20Holder");
        Bitmap bitmap = null;
        // Camera path: if the file cannot be decoded, the method returns early, so no upload
        // starts and hasLocalImage stays unchanged.
        if (code ==CAMERA_REQUEST_CODE) {
            bitmap = BitmapFactory.decodeFile(writeImageUrlString);
            if (bitmap == null) {
                return;
            }else{
                Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                bitmap = formatTools.drawableToBitmap(drawable);
                picture.setImageBitmap(bitmap);
            }
        } else if (code == IMAGE_REQUEST_CODE) {

            // The gallery's content URI is resolved to a file path through the MediaStore DATA
            // column.
            Uri uri = data.getData();
            // A URI without an authority, a null cursor or an empty cursor each returns early
            // without uploading.
            if(!S_StringUtils.isEmpty(uri.getAuthority())){
                Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (cursor == null) {
                    return;
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }
                // The cursor is closed right after reading the path, on this path as on the
                // empty-cursor path.
                String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();

                // 设置本地已回答题目的图片地址
                writeImageUrlString = imgPath;
                // If decoding fails, nothing is shown, but the flow still continues to the upload
                // below.
                bitmap = BitmapFactory.decodeFile(imgPath);
                if (bitmap!=null) {
                    Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                    bitmap = formatTools.drawableToBitmap(drawable);
                    picture.setImageBitmap(bitmap);
                }
            }else{
                return;
            }
        }
        // Reached after a decoded camera image, a resolved gallery path, or a crop result.
        hasLocalImage=true;
        // Only these two modes talk to the server; the other modes just show the result panel.
        if(type.equals("StuDoWork")||type.equals("reDone")){
            imgeUploadForHttp();
        }else{
            // Same panel and praise as a successful save in the handler, but the finish flag is
            // not set here.
            tv_tlakphoto.setVisibility(View.INVISIBLE);
            relativeLayout_result.setVisibility(View.VISIBLE);
            imageView_expression.setImageResource(R.drawable.exercise_result_smile);
            textView_encourage.setText(context.getResources().getString(R.string.more_than_eighty));
            textView_encourage.setTextColor(Color.rgb(141, 191, 122));
        }
    }

    /**
     * Uploads the file at writeImageUrlString as the multipart field "File". On Success, the URL
     * in "Data" becomes ImageStuUrl and a handler message starts the save; the progress dialog is
     * closed on every outcome.
     */
    private void imgeUploadForHttp() {
        Loading("正在上传作业");
        HttpUtils httpUtils=MyHttpUtils.getInstence(context);
        RequestParams params=new RequestParams();
        params.addBodyParameter("File",new File(writeImageUrlString));
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.HeadImageUploadUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject;
                Message message;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("Success")) {
                        disMissDialog();
                        // ImageStuUrl is assigned before the message is sent, because the handler
                        // reads the field and not message.obj.
                        String imgUrl = jsonObject.getString("Data");
                        ImageStuUrl = imgUrl;
                        // Message.obtain takes a message from the shared pool instead of
                        // allocating a new one.
                        message = Message.obtain();
                        message.what = 17895714;
                        message.obj = imgUrl;
                        mHandler.sendMessage(message);
                    } else {
                        disMissDialog();
                        Toast_Util.ToastString(context,jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    disMissDialog();
                    Toast_Util.ToastTisString(context, "上传作业图片失败");
                }

            }

            @Override
            public void onFailure(HttpException arg0, String msg) {
                // A timeout is detected by comparing the failure text with the exception's class
                // name; any other text shows the generic connection-failure toast.
                disMissDialog();
                // 网络超时
                if (msg.equals("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastTisString(context, "网络连接超时");
                }else{
                    Toast_Util.ToastTisString(context, "网络连接失败");
                }
            }
        });
    }
}
