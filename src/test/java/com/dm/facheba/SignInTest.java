/*
 * Drives WeChat sign-in through the app's screens under Robolectric: a test taps LoginActivity's
 * WeChat button, starts the WXEntryActivity that the tap launches, and then checks the toasts,
 * which screens finish, and what user() holds. Each test picks WeChat's answer by setting the
 * system properties wechat.auth.code or wechat.auth.errCode before the tap. clearAnswer removes
 * both properties after every test. The last test sends WeChat's refresh broadcast and reads the
 * WXAPI log to see that AppRegister received it.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.mine.BindPhoneActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.wxapi.AppRegister;
import com.dm.facheba.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** Job 19: sign in with WeChat (a phone bound on the first sign-in), its cancel and its refusal; job 20: AppRegister. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
    /**
     * This runs after every test, so a code or error code that one test sets cannot carry into the
     * next. Both properties are cleared even when a test set only one of them.
     */
    @After
    public void clearAnswer() {
        System.clearProperty("wechat.auth.code");
        System.clearProperty("wechat.auth.errCode");
    }

    /** LoginActivity's WeChat button, the stand-in answering as WeChat does: the WXEntryActivity it opens. */
    static WXEntryActivity wechat(LoginActivity login) {
        // The click must start WXEntryActivity, or the assertion fails the test. The started
        // activity is returned so that callers can check whether it finished.
        login.findViewById(R.id.btn_wx_login).performClick();
        Intent answer = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return start(WXEntryActivity.class, answer);
    }

    @Test
    public void signInFromTheMinePageBindsThePhoneAndTheSameCodeFindsTheSameAccount() {
        // nanoTime gives a fresh code on each run, so this WeChat has no account yet and the phone
        // screen is expected.
        String code = "signin-" + System.nanoTime();
        System.setProperty("wechat.auth.code", code);
        ActivityController<MainActivity> mainc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainc.get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        // This drains every intent started so far, so that the next nextStarted returns the one
        // the login link starts.
        while (nextStarted() != null) { }                           // the home tab it opened first
        main.findViewById(R.id.tv_login).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, next);
        WXEntryActivity wx = wechat(login);

        Intent[] bind = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, while waitFor retries
        // until one is started.
        waitFor("BindPhoneActivity", () -> (bind[0] = nextStarted()) != null);
        assertEquals(BindPhoneActivity.class.getName(), bind[0].getComponent().getClassName());
        assertTrue(login.isFinishing() && wx.isFinishing());
        assertEquals("", user().getString("userId", ""));          // not signed in before a phone is bound
        BindPhoneActivity b = start(BindPhoneActivity.class, bind[0]);
        EditText phone = b.findViewById(R.id.edt_phone);
        // A seven-digit number must be refused with the toast before the eleven-digit number is
        // accepted.
        phone.setText("1380000");
        b.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        phone.setText("13800000001");
        b.findViewById(R.id.btn_bind).performClick();
        // The bind screen finishes once sign-in completes, and the checks below read the profile
        // saved by then.
        waitFor("signed in", () -> b.isFinishing());
        String id = user().getString("userId", "");
        assertFalse(id.isEmpty());
        assertEquals("13800000001", user().getString("phone", ""));
        assertFalse(user().getString("username", "").isEmpty());
        assertTrue(user().getString("icon", "").startsWith("http"));
        assertTrue(user().getString("token", "").contains(id));      // chat token of this account (1063)
        // After the pause and resume, MainActivity must hide the login link and show the mine
        // section.
        mainc.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mine_fragments).getVisibility());

        // the same WeChat again: the same account, its phone read back, no phone screen
        user().edit().clear().commit();
        login = start(LoginActivity.class);
        WXEntryActivity again = wechat(login);
        // This time no BindPhoneActivity is awaited: the WeChat screen finishes by itself, and the
        // id and phone must match those of the first sign-in.
        waitFor("signed in again", again::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals(id, user().getString("userId", ""));
        assertEquals("13800000001", user().getString("phone", ""));

        user().edit().clear().commit();
        // A different code with a new phone must give a different user id.
        assertNotEquals(id, signIn(code + "-other", "13800000002"));
    }

    @Test
    public void cancelledSignInFinishesWithNobodySignedIn() {
        // With this error code, the WeChat screen closes but the login screen stays open, nothing
        // is saved, and no further screen starts.
        System.setProperty("wechat.auth.errCode", "-2");
        LoginActivity login = start(LoginActivity.class);
        WXEntryActivity wx = wechat(login);
        // There is no event to wait for here, so the test only lets pending work run before it
        // checks.
        settle(300);
        assertTrue(wx.isFinishing());
        assertFalse(login.isFinishing());
        assertEquals("", user().getString("userId", ""));
        assertEquals(null, nextStarted());
    }

    @Test
    public void weChatBoundToAnotherAccountFailsToSignIn() {
        String code = "split-" + System.nanoTime();
        signIn(code, "13800000003");                                   // account A signs in with this WeChat
        user().edit().clear().commit();
        signIn(code + "-b", "13800000004");                            // account B binds it
        // Once account B has bound the code from its profile, that WeChat no longer signs in on
        // its own.
        assertEquals("绑定成功", BindWeChatTest.bindFromProfile(code));
        user().edit().clear().commit();

        System.setProperty("wechat.auth.code", code);
        LoginActivity login = start(LoginActivity.class);
        WXEntryActivity wx = wechat(login);
        // The refusal shows the 登录失败 toast, both screens stay open, and nobody is signed in.
        waitFor("the refusal", () -> "登录失败".equals(lastToast()));
        assertFalse(login.isFinishing() || wx.isFinishing());
        assertEquals("", user().getString("userId", ""));
    }

    @Test
    public void appRegisterRunsWhenWeChatAsks() {
        // WeChat sends this action to ask apps to register. The first assertion checks that the
        // manifest routes it to AppRegister, and only then is the broadcast sent.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).stream()
                .anyMatch(r -> r instanceof AppRegister));
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        settle(100);
        // The WXAPI log line shows that AppRegister ran and registered the app id it holds.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.equals("registerApp YOUR_WX_APP_ID")));
    }
}
