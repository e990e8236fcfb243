package com.dm.facheba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dm.facheba.ui.activity.mine.AddAssetActivity;
import com.dm.facheba.ui.activity.mine.BindPhoneActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.wxapi.WXEntryActivity;

import billing.Billing;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: the app talks to stubs/server.py, whose replies arrive on OkHttp's threads. */
public abstract class AppTest {

    /** Runs the main looper until the condition holds (replies are posted to it), failing after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Runs the main looper for the given time, for replies that change nothing a test can wait on. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        return c.get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen of the app that it asked to start (system permission requests passed over), or null. */
    public static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The app's next started screen, which must be of the given type, started. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent i = nextStarted();
        if (i == null) throw new AssertionError(type.getSimpleName() + " not started");
        if (!type.getName().equals(i.getComponent().getClassName())) throw new AssertionError(i.getComponent() + " started, not " + type.getSimpleName());
        return start(type, i);
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the view out again at its size, as the next frame does. */
    public static void layout(View v) {
        v.requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    public static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    /**
     * Signs in through the app's own sign-in: LoginActivity, the WeChat stand-in answering with the given code,
     * WXEntryActivity (OAuth stand-in, 1071, 1063), and BindPhoneActivity with the phone when the account has none.
     * The same code gives the same account on the server. Returns the user id.
     */
    public static String signIn(String code, String phone) {
        System.setProperty("wechat.auth.code", code);
        try {
            LoginActivity login = start(LoginActivity.class);
            login.findViewById(R.id.btn_wx_login).performClick();
            start(WXEntryActivity.class, nextStarted());
            Intent[] bind = new Intent[1];
            waitFor("sign-in", () -> !user().getString("token", "").isEmpty()
                    || (bind[0] = nextStarted()) != null && bind[0].getComponent().getClassName().equals(BindPhoneActivity.class.getName()));
            if (bind[0] != null) {
                BindPhoneActivity b = start(BindPhoneActivity.class, bind[0]);
                ((EditText) b.findViewById(R.id.edt_phone)).setText(phone);
                b.findViewById(R.id.btn_bind).performClick();
                waitFor("phone bound", () -> !user().getString("token", "").isEmpty());
            }
            return user().getString("userId", "");
        } finally {
            System.clearProperty("wechat.auth.code");
        }
    }

    /** Posts to the server what another screen of the app sends (form fields code and json from the key-value pairs). */
    public static JSONObject post(String code, Object... keyValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) json.put((String) keyValues[i], keyValues[i + 1]);
        Request r = new Request.Builder().url("http://app.example/index.php/Api/Index/Index")
                .post(new FormBody.Builder().add("code", code).add("json", json.toString()).build()).build();
        try (Response resp = new OkHttpClient().newCall(r).execute()) {
            return new JSONObject(resp.body().string());
        }
    }

    /** The resData of a post that must succeed. */
    public static String api(String code, Object... keyValues) throws Exception {
        JSONObject out = post(code, keyValues);
        if (!"1".equals(out.getString("resCode"))) throw new AssertionError(code + ": " + out.getString("resMsg"));
        return out.getString("resData");
    }

    /** The signed-in user tops up through AddAssetActivity, the billing stand-in set to paid for this payment only. */
    public static void topUp(String amount) {
        AddAssetActivity asset = start(AddAssetActivity.class);
        ((EditText) asset.findViewById(R.id.edt_number)).setText(amount);
        Billing.paid = true;
        try {
            asset.findViewById(R.id.btn_pay).performClick();
        } finally {
            Billing.paid = false;
        }
        waitFor("the top-up", asset::isFinishing);
    }
}
