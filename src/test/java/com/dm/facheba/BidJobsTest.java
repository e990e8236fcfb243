/*
 * Tests a released car from both sides: the seller releases it through ReleaseCarTest's helpers, a
 * buyer signed in with as() finds it from the home page, opens BiddingDetailActivity and bids on
 * WantBiddingActivity, and the seller returns to accept or refuse. The intent from openFromHome is
 * reused to reopen the same detail under whichever user is signed in. Dialogs are read from
 * ShadowDialog's latest one and confirmed with their OK button; share and chat are checked through
 * what they write to ShadowLog.
 */
package com.dm.facheba;

import static com.dm.facheba.ReleaseCarTest.as;
import static com.dm.facheba.ReleaseCarTest.fillForm;
import static com.dm.facheba.ReleaseCarTest.openFromHome;
import static com.dm.facheba.ReleaseCarTest.recordVoice;
import static com.dm.facheba.ReleaseCarTest.release;
import static com.dm.facheba.ReleaseCarTest.startNext;
import static com.dm.facheba.ReleaseCarTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.facheba.method.imagePicker.ViewPagerFixed;
import com.dm.facheba.ui.activity.bidding.BiddingActivity;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.dm.facheba.ui.activity.bidding.WantBiddingActivity;
import com.dm.facheba.ui.activity.mine.ImagePrvActivity;
import com.dm.facheba.ui.activity.mine.ReleaseActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 12-15: a car's detail and its images, bidding on it, and the seller accepting or refusing the top bid. */
@RunWith(RobolectricTestRunner.class)
public class BidJobsTest extends AppTest {

    @Before
    public void device() throws Exception {
        ReleaseCarTest.setUpDevice();
        ReleaseCarTest.takePhotos(3);
    }

    /** Releases a car with no deposit as the signed-in user. */
    static void releaseCar(String title) {
        // The empty second argument releases without a deposit, so a later bid leaves the buyer's
        // balance at 0.00.
        assertEquals("发布成功", release(fillForm(title, "")));
    }

    static BiddingDetailActivity detail(Intent intent, String title) {
        BiddingDetailActivity d = start(BiddingDetailActivity.class, intent);
        // The detail loads from the server; its title field filling is the sign the reply arrived.
        waitFor("the detail", () -> title.equals(text(d, R.id.tv_title_content)));
        return d;
    }

    /** "我要竞价"/"查看竞价" on the detail: the bids screen, once its bids are shown. */
    static WantBiddingActivity bids(BiddingDetailActivity d) {
        d.findViewById(R.id.ll_to_bidding).performClick();
        WantBiddingActivity w = startNext(WantBiddingActivity.class);
        // A filled model line marks the bids reply; settle then runs any later posted replies
        // before the list is read.
        waitFor("the bids", () -> !text(w, R.id.tv_model).isEmpty());
        settle(200);
        return w;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void ok() {
        dialog().findViewById(R.id.update_dialog_ok).performClick();
    }

    /** The bid rows shown, each the row's texts. */
    static View row(WantBiddingActivity w, int i) {
        ListView list = w.findViewById(R.id.lv_list_want);
        // Builds a fresh row for the position on each call, so a row a test keeps stays as it was
        // built even after the bids change.
        return list.getAdapter().getView(i, null, list);
    }

    static int rows(WantBiddingActivity w) {
        return ((ListView) w.findViewById(R.id.lv_list_want)).getAdapter().getCount();
    }

    /** Types the price and taps "出价", returning the dialog's amount line, or the message shown instead. */
    static String offer(WantBiddingActivity w, String price) {
        ShadowToast.reset();
        Dialog before = dialog();
        type(w, R.id.et_price, price);
        w.findViewById(R.id.ll_to_bidding).performClick();
        // No new dialog means the price was refused before any request; the toast is returned,
        // null if none showed after the reset.
        if (dialog() == before) return lastToast();
        // Otherwise the dialog's amount line is returned, e.g. a typed 5000 as 5000.00.
        return ((android.widget.TextView) dialog().findViewById(R.id.tv_title_money)).getText().toString();
    }

    /** What the chat stand-in logged last: whom a chat was opened with, and what the app told it of them. */
    static String lastChat() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RongIM");
        // Throws IndexOutOfBoundsException when nothing has been logged under the tag yet.
        return logs.get(logs.size() - 1).msg;
    }

    /** Confirms the bid in AuctionDialog and waits for the bids shown to change to the new top price. */
    static void confirmBid(WantBiddingActivity w, String shown) {
        ok();
        waitFor("the new price", () -> text(w, R.id.tv_current_price).equals(shown + "元"));
    }

