/*
 * Drives the asset screens reached from MainActivity's mine tab against the server. Most tests
 * sign in a new account with a nanoTime-based code, then tap through MoneyActivity,
 * AddAssetActivity, AddFlowerActivity, AdvanceActivity and AssetLogActivity and check what they
 * show. Replies are posted to the main looper later, so checks of server data go through waitFor,
 * while refusals made before any request are read from the toast right after the click. The mine
 * page is kept as an ActivityController so pause().resume() makes it load the assets again.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import billing.Billing;

import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.mine.AddAssetActivity;
import com.dm.facheba.ui.activity.mine.AddFlowerActivity;
import com.dm.facheba.ui.activity.mine.AdvanceActivity;
import com.dm.facheba.ui.activity.mine.AssetLogActivity;
import com.dm.facheba.ui.activity.mine.FlowerActivity;
import com.dm.facheba.ui.activity.mine.MoneyActivity;
import com.dm.facheba.ui.activity.mine.WXAdvanceActivity;
import com.dm.facheba.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 32-35: the asset part of the mine page, flowers, money and withdrawals, the asset log. */
@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest extends AppTest {
    /**
     * Billing.paid and the wechat.auth.code property are JVM-wide, so a test failing between
     * setting and clearing them would carry a paid billing or a fixed WeChat code into the next
     * test.
     */
    @After
    public void unpaid() {
        Billing.paid = false;
        System.clearProperty("wechat.auth.code");
    }

    /** MainActivity on its mine page (tab 3), kept to go back to it (pause, resume). */
    static ActivityController<MainActivity> mine() {
        // CurrentTab 3 selects the mine page; returning the controller instead of the activity
        // lets tests run pause().resume() to reload the assets.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("CurrentTab", 3)).setup();
    }

    /** Clicks the view and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent next = nextStarted();
        // If the click started no screen, next is null and this line fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Types the text and clicks the button; the toast it leaves. */
    static String submit(Activity a, int edit, int button, String value) {
        ((EditText) a.findViewById(edit)).setText(value);
        // Resetting first makes the result null when the click shows no toast, which paidTopUp
        // relies on.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        return lastToast();
    }

    /** The texts of each row the list or grid shows (PullToRefresh headers left out); empty when it is hidden. */
    static List<List<String>> rows(View v) {
        // PullToRefresh views are unwrapped to the real AdapterView; the visibility test below
        // still uses the outer view v.
        AdapterView<?> list = (AdapterView<?>) (v instanceof PullToRefreshAdapterViewBase
                ? ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView() : v);
        List<List<String>> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        // The wrapping adapter counts header rows, the wrapped one does not, so row 0 is the first
        // data row.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        if (v.getVisibility() != View.VISIBLE || a == null) return out;
        // Each row is built anew with no recycled view, so it reflects the adapter's data now, not
        // what is on screen.
        for (int i = 0; i < a.getCount(); i++) out.add(texts(a.getView(i, null, list)));
        return out;
    }

    /** A top-up of the amount on AddAssetActivity, paid by the billing stand-in. */
    static void paidTopUp(AddAssetActivity add, String amount) {
        Billing.paid = true;
        try {
            // A paid top-up shows nothing until the server answers, so a toast right after the
            // click would mean the input or payment was refused.
            assertNull(submit(add, R.id.edt_number, R.id.btn_pay, amount));
        } finally {
            Billing.paid = false;
        }
        waitFor("the top-up (1090)", () -> "充值成功".equals(lastToast()));
    }

    @Test
    public void topUpsFlowersAndTheirLog() {
        // A code never used before gives a new account with no money or flowers, so the phone is
        // bound too.
        signIn("assets-" + System.nanoTime(), "13600000001");
        ActivityController<MainActivity> c = mine();
        MainActivity main = c.get();
        // The loaded assets use a space after the label; the update sent right after a top-up uses
        // a colon, and the waits below tell the two apart.
        waitFor("the assets (1035)", () -> text(main, R.id.tv_money).equals("金钱 0.00"));
        assertEquals("鲜花 0", text(main, R.id.tv_flower));
        AssetLogActivity log = open(main, R.id.tv_asset_log, AssetLogActivity.class);
        waitFor("the empty log (1016)", () -> log.findViewById(R.id.include).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("暂无数据"), texts(log.findViewById(R.id.include)));

        // money: a top-up the billing refuses changes nothing; a paid one is posted to the mine page
        MoneyActivity money = open(main, R.id.tv_money, MoneyActivity.class);
        waitFor("the balance (1070)", () -> text(money, R.id.tv_money_num).equals("0.00"));
        AddAssetActivity add = open(money, R.id.rl_add_money, AddAssetActivity.class);
        assertEquals("请输入充值数量", submit(add, R.id.edt_number, R.id.btn_pay, ""));
        // With Billing.paid false the payment fails and nothing reaches the server.
        assertEquals("支付失败", submit(add, R.id.edt_number, R.id.btn_pay, "10"));
        paidTopUp(add, "10");                            // 10.00, not 20.00: the refused one added nothing
        // This colon form comes from the top-up itself; the pause and resume below reload it from
        // the server in the space form.
        waitFor("the balance event", () -> text(main, R.id.tv_money).equals("金钱:10.00"));
        c.pause().resume();
        waitFor("the assets again (1035)", () -> text(main, R.id.tv_money).equals("金钱 10.00"));

        // flowers: bought with the balance (1018), then exchanged back (1081)
        FlowerActivity flowers = open(main, R.id.tv_flower, FlowerActivity.class);
        assertEquals("0", text(flowers, R.id.tv_flower_num));
        AddFlowerActivity buy = open(flowers, R.id.rl_add_flower, AddFlowerActivity.class);
        waitFor("the balance (1070)", () -> text(buy, R.id.tv_money).equals("10.00"));
        assertEquals("请输入充值数量", submit(buy, R.id.edt_number, R.id.tv_commit, ""));
        // 100 is more than the 10.00 balance allows, so a dialog opens instead of a request, and
        // its OK button starts AddAssetActivity.
        submit(buy, R.id.edt_number, R.id.tv_commit, "100");
        Dialog low = ShadowDialog.getLatestDialog();
        assertEquals("您的账户余额不足", ((TextView) low.findViewById(R.id.dialog_massage)).getText().toString());
        low.findViewById(R.id.update_dialog_ok).performClick();
        assertEquals(AddAssetActivity.class.getName(), nextStarted().getComponent().getClassName());
        // 20 flowers cost 3.00 (0.15 each, by the log row checked at the end), leaving 7; the mine
        // page is updated directly as 7.0 until the reload shows 7.00.
        submit(buy, R.id.edt_number, R.id.tv_commit, "20");
        waitFor("the flowers bought", () -> text(flowers, R.id.tv_flower_num).equals("20"));
        assertEquals(Arrays.asList("鲜花 20", "金钱 7.0"), Arrays.asList(text(main, R.id.tv_flower), text(main, R.id.tv_money)));
        c.pause().resume();
        waitFor("the assets again (1035)", () -> text(main, R.id.tv_money).equals("金钱 7.00"));

        AddFlowerActivity exchange = open(flowers, R.id.rl_get_flower, AddFlowerActivity.class);
        // The rate shown, 0.1 per flower, means 5 flowers return 0.50: 7.00 becomes 7.50 and the
        // count goes from 20 to 15.
        assertEquals("剩余20朵鲜花,1朵鲜花兑换0.1元", text(exchange, R.id.tv_message));
        // 30 is more than the 20 held, refused before any request.
        assertEquals("鲜花数量不足", submit(exchange, R.id.edt_number, R.id.tv_commit, "30"));
        submit(exchange, R.id.edt_number, R.id.tv_commit, "5");
        waitFor("the flowers exchanged", () -> text(flowers, R.id.tv_flower_num).equals("15"));
        c.pause().resume();
        waitFor("the assets again (1035)", () -> text(main, R.id.tv_money).equals("金钱 7.50"));
        assertEquals("鲜花 15", text(main, R.id.tv_flower));

        AssetLogActivity after = open(main, R.id.tv_asset_log, AssetLogActivity.class);
        // One entry per change the server made: the top-up, the purchase and the exchange; the
        // refused payment left none.
        waitFor("the log (1016)", () -> rows(after.findViewById(R.id.lv_asset_log)).size() == 3);
        List<List<String>> shown = rows(after.findViewById(R.id.lv_asset_log));
        // Rows come newest first; per row the first text is the description and the third the
        // signed amount.
        assertEquals(Arrays.asList("兑换鲜花5朵", "+¥0.50"), Arrays.asList(shown.get(0).get(0), shown.get(0).get(2)));
        assertEquals(Arrays.asList("购买鲜花20朵", "-¥3.00"), Arrays.asList(shown.get(1).get(0), shown.get(1).get(2)));
        assertEquals(Arrays.asList("充值", "+¥10.00"), Arrays.asList(shown.get(2).get(0), shown.get(2).get(2)));
    }

    @Test
    public void withdrawalsBindWeChatOnceAndCheckTheAmount() {
        // The same code is used again for the WeChat authorisation below, so it resolves to this
        // account.
        String code = "withdraw-" + System.nanoTime();
        signIn(code, "13600000002");
        ActivityController<MainActivity> c = mine();
        MainActivity main = c.get();
        waitFor("the assets (1035)", () -> text(main, R.id.tv_money).equals("金钱 0.00"));
        MoneyActivity money = open(main, R.id.tv_money, MoneyActivity.class);
        paidTopUp(open(money, R.id.rl_add_money, AddAssetActivity.class), "20");

        AdvanceActivity advance = open(money, R.id.rl_advance, AdvanceActivity.class);
        waitFor("the balance (1070)", () -> text(advance, R.id.tv_money).equals("您的可用余额为20.00"));
        assertEquals("请输入数额", submit(advance, R.id.edt_number, R.id.btn_commit, ""));
        // Less than 1 and more than the balance are both refused with a toast and no request.
        assertEquals("最少提现1元", submit(advance, R.id.edt_number, R.id.btn_commit, "0.5"));
        assertEquals("您当前余额为20.00元", submit(advance, R.id.edt_number, R.id.btn_commit, "25"));
        // no WeChat bound yet: WeChat answers, WXEntryActivity binds it (1080) and opens WXAdvanceActivity
        System.setProperty("wechat.auth.code", code);
        // A valid amount with no WeChat bound hands over to WeChat, which answers with the code
        // set just before.
        submit(advance, R.id.edt_number, R.id.btn_commit, "5");
        start(WXEntryActivity.class, nextStarted());
        Intent[] next = new Intent[1];
        // The bind reply arrives later, so the loop waits for the next started screen; the array
        // lets the lambda keep it.
        waitFor("WXAdvanceActivity", () -> (next[0] = nextStarted()) != null);
        WXAdvanceActivity wx = start(WXAdvanceActivity.class, next[0]);
        waitFor("its balance (1070)", () -> text(wx, R.id.tv_money).equals("您的可用余额为20.00"));
        // The amount typed on AdvanceActivity is carried into this screen.
        assertEquals("5", text(wx, R.id.edt_number));
        assertEquals("您当前余额为20.00元", submit(wx, R.id.edt_number, R.id.btn_commit, "21"));
        submit(wx, R.id.edt_number, R.id.btn_commit, "5");
        waitFor("the withdrawal (1091)", () -> "提现成功".equals(lastToast()));
        waitFor("the balance event", () -> text(main, R.id.tv_money).equals("金钱:15.00"));

        // bound now: the withdrawal goes straight to the server, WeChat is not asked
        AdvanceActivity again = open(money, R.id.rl_advance, AdvanceActivity.class);
        waitFor("the balance (1070)", () -> text(again, R.id.tv_money).equals("您的可用余额为15.00"));
        // WeChat is bound now, so no screen is started; this is checked at once, before the reply.
        submit(again, R.id.edt_number, R.id.btn_commit, "5.5");
        assertNull(nextStarted());
        waitFor("the withdrawal", () -> "提现成功".equals(lastToast()));
        c.pause().resume();
        // 20.00 less 5 and then 5.50 leaves 9.50.
        waitFor("the assets again (1035)", () -> text(main, R.id.tv_money).equals("金钱 9.50"));

        AssetLogActivity log = open(main, R.id.tv_asset_log, AssetLogActivity.class);
        waitFor("the log (1016)", () -> rows(log.findViewById(R.id.lv_asset_log)).size() == 3);
        List<List<String>> shown = rows(log.findViewById(R.id.lv_asset_log));
        assertEquals(Arrays.asList("提现到微信", "-¥5.50"), Arrays.asList(shown.get(0).get(0), shown.get(0).get(2)));
        assertEquals(Arrays.asList("提现到微信", "-¥5.00"), Arrays.asList(shown.get(1).get(0), shown.get(1).get(2)));
    }

    @Test
    public void buyingFlowersWithTheBalanceUnknownAsksForATopUp() {
        AddFlowerActivity buy = start(AddFlowerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFlowerActivity.class).putExtra("type", "add"));
        // No one is signed in at the start of a test, so the balance request gets an error answer;
        // any toast shows it has come back.
        waitFor("the balance refused (1070)", () -> lastToast() != null);   // signed out: no balance comes
        // With the balance never loaded, 10 is handled as more than it and the low-balance dialog
        // opens.
        submit(buy, R.id.edt_number, R.id.tv_commit, "10");
        assertEquals("您的账户余额不足", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_massage)).getText().toString());
    }

    @Test
    public void pullingUpTheLogAddsItsNextPageWhereTheUserIs() throws Exception {
        String id = signIn("log-" + System.nanoTime(), "13600000003");
        // Twelve top-ups of 1 give twelve log entries, two more than the ten-row first page.
        for (int i = 0; i < 12; i++) api("1090", "userId", id, "money", "1");
        PullToRefreshListView lv = start(AssetLogActivity.class).findViewById(R.id.lv_asset_log);
        ListView list = lv.getRefreshableView();
        waitFor("the first page (1016)", () -> rows(lv).size() == 10);
        // Scrolls to the end of page one and lays the list out again so the scroll holds without a
        // frame.
        list.setSelection(list.getCount() - 2);
        layout(list);
        // HomeJobsTest.pull with false here is what makes the log load its next page, seen below
        // as two more rows.
        HomeJobsTest.pull(lv, false);
        waitFor("the next page (1016)", () -> rows(lv).size() == 12);
        layout(list);
        // A last visible position past 9 shows the list kept its place near the end of page one
        // when the adapter grew.
        assertTrue("back at the top", list.getLastVisiblePosition() >= 10);   // the last row of page one is still shown
    }

    @Test
    public void flowersOpenedWithoutTheAssetsCountNone() {
        // userId 0 matches no account, so the assets reply is an error and the page never learns a
        // flower count.
        user().edit().putString("userId", "0").commit();   // an account the server no longer knows: no assets (1035) come
        MainActivity main = mine().get();
        waitFor("the assets refused (1035)", () -> lastToast() != null);
        FlowerActivity flowers = open(main, R.id.tv_flower, FlowerActivity.class);
        AddFlowerActivity exchange = open(flowers, R.id.rl_get_flower, AddFlowerActivity.class);
        // With no count loaded, even one flower is more than the app takes to be held.
        assertEquals("鲜花数量不足", submit(exchange, R.id.edt_number, R.id.tv_commit, "1"));
    }

    @Test
    public void aCarTakenDownMeanwhileLeavesTheMinePage() throws Exception {
        String seller = signIn("down-" + System.nanoTime(), "13600000005");
        String car = MinePageJobsTest.car(seller, "下架车");
        ActivityController<MainActivity> c = mine();
        GridView grid = c.get().findViewById(R.id.gv_auction);
        waitFor("the car (1035)", () -> grid.getChildCount() == 1);
        // Both changes go straight to the server, not through the open page.
        api("1038", "userId", seller, "BId", car);          // taken down in my releases
        api("1090", "userId", seller, "money", "1");        // and a top-up, to see the reply come
        c.pause().resume();
        // The money only changes through this top-up, so once it reads 1.00 the reloaded reply has
        // been applied and the grid can be checked without its own wait.
        waitFor("the assets again (1035)", () -> text(c.get(), R.id.tv_money).equals("金钱 1.00"));
        assertEquals(0, grid.getChildCount());
    }
}
