/*
 * Drives the homework detail screen, ManageDetailsActivity, under Robolectric against the test
 * server, which is started before each test. It checks the class page's ranked student rows and
 * averages, and the taps that open a student's answers or show a toast. It checks the error
 * analysis page's summary sentence and its bar chart, which is drawn into a bitmap and measured by
 * counting pixels of one colour. It also checks the intents sent to S_TaskDetailActivity, that
 * both pages load again after the activity is recreated, and that the analysis fragment copes with
 * being marked visible before it has a view.
 */
package com.zalrino.sunnytask.manage;

import static com.zalrino.sunnytask.AppTestSupport.next;
import static com.zalrino.sunnytask.AppTestSupport.texts;
import static com.zalrino.sunnytask.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.sunnytask.AppTestSupport;
import com.zalrino.sunnytask.activity.ManageDetailsActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.fragment.ErrorAnalysisFragment;
import com.zalrino.sunnytasktea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A homework's details, the class's results and the error analysis. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageDetailsTest {

    /**
     * Each test reads homework the server holds (3002 for 三年级1班, 3003 for 三年级2班), so the server
     * must be running before any screen is opened.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @Test
    public void classResultsAndErrorAnalysis() throws Exception {
        // ManageTest.login returns once the management list has an adapter and is visible, so row
        // 0 can be clicked at once; row 0 is the running homework 秋天的图画.
        S_MainActivity main = ManageTest.login();
        ((ListView) main.findViewById(R.id.m_list)).performItemClick(null, 0, 0);
        ManageDetailsActivity details = next(main, ManageDetailsActivity.class);
        assertTrue(texts(details.findViewById(R.id.manage_details_title)).contains("秋天的图画"));

        // class page: students ranked with state, time and score; the averages the activity shows
        TextView avgScore = (TextView) details.findViewById(R.id.manage_details_avg_score);
        // The average shows "--" until the class results arrive, so the test waits for that
        // placeholder to be replaced before reading any numbers.
        waitFor(() -> !"--".equals(avgScore.getText().toString()));
        assertEquals("59", avgScore.getText().toString());
        assertEquals("28min", texts(details.findViewById(R.id.manage_details_avg_time)).trim());
        ListView students = (ListView) details.findViewById(R.id.class_list);
        // Rows are read as their texts joined by newlines; only the top row here ends with a
        // score, while the others end with their time.
        assertEquals(5, students.getCount());
        assertEquals("1\n李思雨\n已完成\n30min\n59\n", row(students, 0));
        assertEquals("2\n王小明\n已完成\n25min\n", row(students, 1));
        assertEquals("5\n张浩然\n未完成\n3min\n", row(students, 4));

        // error analysis page: a bar per knowledge point and the summary sentence
        details.findViewById(R.id.manage_details_tab_error).performClick();
        TextView summary = (TextView) details.findViewById(R.id.textView_date);
        waitFor(() -> summary.getText().length() > 0);
        assertEquals("亲爱的老师，您好！该班级本次作业的错误点主要集中在阅读理解,词语理解项。", summary.getText().toString());
        // wrong rates 阅读理解 50, 词语理解 50, 书写与背诵 25, 课文朗读 0: red bars twice as high as the orange one
        int[] red = bar(details.findViewById(R.id.histogram), Color.parseColor("#f25b4b"));
        int[] orange = bar(details.findViewById(R.id.histogram), Color.parseColor("#f5a623"));
        // The red bars start left of x 100 and the orange bar starts between x 200 and 300, so the
        // orange bar lies to the right of the red ones.
        assertTrue(red[0] < 100 && orange[0] >= 200 && orange[0] < 300);
        // Heights follow the rates: 50 / 25 = 2.0, allowing 0.1 for rounding of pixel rows.
        assertEquals(2.0, red[1] / (double) orange[1], 0.1);
        // with a point at 50% or more, the button opens the class's most-missed questions
        details.findViewById(R.id.button1).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call only sees
        // activities started after this one.
        Intent wrong = shadowOf(details).getNextStartedActivity();
        assertEquals(S_TaskDetailActivity.class.getName(), wrong.getComponent().getClassName());
        assertEquals("hightWrongLook", wrong.getStringExtra("type"));
        assertEquals("3002", wrong.getStringExtra("id"));
    }

    @Test
    public void studentTapsAndModerateErrors() throws Exception {
        // entered as the management list enters it, for the ended homework of 三年级2班
        Intent intent = new Intent(AppTestSupport.context(), ManageDetailsActivity.class)
                .putExtra("title", "选一选 连一连").putExtra("taskID", "3003").putExtra("className", "三年级2班");
        // Opened directly with the same extras the management list passes; setup() runs the
        // activity through create, start and resume.
        ManageDetailsActivity details = Robolectric.buildActivity(ManageDetailsActivity.class, intent).setup().get();
        ListView students = (ListView) details.findViewById(R.id.class_list);
        // The adapter is only set once the class results have loaded, so row 1 can't be read
        // before then.
        waitFor(() -> students.getAdapter() != null);
        assertTrue(row(students, 1).contains("赵一鸣\n补交"));
        // a student who handed in late opens his answers; one who handed nothing in can't be opened
        students.performItemClick(null, 1, 1);
        Intent answers = shadowOf(details).getNextStartedActivity();
        assertEquals(S_TaskDetailActivity.class.getName(), answers.getComponent().getClassName());
        assertEquals("TeaDetail", answers.getStringExtra("type"));
        assertEquals("9022", answers.getStringExtra("id"));
        // Row 2 submitted nothing: the tap shows a toast, and the null check below proves no
        // screen was started.
        students.performItemClick(null, 2, 2);
        assertEquals("该学生没有提交", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // wrong rates between 20% and 50%: named in the summary, but no most-missed questions to open
        details.findViewById(R.id.manage_details_tab_error).performClick();
        TextView summary = (TextView) details.findViewById(R.id.textView_date);
        waitFor(() -> summary.getText().length() > 0);
        assertEquals("亲爱的老师，您好！该班级本次作业的错误点主要集中在词语理解项。", summary.getText().toString());
        details.findViewById(R.id.button1).performClick();
        // With no point at 50% or more, the button starts nothing and shows a dialog instead.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagesLoadAgainAfterTheScreenIsRecreated() throws Exception {
        Intent intent = new Intent(AppTestSupport.context(), ManageDetailsActivity.class)
                .putExtra("title", "选一选 连一连").putExtra("taskID", "3003").putExtra("className", "三年级2班");
        ActivityController<ManageDetailsActivity> controller = Robolectric.buildActivity(ManageDetailsActivity.class, intent).setup();
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.class_list)).getAdapter() != null);
        // the system rebuilds the pages from their saved state (as after a rotation): both load the same homework
        ShadowToast.reset();
        // recreate() destroys the activity and builds a new one from its saved state, so the views
        // must be looked up again on the returned instance.
        ManageDetailsActivity details = controller.recreate().get();
        ListView students = (ListView) details.findViewById(R.id.class_list);
        waitFor(() -> students.getAdapter() != null);
        assertTrue(row(students, 1).contains("赵一鸣\n补交"));
        // The averages must load too, not just the list, before the error tab is opened.
        waitFor(() -> !"--".equals(((TextView) details.findViewById(R.id.manage_details_avg_score)).getText().toString()));
        details.findViewById(R.id.manage_details_tab_error).performClick();
        TextView summary = (TextView) details.findViewById(R.id.textView_date);
        waitFor(() -> summary.getText().length() > 0);
        assertEquals("亲爱的老师，您好！该班级本次作业的错误点主要集中在词语理解项。", summary.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorAnalysisMadeVisibleBeforeItsViewShowsTheAnalysis() throws Exception {
        Intent intent = new Intent(AppTestSupport.context(), ManageDetailsActivity.class)
                .putExtra("title", "秋天的图画").putExtra("taskID", "3002").putExtra("className", "三年级1班");
        ManageDetailsActivity details = Robolectric.buildActivity(ManageDetailsActivity.class, intent).setup().get();
        // a pager marks its page visible before it creates the page's view
        ErrorAnalysisFragment page = new ErrorAnalysisFragment("3002", "三年级1班");
        // The hint is set on a page that has no view yet; the test then waits for the latest
        // dialog to close before adding the page.
        page.setUserVisibleHint(true);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // commitNow adds the page synchronously, so its view exists and can be read on the very
        // next line.
        details.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals("亲爱的老师，您好！该班级本次作业的错误点主要集中在阅读理解,词语理解项。",
                ((TextView) page.getView().findViewById(R.id.textView_date)).getText().toString());
    }

    /**
     * Builds the row's view fresh, with no recycled view, and returns its texts.
     */
    private static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Draws the view 400 px wide; returns the first x and the height in px of the given colour's bar. */
    private static int[] bar(View view, int color) {
        // Exact measure specs make the chart's size independent of the emulated screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // first stays -1 and height stays 0 when no pixel has the colour.
        int first = -1;
        int height = 0;
        for (int x = 0; x < 400; x++) {
            int h = 0;
            for (int y = 0; y < 300; y++) {
                // Only pixels exactly equal to the colour count, so blended edge pixels are
                // ignored.
                h += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
            if (h > 0 && first < 0) {
                first = x;
            }
            // The height is the largest count in any one column, for example 100 matching pixels
            // in the tallest column of the bar.
            height = Math.max(height, h);
        }
        return new int[]{first, height};
    }
}