    @Test
    public void aCarReleasedByOneUserIsFoundOpenedBidOnByAnotherAndTheBidAccepted() {
        String seller = "seller-" + System.nanoTime(), title = "家用轿车 " + System.nanoTime();
        String sellerId = as(seller, "13900000011");
        releaseCar(title);

        as("buyer-" + System.nanoTime(), "13900000012");
        Intent open = openFromHome(title);
        BiddingDetailActivity d = detail(open, title);
        assertEquals("起拍价", text(d, R.id.tv_state));
        assertEquals("一手车,按时保养 ", text(d, R.id.tv_content));
        ListView photos = d.findViewById(R.id.lv_list_detail);
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(List.of("图2"), texts(photos.getAdapter().getView(1, null, photos)));
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.iv_detail_icon).performClick();
        ImagePrvActivity preview = startNext(ImagePrvActivity.class);
        ViewPagerFixed pager = preview.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        d.findViewById(R.id.iv_share).performClick();
        // Share and chat record their parameters under the OnekeyShare and RongIM log tags, which
        // these checks read.
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains(title));
        d.findViewById(R.id.ll_chat).performClick();
        assertTrue(ShadowLog.getLogsForTag("RongIM").stream().anyMatch(l -> l.msg.startsWith("private chat with " + sellerId + " ")));
        d.findViewById(R.id.ll_phone).performClick();
        assertEquals("您正在呼叫13900000011", text(dialog().getWindow().getDecorView(), R.id.dialog_massage));
        ok();
        // The call starts only after the dialog's OK, as an ACTION_CALL to the seller's number.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000011", call.getDataString());

        WantBiddingActivity w = bids(d);
        assertEquals(0, rows(w));
        assertEquals("您确定出价5000.00元?", offer(w, "5000"));
        confirmBid(w, "5000.00");
        assertTrue(texts(row(w, 0)).contains("出价：5000.00元"));
        assertEquals("0.00", ReleaseCarTest.balance());

        // The same code gives back the seller's account, so the phone argument is not needed.
        as(seller, "unused");
        BiddingDetailActivity mine = detail(open, title);
        assertEquals("当前价", text(mine, R.id.tv_state));
        // For the owner the detail offers to view the bids, and each bid row shows the owner's
        // accept and refuse controls.
        assertEquals("查看竞价", text(mine, R.id.tv_bidding));
        WantBiddingActivity own = bids(mine);
        assertEquals(View.VISIBLE, row(own, 0).findViewById(R.id.ll_is_owner).getVisibility());
        ShadowToast.reset();
        row(own, 0).findViewById(R.id.tv_volume).performClick();
        assertEquals("确认与他成交?", text(dialog().getWindow().getDecorView(), R.id.dialog_massage));
        ok();
        waitFor("the deal", () -> "恭喜您已成交".equals(lastToast()));
        BiddingDetailActivity sold = detail(open, title);
        assertEquals("成交价", text(sold, R.id.tv_state));
        assertEquals("¥5000.00", text(sold, R.id.tv_current_price));
    }

    @Test
    public void ownCarSignInGateBidMistakesAStaleAcceptAndARefusal() {
        String seller = "seller-" + System.nanoTime(), title = "越野车 " + System.nanoTime();
        as(seller, "13900000021");
        releaseCar(title);
        Intent open = openFromHome(title);
        BiddingDetailActivity mine = detail(open, title);
        mine.findViewById(R.id.ll_chat).performClick();
        // The owner's own car refuses chat and phone with a toast.
        assertEquals("不能和自己聊天", lastToast());
        mine.findViewById(R.id.ll_phone).performClick();
        assertEquals("不能和自己打电话", lastToast());

        ReleaseActivity releases = start(ReleaseActivity.class);
        ListView list = ((PullToRefreshListView) releases.findViewById(R.id.lv_release)).getRefreshableView();
        int[] at = {-1};
        waitFor("my car listed", () -> {
            // Other tests' releases share this list, so every row is searched for the title; with
            // several matches the last wins.
            for (int i = 0; i < list.getAdapter().getCount(); i++) if (texts(list.getAdapter().getView(i, null, list)).contains(title)) at[0] = i;
            return at[0] >= 0;
        });
        ((TextView) list.getAdapter().getView(at[0], null, list).findViewById(R.id.iv_edt)).performClick();
        // Taking the car down turns the control into the put-up offer, which the detail also
        // shows; its bid control then puts the car back.
        waitFor("taken down", () -> "上架".equals(text(list.getAdapter().getView(at[0], null, list), R.id.iv_edt)));
        list.getAdapter().getView(at[0], null, list).performClick();
        BiddingDetailActivity down = detail(nextStarted(), title);
        assertEquals("上架", text(down, R.id.tv_bidding));
        down.findViewById(R.id.ll_to_bidding).performClick();
        waitFor("put up again", () -> "查看竞价".equals(text(down, R.id.tv_bidding)));

        // Clearing the user preferences signs out, so the bid control sends to LoginActivity.
        user().edit().clear().commit();
        detail(open, title).findViewById(R.id.ll_to_bidding).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        as("buyer-" + System.nanoTime(), "13900000022");
        WantBiddingActivity w = bids(detail(open, title));
        assertEquals("您还没有出价", offer(w, ""));
        assertEquals("您出价大于系统限额", offer(w, "100000000"));
        offer(w, "3000");
        confirmBid(w, "3000.00");

        as(seller, "unused");
        WantBiddingActivity own = bids(detail(open, title));
        // This row is built while 3000 is the top bid; the still-open screen w then bids 4000, so
        // accepting the kept row is refused.
        View stale = row(own, 0);
        offer(w, "4000");
        confirmBid(w, "4000.00");
        ShadowToast.reset();
        stale.findViewById(R.id.tv_volume).performClick();
        ok();
        waitFor("the refusal of a stale accept", () -> "存在更高的价格,请刷新".equals(lastToast()));

        View top = row(bids(detail(open, title)), 0);
        assertTrue(texts(top).contains("出价：4000.00元"));
        top.findViewById(R.id.tv_refuse).performClick();
        assertEquals("拒绝与他成交?", text(dialog().getWindow().getDecorView(), R.id.dialog_massage));
        ok();
        // After refusing, the row hides its accept control and a fresh bids screen lists no bids.
        waitFor("the refusal", () -> top.findViewById(R.id.tv_volume).getVisibility() == View.GONE);
        assertEquals(0, rows(bids(detail(open, title))));
    }

    /** A signed-in buyer on the detail of a car (deposit 50) the server no longer has: nothing of it loads. */
    static BiddingDetailActivity goneCar() {
        as("buyer-" + System.nanoTime(), "13900000023");
        // bidding_id 0 is no car the server has; the deposit extra of 50 is all the screen knows
        // of it.
        return start(BiddingDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), BiddingDetailActivity.class)
                .putExtra("type", "bidding").putExtra("deposit", "50").putExtra("bidding_id", "0"));
    }

    @Test
    public void chatFromADetailThatDidNotLoadAndFromItsBids() {
        BiddingDetailActivity d = goneCar();
        d.findViewById(R.id.ll_chat).performClick();
        // With nothing loaded, chat opens no conversation from the detail or from its bids screen.
        assertTrue(lastChat(), lastChat().endsWith("nothing opened"));
        d.findViewById(R.id.ll_to_bidding).performClick();
        startNext(WantBiddingActivity.class).findViewById(R.id.ll_im_rong).performClick();
        assertTrue(lastChat(), lastChat().endsWith("nothing opened"));
    }

    @Test
    public void aBidWithADepositWhenTheBidsDidNotLoad() {
        goneCar().findViewById(R.id.ll_to_bidding).performClick();
        // The intent's deposit of 50 is shown as 50.00 even though the bids never loaded.
        assertEquals("车主缴纳了50.00保证金", offer(startNext(WantBiddingActivity.class), "2000"));
    }

    static MediaPlayer player(BiddingDetailActivity d) {
        // Reads the detail's private MediaPlayer field by reflection.
        return ReflectionHelpers.getField(d, "media");
    }

    static boolean prepared(BiddingDetailActivity d) {
        return player(d) != null && shadowOf(player(d)).getState() == ShadowMediaPlayer.State.PREPARED;
    }

    @Test
    public void theVoiceIsReleasedWhenTheDetailIsLeftAndPlaysOnTheFirstTapBack() throws Exception {
        String title = "语音车 " + System.nanoTime();
        as("seller-" + System.nanoTime(), "13900000024");
        BiddingActivity a = fillForm(title, "");
        // A recorded voice gives the detail something to prepare.
        recordVoice(a);
        assertEquals("发布成功", release(a));
        ActivityController<BiddingDetailActivity> c = Robolectric.buildActivity(BiddingDetailActivity.class, openFromHome(title)).setup();
        BiddingDetailActivity d = c.get();
        waitFor("the voice", () -> prepared(d));
        MediaPlayer idle = player(d);
        // Pausing releases the player, whose shadow ends in END, and resuming prepares a new one.
        c.pause().resume();
        waitFor("the voice again", () -> player(d) != idle && prepared(d));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(idle).getState());

        d.findViewById(R.id.ll_voice).performClick();
        // One tap plays right away, before and after a pause and resume alike.
        assertTrue(player(d).isPlaying());
        c.pause().resume();
        waitFor("the voice again", () -> prepared(d));
        d.findViewById(R.id.ll_voice).performClick();
        assertTrue(player(d).isPlaying());
    }
}
