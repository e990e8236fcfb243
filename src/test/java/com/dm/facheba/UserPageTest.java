/*
 * Tests a user's home page (HomePageActivity), first as a visitor and then as its owner, using
 * accounts made through signIn or straight through api calls. openPageOf reaches the page by
 * tapping the author icon on a row of the say list. pageOf opens the page directly with a
 * friend_id extra, and sayRow switches to the say tab and waits for a row. releaseCar fills the
 * page's auction tab through the server. The tests check texts, visibility, started intents, and
 * the RongIM log lines that chat taps write.
 */
package com.dm.facheba;

import static com.dm.facheba.SayJobsTest.row;
import static com.dm.facheba.SayJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.dm.facheba.ui.activity.tab.HomePageActivity;
import com.dm.facheba.ui.activity.tab.SayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Job 18: a user's page, opened from the say list: profile, follow and unfollow, chat, their says; the owner deletes one. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest extends AppTest {

    static HomePageActivity openPageOf(String title) {
        // Tapping the icon on the row holding this title must start HomePageActivity, and next
        // returns that activity started.
        row(start(SayActivity.class), 1, title).findViewById(R.id.iv_icon).performClick();
        return next(HomePageActivity.class);
    }

    static View sayRow(HomePageActivity page, String title) {
        // The say tab has to be selected first, because the page opens on the auction tab, as the
        // first test shows.
        page.findViewById(R.id.rb_say_homepage).performClick();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_list_home)).getRefreshableView();
        View[] found = new View[1];
        // found keeps the last row tested, so once waitFor succeeds it holds the row that contains
        // the title.
        waitFor(title + " on the page", () -> rows(list).stream().anyMatch(r -> texts(found[0] = r).contains(title)));
        return found[0];
    }

    /** A car for the page's auction tab, released through the server's own release code (1022; job 16 tests the screen). */
    static String releaseCar(String userId, String title) throws Exception {
        // The brand, model, price, registration month and mileage are fixed. The reply is later
        // compared with the bidding_id extra, so it is the car's id.
        return api("1022", "userId", userId, "title", title, "brandId", "1", "demioId", "101", "presell_price", "50000",
                "type", "2", "reg_time", "2019-01", "road_haul", "12000");
    }

    @Test
    public void visitorFollowsUnfollowsAndChatsAndTheOwnerDeletesASay() throws Exception {
        // The owner's code is kept so that the same account can sign in again later.
        String code = "page-owner-" + System.nanoTime();
        String owner = signIn(code, "13800000804");
        String name = user().getString("username", "");
        String car = releaseCar(owner, "九成新奥迪 " + System.nanoTime());
        String gone = "周末洗车 " + System.nanoTime(), kept = "换了新轮胎 " + System.nanoTime();
        // Both says are posted while the owner is signed in, so both appear on the owner's page,
        // and gone is posted last.
        SayJobsTest.postSay(kept, "米其林");
        SayJobsTest.postSay(gone, "洗得很干净");
        user().edit().clear().commit();
        signIn("page-visitor-" + System.nanoTime(), "13800000805");

        HomePageActivity page = openPageOf(gone);
        waitFor("the profile", () -> text(page, R.id.tv_user_name).equals(name));
        // A new account starts with no flowers, fans or follows, and the button offers to follow.
        assertEquals(List.of("鲜花: 0", "粉丝:0", "关注:0", "加关注"), List.of(text(page, R.id.tv_flower),
                text(page, R.id.tv_fans), text(page, R.id.tv_attention_num), text(page, R.id.tv_add_attention)));
        ListView cars = ((PullToRefreshListView) page.findViewById(R.id.lv_list_home)).getRefreshableView();
        // The page opens on the auction tab, which holds exactly the one released car.
        waitFor("the car", () -> rows(cars).size() == 1);
        rows(cars).get(0).performClick();
        Intent detail = nextStarted();
        assertEquals(List.of(BiddingDetailActivity.class.getName(), car), List.of(detail.getComponent().getClassName(), detail.getStringExtra("bidding_id")));
        page.findViewById(R.id.tv_add_attention).performClick();
        // Following turns the button to 已关注 and raises the fan count to 1, and unfollowing turns
        // both back.
        waitFor("followed", () -> text(page, R.id.tv_add_attention).equals("已关注"));
        assertEquals("粉丝: 1", text(page, R.id.tv_fans));
        page.findViewById(R.id.tv_add_attention).performClick();
        waitFor("unfollowed", () -> text(page, R.id.tv_add_attention).equals("加关注"));
        assertEquals("粉丝: 0", text(page, R.id.tv_fans));
        page.findViewById(R.id.tv_right).performClick();
        // The chat tap must log a private chat with the owner's id and name.
        assertTrue(ShadowLog.getLogsForTag("RongIM").stream().anyMatch(l -> l.msg.contains("private chat with " + owner + " (" + name + ")")));
        sayRow(page, kept);

        user().edit().clear().commit();
        // The account behind this code already has a phone and no phone screen is expected, so
        // this number goes unused.
        signIn(code, "unused");
        HomePageActivity own = openPageOf(gone);
        // On their own page, the owner sees neither the follow button nor the chat button.
        assertEquals(View.GONE, own.findViewById(R.id.tv_add_attention).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_right).getVisibility());
        sayRow(own, gone).findViewById(R.id.iv_delete).performClick();
        SayJobsTest.ok();
        ListView list = ((PullToRefreshListView) own.findViewById(R.id.lv_list_home)).getRefreshableView();
        // The owner's list drops from two says to one.
        waitFor("the say deleted", () -> rows(list).size() == 1);

        SayActivity say = start(SayActivity.class);
        row(say, 1, kept);
        // The deleted say is also gone from the public say list, while the kept say remains.
        assertFalse(SayJobsTest.listRows(say, 1).stream().anyMatch(r -> texts(r).contains(gone)));
    }

    static HomePageActivity pageOf(String userId) {
        // This reaches a page by user id alone, without a say to tap.
        return start(HomePageActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("friend_id", userId));
    }

    @Test
    @Config(qualifiers = "h800dp") // a list tall enough for the pull helper's half-height pull to refresh
    public void carsComeBackAfterTheSayTabAndARefreshAndChatsNameEachUserByOwnName() throws Exception {
        // an owner who never signed in on this device, so the chat library asks the page about him
        String owner = new JSONObject(api("1071", "openId", "page-cars-" + System.nanoTime(), "name", "老车主")).getString("id");
        String tag = "车" + System.nanoTime();
        // This releases ten cars, named tag-0 through tag-9.
        for (int i = 0; i < 10; i++) releaseCar(owner, tag + "-" + i);
        String visitor = signIn("page-fan-" + System.nanoTime(), "13800000807");
        String visitorName = user().getString("username", "");

        HomePageActivity page = pageOf(owner);
        PullToRefreshListView list = page.findViewById(R.id.lv_list_home);
        ListView cars = list.getRefreshableView();
        waitFor("the cars", () -> rows(cars).size() == 10);
        page.findViewById(R.id.rb_say_homepage).performClick();
        page.findViewById(R.id.rb_bidding_homepage).performClick();
        // Switching to the say tab and back must reload all ten cars, and tag-9, the last one
        // released, must come first.
        waitFor("the cars again", () -> rows(cars).size() == 10 && texts(rows(cars).get(0)).contains(tag + "-9"));
        // pulled down, then scrolled before the reply
        HomeJobsTest.pull(list, true);
        // The list is scrolled a full height while the refresh is still pending, and it must still
        // end with ten rows.
        cars.scrollListBy(cars.getHeight());
        waitFor("the cars refreshed", () -> rows(cars).size() == 10);
        // Tapping chat on an owner who never signed in on this device must not fail the test.
        page.findViewById(R.id.tv_right).performClick();

        // another user's chat with the visitor names the visitor by the visitor's own name
        user().edit().clear().commit();
        signIn("page-third-" + System.nanoTime(), "13800000808");
        HomePageActivity back = pageOf(visitor);
        waitFor("the visitor's profile", () -> text(back, R.id.tv_user_name).equals(visitorName));
        back.findViewById(R.id.tv_right).performClick();
        // No chat service is present, so nothing opens, but the log line must still name the
        // visitor by the visitor's own name.
        String said = "private chat with " + visitor + " (" + visitorName + "), no chat service: nothing opened, known as " + visitorName;
        List<String> chats = ShadowLog.getLogsForTag("RongIM").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(chats.toString(), chats.contains(said));
    }
}
