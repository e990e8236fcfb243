/*
 * Checks WeChat binding under Robolectric, both from the profile screen and as a step before a
 * withdrawal, by clicking through each screen and reading the toast or the next started activity.
 * The WeChat reply is steered through the system properties wechat.auth.code and
 * wechat.auth.errCode. bindFromProfile sets and clears the code around each attempt, and clear()
 * wipes both properties and the static Billing.paid flag after every test, so one test's settings
 * do not carry into the next.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import billing.Billing;

import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.mine.AddAssetActivity;
import com.dm.facheba.ui.activity.mine.AdvanceActivity;
import com.dm.facheba.ui.activity.mine.MineDataActivity;
import com.dm.facheba.ui.activity.mine.MoneyActivity;
import com.dm.facheba.ui.activity.mine.WXAdvanceActivity;
import com.dm.facheba.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding WeChat to a signed-in account (1080), from the profile and from a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class BindWeChatTest extends AppTest {
    /**
     * Runs after each test, even a failing one, because the properties and Billing.paid are
     * process-wide and would otherwise change how later tests' payments and WeChat replies behave.
     */
    @After
    public void clear() {
        System.clearProperty("wechat.auth.code");
        System.clearProperty("wechat.auth.errCode");
        Billing.paid = false;
    }

    /** Mine page → 个人资料 → 绑定微信 with the WeChat of the given code: the toast it ends with. */
    static String bindFromProfile(String code) {
        // Robolectric records the activities an app starts instead of running them, so each screen
        // reached by a click is started here from the recorded intent.
        MainActivity main = start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("CurrentTab", 3));
        main.findViewById(R.id.rl_my_data).performClick();
        MineDataActivity data = start(MineDataActivity.class, nextStarted());
        // Waits until the profile reply has filled the phone field, so the bind row is tapped only
        // on a loaded profile.
        waitFor("the profile (1014)", () -> ((TextView) data.findViewById(R.id.tv_user_phone)).length() > 0);
        // Resetting toasts here makes lastToast report only what this attempt shows, not a toast
        // left from signing in or an earlier call.
        ShadowToast.reset();
        // The same code stands for the same WeChat, so passing one code twice binds that WeChat
        // again, and a new code gives a WeChat not seen before.
        System.setProperty("wechat.auth.code", code);
        try {
            data.findViewById(R.id.rl_bind_Wx).performClick();
            Intent wx = nextStarted();
            // A tap that starts nothing means the screen answered by itself, so its toast is the
            // result; an already bound account is expected to end this way.
            if (wx == null) return lastToast();
            start(WXEntryActivity.class, wx);
            waitFor("the binding (1080)", () -> lastToast() != null);
            return lastToast();
        } finally {
            // Cleared in finally so a failed wait does not leave the code set for the next attempt
            // or test.
            System.clearProperty("wechat.auth.code");
        }
    }

    @Test
    public void profileBindsWeChatOnceAndAWeChatBoundElsewhereShowsTheServersMessage() {
        // nanoTime keeps codes unique between runs, so a WeChat bound in an earlier run does not
        // make the first binding fail.
        String code = "bind-" + System.nanoTime();
        signIn(code, "13800000011");
        assertEquals("绑定成功", bindFromProfile(code));
        assertEquals("您已绑定过微信", bindFromProfile(code));          // the binding read back (1014)
        // Wiping the stored session makes the next signIn create a second account, which then
        // tries the WeChat the first account already holds.
        user().edit().clear().commit();
        signIn(code + "-b", "13800000012");
        assertEquals("该微信已绑定其他账号", bindFromProfile(code));
        assertEquals("绑定成功", bindFromProfile(code + "-c"));
    }

    @Test
    public void aSecondTapAfterACancelledBindingAsksWeChatAgain() {
        String code = "bind-again-" + System.nanoTime();
        signIn(code, "13800000031");
        MineDataActivity data = start(MineDataActivity.class);
        waitFor("the profile (1014)", () -> ((TextView) data.findViewById(R.id.tv_user_phone)).length() > 0);
        // This errCode makes the first round end as the cancelled binding the test name describes;
        // the second tap must still start WeChat.
        System.setProperty("wechat.auth.errCode", "-2");
        data.findViewById(R.id.rl_bind_Wx).performClick();
        start(WXEntryActivity.class, nextStarted());
        // Cleared before the second tap so that round carries the code and succeeds.
        System.clearProperty("wechat.auth.errCode");
        System.setProperty("wechat.auth.code", code);
        data.findViewById(R.id.rl_bind_Wx).performClick();
        Intent again = nextStarted();
        assertNotNull("WeChat asked again", again);
        start(WXEntryActivity.class, again);
        waitFor("the binding (1080)", () -> "绑定成功".equals(lastToast()));
    }

    /**
     * Waiting for the balance text to end with the given amount also makes sure the balance reply
     * (1070) has arrived before the caller types an amount.
     */
    private static AdvanceActivity advance(MoneyActivity money, String balance) {
        money.findViewById(R.id.rl_advance).performClick();
        AdvanceActivity a = start(AdvanceActivity.class, nextStarted());
        waitFor("the balance (1070)", () -> ((TextView) a.findViewById(R.id.tv_money)).getText().toString().endsWith(balance));
        return a;
    }

    @Test
    public void withdrawalBindsWeChatFirstThenGoesStraightToTheWithdrawal() {
        String code = "advance-" + System.nanoTime();
        signIn(code, "13800000021");
        // The money page gets its starting amount through the num extra; the balance checked later
        // comes from the withdrawal screen.
        MoneyActivity money = start(MoneyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoneyActivity.class).putExtra("num", "0.00"));
        money.findViewById(R.id.rl_add_money).performClick();
        AddAssetActivity add = start(AddAssetActivity.class, nextStarted());
        ((EditText) add.findViewById(R.id.edt_number)).setText("20");
        // Billing.paid is true only around the pay click, so this top-up counts as paid and
        // nothing after it does.
        Billing.paid = true;
        add.findViewById(R.id.btn_pay).performClick();
        Billing.paid = false;
        waitFor("the top-up", () -> "充值成功".equals(lastToast()));

        // The 20 topped up above shows as 20.00.
        AdvanceActivity a = advance(money, "20.00");
        ((EditText) a.findViewById(R.id.edt_number)).setText("5");
        System.setProperty("wechat.auth.code", code);
        a.findViewById(R.id.btn_commit).performClick();
        start(WXEntryActivity.class, nextStarted());
        // A one-element array lets the lambda keep the intent it polls for, since a captured local
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitFor("WXAdvanceActivity", () -> (next[0] = nextStarted()) != null);
        assertEquals(WXAdvanceActivity.class.getName(), next[0].getComponent().getClassName());
        // The WeChat round hands WXAdvanceActivity a non-empty openid, which that screen needs for
        // the withdrawal.
        assertFalse(next[0].getStringExtra("openid").isEmpty());
        WXAdvanceActivity w = start(WXAdvanceActivity.class, next[0]);
        waitFor("its balance", () -> ((TextView) w.findViewById(R.id.tv_money)).getText().toString().endsWith("20.00"));
        assertEquals(user().getString("username", ""), ((TextView) w.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("5", ((EditText) w.findViewById(R.id.edt_number)).getText().toString());

        // bound now (1070 reads the openid back): the next withdrawal asks WeChat nothing
        AdvanceActivity again = advance(money, "20.00");
        ((EditText) again.findViewById(R.id.edt_number)).setText("5");
        // Now that the account is bound, commit starts no activity and withdraws directly; 20.00
        // minus 5 leaves 15.00, checked by reopening the screen. The earlier amount of 5 was only
        // carried to WXAdvanceActivity, never committed, which is why the balance read just before
        // this was still 20.00.
        again.findViewById(R.id.btn_commit).performClick();
        assertNull(nextStarted());
        waitFor("the withdrawal", () -> "提现成功".equals(lastToast()));
        advance(money, "15.00");
    }
}
