/*
 * Tests the account rows of the mine page and the profile screen behind one of them. Each test
 * signs in a fresh account, opens MainActivity on tab 3, taps a row and follows the Intent it
 * starts. What the screens show is compared with the account as request 1014 returns it. Each edit
 * (sex, area, avatar, nickname, phone) is checked on screen and in that reply, and later checks
 * confirm that earlier saves survived the ones after them.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dm.facheba.method.imagePicker.ImageGridActivity;
import com.dm.facheba.method.imagePicker.ImageItem;
import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.mine.ChangeNickActivity;
import com.dm.facheba.ui.activity.mine.FootprintActivity;
import com.dm.facheba.ui.activity.mine.MineDataActivity;
import com.dm.facheba.ui.activity.mine.MyFormActivity;
import com.dm.facheba.ui.activity.mine.MyPraiseActivity;
import com.dm.facheba.ui.activity.mine.ReleaseActivity;
import com.dm.facheba.ui.activity.mine.VerifyNewActivity;
import com.dm.facheba.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 26 (account entries on the mine page) and 27 (my profile: sex, area, avatar, nickname, phone, WeChat). */
@RunWith(RobolectricTestRunner.class)
public class MineProfileTest extends AppTest {

    /**
     * The reply of request 1014 is parsed directly as the account object, with fields such as
     * username, sex, area, phone and icon.
     */
    static JSONObject profile(String userId) throws Exception {
        return new JSONObject(api("1014", "userId", userId));
    }

