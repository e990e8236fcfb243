/*
 * Releases cars through the real screens from end to end. setUpDevice, run before each test,
 * stands in the gallery, the media player and the permissions. takePhotos puts JPEG files into
 * that gallery, and openRelease, addPhotos, pickModel, pick, recordVoice and type fill
 * BiddingActivity the way a user would, while release taps 发布 and returns the toast. The tests
 * walk the required-field messages in order, check the released car on its detail page, and use
 * Billing.paid with the money screen to see a deposit refused without a balance and deducted after
 * a top-up. releaseScreen keeps the last release controller so a test can pause and resume that
 * screen.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.facheba.method.imagePicker.ImageGridActivity;
import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.bidding.BiddingActivity;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.dm.facheba.ui.activity.bidding.WantBiddingActivity;
import com.dm.facheba.ui.activity.mine.AddAssetActivity;
import com.dm.facheba.ui.activity.mine.MoneyActivity;
import com.dm.facheba.ui.activity.tab.HomeActivity;
import com.dm.facheba.ui.activity.tab.BrandScreenActivity;
import com.dm.facheba.wheel.WheelView;

import billing.Billing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Job 16 (release a car: photos from the gallery, voice, model, dates, place) with the checks of its required fields,
 * and job 17 (top up) with the deposits that need a balance, for a release and for a bid.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseCarTest extends AppTest {

    /** The device's media store for MediaStore.Images: it keeps the rows inserted and lists them newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Rows are kept in insertion order; the row at index i has the id i + 1.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Every row is reported as a JPEG, whatever the URI.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the new row count, so the third insert gets the id 3 appended to the given
            // URI.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            // Only the projection is honoured; selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walking backwards lists the last insert first, so the newest photo is always at
            // position 0.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                // A requested column the row never had comes out as null.
                for (int k = 0; k < row.length; k++) row[k] = rows.get(i).get(projection[k]);
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /**
     * Stands the device in: its gallery (a media store), its media player (which learns a sound's length from the
     * MP3 served at its URL, 128 kbit/s) and the permissions its user would grant.
     */
    public static void setUpDevice() {
        // Registered under MediaStore's authority, so resolver calls on the Images URIs reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(fetch(ReflectionHelpers.getField(source, "dataSource")).length / 16, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
    }

    @Before
    public void device() {
        setUpDevice();
    }

    /** Takes n photos: small real JPEG files, added to the media store as a camera would. */
    public static void takePhotos(int n) throws Exception {
        // The directory is under the app's external files, so no shared storage is needed.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        for (int i = 0; i < n; i++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            // The red channel varies with i (0, 40, 80…), so consecutive photos differ in content.
            g.setColor(new Color(40 * i % 255, 120, 200));
            g.fillRect(0, 0, 64, 48);
            // The nanosecond name keeps files from overwriting each other across calls.
            File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
            ImageIO.write(image, "jpg", file);
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            v.put(MediaStore.Images.Media.SIZE, file.length());
            v.put(MediaStore.Images.Media.WIDTH, 64);
            v.put(MediaStore.Images.Media.HEIGHT, 48);
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // DATE_ADDED is in seconds, so milliseconds are divided by 1000.
            v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            // Each insert reaches Gallery, so the photos taken last come first in the picker.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    /** Signs the user in afresh (the same code is the same account). */
    public static String as(String code, String phone) {
        // The saved user is cleared so the sign-in does not act on the previous account's session.
        user().edit().clear().commit();
        return signIn(code, phone);
    }

    /** The body served at the URL (through the proxy settings of this JVM), failing unless it is served. */
    public static byte[] fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 status fails with the URL as the message.
            assertEquals(url, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            // I/O errors become assertion failures that keep the URL and the cause.
            throw new AssertionError(url, e);
        }
    }

    /** The next screen the app asked for, passing over others, checked to be the given one. */
    public static Intent nextOf(Class<? extends Activity> type) {
        Intent next;
        // Intents for other screens are discarded; the loop ends at the first match or when no
        // started Intent is left.
        while ((next = nextStarted()) != null && !next.getComponent().getClassName().equals(type.getName())) { }
        assertTrue("no " + type.getSimpleName() + " started", next != null);
        return next;
    }

    public static <T extends Activity> T startNext(Class<T> type) {
        return start(type, nextOf(type));
    }

    /** The release screen last opened (its controller, to bring it back to the front). */
    static ActivityController<BiddingActivity> releaseScreen;

    /** The release screen, opened the way the app opens it: the main screen's publish tab, "发布竞拍车辆". */
    public static BiddingActivity openRelease() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_publish).performClick();
        // Publishing first asks which kind of release through a list dialog; item 0 is the auction
        // car.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        // The screen is built through a controller kept in releaseScreen so a test can pause and
        // resume it later.
        releaseScreen = Robolectric.buildActivity(BiddingActivity.class, nextOf(BiddingActivity.class)).setup();
        settle(300);
        return releaseScreen.get();
    }

    /** The first view under root showing the text. */
    public static View withText(View root, String text) {
        // Depth first: the root is checked before its children and children in order, so the first
        // match in layout order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** "添加图片" → "从相册选择" → the picker: ticks the n newest photos and returns them. */
    public static void pickPhotos(BiddingActivity a, int n) {
        withText(a.getWindow().getDecorView(), "添加图片").performClick();
        // The pop-up's tv_pictrue item opens the gallery picker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pictrue).performClick();
        Intent pick = nextStarted();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ImageGridActivity grid = start(ImageGridActivity.class, pick);
        GridView images = (GridView) grid.findViewById(R.id.image_grid);
        // The gallery loads asynchronously, so the wait ends once at least n photos are listed.
        waitFor("the gallery", () -> images.getAdapter().getCount() >= n);
        // Positions 0 to n - 1 are the newest photos, because Gallery lists newest first.
        for (int i = 0; i < n; i++) images.performItemClick(null, i, i);
        grid.findViewById(R.id.image_grid_done).performClick();
        // The picker's result code and Intent are handed back to the release screen as if the
        // picker had finished.
        shadowOf(a).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    /** Picks the n newest photos and waits for their upload. */
    public static void addPhotos(BiddingActivity a, int n) {
        LinearLayout layout = a.findViewById(R.id.layout);
        // Each uploaded photo adds one child to the layout, so the count before the pick is the
        // baseline for the wait.
        int before = layout.getChildCount();
        pickPhotos(a, n);
        waitFor(n + " photos uploaded", () -> layout.getChildCount() == before + n);
    }

    /** Picks the brand and model in BrandScreenActivity, as the app opens it from "车型". */
    public static void pickModel(BiddingActivity a, int brand, int model) {
        a.findViewById(R.id.rl_car_type).performClick();
        BrandScreenActivity s = start(BrandScreenActivity.class, nextStarted());
        RecyclerView brands = s.findViewById(R.id.rv);
        // Only brand positions already drawn are children of the RecyclerView, so the wait needs
        // the index to be drawn.
        waitFor("brands", () -> brands.getChildCount() > brand);
        brands.getChildAt(brand).performClick();
        ListView models = s.findViewById(R.id.lv_demio);
        waitFor("models", () -> models.getAdapter().getCount() > model);
        models.performItemClick(null, model, model);
        // The brand label leaves "选择" only once the chosen model has come back to the release
        // screen.
        waitFor("the model shown", () -> !"选择".equals(text(a, R.id.tv_car_brand)));
    }

    /** Opens the picker of the row (dates, place) and confirms what it shows. */
    public static void pick(BiddingActivity a, int row) {
        a.findViewById(row).performClick();
        ViewGroup content = a.findViewById(android.R.id.content);
        // The picker is the last view added to the content frame, so it is found as its last
        // child.
        View picker = content.getChildAt(content.getChildCount() - 1);
        // The place picker ends on its second options wheel and the date pickers on their day
        // wheel; the one whose items load last is waited on.
        WheelView last = row == R.id.rl_user_please ? picker.findViewById(R.id.pickerview_options2) : picker.findViewById(R.id.pickerview_day);
        waitFor("the picker's choices", () -> last.getAdapter() != null && last.getAdapter().getItemsCount() > 0);
        picker.findViewById(R.id.pickerview_submit).performClick();
    }

    /** Holds the record button for a little over a second (the Mp3Recorder stand-in hears silence). */
    public static void recordVoice(BiddingActivity a) throws InterruptedException {
        // Tapping the voice icon switches the description to voice, which shows the record button.
        a.findViewById(R.id.iv_voice_11).performClick();
        View button = a.findViewById(R.id.bg_record);
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, so they form one gesture held for 1200 ms.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1200);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps "发布" and returns the message shown. */
    public static String release(BiddingActivity a) {
        ShadowToast.reset();
        // tv_right is the 发布 button in the title bar.
        a.findViewById(R.id.tv_right).performClick();
        waitFor("a message", () -> lastToast() != null);
        return lastToast();
    }

    /** Finds the car on the home page's auction list (MainActivity → HomeActivity) and taps it: the detail's Intent. */
    public static Intent openFromHome(String title) {
        start(MainActivity.class);
        HomeActivity home = startNext(HomeActivity.class);
        ListView list = home.findViewById(R.id.lv_bidding);
        // A one-element array lets the lambda write back the row it found.
        int[] row = {-1};
        waitFor("the car on the home page", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // The assignment returns i, which is never negative, so the wait ends as soon as a
                // row's texts contain the title.
                if (texts(list.getAdapter().getView(i, null, list)).contains(title)) return (row[0] = i) >= 0;
            }
            return false;
        });
        // A fresh row view is built for the found position and its ll_detail area tapped, which
        // starts the detail screen.
        list.getAdapter().getView(row[0], null, list).findViewById(R.id.ll_detail).performClick();
        return nextStarted();
    }

    /** Fills the whole form (three photos with a caption each, text description, model, dates, place, mileage, price, deposit). */
    public static BiddingActivity fillForm(String title, String deposit) {
        BiddingActivity a = openRelease();
        addPhotos(a, 3);
        LinearLayout photos = a.findViewById(R.id.layout);
        // The captions are 图1, 图2 and 图3, one per photo in layout order.
        for (int i = 0; i < 3; i++) ((EditText) photos.getChildAt(i).findViewById(R.id.edt_car_msg)).setText("图" + (i + 1));
        type(a, R.id.tv_bidd_title, title);
        // Brand 1, model 0, unlike the test below which picks brand 0, model 1.
        pickModel(a, 1, 0);
        pick(a, R.id.rl_alive_time);
        pick(a, R.id.rl_id_time);
        pick(a, R.id.rl_user_please);
        type(a, R.id.edt_distance, "30000");
        type(a, R.id.editText, "85000");
        type(a, R.id.edt_car_message, "一手车,按时保养");
        type(a, R.id.edt_deposit, deposit);
        return a;
    }

    @Test
    public void eachRequiredFieldIsAskedForThenTheCarIsReleasedWithVoiceAndPhotos() throws Exception {
        signIn("seller-" + System.nanoTime(), "13900000001");
        takePhotos(3);
        BiddingActivity a = openRelease();
        addPhotos(a, 2);
        // Two photos are refused; a third clears the check, and each later message appears only
        // after the field before it is filled.
        assertEquals("最少三张关于你爱车的图片", release(a));
        addPhotos(a, 1);
        assertEquals("请填写标题", release(a));
        String title = "准新车 " + System.nanoTime();
        type(a, R.id.tv_bidd_title, title);
        assertEquals("请选择车型", release(a));
        pickModel(a, 0, 1);
        assertEquals("请选择车辆出厂日期", release(a));
        pick(a, R.id.rl_alive_time);
        assertEquals("请选择车辆上牌时间", release(a));
        pick(a, R.id.rl_id_time);
        assertEquals("请填写车辆里程信息", release(a));
        type(a, R.id.edt_distance, "12000");
        assertEquals("请填写保底价", release(a));
        type(a, R.id.editText, "85000");
        assertEquals("请描述您的爱车", release(a));
        // Switching to voice replaces the text description, so the message now asks for a
        // recording.
        a.findViewById(R.id.iv_voice_11).performClick();
        assertEquals("请录制关于爱车的信息", release(a));
        recordVoice(a);
        // The place is picked without its own message being checked, so the tap after it is the
        // first that succeeds.
        pick(a, R.id.rl_user_please);
        assertEquals("发布成功", release(a));
        assertTrue(a.isFinishing());

        BiddingDetailActivity d = start(BiddingDetailActivity.class, openFromHome(title));
        waitFor("the detail", () -> title.equals(text(d, R.id.tv_title_content)));
        // Each pair is {detail id, release id}: the detail must show what the release form showed.
        for (int[] ids : new int[][]{{R.id.tv_car_brand, R.id.tv_car_brand}, {R.id.tv_create_time, R.id.tv_car_alive_time},
                {R.id.tv_reg_time, R.id.tv_car_up_time}, {R.id.tv_area, R.id.tv_area}}) {
            assertEquals(text(a, ids[1]), text(d, ids[0]));
        }
        assertEquals("12000公里", text(d, R.id.tv_road_haul));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_voice).getVisibility());
        waitFor("the served voice's length", () -> !text(d, R.id.tv_second).isEmpty());
        // A length of at least one second followed by a space and an apostrophe, e.g. "3 '".
        assertTrue(text(d, R.id.tv_second), text(d, R.id.tv_second).matches("[1-9]\\d* '"));
        ListView photos = d.findViewById(R.id.lv_list_detail);
        assertEquals(3, photos.getAdapter().getCount());
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_detail_icon).performClick();
        // Tapping the first photo opens a viewer whose "list" extra holds every photo URL of the
        // car.
        for (String url : nextStarted().getStringArrayListExtra("list")) {
            byte[] jpeg = fetch(url);
            // FF D8 is the JPEG start-of-image marker, so each served file is a real JPEG, not an
            // error page.
            assertTrue(url, jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }
    }

    @Test
    public void aVoiceRecordedAgainIsAskedForBeforeTheRelease() throws Exception {
        takePhotos(3);
        signIn("seller-" + System.nanoTime(), "13900000002");
        // An empty deposit, so only the voice step is at issue here.
        BiddingActivity a = fillForm("重录车 " + System.nanoTime(), "");
        recordVoice(a);
        // Re-recording drops the earlier recording, so the release asks for one again.
        a.findViewById(R.id.tv_re_record).performClick();
        assertEquals("请录制关于爱车的信息", release(a));
    }

    @Test
    public void aPickedPhotoThatIsNoImageIsRefusedNotAdded() throws Exception {
        // By default Robolectric decodes any bytes as an image; turned off, a non-image file fails
        // to decode as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a file that is no image gives no bitmap
        takePhotos(2);
        try (Cursor older = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Gallery lists newest first, so position 1 is the older photo, which the picker ticks
            // second.
            older.moveToPosition(1);
            Files.write(Paths.get(older.getString(0)), "no image".getBytes());
        }
        signIn("seller-" + System.nanoTime(), "13900000003");
        BiddingActivity a = openRelease();
        ShadowToast.reset();
        pickPhotos(a, 2);
        waitFor("the second upload's answer", () -> lastToast() != null);
        assertEquals("没有收到图片", lastToast());
        // Only the valid photo was added; the refused one left no child.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.layout)).getChildCount());
    }

    /** The balance the money screen shows (1070). */
    static String balance() {
        // Request 1070 fills the balance, so an empty text means the reply has not arrived yet.
        MoneyActivity m = start(MoneyActivity.class);
        waitFor("the balance", () -> !text(m, R.id.tv_money_num).isEmpty());
        return text(m, R.id.tv_money_num);
    }

    /** Asks AddAssetActivity for a top-up of the amount and returns the message shown. */
    static String topUp(AddAssetActivity add, String amount) {
        ShadowToast.reset();
        type(add, R.id.edt_number, amount);
        add.findViewById(R.id.btn_pay).performClick();
        waitFor("the payment's answer", () -> lastToast() != null);
        return lastToast();
    }

    @Test
    public void topUpIsUnpaidUnlessPaidAndADepositNeedsTheBalance() throws Exception {
        takePhotos(3);
        signIn("seller-" + System.nanoTime(), "13900000031");
        MoneyActivity money = start(MoneyActivity.class);
        money.findViewById(R.id.rl_add_money).performClick();
        // Without Billing.paid the payment fails and the balance stays at 0.00.
        assertEquals("支付失败", topUp(startNext(AddAssetActivity.class), "100"));
        assertEquals("0.00", balance());

        String title = "保证金车 " + System.nanoTime();
        BiddingActivity a = fillForm(title, "50");
        // A deposit of 50 against a 0.00 balance brings up the insufficient-balance dialog instead
        // of releasing.
        a.findViewById(R.id.tv_right).performClick();
        Dialog short_ = ShadowDialog.getLatestDialog();
        assertEquals("您的金钱余额不足", text(short_.getWindow().getDecorView(), R.id.dialog_massage_money));
        assertEquals("发竞价前需支付保证金¥50.0", text(short_.getWindow().getDecorView(), R.id.dialog_massage));
        // Confirming the dialog goes to the top-up screen.
        short_.findViewById(R.id.update_dialog_ok).performClick();
        AddAssetActivity add = startNext(AddAssetActivity.class);
        // The finally block resets the flag so later tests see unpaid payments.
        Billing.paid = true;
        try {
            assertEquals("充值成功", topUp(add, "100"));
        } finally {
            Billing.paid = false;
        }
        assertEquals("100.00", balance());

        // Pause and resume bring the release screen back to the front, where it reads the balance
        // again.
        releaseScreen.pause().resume();
        Dialog[] shown = new Dialog[1];
        // The balance arrives asynchronously, so the tap is retried until the dialog no longer
        // says the balance is short.
        waitFor("the balance read again on return", () -> {
            a.findViewById(R.id.tv_right).performClick();
            shown[0] = ShadowDialog.getLatestDialog();
            if (!text(shown[0].getWindow().getDecorView(), R.id.dialog_massage_money).equals("您的金钱余额不足")) return true;
            // Each stale dialog is dismissed so the next retry reads a new one.
            shown[0].dismiss();
            return false;
        });
        Dialog enough = shown[0];
        assertEquals("您的金钱已抵扣¥50.0", text(enough.getWindow().getDecorView(), R.id.dialog_massage_money));
        ShadowToast.reset();
        enough.findViewById(R.id.update_dialog_ok).performClick();
        waitFor("the release", () -> "发布成功".equals(lastToast()));
        // 100.00 minus the 50.00 deposit leaves 50.00.
        assertEquals("50.00", balance());

        // A fresh buyer starts at 0.00, so a bid on this car must ask for the same deposit.
        as("buyer-" + System.nanoTime(), "13900000032");
        WantBiddingActivity w = BidJobsTest.bids(BidJobsTest.detail(openFromHome(title), title));
        // Making an offer first reports the seller's paid deposit.
        assertEquals("车主缴纳了50.00保证金", BidJobsTest.offer(w, "2000"));
        BidJobsTest.ok();
        assertEquals("您的金钱余额不足", text(BidJobsTest.dialog().getWindow().getDecorView(), R.id.dialog_massage_money));
        assertEquals("出价前需支付保证金¥50.00", text(BidJobsTest.dialog().getWindow().getDecorView(), R.id.dialog_massage));
        BidJobsTest.ok();
        // Confirming the buyer's dialog must also lead to the top-up screen.
        nextOf(AddAssetActivity.class);
    }
}
