package com.zalrino.sunnytask.pages;

import static com.zalrino.sunnytask.AppTestSupport.context;
import static com.zalrino.sunnytask.AppTestSupport.startServer;
import static com.zalrino.sunnytask.AppTestSupport.texts;
import static com.zalrino.sunnytask.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytasktea.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The question pages (S_TaskDetailActivity) as the teacher opens them: J8 most-missed questions, J9 grading. */
@RunWith(RobolectricTestRunner.class)
public class QuestionPagesTest {
    private ActivityController<S_TaskDetailActivity> controller;

    @Before
    public void setUp() {
        startServer();
    }

    @After
    public void tearDown() {
        close();
    }

    /** Opens the pages with the extras the program passes ("type", "id") and waits for the questions. */
    S_TaskDetailActivity open(String type, String id) throws Exception {
        close();
        Intent intent = new Intent(context(), S_TaskDetailActivity.class).putExtra("type", type).putExtra("id", id);
        controller = Robolectric.buildActivity(S_TaskDetailActivity.class, intent).setup();
        final S_TaskDetailActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return activity;
    }

    void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Swipes to the page and answers its view, laid out on a 480x800 screen. */
    View page(S_TaskDetailActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.jazzy_pager)).setCurrentItem(position, false);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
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
            if (i > 0) {
                assertTrue(shown, shown.contains("错误率：50%"));
            }
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.item_homework_public_resultbtn).getVisibility());
    }

    @Test
    public void teacherSeesTheAnswersAndGradesARecitation() throws Exception {
        String media = System.getProperty("sunnytask.newip") + "/SunnyTask/Media/";
        DataSource recording = DataSource.toDataSource(media + "r9011_9.wav");
        ShadowMediaPlayer.addMediaInfo(recording, new ShadowMediaPlayer.MediaInfo(1000, 0));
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

    void grade(View page, String score) {
        page.findViewById(R.id.setsorce).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_setsorce)).setText(score);
        dialog.findViewById(R.id.button_confirm).performClick();
    }
}