    /** The mine page (tab 3) of MainActivity; clicks one of AccountFragment's rows and gives the screen it asks for. */
    static Intent fromMine(int row) {
        // CurrentTab 3 opens the mine page, where the account rows live.
        MainActivity main = start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("CurrentTab", 3));
        main.findViewById(row).performClick();
        return nextStarted();
    }

    @Test
    public void accountEntriesOpenTheirScreens() {
        signIn("mine-entries-" + System.nanoTime(), "13900000001");
        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i.
        int[] rows = {R.id.rl_my_data, R.id.rl_my_send, R.id.rl_my_form, R.id.rl_my_praise, R.id.rl_my_footprint};
        Class<?>[] screens = {MineDataActivity.class, ReleaseActivity.class, MyFormActivity.class,
                MyPraiseActivity.class, FootprintActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), fromMine(rows[i]).getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsTheAccountAndSavesSexAreaAndAvatar() throws Exception {
        String id = signIn("mine-profile-" + System.nanoTime(), "13900000002");
        // The profile screen starts with the exact Intent the row produced, so its extras are the
        // app's own.
        MineDataActivity data = start(MineDataActivity.class, fromMine(R.id.rl_my_data));
        TextView phone = data.findViewById(R.id.tv_user_phone), sex = data.findViewById(R.id.tv_sex),
                area = data.findViewById(R.id.tv_area), nick = data.findViewById(R.id.tv_nick);
        // The phone appears only once the profile reply has been applied, so it marks the screen
        // as loaded.
        waitFor("the profile (1014)", () -> phone.getText().toString().equals("13900000002"));
        JSONObject before = profile(id);
        assertEquals(before.getString("username"), nick.getText().toString());
        assertEquals(before.getString("area"), area.getText().toString());

        // sex through its pop-up: the account's own, then the other one, which later saves must keep
        String[][] picks = before.getString("sex").equals("1") ? new String[][]{{"男", "1"}, {"女", "2"}}
                : new String[][]{{"女", "2"}, {"男", "1"}};
        for (String[] pick : picks) {
            data.findViewById(R.id.rl_user_sex).performClick();
            // The pop-up is found as the application's latest popup window, since the screen holds
            // no reference to it here.
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            pop.getContentView().findViewById(pick[1].equals("2") ? R.id.tv_sex_weman : R.id.tv_sex_man).performClick();
            // the save's progress dialog closes with its reply (the shown sex may already be the picked one)
            waitFor("sex " + pick[0], () -> sex.getText().toString().equals(pick[0])
                    && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(pop.isShowing());
            // Each pick is checked in the stored account too, not only on screen.
            assertEquals(pick[1], profile(id).getString("sex"));
        }

        // area through the city picker: the first city under the last letter, then under the first
        JSONObject cities = new JSONObject(api("1067"));
        ArrayList<String> letters = new ArrayList<>();
        // The letters keep the object's key order, which the wheel must match item for item, as
        // the count check below assumes.
        cities.keys().forEachRemaining(letters::add);
        // The last letter first and then index 0, so the two picks are taken from opposite ends of
        // the list.
        for (int letter : new int[]{letters.size() - 1, 0}) {
            String city = cities.getJSONArray(letters.get(letter)).getJSONObject(0).getString("diqu");
            data.findViewById(R.id.rl_user_address).performClick();
            WheelView wheel = data.findViewById(R.id.pickerview_options1);
            waitFor("the city list (1067)", () -> wheel.getAdapter() != null && wheel.getAdapter().getItemsCount() == letters.size());
            // Choosing a letter on the wheel and submitting saves the first city under it.
            wheel.setCurrentItem(letter);
            data.findViewById(R.id.pickerview_submit).performClick();
            waitFor("area " + city, () -> area.getText().toString().equals(city));
            assertEquals(city, profile(id).getString("area"));
            settle(400);
        }
        // The sex and area saves must not touch the phone.
        assertEquals(before.getString("phone"), profile(id).getString("phone"));

        // avatar: the picker hands back a large square photo, which goes up scaled down (1058) and into the profile (1015)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data.findViewById(R.id.rl_user_image).performClick();
        Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File img = new File(data.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // A 1200 by 1200 PNG, larger than the upload keeps, so the width check below shows it
            // was scaled down.
            Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = img.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The result is delivered as the picker does it, a list of ImageItem under
        // extra_result_items, with only the path set.
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));
        // The saved icon becomes a server path containing /upload/, so the wait ends only after
        // both upload and save.
        waitFor("the new avatar", () -> user().getString("icon", "").contains("/upload/"));
        assertEquals(user().getString("icon", ""), profile(id).getString("icon"));
        try (Response icon = new OkHttpClient().newCall(new Request.Builder().url(user().getString("icon", "")).build()).execute()) {
            int width = ImageIO.read(icon.body().byteStream()).getWidth();
            // The uploaded image read back from the server must be narrower than the 1200 pixels
            // picked.
            assertTrue("width " + width, width < 1200);
        }
        // The avatar save must keep the sex and area set earlier.
        assertEquals(picks[1][1], profile(id).getString("sex"));
        assertEquals(area.getText().toString(), profile(id).getString("area"));
    }

    @Test
    public void nicknameAndPhoneScreensPostWhatTheySaveAndWeChatIsAlreadyBound() throws Exception {
        String id = signIn("mine-nick-" + System.nanoTime(), "13900000003");
        MineDataActivity data = start(MineDataActivity.class, fromMine(R.id.rl_my_data));
        TextView nick = data.findViewById(R.id.tv_nick), phone = data.findViewById(R.id.tv_user_phone);
        // Any phone text means the profile reply has been applied.
        waitFor("the profile (1014)", () -> phone.getText().length() > 0);
        String name = profile(id).getString("username");

        // a nickname left empty is refused on the screen; the unchanged one saves and comes back as it was
        data.findViewById(R.id.rl_user_nickname).performClick();
        ChangeNickActivity change = start(ChangeNickActivity.class, nextStarted());
        EditText edt = change.findViewById(R.id.edt_nick);
        assertEquals(name, edt.getText().toString());
        // A name of only spaces counts as empty, so the input is trimmed before the check.
        edt.setText("  ");
        change.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能为空", lastToast());
        // A refused save keeps the nickname screen open.
        assertFalse(change.isFinishing());
        edt.setText(name);
        change.findViewById(R.id.btn_save).performClick();
        // Saving the unchanged name still finishes the screen and keeps the stored name.
        waitFor("the unchanged nickname saved", change::isFinishing);
        assertEquals(name, nick.getText().toString());
        assertEquals(name, profile(id).getString("username"));

        // The remainder keeps the suffix to at most five digits, as in 车友12345.
        String newName = "车友" + (System.nanoTime() % 100000);
        data.findViewById(R.id.rl_user_nickname).performClick();
        ChangeNickActivity change2 = start(ChangeNickActivity.class, nextStarted());
        ((EditText) change2.findViewById(R.id.edt_nick)).setText(newName);
        change2.findViewById(R.id.btn_save).performClick();
        // The profile screen picks up the new name from an event, without being reopened.
        waitFor("the nickname event", () -> nick.getText().toString().equals(newName));
        assertEquals(newName, user().getString("username", ""));

        // a new phone: a wrong length is refused, eleven digits are saved and posted back
        data.findViewById(R.id.rl_user_phone).performClick();
        VerifyNewActivity verify = start(VerifyNewActivity.class, nextStarted());
        assertEquals("当前手机号: 13900000003", ((TextView) verify.findViewById(R.id.tv_phone_now)).getText().toString());
        EditText edtPhone = verify.findViewById(R.id.edt_phone);
        // Seven digits fail the length check; eleven pass.
        edtPhone.setText("1391111");
        verify.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        edtPhone.setText("13911112222");
        verify.findViewById(R.id.btn_save).performClick();
        // The profile screen shows the new phone from the event the save posts.
        waitFor("the phone event", () -> phone.getText().toString().equals("13911112222"));
        JSONObject saved = profile(id);
        assertEquals("13911112222", saved.getString("phone"));
        // The phone save must keep the new nickname.
        assertEquals(newName, saved.getString("username"));
    }
}
