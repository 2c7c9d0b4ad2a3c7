package com.zalrino.sunnytask.pages;

import static com.zalrino.sunnytask.AppTestSupport.networkDown;
import static com.zalrino.sunnytask.AppTestSupport.context;
import static com.zalrino.sunnytask.AppTestSupport.startServer;
import static com.zalrino.sunnytask.AppTestSupport.texts;
import static com.zalrino.sunnytask.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.widgets.OnViewPagerListioner;
import com.zalrino.sunnytask.widgets.QuesType12Holder;
import com.zalrino.sunnytasktea.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The question pages (S_TaskDetailActivity) as the teacher opens them: most-missed questions, grading. */
@RunWith(RobolectricTestRunner.class)
public class QuestionPagesTest {
    private ActivityController<S_TaskDetailActivity> controller;

    @Test
    public void exerciseShowsTheTappedOptionAsChosen() throws Exception {
        // 选一选 (M12) as an exercise: the tapped option turns orange.
        GridView options = (GridView) page(open("Exercise", "9022"), 0).findViewById(R.id.type13_gridView_selects);
        options.getChildAt(1).performClick();
        waitFor(() -> ((TextView) options.getChildAt(1).findViewById(R.id.tv_selectitem)).getCurrentTextColor()
                == Color.rgb(255, 148, 49));
        // 读句子，选图片 (M15): the tapped picture shows its chosen overlay.
        GridView pictures = (GridView) page(open("Exercise", "9012"), 1).findViewById(R.id.gridView_selects);
        pictures.getChildAt(0).performClick();
        waitFor(() -> pictures.getChildAt(0).findViewById(R.id.imagebg_alpha_type_4).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choiceWithoutPictureScrollsThroughItsOptions() throws Exception {
        // A 选一选 (M14) question without a picture, with more options than the page shows at once.
        StringBuilder options = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            options.append(i > 1 ? "," : "").append("{\"Sort\":").append(i).append(",\"IsAnswer\":")
                    .append(i == 1 ? 1 : 0).append(",\"SelectItem\":\"选项").append(i).append("\"}");
        }
        Question m14 = new Gson().fromJson("{\"QuestionID\":\"Q30_1\",\"QuestionModel\":\"M14\",\"QuestionTitle\":\"选一选\","
                + "\"QuestionContent\":\"\",\"SelectList\":[" + options + "]}", Question.class);
        S_TaskDetailActivity activity = open("Exercise", "9012");
        QuesType12Holder holder = new QuesType12Holder(activity, m14, 0, 1, "Exercise", false, null);
        activity.setContentView(holder.getContainer());
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolled to its last options, the page lays itself out.
        GridView grid = (GridView) holder.getContainer().findViewById(R.id.type13_gridView_selects);
        grid.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getFirstVisiblePosition() > 0);
    }

    @Test
    public void matchingIsDoneOnlyWhenEverySlotIsFilled() throws Exception {
        // 连一连 (M16) in homework: one picture placed leaves the page unfinished, all three finish it.
        GridView pictures = (GridView) page(open("StuDoWork", "9013"), 3).findViewById(R.id.m16_gv_image);
        OnViewPagerListioner matching = S_TaskDetailActivity.viewPagerListionerList.get(3);
        pictures.getChildAt(2).findViewById(R.id.m16_ll).performClick();
        assertFalse(matching.onResult());
        pictures.getChildAt(0).findViewById(R.id.m16_ll).performClick();
        pictures.getChildAt(1).findViewById(R.id.m16_ll).performClick();
        assertTrue(matching.onResult());
    }

    @Test
    public void redoneOrderingAndMatchingThatFailedToSaveAreSentAgain() throws Exception {
        // 看图排序 (M8) and 连一连 (M16) redone in the right order, the last picture with the network down.
        S_TaskDetailActivity redo = open("reDone", "9012");
        redoOffline(page(redo, 0), R.id.m8_gv_image, R.id.m8_l1, new int[]{0, 3, 1, 2});
        redoOffline(page(redo, 2), R.id.m16_gv_image, R.id.m16_ll, new int[]{2, 0, 1});
    }

