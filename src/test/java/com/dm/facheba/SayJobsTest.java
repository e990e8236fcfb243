/*
 * Exercises the say screens end to end under Robolectric: posting a say with or without a photo,
 * the hot, new and followed lists with their paging, the say detail with comments, praise,
 * following, flowers and sharing, the flower givers and reporting. The tests drive real activities
 * through the base class's start, next, nextStarted and waitFor helpers, so each test drains or
 * reads started intents in the order the app fires them. The static helpers below find rows and
 * texts and answer toasts and dialogs. Gallery and Billing.paid are static state shared with the
 * app; the @After hook resets Billing.paid.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import billing.Billing;

import com.dm.facheba.adapter.SendSayAdapter;
import com.dm.facheba.bean.SayBean;
import com.dm.facheba.method.imagePicker.ImageGridActivity;
import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.mine.AddAssetActivity;
import com.dm.facheba.ui.activity.mine.AddFlowerActivity;
import com.dm.facheba.ui.activity.say.DynamicActivity;
import com.dm.facheba.ui.activity.say.FlowerListActivity;
import com.dm.facheba.ui.activity.say.ReportActivity;
import com.dm.facheba.ui.activity.say.SayDetailActivity;
import com.dm.facheba.ui.activity.tab.HomePageActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.ui.activity.tab.SayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 21-25: say lists, posting a say, its detail with comments, praise, flowers, flower givers and report. */
@RunWith(RobolectricTestRunner.class)
public class SayJobsTest extends AppTest {

