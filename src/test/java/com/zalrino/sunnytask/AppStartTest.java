/*
 * Starts the server through AppTestSupport, then resolves the manifest's launcher activity and
 * runs it through Robolectric to resumed. It asserts that the account, password and login views
 * are visible. It then prints every visible text on the screen, lays the window out at 480x800,
 * draws it into a bitmap and saves it as a PNG. NATIVE graphics mode is what lets the bitmap hold
 * real pixels.
 */
package com.zalrino.sunnytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrino.sunnytasktea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a teacher would: the stand-in server, then the manifest's launcher activity.
 * Also the README's start command: it prints the screen's texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() {
        // Each test starts with fresh server data and cleared preferences and Session, so the
        // launcher shows the logged-out form.
        AppTestSupport.startServer();
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Intent launch = AppTestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(AppTestSupport.context().getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        // The class is found by name from the launch intent, so the test follows whatever activity
        // the manifest marks as launcher. asSubclass fails if it is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        View root = activity.getWindow().getDecorView();

        for (int id : new int[]{R.id.et_account, R.id.et_password, R.id.btn_login}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        System.out.println("---- " + type.getSimpleName() + " ----\n" + AppTestSupport.texts(root));
        // Exact 480x800 specs give the tree the same size as the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // The relative path resolves against the working directory, and the target directory must
        // already exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}