    void redoOffline(View page, int grid, int picture, int[] order) throws Exception {
        GridView pictures = (GridView) page.findViewById(grid);
        ShadowLog.clear();
        for (int i = 0; i < order.length - 1; i++) {
            pictures.getChildAt(order[i]).findViewById(picture).performClick();
        }
        ProxySelector direct = networkDown();
        try {
            pictures.getChildAt(order[order.length - 1]).findViewById(picture).performClick();
            waitFor(() -> ShadowLog.getLogsForTag("S_MyLog").stream().anyMatch(log -> log.msg.startsWith("保存答案fail")));
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The first picture tapped again sends the answer again, and its result shows.
        View result = page.findViewById(R.id.relativeLayout_result);
        waitFor(() -> {
            pictures.getChildAt(order[0]).findViewById(picture).performClick();
            return result.isShown() && texts(result).contains("恭喜你,答对了~");
        });
    }

    @Test
    public void bestReadingScoreIsTheHighestNumber() throws Exception {
        // 9004 read 读一读 (M1) once, with 66; a second reading scores 100.
        post("StudentTask/SaveReadRecord", "StuTaskID=9004&QuestionID=Q1&Round=2&StuScore=100");
        for (String type : new String[]{"StuDoWork", "TeaDetail"}) {
            View m1 = page(open(type, "9004"), 0);
            assertEquals(type, "100分", ((TextView) m1.findViewById(R.id.m2_tv_score_result)).getText().toString());
        }
    }

    @Test
    public void readingIsCancelledAndAnUnsavedRoundSaysSo() throws Exception {
        View m2 = page(open("StuDoWork", "9004"), 3);
        View play = m2.findViewById(R.id.m2_btn_play);
        View progress = m2.findViewById(R.id.m2_progressbtnn);
        // The first sentence plays (a second of the player's clock), then its recording is cancelled.
        play.performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return progress.isShown();
        });
        progress.performClick();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // longer than the recording would have run
        }
        assertEquals("点击开始", ((TextView) m2.findViewById(R.id.tv_begin)).getText().toString());
        assertTrue(play.isShown());
        View first = ((ListView) m2.findViewById(R.id.m2_lv)).getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.m2_ll_score).getVisibility());
        // Read again with the network down: the round is not saved, and the page says so.
        ProxySelector direct = networkDown();
        try {
            play.performClick();
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return "网络连接失败".equals(ShadowToast.getTextOfLatestToast());
            });
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Before
    public void setUp() {
        startServer();
        // Every sound the pages play is known to the media player shadow: one second, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        close();
    }

    /** Opens the pages with the extras the program passes ("type", "id") and waits for the questions. */
    S_TaskDetailActivity open(String type, String id) throws Exception {
        final S_TaskDetailActivity activity = launch(type, id);
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** Starts the pages with the extras the program passes, without waiting for the questions. */
    S_TaskDetailActivity launch(String type, String id) {
        close();
        Intent intent = new Intent(context(), S_TaskDetailActivity.class).putExtra("type", type).putExtra("id", id);
        controller = Robolectric.buildActivity(S_TaskDetailActivity.class, intent).setup();
        return controller.get();
    }

    void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Swipes to the page and answers its view, laid out. */
    View page(S_TaskDetailActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.jazzy_pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return pageView(position);
    }

    /** The view of the page's holder, as it stands. */
    static View pageView(int position) {
        return ((QuesBaseHolder) S_TaskDetailActivity.viewPagerListionerList.get(position)).getContainer();
    }

    int pages(S_TaskDetailActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.jazzy_pager)).getAdapter().getCount();
    }

    @Test
    public void mostMissedQuestionsShowPageByPageWithTheirWrongRates() throws Exception {
        S_TaskDetailActivity activity = open("hightWrongLook", "3002");

        // Of 3002's seven pages, the photo and the poem reading, which no one got wrong, are left out.
        assertEquals(5, pages(activity));
        String[] titles = {"1、看图排序：小树的一年(1/5)", "2、读句子，选图片(2/5)", "3、读句子，选图片(3/5)",
                "4、连一连(4/5)", "5、背诵古诗《赠刘景文》(5/5)"};
        for (int i = 0; i < titles.length; i++) {
            String shown = texts(page(activity, i));
            assertTrue(shown, shown.startsWith(titles[i] + "\n"));
            if (i > 0) { // the ordering page (M8) shows its first picture's rate
                assertTrue(shown, shown.contains("错误率：50%"));
            }
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.item_homework_public_resultbtn).getVisibility());
    }

    @Test
    public void teacherSeesTheAnswersAndGradesARecitation() throws Exception {
        String media = System.getProperty("sunnytask.newip") + "/SunnyTask/Media/";
        DataSource recording = DataSource.toDataSource(media + "r9011_9.wav");
        S_TaskDetailActivity activity = open("TeaDetail", "9011");
        assertEquals(7, pages(activity));

        // The photo answer (Y20) shows the picture the student uploaded.
        final ImageView photo = (ImageView) page(activity, 4).findViewById(R.id.imageView_pic);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 240);

        // The recitation (Y21): its recording plays, it is not graded yet.
        View y21 = page(activity, 5);
        assertTrue(texts(y21).contains("太棒了~"));
        y21.findViewById(R.id.record).performClick();
        waitFor(() -> shadowOf(MediaPlayerUtil.getInstance()).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(recording, shadowOf(MediaPlayerUtil.getInstance()).getDataSource());

        // The score dialog refuses a score past 100, then takes 88.
        grade(y21, "101");
        assertEquals("请输入0-100的分数", ShadowToast.getTextOfLatestToast());
        grade(y21, "88");
        final View score = y21.findViewById(R.id.sorce);
        waitFor(() -> score.isShown() && texts(score).equals("88\n"));

        // Opened again, the page shows the stored score.
        View again = page(open("TeaDetail", "9011"), 5);
        assertEquals("88\n", texts(again.findViewById(R.id.sorce)));
        assertTrue(texts(again).contains("太棒了~"));
    }

    @Test
    public void studentDoesAndSubmitsAHomework() throws Exception {
        S_TaskDetailActivity activity = open("StuDoWork", "9013");
        assertEquals(7, pages(activity));

        // Ordering (M8): the four pictures tapped into the slots in the right order.
        GridView pictures = (GridView) page(activity, 0).findViewById(R.id.m8_gv_image);
        for (int picture : new int[]{0, 3, 1, 2}) {
            pictures.getChildAt(picture).findViewById(R.id.m8_l1).performClick();
        }
        // Picture choice (M15): the first picture, the right one.
        ((GridView) page(activity, 1).findViewById(R.id.gridView_selects)).getChildAt(0).performClick();

        // Poem reading (Y21): recorded (the test writes what the microphone gives), then finished and uploaded.
        View y21 = page(activity, 5);
        y21.findViewById(R.id.record).performClick();
        assertTrue(texts(y21).contains("录音中..."));
        try (FileOutputStream out = new FileOutputStream(FileUtils.getRecordFilePathString("Q9", "1.amr"))) {
            out.write("#!AMR\n recited".getBytes("UTF-8"));
        }
        y21.findViewById(R.id.finish).performClick();
        final View result = y21.findViewById(R.id.relativeLayout_result);
        waitFor(() -> result.isShown() && texts(result).contains("太棒了~"));

        // The submit button shows on the last page; confirming submits the homework.
        View submit = activity.findViewById(R.id.item_homework_public_resultbtn);
        assertEquals(View.INVISIBLE, submit.getVisibility());
        page(activity, 6);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("你的作业还未完成,你确定要提交作业吗？"));
        confirm.findViewById(R.id.button_confirm).performClick();
        waitFor(() -> "提交作业成功".equals(ShadowToast.getTextOfLatestToast()));

        // The server holds the answers and the recording; the student's view shows them and plays it.
        String recording = null;
        for (JsonElement row : JsonParser.parseString(post("StudentTask/GetStuTaskDetails", "StuTaskID=9013"))
                .getAsJsonObject().getAsJsonArray("Data")) {
            if (row.getAsJsonObject().get("QuestionID").getAsString().equals("Q9")) {
                recording = row.getAsJsonObject().getAsJsonObject("StuAnswer").get("Answer").getAsString();
            }
        }
        try (InputStream in = new URL(recording).openStream()) {
            assertEquals("#!AMR\n recited", new String(in.readAllBytes(), "UTF-8"));
        }
        S_TaskDetailActivity details = open("StuDetails", "9013");
        assertTrue(texts(page(details, 0)).contains("√"));
        assertTrue(texts(page(details, 1)).contains("回答正确"));
        View reading = page(details, 5);
        assertTrue(texts(reading).contains("太棒了~"));
        reading.findViewById(R.id.record).performClick();
        assertEquals(DataSource.toDataSource(recording), shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
    }

    @Test
    public void bigQuestionScoresAddUpTo100() throws Exception {
        // The homework's rows as the pages read them: 连一连 (M16) has 3 children, 看图排序 (M8) 4.
        List<Question> rows = new Gson().fromJson(JsonParser.parseString(post("StudentTask/GetStuTaskDetails", "StuTaskID=9013"))
                .getAsJsonObject().get("Data"), new TypeToken<List<Question>>() { }.getType());
        float sum = 0;
        for (Question q : new QuestionUtil().SortQuestion(new ArrayList<>(rows))) {
            if ("M16".equals(q.getQuestionModel())) {
                for (Question child : q.getSmallQuestions()) {
                    sum += child.getSmallScore();
                }
            }
        }
        assertEquals(100, sum, 0);
        // A big question that comes without its children sorts too, with none.
        rows.removeIf(q -> "Q5".equals(q.getParentID()));
        for (Question q : new QuestionUtil().SortQuestion(new ArrayList<>(rows))) {
            assertTrue(!"Q5".equals(q.getQuestionID()) || q.getSmallQuestions().isEmpty());
        }
    }

    @Test
    public void wrongQuestionsAreRedone() throws Exception {
        // Redo opens the student's wrong questions.
        S_TaskDetailActivity redo = open("reDone", "9012");
        assertEquals(4, pages(redo));
        // The ordering put right, then the picture choice.
        GridView pictures = (GridView) page(redo, 0).findViewById(R.id.m8_gv_image);
        for (int picture : new int[]{0, 3, 1, 2}) {
            pictures.getChildAt(picture).findViewById(R.id.m8_l1).performClick();
        }
        final View verdict = page(redo, 0).findViewById(R.id.item_homework_score_type4_score_text);
        waitFor(() -> verdict.isShown() && texts(verdict).equals("恭喜你,答对了~~\n"));
        ((GridView) page(redo, 1).findViewById(R.id.gridView_selects)).getChildAt(0).performClick();
        waitFor(() -> !post("StudentTask/GetStuWrongQuestions", "StuTaskID=9012").contains("\"QuestionID\":\"Q6_1\""));
        // Redone right, they are no longer wrong questions.
        S_TaskDetailActivity again = open("reDone", "9012");
        assertEquals(2, pages(again));
        assertTrue(texts(page(again, 0)).startsWith("1、连一连(1/2)\n"));
    }

    @Test
    public void followReadingIsRecordedScoredAndSaved() throws Exception {
        // The microphone gives a clear voice: a loud tone, 16 kHz 16-bit PCM.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, t++) {
                    short v = (short) (8000 * Math.sin(t * 0.2));
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
        S_TaskDetailActivity activity = open("StuDoWork", "9004");
        assertEquals(7, pages(activity));
        View m2 = page(activity, 3);
        assertTrue(texts(m2).startsWith("4、跟读课文《我们的校园》(4/7)\n至少跟读2遍\n"));
        m2.findViewById(R.id.m2_btn_play).performClick();
        // Each of the three sentences plays (a second of the player's clock), then is recorded and scored.
        final View result = m2.findViewById(R.id.m2_tv_score_result);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return result.isShown();
        });
        String score = texts(result);
        assertTrue(texts(m2), score.matches("\\d+分\n"));
        waitFor(() -> post("StudentTask/GetStuTaskDetails", "StuTaskID=9004").contains("\"ReadRecordList\":[{\"Round\":1,\"StuScore\":" + score.substring(0, score.length() - 2) + "}]"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherOpensEveryPageOfTheAnswers() throws Exception {
        // 美丽的校园 opens with its 读一读 (M1) page: the words and the scores of their recordings.
        S_TaskDetailActivity words = open("TeaDetail", "9001");
        assertEquals(7, pages(words));
        String shown = texts(page(words, 0));
        assertTrue(shown, shown.startsWith("1、读一读，记生字(1/7)\n至少跟读3遍\n校园\n95\n分\n"));

        // 选一选 连一连: frames run only as the clock moves, so a page that keeps laying itself out fails
        // instead of hanging.
        ShadowChoreographer.setPaused(true);
        assertTrue("the 选一选 page never settles", settles(launch("TeaDetail", "9022"), 0));
        // Its option cells are as high as each other.
        GridView options = (GridView) pageView(0).findViewById(R.id.type13_gridView_selects);
        assertEquals(3, options.getChildCount());
        for (int i = 0; i < options.getChildCount(); i++) {
            assertEquals(options.getChildAt(0).getHeight(), options.getChildAt(i).getHeight());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resultsAndPoemLinesShowWhole() throws Exception {
        S_TaskDetailActivity missed = open("hightWrongLook", "3002");
        View rate = page(missed, 1).findViewById(R.id.item_homework_score_type4_score_text);
        assertEquals("错误率：50%", ((TextView) rate).getText().toString());
        assertTrue(rate.getWidth() > 0);
        // The poem line wraps onto a second row of its grid, which shows too.
        assertTrue(texts(page(missed, 4)).contains("qíng\n擎\nyǔ\n雨\ngài\n盖\n"));

        // A graded photo shows its score and the comment beside it, also when opened again.
        View photo = page(open("TeaDetail", "9011"), 4);
        grade(photo, "70");
        assertScoreAndComment(photo);
        assertScoreAndComment(page(open("TeaDetail", "9011"), 4));
    }

    /**
     * Runs frames as the paused choreographer's clock moves, turning to the page once the pages are there,
     * until it is current and laid out or 3000 frames have run; answers whether the screen settled.
     */
    static boolean settles(S_TaskDetailActivity activity, int page) throws InterruptedException {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.jazzy_pager);
        View root = activity.getWindow().getDecorView();
        for (int frame = 0; frame < 3000
                && (pager.getAdapter() == null || pager.getCurrentItem() != page || root.isLayoutRequested()); frame++) {
            if (pager.getAdapter() != null) {
                pager.setCurrentItem(page, false);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(pager.getAdapter() == null ? 20 : 0);
        }
        return !root.isLayoutRequested();
    }

    void assertScoreAndComment(View photo) throws Exception {
        final View score = photo.findViewById(R.id.sorce);
        waitFor(() -> score.isShown() && texts(score).equals("70\n"));
        View comment = photo.findViewById(R.id.textView_encourage);
        assertEquals("不错哦，继续加油！\n", texts(comment));
        assertTrue(comment.getWidth() > 0);
    }

    static String post(String action, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("sunnytask.ip") + "/SunnyTask/Api/" + action).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    void grade(View page, String score) {
        page.findViewById(R.id.setsorce).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_setsorce)).setText(score);
        dialog.findViewById(R.id.button_confirm).performClick();
    }

    @Test
    public void aGradedPhotoIsShownWithoutGradingItAgain() throws Exception {
        // 9012's photo has the score 90: the student's view shows it, and sends no grade (no loading dialog).
        View photo = page(open("StuDetails", "9012"), 4);
        assertEquals("90\n", texts(photo.findViewById(R.id.sorce)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theUploadedRecitationPlaysAgainAfterItIsStopped() throws Exception {
        post("StudentTask/SaveStuAnswer", "StuTaskID=9013&QuestionID=Q9&StuAnswer=/SunnyTask/Media/r9011_9.wav&IsRight=1&StuScore=-1&SpendTime=1");
        DataSource recording = DataSource.toDataSource(System.getProperty("sunnytask.newip") + "/SunnyTask/Media/r9011_9.wav");
        View play = page(open("StuDoWork", "9013"), 5).findViewById(R.id.play);
        play.performClick();
        assertEquals(recording, shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
        play.performClick(); // stops
        play.performClick();
        assertEquals(recording, shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
    }

    @Test
    public void aRedonePhotoIsUploadedAndSaved() throws Exception {
        // The teacher gave the photo 40, so it is a wrong question to redo.
        post("TeacherTask/CorrectQuestion", "StuTaskID=9012&QuestionID=Q8_1&StuScore=40");
        S_TaskDetailActivity redo = open("reDone", "9012");
        assertEquals(5, pages(redo));
        page(redo, 3).findViewById(R.id.tlakphoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
        Intent camera = shadowOf(redo).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(redo).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !post("StudentTask/GetStuWrongQuestions", "StuTaskID=9012").contains("\"QuestionID\":\"Q8_1\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "h1200dp")
    public void aPoemLineEndingInTwoMarksSettles() throws Exception {
        // 赠刘景文's quoted last couplet ends in 。” ; on a screen tall enough for all its lines, with frames run
        // only as the clock moves, the page must settle.
        ShadowChoreographer.setPaused(true);
        assertTrue("the 赠刘景文 page never settles", settles(launch("TeaDetail", "9011"), 6));
        assertTrue(texts(pageView(6)).contains("时\n。”\n"));
    }
}