    /** The device's gallery as MediaStore.Images answers it: one row per photo file the test takes. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric builds the provider, and every
         * provider instance reads the same files; the photo test clears it first.
         */
        static final List<File> photos = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Each row's seven values must line up with the columns the caller asks for, because
         * MatrixCursor.addRow throws when the array length differs from the column count. Width
         * and height are 64 to match the bitmap the test writes, and lastModified is divided by
         * 1000 to turn milliseconds into seconds.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (File f : photos) c.addRow(new Object[]{f.getName(), f.getAbsolutePath(), f.length(), 64, 64, "image/png", f.lastModified() / 1000});
            return c;
        }
    }

    @After
    public void unpaid() {
        // buyFlowers sets the flag to let a top-up succeed; clearing it here keeps a later test
        // from paying without asking.
        Billing.paid = false;
    }

    /**
     * Depth first, returning the first TextView or subclass, such as a Button or EditText, whose
     * whole text equals the argument, or null if none matches. The loop's instanceof check ends it
     * at once for leaves.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The rows an adapter view would show, made by its own adapter. */
    static List<View> rows(ListView list) {
        Adapter a = list.getAdapter();
        // Unwrapping drops any header and footer views, so row i is data item i and the count is
        // the data count.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        List<View> out = new ArrayList<>();
        // A null convertView makes the adapter build a fresh row for each position; a view with no
        // adapter yields an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(a.getView(i, null, list));
        return out;
    }

    /** The rows of the say list's page (0 hot, 1 new, 2 followed), shown after turning to it. */
    static List<View> listRows(SayActivity say, int page) {
        ViewPager pager = say.findViewById(R.id.vp_say);
        pager.setCurrentItem(page);
        // The page's fragment has no view until the pager has created it, so a null view yields an
        // empty list and a caller's waitFor keeps polling.
        View shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return shown == null ? List.of() : rows(((PullToRefreshListView) shown.findViewById(R.id.lv_list_say)).getRefreshableView());
    }

    /** The row of the say list's page showing the title, waiting for it. */
    static View row(SayActivity say, int page, String title) {
        View[] found = new View[1];
        // found[0] is overwritten by every row tested, and anyMatch stops at the first row whose
        // texts contain the title, so after the wait it holds that row.
        waitFor(title + " in list " + page, () -> listRows(say, page).stream().anyMatch(r -> texts(found[0] = r).contains(title)));
        return found[0];
    }

    static String toastAfter(View clicked) {
        // Clearing old toasts first means lastToast can only be one raised by this click.
        ShadowToast.reset();
        clicked.performClick();
        waitFor("a message", () -> lastToast() != null);
        return lastToast();
    }

    static void ok() {
        // Assumes the latest dialog is the app's confirm dialog; it throws if no dialog has been
        // shown.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.update_dialog_ok).performClick();
    }

    /** The publish tab of the main screen, "发布说车". */
    static DynamicActivity openDynamic() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("CurrentTab", 1));
        // Drains the intents started while the main screen came up, so the next call to next
        // returns the publish screen.
        while (nextStarted() != null) { }
        main.findViewById(R.id.tv_tab_publish).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choosing item 1 of the tab's chooser dialog starts the publish screen.
        return next(DynamicActivity.class);
    }

    /** Writes a say with a title and text only, signed in as the current user. */
    static void postSay(String title, String text) {
        DynamicActivity d = openDynamic();
        ((EditText) d.findViewById(R.id.edt_title)).setText(title);
        ((EditText) d.findViewById(R.id.edt_say)).setText(text);
        // Fails the calling test unless posting succeeds, so a say posted here exists before the
        // caller reads the lists.
        assertEquals("发布成功", toastAfter(d.findViewById(R.id.tv_right)));
    }

    @Test
    public void aSayWrittenWithAPhotoShowsInTheNewListItsDetailAndOnReturnTheHotList() throws Exception {
        // nanoTime keeps the file name, user name and title unique, so leftovers from earlier runs
        // cannot match.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + System.nanoTime() + ".png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        Gallery.photos.clear();
        Gallery.photos.add(photo);
        // Registered under MediaStore.AUTHORITY, so the picker's image queries reach Gallery and
        // list the one photo.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Granted up front; otherwise the picker would stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("say-writer-" + System.nanoTime(), "13800000801");
        String title = "新车提车记 " + System.nanoTime();

        DynamicActivity d = openDynamic();
        // The title is checked before the text: with both empty the title message comes, and with
        // a title only the text message comes.
        assertEquals("请填写标题", toastAfter(d.findViewById(R.id.tv_right)));
        ((EditText) d.findViewById(R.id.edt_title)).setText(title);
        assertEquals("请编辑", toastAfter(d.findViewById(R.id.tv_right)));

        withText(d.getWindow().getDecorView(), "添加图片").performClick();
        Intent pick = nextStarted();
        ImageGridActivity grid = start(ImageGridActivity.class, pick);
        GridView images = (GridView) grid.findViewById(R.id.image_grid);
        // The gallery has one photo but the grid is awaited at two items, and position 1 is the
        // one clicked.
        waitFor("the gallery", () -> images.getAdapter().getCount() == 2);
        images.performItemClick(null, 1, 1);
        grid.findViewById(R.id.image_grid_done).performClick();
        // Hands the grid's result back with the same intent that started it, as if
        // startActivityForResult had returned to the publish screen.
        shadowOf(d).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        LinearLayout layout = d.findViewById(R.id.layout);
        // One row per picked photo is added to the layout after the upload, and its caption field
        // is filled below.
        waitFor("the photo uploaded", () -> layout.getChildCount() == 1);
        ((EditText) layout.getChildAt(0).findViewById(R.id.edt_car_msg)).setText("车头特写");
        ((EditText) d.findViewById(R.id.edt_say)).setText("今天提车,分享一下");
        assertEquals("发布成功", toastAfter(d.findViewById(R.id.tv_right)));
        assertTrue(d.isFinishing());

        // the "CurrentTab" event: the main screen opens the say screen on its new page
        SayActivity say = next(SayActivity.class);
        // Posting switches the say screen to its new page.
        assertEquals(R.id.rb_new, ((RadioGroup) say.findViewById(R.id.rg_say)).getCheckedRadioButtonId());
        View r = row(say, 1, title);
        assertTrue(texts(r).contains("今天提车,分享一下"));
        r.findViewById(R.id.ll_detail).performClick();
        SayDetailActivity detail = next(SayDetailActivity.class);
        assertEquals(title, text(detail, R.id.tv_title_content));
        waitFor("the text", () -> text(detail, R.id.tv_content).equals("今天提车,分享一下"));
        View item = rows(detail.findViewById(R.id.lv_say_detail)).get(0);
        assertTrue(texts(item).contains("车头特写"));
        item.findViewById(R.id.iv_detail_icon).performClick();
        String img = nextStarted().getStringArrayListExtra("list").get(0);
        // The image list holds the uploaded file's server URL, not the local cache path.
        assertTrue(img, img.matches("http://files\\.example/upload/u\\d+\\.\\w+"));
        // "reget" on leaving the detail: the hot page reloads and lists it
        detail.findViewById(R.id.iv_back).performClick();
        row(say, 0, title);
    }

    @Test
    public void aReloadAfterAPulledUpPageShowsEachListsFirstPageOnce() throws Exception {
        String author = signIn("say-pages-" + System.nanoTime(), "13800000804");
        // Eleven says by one author, so each list's first page shows ten rows and a pulled-up page
        // adds the eleventh.
        for (int i = 0; i <= 10; i++) api("1011", "userId", author, "title", "翻页 " + i, "blank", "第" + i + "条");
        // Clearing the stored user signs out before the second user signs in.
        user().edit().clear().commit();
        signIn("say-pager-" + System.nanoTime(), "13800000805");
        // The second user follows the author so the followed list, page 2, has the same eleven
        // says.
        api("1053", "userId", user().getString("userId", ""), "attention_id", author);
        SayActivity say = start(SayActivity.class);
        ViewPager pager = say.findViewById(R.id.vp_say);
        say.findViewById(R.id.rb_new).performClick();
        List<PullToRefreshListView> lists = new ArrayList<>();
        for (int p = 0; p < 3; p++) {
            PullToRefreshListView l = ((FragmentPagerAdapter) pager.getAdapter()).getItem(p).getView().findViewById(R.id.lv_list_say);
            lists.add(l);
            // Each list is brought to a second page so that a reload can be told apart from an
            // append.
            waitFor("page 0 of list " + p, () -> rows(l.getRefreshableView()).size() == 10);
            HomeJobsTest.pull(l, false);
            waitFor("page 1 of list " + p, () -> rows(l.getRefreshableView()).size() > 10);
        }
        // "reget" on leaving a detail: every list asks for its first page again instead of appending the last one twice
        while (nextStarted() != null) { }
        row(say, 1, "翻页 10").findViewById(R.id.ll_detail).performClick();
        next(SayDetailActivity.class).findViewById(R.id.iv_back).performClick();
        // Ten rows again in every list means the first page replaced the rows; an appended page
        // would leave more than ten.
        waitFor("each list reloaded", () -> lists.stream().allMatch(l -> rows(l.getRefreshableView()).size() == 10));
        // "CurrentTab" after a say is posted: the same for the new list
        HomeJobsTest.pull(lists.get(1), false);
        waitFor("page 1 of the new list", () -> rows(lists.get(1).getRefreshableView()).size() > 10);
        postSay("翻页之后", "新的一条");
        waitFor("the new list reloaded", () -> rows(lists.get(1).getRefreshableView()).size() == 10);
    }

    @Test
    public void textTypedIntoASayRowStaysWithItsRowWhenAnEarlierRowIsDeleted() {
        // The adapter is driven by itself, away from a list on screen, with two empty rows.
        SendSayAdapter adapter = new SendSayAdapter(start(DynamicActivity.class));
        adapter.setList_data(new ArrayList<>(List.of(new SayBean(), new SayBean())));
        ListView lv = new ListView(RuntimeEnvironment.getApplication());
        View first = adapter.getView(0, null, lv), second = adapter.getView(1, null, lv);
        ((EditText) first.findViewById(R.id.edt_car_msg)).setText("左前方刮痕");
        ((EditText) second.findViewById(R.id.edt_car_msg)).setText("右后方凹陷");
        // Deleting row 0 moves the second bean up to position 0.
        first.findViewById(R.id.iv_cut_car_message).performClick();
        // Passing the old first view as convertView makes the adapter rebind a recycled view; the
        // second row's text must show, not the deleted row's.
        assertEquals("右后方凹陷", text(adapter.getView(0, first, lv), R.id.edt_car_msg));
    }

    /** Buys flowers the way the flower page does: AddFlowerActivity, short of money, tops up through AddAssetActivity. */
    static void buyFlowers(String n) {
        // Built with a controller, not start, so the test can pause and resume it after the
        // top-up.
        ActivityController<AddFlowerActivity> c = Robolectric.buildActivity(AddFlowerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFlowerActivity.class).putExtra("type", "add")).setup();
        AddFlowerActivity add = c.get();
        waitFor("the balance", () -> !text(add, R.id.tv_money).isEmpty());
        ((EditText) add.findViewById(R.id.edt_number)).setText(n);
        // With no balance yet the commit asks for a top-up; confirming the dialog opens
        // AddAssetActivity.
        add.findViewById(R.id.tv_commit).performClick();
        ok();
        AddAssetActivity asset = next(AddAssetActivity.class);
        ((EditText) asset.findViewById(R.id.edt_number)).setText("10");
        // Set just before paying so the top-up of 10 succeeds.
        Billing.paid = true;
        assertEquals("充值成功", toastAfter(asset.findViewById(R.id.btn_pay)));
        // Pausing and resuming is what brings the new balance onto the flower screen, which the
        // next wait needs to read 10.00.
        c.pause().resume();
        waitFor("the new balance", () -> text(add, R.id.tv_money).equals("10.00"));
        add.findViewById(R.id.tv_commit).performClick();
        // A second commit with enough money buys the flowers and finishes the screen.
        waitFor("flowers bought", add::isFinishing);
    }

    static List<String> counts(SayDetailActivity d) {
        // Order is flowers, comments, praise, as the "1", "1", "1" checks below read it.
        return List.of(text(d, R.id.tv_get_flower), text(d, R.id.tv_comment_num), text(d, R.id.tv_praise_num));
    }

    static List<String> comments(SayDetailActivity d) {
        List<String> out = new ArrayList<>();
        for (View r : rows(d.findViewById(R.id.lv_say_detail_comment))) out.addAll(texts(r));
        return out;
    }

    @Test
    public void aSecondUserCommentsPraisesFollowsGivesAFlowerAndReportsAndTheCountsReadBack() {
        signIn("say-author-" + System.nanoTime(), "13800000802");
        String title = "自驾西藏 " + System.nanoTime();
        postSay(title, "一路风景");
        // Signed out before opening the detail, so the first comment and praise must send the user
        // to login.
        user().edit().clear().commit();

        SayActivity say = start(SayActivity.class);
        row(say, 1, title).findViewById(R.id.ll_detail).performClick();
        SayDetailActivity d = next(SayDetailActivity.class);
        ((EditText) d.findViewById(R.id.et_content)).setText("好车");
        d.findViewById(R.id.tv_send).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        d.findViewById(R.id.rl_praise).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Signing in while the detail stays open; the same screen then acts for the reader.
        signIn("say-reader-" + System.nanoTime(), "13800000803");
        String reader = user().getString("username", "");
        // Two flowers bought, though one is given; the second gift is refused below.
        buyFlowers("2");
        ((EditText) d.findViewById(R.id.et_content)).setText("");
        assertEquals("请输入评论内容", toastAfter(d.findViewById(R.id.tv_send)));
        ((EditText) d.findViewById(R.id.et_content)).setText("好车,羡慕");
        d.findViewById(R.id.tv_send).performClick();
        waitFor("the comment counted", () -> text(d, R.id.tv_comment_num).equals("1"));
        waitFor("the comment listed", () -> comments(d).contains("好车,羡慕"));
        d.findViewById(R.id.rl_praise).performClick();
        waitFor("the praise counted", () -> text(d, R.id.tv_praise_num).equals("1"));
        d.findViewById(R.id.tv_attention).performClick();
        waitFor("followed", () -> text(d, R.id.tv_attention).equals("已关注"));
        d.findViewById(R.id.iv_detail_flower).performClick();
        // Giving a flower asks for confirmation first.
        ok();
        waitFor("the flower counted", () -> text(d, R.id.tv_get_flower).equals("1"));
        // A second gift by the same user is refused with a message and leaves the count at 1.
        assertEquals("您送过花了", toastAfter(d.findViewById(R.id.iv_detail_flower)));
        d.findViewById(R.id.iv_share).performClick();
        // Sharing is checked only through the log written under the OnekeyShare tag, which must
        // contain the title.
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains(title));

        d.findViewById(R.id.tv_see_flower).performClick();
        FlowerListActivity flowers = next(FlowerListActivity.class);
        ListView givers = flowers.findViewById(R.id.lv_list_flower);
        waitFor("the flower givers", () -> givers.getAdapter().getCount() == 1);
        // The giver row shows the reader's user name and the number given.
        assertEquals(List.of(reader, "1"), texts(rows(givers).get(0)));

        d.findViewById(R.id.rl_report).performClick();
        ReportActivity report = next(ReportActivity.class);
        report.findViewById(R.id.rbtn_3).performClick();
        assertEquals("举报成功", toastAfter(report.findViewById(R.id.tv_commit)));
        // The report screen closes itself after a successful report.
        assertTrue(report.isFinishing());

        // the praise, comment and flower events updated the list the detail was opened from
        View old = row(say, 1, title);
        // The row opened earlier shows the new flower count without reloading the list.
        assertEquals("1", ((TextView) old.findViewById(R.id.tv_flower)).getText().toString());
        old.findViewById(R.id.ll_detail).performClick();
        assertEquals(List.of("1", "1", "1"), counts(next(SayDetailActivity.class)));

        // read back by the second user: the hot and followed lists, and the detail again
        SayActivity again = start(SayActivity.class);
        row(again, 0, title);
        row(again, 2, title);
        View r = row(again, 1, title);
        r.findViewById(R.id.ll_detail).performClick();
        SayDetailActivity d2 = next(SayDetailActivity.class);
        assertEquals(List.of("1", "1", "1"), counts(d2));
        waitFor("the comments", () -> comments(d2).contains("好车,羡慕"));
        // Tapping the comment area reloads the comments, and the comment must still be listed.
        d2.findViewById(R.id.rl_comment).performClick();
        waitFor("the comments reloaded", () -> comments(d2).contains("好车,羡慕"));
        assertEquals("已关注", text(d2, R.id.tv_attention));
        assertEquals("您送过花了", toastAfter(d2.findViewById(R.id.iv_detail_flower)));
        d2.findViewById(R.id.iv_icon).performClick();
        HomePageActivity author = next(HomePageActivity.class);
        // The author's home page counts the flower the reader gave.
        waitFor("the author's flowers", () -> text(author, R.id.tv_flower).equals("鲜花: 1"));
    }
}
