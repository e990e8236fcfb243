/*
 * End-to-end tests of the lists on the mine page. Helpers create accounts, cars, says, bids and
 * likes directly through the server codes (api and post). Each test then opens a screen with
 * fromMine and checks the visible rows against what listed() gets back from the server. rows,
 * titles and row read the on-screen children of a PullToRefreshListView as lists of texts.
 * fragmentView finds one page of a screen with several fragments. The account signed in last is
 * the one the screens show, so each test creates the other party first. The lists are compared
 * newest first.
 */
package com.dm.facheba;

import static com.dm.facheba.MineProfileTest.fromMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dm.facheba.ui.activity.mine.FootprintActivity;
import com.dm.facheba.ui.activity.mine.MyFormActivity;
import com.dm.facheba.ui.activity.mine.MyPraiseActivity;
import com.dm.facheba.ui.activity.mine.ReleaseActivity;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentBargained;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentBargaining;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentConfirm;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentMyAuction;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentMyMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 28-31: my releases, my orders, my praise, footprints; what the user did elsewhere is what they list. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest extends AppTest {

    /** Signs in a new account (the previous one signed out first). */
    static String account(String name) {
        // Clearing the USER preferences drops the current account. The nanoTime suffix gives each
        // call a new name, so tests and reruns never reuse an account, even though all of them
        // share one phone number.
        user().edit().clear().commit();
        return signIn(name + "-" + System.nanoTime(), "13700000000");
    }

    /** A car released the way BiddingActivity sends it (1022), without photos; returns its id. */
    static String car(String userId, String title) throws Exception {
        // Every car gets the same brand, model, dates and mileage, so each car row's second text
        // is the same line: 奥迪 A4L/2018-03-01/3公里.
        return api("1022", "userId", userId, "type", "2", "deposit", "0", "title", title, "brandId", "1", "demioId", "101",
                "cre_date", "2018-01-01", "reg_time", "2018-03-01", "road_haul", "3", "presell_price", "50000",
                "explain", "车况良好", "areaId", "101", "provice_id", "1", "ann_date", "");
    }

    /** A say written the way DynamicActivity sends it (1011); returns its id. */
    static String say(String userId, String title) throws Exception {
        // The body is the title followed by 的内容, so each say's content differs along with its
        // title.
        return api("1011", "userId", userId, "title", title, "blank", title + "的内容");
    }

    /** The rows the list shows: for each, its texts. */
    static List<List<String>> rows(PullToRefreshListView lv) {
        ListView list = lv.getRefreshableView();
        List<List<String>> out = new ArrayList<>();
        // A hidden list counts as having no rows, so once the empty view replaces it, stale
        // children are not read as data.
        if (lv.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only children whose adapter position lies between the headers and footers count. For
            // example, with 1 header, 2 items and 1 footer, getCount is 4 and positions 1 and 2
            // are kept.
            int pos = list.getPositionForView(row);
            if (pos >= list.getHeaderViewsCount() && pos < list.getCount() - list.getFooterViewsCount()) out.add(texts(row));
        }
        return out;
    }

    static void confirmDialog() {
        // This confirms whichever dialog was shown last, so call it right after the click that
        // opens the dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.update_dialog_ok).performClick();
    }

    /** The shown row holding the title. */
    static View row(PullToRefreshListView lv, String title) {
        ListView list = lv.getRefreshableView();
        // The search covers every laid-out child and returns the first one with that text. The
        // error lists the current rows to show what was on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + rows(lv));
    }

    static List<String> titles(PullToRefreshListView lv) {
        List<String> out = new ArrayList<>();
        // A row's title is its first text. A data row with no text would make get(0) throw.
        for (List<String> r : rows(lv)) out.add(r.get(0));
        return out;
    }

    /** The titles the server lists under a code (an empty page is refused with resData []). */
    static List<String> listed(String code, String... keyValues) throws Exception {
        // The cast passes the pairs as the varargs array itself, not as one element.
        JSONObject reply = post(code, (Object[]) keyValues);
        // An empty result comes back as [], which yields an empty list rather than an error.
        JSONArray a = reply.getJSONArray("resData");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getString("title"));
        return out;
    }

    static View fragmentView(FragmentActivity a, Class<?> type) {
        // This returns the view of the first fragment of that type that the support manager holds.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void releasesListCarsAndSaysTakeDownPutUpAndDelete() throws Exception {
        // The buyer is made first because account() signs the previous user out. The seller,
        // signed in last, is the one ReleaseActivity shows.
        String buyer = account("release-buyer");
        String seller = account("release");
        String a = car(seller, "宝马甲"), b = car(seller, "宝马乙");
        // The buyer bids 60000 on 宝马乙, which is why its row shows 当前价 60000.00元 and has no delete
        // button.
        api("1020", "userId", buyer, "bId", b, "price", "60000");
        say(seller, "说车一");
        say(seller, "说车二");
        ReleaseActivity rel = start(ReleaseActivity.class, fromMine(R.id.rl_my_send));
        PullToRefreshListView cars = fragmentView(rel, FragmentMyAuction.class).findViewById(R.id.lv_release);
        PullToRefreshListView says = fragmentView(rel, FragmentMyMessage.class).findViewById(R.id.lv_release);
        waitFor("my cars (1033)", () -> rows(cars).size() == 2);
        waitFor("my says (1034)", () -> rows(says).size() == 2);
        assertEquals(Arrays.asList("说车二", "说车一"), titles(says));
        // the car with a bid shows its price and cannot be taken down; the other can
        assertEquals(Arrays.asList("宝马乙", "奥迪 A4L/2018-03-01/3公里", "当前价", "60000.00元"), rows(cars).get(0));
        // The fifth text of the unbid car is its take-down button, reading 下架.
        assertEquals("下架", texts(row(cars, "宝马甲")).get(4));

        // Each step clicks iv_edt, waits until the button reads step[0], then checks the server
        // state of entry 1 of 1033, which is 宝马甲 behind the newer 宝马乙. Traced through: the first
        // click gives 上架 and state 4, the second gives 下架 and 1, the third gives 上架 and 4 again.
        for (String[] step : new String[][]{{"上架", "4"}, {"下架", "1"}, {"上架", "4"}}) {
            row(cars, "宝马甲").findViewById(R.id.iv_edt).performClick();
            waitFor("button " + step[0], () -> texts(row(cars, "宝马甲")).contains(step[0]));
            assertEquals(step[1], new JSONArray(api("1033", "userId", seller)).getJSONObject(1).getString("state"));
        }
        // After the third toggle, the unbid car shows a delete button, while the car with a bid
        // does not.
        assertEquals(View.VISIBLE, row(cars, "宝马甲").findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, row(cars, "宝马乙").findViewById(R.id.iv_delete).getVisibility());
        row(cars, "宝马甲").findViewById(R.id.iv_delete).performClick();
        confirmDialog();
        waitFor("the deleted car gone", () -> titles(cars).equals(Arrays.asList("宝马乙")));
        assertEquals(Arrays.asList("宝马乙"), listed("1033", "userId", seller));

        row(says, "说车二").findViewById(R.id.iv_delete).performClick();
        confirmDialog();
        waitFor("the deleted say gone", () -> titles(says).equals(Arrays.asList("说车一")));
        assertEquals(Arrays.asList("说车一"), listed("1034", "userId", seller));
        row(says, "说车一").findViewById(R.id.iv_delete).performClick();
        confirmDialog();
        // include is the empty view that replaces the list once its last say is deleted.
        View empty = fragmentView(rel, FragmentMyMessage.class).findViewById(R.id.include);
        waitFor("the empty view of my says", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, says.getVisibility());
        assertEquals(Arrays.asList(), listed("1034", "userId", seller));
    }

    /** The seller accepts the highest bid on the car, as WantBiddingAdapter sends it (1023) after reading the bids (1032). */
    static void accept(String seller, String carId) throws Exception {
        // The bids reply carries the order_id and a bidding array, and the price of its first
        // entry is what gets accepted.
        JSONObject bids = new JSONObject(api("1032", "userId", seller, "bId", carId));
        api("1023", "userId", seller, "BId", carId, "order_Id", bids.getString("order_id"),
                "price", bids.getJSONArray("bidding").getJSONObject(0).getString("price"));
    }

    @Test
    public void ordersListBidsByStateAndConfirmingMovesADeal() throws Exception {
        String seller = account("orders-seller");
        // Four cars, all bid on at 70000, with two accepted: 奔驰一 and 奔驰二 wait for the buyer's
        // confirmation, while 奔驰三 and 奔驰四 stay under bidding.
        String[] cars = {car(seller, "奔驰一"), car(seller, "奔驰二"), car(seller, "奔驰三"), car(seller, "奔驰四")};
        // The buyer is signed in last, so MyFormActivity shows the buyer's orders.
        String buyer = account("orders-buyer");
        for (String c : cars) api("1020", "userId", buyer, "bId", c, "price", "70000");
        accept(seller, cars[0]);
        accept(seller, cars[1]);

        MyFormActivity form = start(MyFormActivity.class, fromMine(R.id.rl_my_form));
        PullToRefreshListView toConfirm = fragmentView(form, FragmentConfirm.class).findViewById(R.id.lv_form);
        waitFor("deals to confirm (1043 state 1)", () -> titles(toConfirm).size() == 2);
        assertEquals(Arrays.asList("奔驰二", "奔驰一"), titles(toConfirm));
        // Confirming 奔驰一 removes it here and moves it to the third page, as checked at the end.
        row(toConfirm, "奔驰一").findViewById(R.id.tv_affirm).performClick();
        waitFor("the confirmed deal gone from the list", () -> titles(toConfirm).equals(Arrays.asList("奔驰二")));
        assertEquals(Arrays.asList("奔驰二"), listed("1043", "userId", buyer, "state", "1"));

        ((RadioButton) form.findViewById(R.id.rb_wait_turnover)).performClick();
        // The page's fragment is looked up only after its radio button is clicked.
        PullToRefreshListView bidding = fragmentView(form, FragmentBargaining.class).findViewById(R.id.lv_form);
        waitFor("cars bid on (1043 state 2)", () -> titles(bidding).size() == 2);
        assertEquals(Arrays.asList("奔驰四", "奔驰三"), titles(bidding));
        assertEquals(Arrays.asList("奔驰四", "奥迪 A4L/2018-03-01/3公里", "当前价", "70000.00元"), rows(bidding).get(0));
        ((RadioButton) form.findViewById(R.id.rb_have_turnover)).performClick();
        PullToRefreshListView deals = fragmentView(form, FragmentBargained.class).findViewById(R.id.lv_form);
        waitFor("the confirmed deal (1043 state 3)", () -> titles(deals).equals(Arrays.asList("奔驰一")));
        // A confirmed deal shows 成交价 where a car under bidding shows 当前价.
        assertEquals(Arrays.asList("奔驰一", "奥迪 A4L/2018-03-01/3公里", "成交价", "70000.00元"), rows(deals).get(0));
    }

    /** The edit-then-delete of MyPraiseActivity and FootprintActivity: 编辑, check the row, 删除, confirm. */
    static void deleteRow(Activity screen, PullToRefreshListView lv, String title) {
        // Precondition: the title bar reads 编辑. Checking a row turns it into 删除, and clicking that
        // opens the confirm dialog.
        TextView right = screen.findViewById(R.id.tv_right);
        assertEquals("编辑", right.getText().toString());
        right.performClick();
        waitFor("the check boxes", () -> row(lv, title).findViewById(R.id.ll_check).getVisibility() == View.VISIBLE);
        row(lv, title).findViewById(R.id.ll_check).performClick();
        assertEquals("删除", right.getText().toString());
        right.performClick();
        confirmDialog();
    }

    @Test
    public void praiseListsThePostsLikedAndDeletesTheChecked() throws Exception {
        String author = account("praise-author");
        String one = say(author, "赞过一"), two = say(author, "赞过二");
        String fan = account("praise-fan");
        // The fan likes both says, which is what 1044 then lists.
        api("1007", "userId", fan, "talk_id", one);
        api("1007", "userId", fan, "talk_id", two);
        MyPraiseActivity praise = start(MyPraiseActivity.class, fromMine(R.id.rl_my_praise));
        PullToRefreshListView lv = praise.findViewById(R.id.lv_footprint);
        TextView right = praise.findViewById(R.id.tv_right);
        waitFor("the posts praised (1044)", () -> titles(lv).size() == 2);
        assertEquals(Arrays.asList("赞过二", "赞过一"), titles(lv));

        // 删除 with nothing checked only leaves edit mode
        right.performClick();
        right.performClick();
        assertEquals("编辑", right.getText().toString());
        assertEquals(2, listed("1044", "userId", fan).size());

        deleteRow(praise, lv, "赞过一");
        waitFor("the deleted praise gone", () -> titles(lv).equals(Arrays.asList("赞过二")));
        assertEquals(Arrays.asList("赞过二"), listed("1044", "userId", fan));
        deleteRow(praise, lv, "赞过二");
        waitFor("the empty view", () -> praise.findViewById(R.id.include).getVisibility() == View.VISIBLE);
        // Once the list is empty, the edit button is hidden as well.
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(Arrays.asList(), listed("1044", "userId", fan));
    }

    @Test
    public void footprintsListTheCarsOpenedAndDeleteTheChecked() throws Exception {
        String seller = account("foot-seller");
        String one = car(seller, "足迹一"), two = car(seller, "足迹二");
        String viewer = account("foot-viewer");
        // Each call records the viewer opening one car, which is what 1045 then lists.
        api("1026", "BId", one, "userId", viewer);
        api("1026", "BId", two, "userId", viewer);
        FootprintActivity foot = start(FootprintActivity.class, fromMine(R.id.rl_my_footprint));
        PullToRefreshListView lv = foot.findViewById(R.id.lv_footprint);
        waitFor("the cars opened (1045)", () -> titles(lv).size() == 2);
        // A car no one bid on shows 起拍价 in place of 当前价.
        assertEquals(Arrays.asList("足迹二", "奥迪 A4L/2018-03-01/3公里", "起拍价", "0.00元"), rows(lv).get(0));
        assertEquals(Arrays.asList("足迹二", "足迹一"), titles(lv));

        deleteRow(foot, lv, "足迹二");
        waitFor("the deleted footprint gone", () -> titles(lv).equals(Arrays.asList("足迹一")));
        assertEquals(Arrays.asList("足迹一"), listed("1045", "userId", viewer));
        deleteRow(foot, lv, "足迹一");
        waitFor("the empty view", () -> foot.findViewById(R.id.include).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, foot.findViewById(R.id.tv_right).getVisibility());
        assertEquals(Arrays.asList(), listed("1045", "userId", viewer));
    }

    @Test
    public void aNewAccountSeesTheEmptyViewOfEachList() {
        // A fresh account owns nothing, so every list must show its empty view.
        account("empty");
        ReleaseActivity rel = start(ReleaseActivity.class, fromMine(R.id.rl_my_send));
        for (Class<?> page : new Class<?>[]{FragmentMyAuction.class, FragmentMyMessage.class}) {
            View v = fragmentView(rel, page);
            waitFor("the empty view of " + page.getSimpleName(), () -> v.findViewById(R.id.include).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, v.findViewById(R.id.lv_release).getVisibility());
        }
        MyFormActivity form = start(MyFormActivity.class, fromMine(R.id.rl_my_form));
        int[] tabs = {R.id.rb_wait_verify, R.id.rb_wait_turnover, R.id.rb_have_turnover};
        Class<?>[] pages = {FragmentConfirm.class, FragmentBargaining.class, FragmentBargained.class};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) form.findViewById(tabs[i])).performClick();
            View v = fragmentView(form, pages[i]);
            waitFor("the empty view of " + pages[i].getSimpleName(), () -> v.findViewById(R.id.include).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, v.findViewById(R.id.lv_form).getVisibility());
        }
        // Both screens are started before the loop runs, then checked one after the other.
        for (Activity a : new Activity[]{start(MyPraiseActivity.class, fromMine(R.id.rl_my_praise)),
                start(FootprintActivity.class, fromMine(R.id.rl_my_footprint))}) {
            waitFor("the empty view of " + a.getLocalClassName(), () -> a.findViewById(R.id.include).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, a.findViewById(R.id.lv_footprint).getVisibility());
        }
    }

    @Test
    public void pullingDownAnOrderListReloadsIt() throws Exception {
        String seller = account("pull-seller");
        String[] cars = {car(seller, "刷新一"), car(seller, "刷新二"), car(seller, "刷新三")};
        String buyer = account("pull-buyer");
        for (String c : cars) api("1020", "userId", buyer, "bId", c, "price", "70000");
        accept(seller, cars[0]);
        accept(seller, cars[1]);
        // 1061 by the buyer on 刷新二 takes it from the first page to the third, so each page holds
        // exactly one car: 刷新一, 刷新三 and 刷新二.
        api("1061", "userId", buyer, "Id", cars[1]);
        MyFormActivity form = start(MyFormActivity.class, fromMine(R.id.rl_my_form));
        int[] tabs = {R.id.rb_wait_verify, R.id.rb_wait_turnover, R.id.rb_have_turnover};
        Class<?>[] pages = {FragmentConfirm.class, FragmentBargaining.class, FragmentBargained.class};
        String[] shown = {"刷新一", "刷新三", "刷新二"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) form.findViewById(tabs[i])).performClick();
            PullToRefreshListView lv = fragmentView(form, pages[i]).findViewById(R.id.lv_form);
            List<String> want = Arrays.asList(shown[i]);
            waitFor("the list of " + pages[i].getSimpleName(), () -> titles(lv).equals(want));
            HomeJobsTest.pull(lv, true);
            // The frame is laid out before the reply arrives, so the pull must already have
            // cleared the old row. The same single title then has to come back.
            layout(lv.getRefreshableView());          // the next frame, before the reply
            assertFalse("an old row is still shown", texts(lv.getRefreshableView()).contains(shown[i]));
            waitFor("the list reloaded", () -> titles(lv).equals(want));
        }
    }
}
