/*
 * Tests for MainActivity's bottom bar and its mine page. main(tab) opens MainActivity on the tab
 * named by the CurrentTab extra, and started() reads the class name of the next started activity.
 * Signed out, the home and say tabs start their screens, while publishing and following lead to
 * LoginActivity. Signed in, the mine page shows account links and assets, and publishing first
 * asks, in a list dialog, which kind to start.
 */
package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.activity.bidding.BiddingActivity;
import com.dm.facheba.ui.activity.mine.AboutActivity;
import com.dm.facheba.ui.activity.mine.AttentionActivity;
import com.dm.facheba.ui.activity.mine.MineAppActivity;
import com.dm.facheba.ui.activity.mine.MineDataActivity;
import com.dm.facheba.ui.activity.say.DynamicActivity;
import com.dm.facheba.ui.activity.tab.HomeActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.ui.activity.tab.SayActivity;
import com.dm.facheba.ui.fragment.mine_fragment.AssetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the main screen's bottom bar and its mine page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {
    /**
     * Returns null when nothing was started, so a click that starts nothing fails as a mismatch
     * against the expected name instead of throwing a NullPointerException.
     */
    private static String started() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The tab index goes in the CurrentTab extra. Tab 0 shows home and tab 3 shows the mine page,
     * as the tests below check.
     */
    private static MainActivity main(int tab) {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("CurrentTab", tab));
    }

    @Test
    public void barOpensHomeSayAndAsksSignInBeforePublishing() {
        MainActivity main = main(0);
        // Opening on tab 0 already starts HomeActivity, so the bar shows each tab as a started
        // activity rather than as an in-place view.
        assertEquals(HomeActivity.class.getName(), started());
        main.findViewById(R.id.tv_tab_say).performClick();
        assertEquals(SayActivity.class.getName(), started());
        main.findViewById(R.id.tv_tab_publish).performClick();
        // No user is signed in yet, so publishing is redirected to LoginActivity.
        assertEquals(LoginActivity.class.getName(), started());
        main.findViewById(R.id.tv_tab_mine).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        main.findViewById(R.id.tv_attention).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        main.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(), started());
    }

    @Test
    public void signedInMinePageHoldsAccountAndAssetsAndPublishOffersBothKinds() {
        signIn("main-screen", "13800000003");
        // The loop body is empty on purpose: it drains every intent queued so far, so each
        // started() below sees only what the next click starts.
        while (nextStarted() != null) { }
        MainActivity main = main(3);
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        main.findViewById(R.id.rl_my_data).performClick();
        assertEquals(MineDataActivity.class.getName(), started());
        // The assets page is looked up in the framework FragmentManager, not the support one.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_asset) instanceof AssetFragment);
        main.findViewById(R.id.tv_attention).performClick();
        assertEquals(AttentionActivity.class.getName(), started());
        main.findViewById(R.id.tv_system_msg).performClick();
        assertEquals(MineAppActivity.class.getName(), started());

        main.findViewById(R.id.tv_tab_publish).performClick();
        // getLatestDialog returns the last dialog shown, and the cast requires it to be the
        // support AlertDialog.
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // List item 0 leads to BiddingActivity and item 1 leads to DynamicActivity. A null view is
        // enough for performItemClick here.
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(BiddingActivity.class.getName(), started());
        // Each publish click shows a new dialog, so the second choice reads the latest dialog
        // again instead of reusing the first one.
        main.findViewById(R.id.tv_tab_publish).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(DynamicActivity.class.getName(), started());
    }
}
