package com.dm.facheba;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.tab.LocationService;
import com.dm.facheba.ui.activity.tab.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): opens the launcher the way the device does, goes through the first-launch guide to
 * MainActivity and the screen it opens, prints the texts on screen and saves target/start.png. Kept out of the
 * normal test run. The located city is the AMap stand-in's setting (-Damap.city=...), else none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        Intent service = shadowOf(welcome.getApplication()).getNextStartedService();
        if (service != null) {
            // The host records started services; run the one the launcher asked for (LocationService).
            Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        }
        ViewPager pager = welcome.findViewById(R.id.vp_welcome);
        pager.setCurrentItem(3, false);
        settle(200);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        Intent main = nextStarted();
        System.out.println("launcher opened: " + main.getComponent().getClassName());
        Activity activity = start(MainActivity.class, main);
        Intent top = nextStarted();
        if (top != null) {
            System.out.println("main screen opened: " + top.getComponent().getClassName());
            activity = start(Class.forName(top.getComponent().getClassName()).asSubclass(Activity.class), top);
        }
        settle(3000);
        View root = activity.getWindow().getDecorView();
        System.out.println("on screen: " + texts(root));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
