/*
 * Drives the home tab's three pages, search, city choice and brand filter under Robolectric, after
 * seeding data with requests sent through api(). Each test releases and sells cars with release
 * and sell, writes a city name into location(), then opens HomeActivity the way MainActivity does.
 * It works the views by clicks, synthetic touch events and pulls, and reads lists back as joined
 * row texts, so assertions compare what a user would see. Titles carry a nanoTime tag so a test's
 * own cars can be told apart from rows left by earlier runs.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.dm.facheba.ui.activity.tab.BrandScreenActivity;
import com.dm.facheba.ui.activity.tab.HomeActivity;
import com.dm.facheba.ui.activity.tab.HomePageActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.ui.activity.tab.SearchActivity;
import com.dm.facheba.ui.activity.tab.SelectCityActivity;
import com.dm.facheba.widgets.side.IndexBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs 5-11: home, auction list, bargains, ranking, search, city choice, brand and model filter. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTest {

    // ---- helpers: the server state the lists read (cars released the way BiddingActivity sends 1022) ----

    static String release(String user, String title, String brand, String demio, String area) throws Exception {
        // Returns the raw reply of 1022, which callers use as the car id (sell passes it as BId).
        // The fixed reg_time and road_haul reappear in every row as 2018-05-01/3公里.
        return api("1022", "userId", user, "title", title, "brandId", brand, "demioId", demio, "areaId", area,
                "provice_id", "", "type", "2", "deposit", "0", "presell_price", "50000", "explain", "车况良好",
                "reg_time", "2018-05-01", "cre_date", "2017-06-01", "road_haul", "3", "ann_date", "");
    }

    /** The buyer bids on the car and the seller accepts (1020, 1032, 1023): the car goes to bargain state 2. */
    static void sell(String seller, String buyer, String car, String price) throws Exception {
        // The bid must exist before 1032 is asked for the order id, and 1023 then accepts that
        // order at the same price the buyer bid.
        api("1020", "userId", buyer, "BId", car, "price", price);
        String order = new JSONObject(api("1032", "userId", seller, "BId", car)).getString("order_id");
        api("1023", "userId", seller, "BId", car, "order_Id", order, "price", price);
    }

    /**
     * Holds cityName, which the tests write before opening home, and city_id and pid, which the
     * tests poll for once the city lookup has answered.
     */
    static SharedPreferences location() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Location", Context.MODE_PRIVATE);
    }

    /** HomeActivity the way MainActivity opens it (tab 0). */
    static HomeActivity home(String city) {
        // commit writes synchronously, so the name is stored before the activities start and read
        // it.
        location().edit().putString("cityName", city).commit();
        start(MainActivity.class);
        return start(HomeActivity.class, nextStarted());
    }

    /**
     * Pages 0, 1 and 2 are the auction, bargain and ranking pages, matching the radio buttons
     * checked in the home test.
     */
    static View page(HomeActivity home, int i) {
        ViewPager vp = home.findViewById(R.id.vp_home);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
    }

    /** The texts of each row of the list, as its adapter shows them. */
    static List<String> rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Unwraps the adapter ListView puts around headers and footers, so only data rows are
        // read; a list with no adapter gives an empty list.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        // Each row is built fresh from the adapter with no recycled view, so rows scrolled off
        // screen are read too, in adapter order.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(String.join(" ", texts(a.getView(i, null, lv))));
        return out;
    }

    static String joined(View v) {
        return String.join(" ", texts(v));
    }

    /** A finger pulling the list down from its top, or up from its bottom. */
    static void pull(PullToRefreshBase<?> v, boolean down) {
        // Waits for the last refresh to end first, since a pull started while one is running would
        // not begin a new refresh.
        waitFor("the last refresh to end", () -> !v.isRefreshing());
        View inner = v.getRefreshableView();
        // Moves the content to the edge the pull starts from. A ScrollView is jumped to the top,
        // or to 1 << 20 px, which clamps to its bottom. A ListView is scrolled by half its height
        // until it cannot scroll further, at most 50 times.
        if (inner instanceof ScrollView) inner.scrollTo(0, down ? 0 : 1 << 20);
        for (int i = 0; inner instanceof ListView && i < 50 && ((ListView) inner).canScrollList(down ? -1 : 1); i++) {
            ((ListView) inner).scrollListBy((down ? -1 : 1) * inner.getHeight() / 2);
        }
        long t = SystemClock.uptimeMillis();
        // The finger starts mid-view and moves half the view height in ten steps; for a 1000 px
        // view, a pull-down moves from y 500 to 1000 in steps of 50, and a pull-up moves from 500
        // to 0.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = (down ? 1 : -1) * v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Fails at once if the gesture did not start a refresh, rather than letting a later wait
        // time out with a less clear message.
        assertTrue("pull started a refresh", v.isRefreshing());
    }

    /**
     * Only rows the RecyclerView has laid out as children are searched, which is why callers first
     * scroll with the index bar to rows further down.
     */
    static void clickRow(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not shown in " + texts(rv));
    }

    // ---- job 5: the home page ----

    @Test
    public void homeShowsTheCityAndItsPagesAndLeavesOnTheSecondBack() {
        HomeActivity home = home("西安");
        assertEquals("西安", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        // The city lookup (1002) answers asynchronously, so the stored id is polled before pid and
        // the activity's city_id are compared.
        waitFor("the city id (1002)", () -> "2701".equals(location().getString("city_id", "")));
        assertEquals("27", location().getString("pid", ""));
        assertEquals("2701", home.city_id);

        ViewPager vp = home.findViewById(R.id.vp_home);
        assertEquals(3, vp.getAdapter().getCount());
        home.findViewById(R.id.rb_bargain).performClick();
        assertEquals(1, vp.getCurrentItem());
        home.findViewById(R.id.rb_ranking).performClick();
        assertEquals(2, vp.getCurrentItem());
        vp.setCurrentItem(0);
        assertEquals(R.id.rb_bidding, ((android.widget.RadioGroup) home.findViewById(R.id.rg_home)).getCheckedRadioButtonId());

        home.findViewById(R.id.et_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.tv_city).performClick();
        // The city label asks for a result with request code 104; the city test later hands the
        // picker's result back with receiveResult.
        assertEquals(104, shadowOf(home).getNextStartedActivityForResult().requestCode);

        // The first back only shows the toast and keeps the activity; the second finishes it. The
        // same down event is dispatched both times.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());

        // an unknown city name: shown, but 1002 refuses it and the stored ids stay
        HomeActivity other = home("火星");
        assertEquals("火星", ((TextView) other.findViewById(R.id.tv_city)).getText().toString());
        settle(1500);
        assertNull(other.city_id);
        assertEquals("2701", location().getString("city_id", ""));
        assertEquals("27", location().getString("pid", ""));
    }

    // ---- job 6: the auction list, filtered by a model chosen in BrandScreenActivity, paged by pulling ----

    @Test
    public void auctionListShowsTheEmptyViewThenPagesPulledDownAndUp() throws Exception {
        String seller = signIn("home-seller-" + System.nanoTime(), "13900000005");
        String tag = "拍" + System.nanoTime();
        HomeActivity home = home("咸阳");
        waitFor("the city id (1002)", () -> "2703".equals(location().getString("city_id", "")));
        View bidding = page(home, 0);
        PullToRefreshBase<?> scroll = bidding.findViewById(R.id.ll_scroll);
        ListView lv = bidding.findViewById(R.id.lv_bidding);
        // The second sort box opens the brand screen; picking 长安 and then its model at position 1
        // closes that screen and puts the model name on the brand chip.
        bidding.findViewById(R.id.ll_sort_two).performClick();
        BrandScreenActivity brands = next(BrandScreenActivity.class);
        RecyclerView rv = brands.findViewById(R.id.rv);
        waitFor("the brands (1048)", () -> rv.getAdapter() != null && rv.getChildCount() > 0);
        clickRow(rv, "长安");
        ListView models = brands.findViewById(R.id.lv_demio);
        // The model list is expected to hold exactly two entries before position 1 is clicked.
        waitFor("the models (1028)", () -> models.getAdapter().getCount() == 2);
        models.performItemClick(null, 1, 1);
        assertTrue(brands.isFinishing());
        assertEquals("逸动", ((TextView) bidding.findViewById(R.id.tv_brand)).getText().toString());
        View empty = bidding.findViewById(R.id.include);
        // No car matches this city and model yet, so the list is hidden and the empty view shown.
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE && lv.getVisibility() == View.GONE);
        assertEquals("暂无数据", joined(empty));
        // Eleven cars fill one page of ten and one more; the list is newest first, so page 0 runs
        // from -10 down to -1 and page 1 holds -0.
        for (int i = 0; i < 11; i++) release(seller, tag + "-" + i, "11", "1102", "2703");
        pull(scroll, true);
        waitFor("page 0", () -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 10);
        List<String> shown = rows(lv);
        assertTrue(shown.get(0), shown.get(0).startsWith(tag + "-10 长安 逸动/2018-05-01/3公里 起拍价 0.00万"));
        assertTrue(shown.get(9), shown.get(9).startsWith(tag + "-1 "));
        assertEquals(View.GONE, empty.getVisibility());

        // A pull-up appends the next page, and a pull-down replaces the list with page 0 again;
        // the rows run 10, 11, 10, 11.
        pull(scroll, false);
        waitFor("page 1 appended", () -> lv.getAdapter().getCount() > 10);
        assertTrue(rows(lv).get(10).startsWith(tag + "-0 "));
        pull(scroll, true);
        waitFor("page 0 replacing the list", () -> lv.getAdapter().getCount() == 10);
        assertTrue(rows(lv).get(0).startsWith(tag + "-10 "));
        pull(scroll, false);
        waitFor("page 1 appended again", () -> lv.getAdapter().getCount() > 10);
        // Choosing a sort closes the popup, changes the label and reloads from the first page, so
        // the 11 rows drop back to 10.
        bidding.findViewById(R.id.ll_sort_one).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.tv_sort_year).performClick();
        assertFalse(sort.isShowing());
        assertEquals("年份从新到旧", ((TextView) bidding.findViewById(R.id.tv_text)).getText().toString());
        waitFor("the new order's first page replacing the list", () -> lv.getAdapter().getCount() == 10);

        View row = lv.getAdapter().getView(0, null, lv);
        // Only the row's ll_detail view is clicked, and it opens BiddingDetailActivity with type
        // bidding.
        row.findViewById(R.id.ll_detail).performClick();
        Intent detail = nextStarted();
        assertEquals(BiddingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bidding", detail.getStringExtra("type"));
    }

    // ---- job 11: brand and model filter ----

    @Test
    public void brandScreenFiltersTheAuctionsByModelOrByBrand() throws Exception {
        String seller = signIn("home-brand-" + System.nanoTime(), "13900000011");
        String tag = "牌" + System.nanoTime();
        // Two cars of one brand, with different models, and nine of another brand are all released
        // in the same city, eleven in all.
        release(seller, tag + "-途胜", "10", "1002", "1601");
        release(seller, tag + "-索纳塔", "10", "1001", "1601");
        for (int i = 0; i < 9; i++) release(seller, tag + "-" + i, "6", "601", "1601");
        HomeActivity home = home("南京");
        waitFor("the city id (1002)", () -> "1601".equals(location().getString("city_id", "")));
        View bidding = page(home, 0);
        ListView lv = bidding.findViewById(R.id.lv_bidding);
        TextView chip = bidding.findViewById(R.id.tv_brand);

        // The first round picks one model, the second picks the whole brand with ll_beand; both
        // pass through the same brand screen.
        for (String pick : new String[]{"途胜", "不限车型"}) {
            bidding.findViewById(R.id.ll_sort_two).performClick();
            BrandScreenActivity screen = next(BrandScreenActivity.class);
            assertEquals(1, screen.getIntent().getIntExtra("tag", 0));
            RecyclerView rv = screen.findViewById(R.id.rv);
            // The screen is expected to list 11 brands, with 现代 not among the rows laid out at
            // first, so the index bar has to scroll to it.
            waitFor("the brands (1048)", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11);
            assertFalse(texts(rv).contains("现代"));
            IndexBar bar = screen.findViewById(R.id.indexBar);
            // Touches the middle of slot 23 (0-based) of a bar split into 27 equal parts; the hint
            // then shows X.
            touch(bar, MotionEvent.ACTION_DOWN, (23.5f / 27) * bar.getHeight());
            assertEquals("X", ((TextView) screen.findViewById(R.id.tvSideBarHint)).getText().toString());
            touch(bar, MotionEvent.ACTION_UP, 0);
            // settle lets the jump to the chosen section finish before clickRow searches the
            // laid-out rows.
            settle(100);
            clickRow(rv, "现代");
            assertEquals("现代", ((TextView) screen.findViewById(R.id.tv_car_brand)).getText().toString());
            ListView models = screen.findViewById(R.id.lv_demio);
            waitFor("the models (1028)", () -> models.getAdapter().getCount() == 2);
            assertEquals(List.of("索纳塔", "途胜"), rows(models));
            // The models read 索纳塔 then 途胜, so position 1 is 途胜.
            if (pick.equals("途胜")) models.performItemClick(null, 1, 1);
            else screen.findViewById(R.id.ll_beand).performClick();
            assertTrue(screen.isFinishing());
            // With one model picked the chip shows the model, and 途胜 comes first. With the whole
            // brand picked the chip shows the brand, and 索纳塔 comes first because it was released
            // after 途胜.
            String want = pick.equals("途胜") ? "途胜" : "现代", first = tag + (pick.equals("途胜") ? "-途胜" : "-索纳塔");
            waitFor("the list of " + want, () -> want.equals(chip.getText().toString())
                    && lv.getVisibility() == View.VISIBLE && rows(lv).get(0).startsWith(first));
            List<String> shown = rows(lv);
            if (pick.equals("途胜")) {
                assertTrue(shown.get(0).startsWith(tag + "-途胜 现代 途胜"));
                assertFalse(String.join("|", shown).contains(tag + "-索纳塔"));
            } else {
                assertTrue(shown.get(0).startsWith(tag + "-索纳塔 现代 索纳塔"));
                assertTrue(shown.get(1).startsWith(tag + "-途胜 "));
            }
        }
        // the chip cleared after a pull-up: every brand from the first page, then the second
        PullToRefreshBase<?> scroll = bidding.findViewById(R.id.ll_scroll);
        // The pull-up first moves the paging on; clearing the chip must reset it. The eleven cars
        // then give ten rows, and the next pull-up appends only the oldest car, 途胜.
        pull(scroll, false);
        bidding.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.GONE, bidding.findViewById(R.id.ll_brand).getVisibility());
        waitFor("every brand's first page", () -> rows(lv).size() == 10);
        pull(scroll, false);
        waitFor("every brand's second page", () -> rows(lv).size() == 11 && rows(lv).get(10).startsWith(tag + "-途胜 "));
    }

    /**
     * Every event uses time 0 and the view's horizontal middle; only y and the action differ.
     */
    static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, y, 0));
    }

    // ---- job 10: choose a city ----

    @Test
    public void chosenCityIsShownAndFiltersTheLists() throws Exception {
        String seller = signIn("home-city-" + System.nanoTime(), "13900000010");
        String tag = "城" + System.nanoTime();
        // Eleven cars in one city, then one in another city, then one more in the first. The
        // all-cities list, newest first, reads 北京, 宝鸡, then 全10 down to 全0.
        for (int i = 0; i < 11; i++) release(seller, tag + "-全" + i, "6", "601", "101");
        release(seller, tag + "-宝鸡", "6", "601", "2702");
        release(seller, tag + "-北京", "6", "601", "101");
        HomeActivity home = home("西安");
        waitFor("the city id (1002)", () -> "2701".equals(location().getString("city_id", "")));
        TextView label = home.findViewById(R.id.tv_city);
        ListView lv = page(home, 0).findViewById(R.id.lv_bidding);

        home.findViewById(R.id.tv_city).performClick();
        Intent ask = nextStarted();
        SelectCityActivity city = start(SelectCityActivity.class, ask);
        assertEquals("当前城市: 西安", ((TextView) city.findViewById(R.id.tv_city_now)).getText().toString());
        RecyclerView rv = city.findViewById(R.id.rv);
        // 13 city rows are expected, and 咸阳 lies past the rows laid out until the touch at X
        // scrolls to it.
        waitFor("the cities (1067)", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 13);
        assertFalse(texts(rv).contains("咸阳"));
        IndexBar bar = city.findViewById(R.id.indexBar);
        touch(bar, MotionEvent.ACTION_DOWN, (23.5f / 27) * bar.getHeight());
        assertEquals("X", ((TextView) city.findViewById(R.id.tvSideBarHint)).getText().toString());
        touch(bar, MotionEvent.ACTION_UP, 0);
        // Lifting the finger hides the hint.
        assertEquals(View.GONE, city.findViewById(R.id.tvSideBarHint).getVisibility());
        settle(100);
        assertTrue(texts(rv).contains("咸阳"));
        touch(bar, MotionEvent.ACTION_DOWN, (1.5f / 27) * bar.getHeight());
        touch(bar, MotionEvent.ACTION_UP, 0);
        settle(100);
        clickRow(rv, "宝鸡");
        assertTrue(city.isFinishing());
        // Robolectric does not deliver results between activities, so the picker's result code and
        // intent are handed to home by hand with the request intent.
        shadowOf(home).receiveResult(ask, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("宝鸡", label.getText().toString());
        waitFor("the cars of 宝鸡", () -> lv.getVisibility() == View.VISIBLE && rows(lv).get(0).startsWith(tag + "-宝鸡"));
        PullToRefreshBase<?> scroll = page(home, 0).findViewById(R.id.ll_scroll);
        pull(scroll, false);

        home.findViewById(R.id.tv_city).performClick();
        ask = nextStarted();
        city = start(SelectCityActivity.class, ask);
        // tv_all picks every city; the label reads 全国 and the list reloads from page 0, where the
        // newest car is 北京.
        city.findViewById(R.id.tv_all).performClick();
        shadowOf(home).receiveResult(ask, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("全国", label.getText().toString());
        waitFor("the cars of every city", () -> rows(lv).get(0).startsWith(tag + "-北京"));
        // the city picked after a pull-up on 宝鸡: its next pull-up asks for its second page
        pull(scroll, false);
        // Page 1 starts at row 10: after 北京, 宝鸡 and 全10 to 全3, the eleventh newest car is 全2.
        waitFor("the second page of every city", () -> rows(lv).size() > 10 && rows(lv).get(10).startsWith(tag + "-全2 "));
    }

    // ---- job 7: bargains ----

    @Test
    public void bargainListShowsCarsWhoseBidWasAccepted() throws Exception {
        String seller = signIn("home-bargain-s" + System.nanoTime(), "13900000007");
        // Clearing the session makes the next signIn a separate buyer account.
        user().edit().clear().commit();
        String buyer = signIn("home-bargain-b" + System.nanoTime(), "13900000017");
        String tag = "价" + System.nanoTime();
        // Both cars are sold, at 85000 and 120000, which rows show as 8.50万 and 12.00万, that is
        // the price divided by 10000 with two decimals. The later sale is listed first.
        for (int i = 0; i < 2; i++) sell(seller, buyer, release(seller, tag + "-" + i, "8", "802", "2301"), i == 0 ? "85000" : "120000");
        HomeActivity home = home("成都");
        waitFor("the city id (1002)", () -> "2301".equals(location().getString("city_id", "")));
        home.findViewById(R.id.rb_bargain).performClick();
        View bargain = page(home, 1);
        ListView lv = bargain.findViewById(R.id.lv_bargain);
        pull(bargain.findViewById(R.id.ll_scroll), true);
        waitFor("the bargains", () -> lv.getVisibility() == View.VISIBLE && rows(lv).size() >= 2 && rows(lv).get(0).startsWith(tag));
        List<String> shown = rows(lv);
        assertEquals(tag + "-1 日产 轩逸/2018-05-01/3公里 成交价 12.00万", shown.get(0));
        assertEquals(tag + "-0 日产 轩逸/2018-05-01/3公里 成交价 8.50万", shown.get(1));
        assertEquals(View.GONE, bargain.findViewById(R.id.include).getVisibility());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_detail).performClick();
        Intent detail = nextStarted();
        assertEquals(BiddingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bargain", detail.getStringExtra("type"));
    }

    // ---- job 8: rankings ----

    static String row(ListView lv, String name) {
        // Spaces on both sides keep a name from matching inside a longer name or title.
        for (String r : rows(lv)) if (r.contains(" " + name + " ")) return r;
        throw new AssertionError(name + " not ranked in " + rows(lv));
    }

    /** Taps the avatar on the first row of the named user. */
    static void tapIcon(ListView lv, String name) {
        // The cast requires the list to have headers or footers wrapped around its adapter; if no
        // row shows the name, nothing is tapped.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            if (texts(v).contains(name)) {
                v.findViewById(R.id.iv_icon).performClick();
                return;
            }
        }
    }

    /**
     * Clicks the entry whose text equals which; afterwards the label must read it and the popup
     * must be closed.
     */
    static void board(View rank, String which) {
        rank.findViewById(R.id.rl_sales).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int id : new int[]{R.id.tv_sort_sales, R.id.tv_sort_flower, R.id.tv_buy_car, R.id.tv_send_flower}) {
            TextView t = pop.getContentView().findViewById(id);
            if (t.getText().toString().equals(which)) t.performClick();
        }
        assertEquals(which, ((TextView) rank.findViewById(R.id.tv_sales)).getText().toString());
        assertFalse(pop.isShowing());
    }

    @Test
    public void rankingBoardsAndOpeningAUserNeedsSignIn() throws Exception {
        String sellerCode = "home-rank-s" + System.nanoTime(), buyerCode = "home-rank-b" + System.nanoTime();
        String seller = signIn(sellerCode, "13900000008");
        String sellerName = user().getString("username", "");
        user().edit().clear().commit();
        String buyer = signIn(buyerCode, "13900000018");
        String buyerName = user().getString("username", "");
        // Seeds every board: two sales from seller to buyer, a top-up, then 1018 and 1009 sent
        // with num 3, after which the flower boards show 3. Clearing the session afterwards leaves
        // the first half of the test signed out.
        for (int i = 0; i < 2; i++) sell(seller, buyer, release(seller, "榜" + i, "9", "901", "2301"), "200000");
        topUp("10");
        api("1018", "userId", buyer, "num", "3");
        String talk = api("1011", "userId", seller, "title", "说车", "blank", "好车");
        api("1009", "userId", buyer, "talk_id", talk, "num", "3");
        user().edit().clear().commit();

        HomeActivity home = home("西安");
        home.findViewById(R.id.rb_ranking).performClick();
        View rank = page(home, 2);
        ListView lv = ((PullToRefreshBase<ListView>) rank.findViewById(R.id.lv_footprint)).getRefreshableView();
        waitFor("the sales board (1031)", () -> String.join("|", rows(lv)).contains(" " + sellerName + " "));
        assertTrue(row(lv, sellerName).endsWith(sellerName + " 累计售出 2辆"));
        tapIcon(lv, sellerName);
        // While signed out, tapping an avatar opens LoginActivity instead of the user's page.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        board(rank, "购入榜");
        waitFor("the bought-car board (1083)", () -> String.join("|", rows(lv)).contains(buyerName + " 累计买入 2辆"));
        board(rank, "鲜花榜");
        waitFor("the received-flower board (1030)", () -> String.join("|", rows(lv)).contains(sellerName + " 收到鲜花 3朵"));
        board(rank, "送花榜");
        waitFor("the sent-flower board (1082)", () -> String.join("|", rows(lv)).contains(buyerName + " 送出鲜花 3朵"));
        pull((PullToRefreshBase<?>) rank.findViewById(R.id.lv_footprint), true);
        waitFor("the sent-flower board again", () -> !rows(lv).isEmpty() && String.join("|", rows(lv)).contains(buyerName + " 送出鲜花 3朵"));
        // ten pulls up: pages 1 to 9 are asked for; the tenth, once the earlier pulls' one-second timers
        // (AsyncTasks, run one after another) are over, asks for nothing but still ends
        PullToRefreshBase<?> pulled = rank.findViewById(R.id.lv_footprint);
        // Nine pull-ups ask for pages 1 to 9. The task queued on SERIAL_EXECUTOR runs only after
        // every AsyncTask queued before it, so it marks the moment the earlier timers are over.
        for (int i = 0; i < 9; i++) pull(pulled, false);
        AtomicBoolean timersOver = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> timersOver.set(true));
        settle(2000);
        waitFor("the earlier pulls' timers", timersOver::get);
        // The tenth pull asks for no page but must still end its refresh.
        pull(pulled, false);
        waitFor("the tenth pull to end", () -> !pulled.isRefreshing());
        // another board starts again from its first page
        board(rank, "鲜花榜");
        waitFor("the received-flower board again", () -> String.join("|", rows(lv)).contains(sellerName + " 收到鲜花 3朵"));
        pull(pulled, false);
        List<ShadowLog.LogItem> asked = ShadowLog.getLogsForTag("damai");
        assertTrue(asked.get(asked.size() - 1).msg, asked.get(asked.size() - 1).msg.contains("\"page\":\"1\""));

        // signed in: the user's own row comes last, and another user's icon opens that user's page
        user().edit().clear().commit();
        // Signing in again with the buyer's code must give back the same user id, whatever phone
        // is passed.
        assertEquals(buyer, signIn(buyerCode, "unused"));
        home = home("西安");
        View signed = page(home, 2);
        ListView lv2 = ((PullToRefreshBase<ListView>) signed.findViewById(R.id.lv_footprint)).getRefreshableView();
        // The buyer has sold nothing, so their own row, placed last, reads 累计售出 0辆.
        waitFor("the sales board with the user's row", () -> rows(lv2).size() > 1 && rows(lv2).get(rows(lv2).size() - 1).contains(buyerName + " 累计售出 0辆"));
        tapIcon(lv2, sellerName);
        Intent page = nextStarted();
        assertEquals(HomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(seller, page.getStringExtra("friend_id"));
    }

    // ---- job 9: search ----

    @Test
    public void searchPagesTheFoundCarsAndSaysWhenNothingMoreIsFound() throws Exception {
        String seller = signIn("home-search-" + System.nanoTime(), "13900000009");
        String tag = "搜" + System.nanoTime();
        for (int i = 0; i < 11; i++) release(seller, tag + "-" + i, "5", "501", "1901");
        HomeActivity home = home("西安");
        home.findViewById(R.id.et_search).performClick();
        SearchActivity search = next(SearchActivity.class);
        EditText key = search.findViewById(R.id.et_search);
        PullToRefreshBase<ListView> list = search.findViewById(R.id.lv_search);
        ListView lv = list.getRefreshableView();
        View empty = search.findViewById(R.id.include);

        // A key of only spaces gets the toast asking for a keyword.
        key.setText("  ");
        search.findViewById(R.id.search_right).performClick();
        assertEquals("您还没有输入要搜索的关键字", lastToast());

        key.setText(tag);
        // pulled up before any search: that page is shown; the search then starts again from page 0
        pull(list, false);
        waitFor("page 1 pulled up before any search", () -> rows(lv).size() == 1 && rows(lv).get(0).startsWith(tag + "-0 "));
        // The keyboard's search action starts again from page 0, newest first.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("page 0 (1054)", () -> rows(lv).size() == 10);
        assertEquals(tag + "-10 大众 帕萨特/2018-05-01/3公里 起拍价 0.00万", rows(lv).get(0));
        pull(list, false);
        waitFor("page 1 appended", () -> rows(lv).size() == 11);
        assertTrue(rows(lv).get(10).startsWith(tag + "-0 "));
        // A pull-up past the last page toasts 暂时没有更多数据! and keeps the 11 rows.
        pull(list, false);
        waitFor("no more", () -> "暂时没有更多数据!".equals(lastToast()));
        assertEquals(11, rows(lv).size());
        pull(list, true);
        waitFor("page 0 replacing the list", () -> rows(lv).size() == 10);

        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        a.getView(0, null, lv).findViewById(R.id.ll_detail).performClick();
        Intent detail = nextStarted();
        assertEquals(BiddingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bidding", detail.getStringExtra("type"));

        key.setText(tag + "-none");
        search.findViewById(R.id.search_right).performClick();
        // Scrolling the old rows while the reply is pending checks that the empty view still takes
        // the list's place.
        lv.scrollListBy(lv.getHeight()); // the old rows scrolled before the reply
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
        assertEquals("暂时没有找到相关车源\n建议您换其他的品牌车系哦!", ((TextView) search.findViewById(R.id.tv_text)).getText().toString());
    }
}
