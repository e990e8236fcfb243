/*
 * Drives the mine page end to end under Robolectric: each test seeds cars, bids, follows or
 * accounts through the api helper, then opens screens from MainActivity's mine tab and checks the
 * rows the lists draw against what it seeded. Codes and titles carry a System.nanoTime suffix, so
 * rows left over from earlier runs cannot match. Clearing the saved user before the next signIn
 * switches the test to another account. The helpers car and account return ids that later api
 * calls of the same test take as arguments, so seeding has to run before the screens are opened.
 */
package com.dm.facheba;

import static com.dm.facheba.AssetJobsTest.open;
import static com.dm.facheba.AssetJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.facheba.adapter.FansAdapter;
import com.dm.facheba.bean.AttentionBean;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.dm.facheba.ui.activity.mine.AboutActivity;
import com.dm.facheba.ui.activity.mine.AttentionActivity;
import com.dm.facheba.ui.activity.mine.AuctionCarActivity;
import com.dm.facheba.ui.activity.mine.MineAppActivity;
import com.dm.facheba.widgets.ProgressWebView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36-39 and 4: cars by state, follows, system messages, about, and the network going. */
@RunWith(RobolectricTestRunner.class)
public class MinePageJobsTest extends AppTest {

    /** A car released the way BiddingActivity sends it (1022), without photos or deposit; its id. */
    static String car(String userId, String title) throws Exception {
        // Every field the release form requires gets a fixed value, so only the seller and title
        // vary between cars. The assertions below expect these cars to show 起拍价 0.00元 even though
        // presell_price is 50000, so changing these values can break them.
        return api("1022", "userId", userId, "type", "2", "deposit", "0", "title", title, "brandId", "1",
                "demioId", "101", "cre_date", "2018-01-01", "reg_time", "2018-03-01", "road_haul", "3",
                "presell_price", "50000", "explain", "车况良好", "areaId", "101", "provice_id", "1");
    }

