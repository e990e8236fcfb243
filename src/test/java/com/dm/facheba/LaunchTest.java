/*
 * Robolectric tests of the splash and location path. With the "first" flag set in the USER
 * preferences and a city given through the amap.city system property, starting WelcomeActivity
 * must start LocationService. Once that service is run by hand, it stores the city as cityName in
 * the Location preferences, and the splash then starts MainActivity on tab 0. Without a city,
 * nothing is stored.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.tab.LocationService;
import com.dm.facheba.ui.activity.tab.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 (launch) and job 3 (locate the city). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
    /**
     * System properties are JVM-wide and outlive a test, so the city set by one test is cleared
     * here to keep a later test from seeing it as a fix.
     */
    @After
    public void clearCity() {
        System.clearProperty("amap.city");
    }

    @Test
    public void laterLaunchReachesMainOnTabZeroAndLocatesTheCity() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is in place before WelcomeActivity reads the
        // USER preferences.
        app.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("first", "true").commit();
        System.setProperty("amap.city", "西安");
        start(WelcomeActivity.class);

        // Robolectric only records started services and does not run them, so the intent
        // WelcomeActivity sent is taken here and run by hand below.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        SharedPreferences location = app.getSharedPreferences("Location", Context.MODE_PRIVATE);
        waitFor("the located city", () -> "西安".equals(location.getString("cityName", "")));

        // A one-element array lets the lambda store the intent it found, since a lambda may only
        // capture effectively final locals.
        Intent[] main = new Intent[1];
        waitFor("MainActivity after the splash", () -> (main[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals(0, main[0].getIntExtra("CurrentTab", -1));
    }

    @Test
    public void noFixStoresNoCity() {
        Context app = RuntimeEnvironment.getApplication();
        // amap.city is unset here, so the service gets no city, and after settling cityName must
        // still read as the "" default.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        settle(300);
        assertEquals("", app.getSharedPreferences("Location", Context.MODE_PRIVATE).getString("cityName", ""));
    }
}