    /**
     * Unwraps the controller returned by AssetJobsTest.mine and returns the activity, so callers
     * can use findViewById directly.
     */
    static MainActivity mine() {
        return AssetJobsTest.mine().get();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown. An id missing from the
     * layout gives a null view and so a NullPointerException here.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The row view at the position, as the list's adapter makes it. */
    static View row(PullToRefreshListView lv, int position) {
        // The pull-to-refresh widget's ListView holds a HeaderViewListAdapter, so the position
        // indexes the wrapped adapter and any header rows are skipped. Each call builds a fresh
        // view with no convertView, so it reflects the adapter's current data.
        ListView list = lv.getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    @Test
    public void carsByStateAndTheMessagesOfAnAcceptedBid() throws Exception {
        // The same suffix marks every account and title of this test, so the waits below count
        // only this run's rows.
        long n = System.nanoTime();
        String buyerCode = "buyer-" + n;
        String buyer = signIn(buyerCode, "13500000001");
        // Without this the next signIn would act on the buyer's saved session instead of creating
        // the seller.
        user().edit().clear().commit();
        String seller = signIn("seller-" + n, "13500000002");
        // Four cars from one seller: two stay on sale, one is sold and one is stopped, giving list
        // sizes 2, 1 and 1.
        String live = car(seller, "在拍" + n), live2 = car(seller, "再拍" + n), sold = car(seller, "成交" + n),
                stopped = car(seller, "停拍" + n);
        // The higher bid goes second, so the seller's messages later arrive newest first as 61000
        // then 60000.
        api("1020", "userId", buyer, "bId", sold, "price", "60000");   // bids as WantBiddingActivity sends them
        api("1020", "userId", buyer, "bId", sold, "price", "61000");
        // The order id comes from request 1032 and request 1023 needs it to accept the 61000 bid,
        // which moves the car into the knockdown list with 成交价 61000.00元.
        String order = new JSONObject(api("1032", "userId", seller, "BId", sold)).getString("order_id");
        api("1023", "userId", seller, "BId", sold, "order_Id", order, "price", "61000.00");
        // Taking the car down puts it in the stopped list, leaving only live and live2 on sale.
        api("1038", "userId", seller, "BId", stopped);

        MainActivity main = mine();
        View auction = main.findViewById(R.id.gv_auction), knockdown = main.findViewById(R.id.gv_knockdown),
                stop = main.findViewById(R.id.gv_stop_auction);
        // 2 + 1 + 1 = 4 rows means all three grids have loaded.
        waitFor("the three lists (1035)", () -> rows(auction).size() + rows(knockdown).size() + rows(stop).size() == 4);
        // The car released last (live2) comes first, so the auction list is newest first.
        assertEquals(Arrays.asList(Arrays.asList("再拍" + n, "起拍价", "0.00元"), Arrays.asList("在拍" + n, "起拍价", "0.00元")),
                rows(auction));
        assertEquals(Arrays.asList("成交" + n, "成交价", "61000.00元"), rows(knockdown).get(0));
        assertEquals(Arrays.asList("停拍" + n, "起拍价", "0.00元"), rows(stop).get(0));
        // entries, titles and the inline id array below are parallel arrays indexed by i, so their
        // orders must match.
        int[] entries = {R.id.rl_auction, R.id.rl_knockdown, R.id.rl_stop_auction};
        String[] titles = {"竞拍车辆", "成交车辆", "停拍车辆"};
        for (int i = 0; i < 3; i++) {
            AuctionCarActivity list = open(main, entries[i], AuctionCarActivity.class);
            assertEquals(titles[i], ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
            View grid = list.findViewById(R.id.gv_auction), fragmentGrid = main.findViewById(new int[]{
                    R.id.gv_auction, R.id.gv_knockdown, R.id.gv_stop_auction}[i]);
            waitFor("the cars (1035)", () -> rows(grid).size() > 0);
            // The full-screen list must show exactly the rows of the grid on the mine page for the
            // same state.
            assertEquals(rows(fragmentGrid), rows(grid));
        }
        api("1038", "userId", seller, "BId", live);   // both taken down meanwhile: their list is now empty
        api("1038", "userId", seller, "BId", live2);
        // This screen fetches after both cars are gone, so it gets an empty reply and must hide
        // the grid rather than leave stale cells.
        AuctionCarActivity none = open(main, R.id.rl_auction, AuctionCarActivity.class);
        waitFor("the empty view", () -> shown(none, R.id.include));
        assertEquals(View.GONE, none.findViewById(R.id.gv_auction).getVisibility());

        // the seller is told of each bid: unread until opened (1075), which shows the car
        MineAppActivity msgs = open(main, R.id.tv_system_msg, MineAppActivity.class);
        PullToRefreshListView lv = msgs.findViewById(R.id.lv_app_message);
        // Two messages, one per bid on the sold car; the acceptance message goes to the buyer, not
        // to the seller.
        waitFor("the messages (1066)", () -> rows(lv).size() == 2);
        assertEquals("您发布的《成交" + n + "》收到新的出价61000.00元", rows(lv).get(0).get(0));
        assertEquals("您发布的《成交" + n + "》收到新的出价60000.00元", rows(lv).get(1).get(0));
        // A fresh message carries the red unread marker.
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_red).getVisibility());
        row(lv, 0).performClick();
        Intent detail = nextStarted();
        assertEquals(BiddingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(sold, detail.getStringExtra("bidding_id"));
        // Reopening fetches the messages again, so a read state that was only kept in the view
        // would not show up here.
        MineAppActivity again = open(main, R.id.tv_system_msg, MineAppActivity.class);
        PullToRefreshListView lv2 = again.findViewById(R.id.lv_app_message);
        waitFor("the message read", () -> rows(lv2).size() == 2
                && row(lv2, 0).findViewById(R.id.iv_red).getVisibility() == View.INVISIBLE);
        // Only the tapped message becomes read; the other keeps its marker.
        assertEquals(View.VISIBLE, row(lv2, 1).findViewById(R.id.iv_red).getVisibility());

        // the buyer: the car bought, and the seller's acceptance
        user().edit().clear().commit();
        // The code already exists, so this reaches the buyer's account and the phone argument has
        // no effect.
        signIn(buyerCode, "unused");
        MainActivity buyerMain = mine();
        View bought = buyerMain.findViewById(R.id.gv_knockdown);
        // The buyer's knockdown grid shows the car bought, although someone else released it.
        waitFor("the car bought (1035)", () -> rows(bought).size() == 1);
        assertEquals("成交" + n, rows(bought).get(0).get(0));
        MineAppActivity buyerMsgs = open(buyerMain, R.id.tv_system_msg, MineAppActivity.class);
        PullToRefreshListView lv3 = buyerMsgs.findViewById(R.id.lv_app_message);
        waitFor("the messages (1066)", () -> rows(lv3).size() == 1);
        assertEquals("车主已接受您对《成交" + n + "》的出价61000.00元,请在我的订单中确认", rows(lv3).get(0).get(0));
    }

    @Test
    public void followsAreListedAndUnfollowedAndEmptyListsShowTheirEmptyView() throws Exception {
        long n = System.nanoTime();
        // The username is read straight after sign-in, before the next clear, for comparing with
        // the follows list later.
        String a = signIn("follow-a-" + n, "13500000003"), aName = user().getString("username", "");
        user().edit().clear().commit();
        String b = signIn("follow-b-" + n, "13500000004"), bName = user().getString("username", "");
        user().edit().clear().commit();
        // Signed in last, so the mine page and its follows belong to this account.
        String me = signIn("follow-me-" + n, "13500000005");
        MainActivity main = mine();
        // With no follows and no messages, both screens must show the include empty view.
        AttentionActivity empty = open(main, R.id.tv_attention, AttentionActivity.class);
        waitFor("no follows (1047)", () -> shown(empty, R.id.include));
        MineAppActivity noMsgs = open(main, R.id.tv_system_msg, MineAppActivity.class);
        waitFor("no messages (1066)", () -> shown(noMsgs, R.id.include));
        ShadowToast.reset();
        // With no cars, each state entry shows a toast instead of opening a screen; the
        // nextStarted check below confirms nothing started.
        main.findViewById(R.id.rl_auction).performClick();
        assertEquals("您没有竞拍车辆信息", lastToast());
        main.findViewById(R.id.rl_knockdown).performClick();
        assertEquals("您没有成交车辆信息", lastToast());
        main.findViewById(R.id.rl_stop_auction).performClick();
        assertEquals("您没有停拍车辆信息", lastToast());
        assertNull(nextStarted());

        // This account has no stored username here, so only a and b are checked by name.
        String c = account("follow-c-" + n);
        api("1053", "userId", me, "attention_id", a);   // followed from their pages (HomePageActivity)
        api("1053", "userId", me, "attention_id", b);
        api("1053", "userId", me, "attention_id", c);
        AttentionActivity follows = open(main, R.id.tv_attention, AttentionActivity.class);
        PullToRefreshListView lv = follows.findViewById(R.id.lv_list_home);
        // The follow made last (c) is row 0, so the list is newest first: c, b, a.
        waitFor("the follows (1047)", () -> rows(lv).size() == 3);
        assertEquals(Arrays.asList(bName, "取消关注"), rows(lv).get(1));
        assertEquals(Arrays.asList(aName, "取消关注"), rows(lv).get(2));
        // two rows cancelled before the first reply is handled: each reply drops its own row
        row(lv, 0).findViewById(R.id.tv_attention_cancel).performClick();
        // The first unfollow is sent while its row is still drawn, so position 1 is still b when
        // tapped.
        Thread.sleep(500);
        row(lv, 1).findViewById(R.id.tv_attention_cancel).performClick();
        waitFor("two unfollowed (1053)", () -> rows(lv).size() == 1);
        // Only a remains, which shows each reply removed the row it belonged to rather than a row
        // by position.
        assertEquals(aName, rows(lv).get(0).get(0));
        row(lv, 0).findViewById(R.id.tv_attention_cancel).performClick();
        // Removing the last follow hides the list and shows the empty view without a new fetch.
        waitFor("the empty view", () -> shown(follows, R.id.include) && !shown(follows, R.id.lv_list_home));
        AttentionActivity after = open(main, R.id.tv_attention, AttentionActivity.class);
        waitFor("no follows left (1047)", () -> shown(after, R.id.include));
    }

    /** An account made the way the WeChat sign-in makes one (1071); its id. */
    static String account(String openId) throws Exception {
        // The openId doubles as the display name, and the reply's id is returned for follow
        // requests.
        return new JSONObject(api("1071", "openId", openId, "name", openId)).getString("id");
    }

    @Test
    public void followsOfTwoPagesAreListedOnceAfterLeavingAndComingBack() throws Exception {
        long n = System.nanoTime();
        String me = signIn("follow-pages-" + n, "13500000006");
        // Eleven follows are one more than the page of ten expected below, so exactly one row
        // lands on the second page.
        for (int i = 0; i < 11; i++) api("1053", "userId", me, "attention_id", account("followed-" + n + "-" + i));
        ActivityController<AttentionActivity> c = Robolectric.buildActivity(AttentionActivity.class).setup();
        PullToRefreshListView lv = c.get().findViewById(R.id.lv_list_home);
        waitFor("the first page (1047)", () -> rows(lv).size() == 10);
        HomeJobsTest.pull(lv, false);
        waitFor("the second page", () -> rows(lv).size() == 11);
        // Pause and resume reload from page one: a count of 10 rather than 11 or 21 shows the list
        // was reset, not appended to.
        c.pause().resume();
        waitFor("the first page again, without the second page fetched twice", () -> rows(lv).size() == 10);
    }

    @Test
    public void aFanFollowedBackIsDrawnFollowedAgain() throws Exception {
        signIn("fans-" + System.nanoTime(), "13500000007");
        // exist "0" makes the row draw as not followed, so its button offers a follow.
        AttentionBean fan = new AttentionBean();
        fan.setId(account("fan-" + System.nanoTime()));
        fan.setUsername("粉丝");
        fan.setIcon("");
        fan.setExist("0");
        // The activity serves only as the adapter's context.
        FansAdapter fans = new FansAdapter(start(AttentionActivity.class));
        fans.setList_attention(new ArrayList<>(Arrays.asList(fan)));
        // A null parent is enough because the row is used detached, only for its views.
        TextView follow = fans.getView(0, null, null).findViewById(R.id.tv_attention_cancel);
        follow.performClick();
        waitFor("the follow (1053)", () -> follow.getText().toString().equals("已关注"));
        // A fresh row view also shows 已关注, so the bean in the list was updated, not just the
        // tapped TextView.
        assertEquals("已关注", text(fans.getView(0, null, null), R.id.tv_attention_cancel));
    }

    @Test
    public void aboutLoadsItsPageInTheProgressWebView() throws Exception {
        AboutActivity about = open(mine(), R.id.tv_about, AboutActivity.class);
        ProgressWebView web = about.findViewById(R.id.wb_about);
        // The shadow records the URL the activity passed to loadUrl.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.carclub.example/index.php/Home/TalkInfo/about", url);
        // The same URL fetched over HTTP must return 200 and the About page, so the address is
        // checked against a live page.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            String html = page.body().string();
            assertTrue(html.contains("<title>关于</title>"));
        }
        // The progress bar is the first child the ProgressWebView adds to itself.
        ProgressBar bar = (ProgressBar) web.getChildAt(0);
        // A partial progress of 40 keeps the bar visible at 40; reaching 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(Arrays.asList(View.VISIBLE, 40), Arrays.asList(bar.getVisibility(), bar.getProgress()));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void losingTheNetworkShowsItIsUnavailable() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowToast.reset();
        // The shadow's default state is connected, so this broadcast must produce no toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(100);
        assertNull(lastToast());
        // With no active network and both radios disconnected, the receiver must report the
        // network unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);    // no network; the phone's radios are there, disconnected
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(100);
        assertEquals("网络不可用", lastToast());
        ShadowToast.reset();
        // A missing mobile NetworkInfo must be handled as no connection instead of throwing, and
        // still gives the same toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);    // a phone without a mobile radio
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(100);
        assertEquals("网络不可用", lastToast());
    }

    /** A reply without resCode (the withdrawal address answers code/info) fails like a request error. */
    @Test
    public void aReplyWithoutItsFieldsClosesTheDialogAndSaysTheRequestFailed() {
        // AboutActivity only provides a context and a window for the progress dialog.
        Activity a = start(AboutActivity.class);
        String url = "http://www.carclub.example/index.php/Admin/Compay/test";
        // The same check runs for both request classes, since the two handle replies separately.
        for (boolean common : new boolean[]{true, false}) {
            ShadowToast.reset();
            if (common) new OKHttpCommon(a, url, "1002", "{}"); else new OKHttpCommons(true, a, url, "1002", "{}");
            // The latest dialog is the progress dialog opened by the request, checked below to be
            // closed after the failure.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor("a message", () -> lastToast() != null);
            assertEquals("请求异常,请检查网络设置", lastToast());
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void pullingTheCarsOfAStateKeepsTheirPlaceAndReloadsThem() throws Exception {
        // Eleven cars are one more than a page, so the next page brings exactly one.
        String seller = signIn("grid-" + System.nanoTime(), "13500000003");
        for (int i = 0; i < 11; i++) car(seller, "刷新" + i);
        AuctionCarActivity cars = start(AuctionCarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AuctionCarActivity.class).putExtra("title", "竞拍车辆").putExtra("state", "1"));
        PullToRefreshGridView grid = cars.findViewById(R.id.gv_auction);
        GridView g = grid.getRefreshableView();
        // A child count above zero means the grid has laid out its cells, so setSelection can
        // scroll.
        waitFor("the first page (1035)", () -> rows(grid).size() == 10 && g.getChildCount() > 0);
        // Position 9 is the last car of page one.
        g.setSelection(9);
        layout(g);
        HomeJobsTest.pull(grid, false);
        waitFor("the next page (1035)", () -> rows(grid).size() == 11);
        // The grid is laid out again after the append before its visible positions are read.
        layout(g);
        assertTrue("back at the top", g.getLastVisiblePosition() >= 9);   // the last car of page one is still shown
        waitFor("the pull done", () -> !grid.isRefreshing());
        // Back at the top, so the pull in the other direction refreshes from the start.
        g.setSelection(0);
        layout(g);
        HomeJobsTest.pull(grid, true);
        // The count is read right after the pull, before any reply, so the grid is emptied as soon
        // as the refresh starts.
        assertEquals("cars the grid no longer holds", 0, g.getCount());   // else their cells stay and a tap reads past the list
        waitFor("the cars reloaded (1035)", () -> rows(grid).size() == 10);
    }
}
