/*
 * Keeps the bottom bar state and the mine page, and routes taps to other screens. setCurrentTab is
 * the single path for switching. Tab 2 never becomes current and only opens the publish choice.
 * Tabs 0 and 1 recolour the bar and bring their own screens forward, while tab 3 shows the mine
 * page in place. Sign-in state is read from the "USER" preferences each time, so it reflects
 * changes made by other screens. The screen is registered on EventBus from initView until
 * onDestroy.
 */
package com.dm.facheba.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.ui.activity.bidding.BiddingActivity;
import com.dm.facheba.ui.activity.mine.AboutActivity;
import com.dm.facheba.ui.activity.mine.AttentionActivity;
import com.dm.facheba.ui.activity.mine.MineAppActivity;
import com.dm.facheba.ui.activity.say.DynamicActivity;
import com.dm.facheba.ui.activity.tab.HomeActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.ui.activity.tab.SayActivity;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.ui.fragment.mine_fragment.AccountFragment;
import com.dm.facheba.ui.fragment.mine_fragment.AssetFragment;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 主界面: the bottom bar. Tabs, also the values of the "CurrentTab" extra: 0 home
 * (HomeActivity), 1 say (SayActivity), 2 publish (a car or a say), 3 mine, shown here.
 * Home and say open as screens of their own above this one.
 */
public class MainActivity extends BaseActivity {
    private TextView tv_tab_home, tv_tab_say, tv_tab_publish, tv_tab_mine;
    private TextView tv_main_hint, tv_login, tv_attention, tv_system_msg, tv_about;
    private View sv_mine, ll_mine_fragments;
    /**
     * Set once the account and asset fragments have been added, so returning to the mine tab does
     * not add them a second time.
     */
    private boolean mineAdded = false;
    /**
     * The last tab shown other than 2; onResume uses it to refresh the mine page.
     */
    private int currentTab;

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // Unregistered in onDestroy, so the CurrentTab subscriber lives exactly as long as this
        // screen.
        EventBus.getDefault().register(this);
        tv_tab_home = (TextView) findViewById(R.id.tv_tab_home);
        tv_tab_say = (TextView) findViewById(R.id.tv_tab_say);
        tv_tab_publish = (TextView) findViewById(R.id.tv_tab_publish);
        tv_tab_mine = (TextView) findViewById(R.id.tv_tab_mine);
        tv_main_hint = (TextView) findViewById(R.id.tv_main_hint);
        sv_mine = findViewById(R.id.sv_mine);
        ll_mine_fragments = findViewById(R.id.ll_mine_fragments);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        tv_system_msg = (TextView) findViewById(R.id.tv_system_msg);
        tv_about = (TextView) findViewById(R.id.tv_about);
    }

    @Override
    public void initEvent() {
        tv_tab_home.setOnClickListener(this);
        tv_tab_say.setOnClickListener(this);
        tv_tab_publish.setOnClickListener(this);
        tv_tab_mine.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_attention.setOnClickListener(this);
        tv_system_msg.setOnClickListener(this);
        tv_about.setOnClickListener(this);
    }

    @Override
    public void getData() {
        // A missing extra opens the home tab.
        setCurrentTab(getIntent().getIntExtra("CurrentTab", 0));
    }

    /**
     * DynamicActivity posts this after a say is published: open the say screen on its "new" page.
     * A say screen being started is not there for the "change" event yet, so it gets the value as its extra.
     */
    @Subscriber(tag = "CurrentTab")
    public void CurrentTab(String value) {
        setCurrentTab(1, value);
        // A say screen that is already running is only reordered to the front and keeps its old
        // extra, so it learns the value through this event.
        EventBus.getDefault().post(value, "change");
    }

    private void setCurrentTab(int tab) {
        setCurrentTab(tab, null);
    }

    private void setCurrentTab(int tab, String change) {
        // Publish is an action, not a page: it returns before currentTab or the bar colours
        // change.
        if (tab == 2) {
            publish();
            return;
        }
        currentTab = tab;
        TextView[] tabs = {tv_tab_home, tv_tab_say, tv_tab_publish, tv_tab_mine};
        for (int i = 0; i < tabs.length; i++) {
            // Orange marks the chosen tab and grey the rest. Tab 2 never reaches here, so the
            // publish label always stays grey.
            tabs[i].setTextColor(i == tab ? Color.parseColor("#FE8800") : Color.parseColor("#333333"));
        }
        // The hint and the mine page are never shown together; the hint appears for every tab
        // except 3.
        tv_main_hint.setVisibility(tab == 3 ? View.GONE : View.VISIBLE);
        sv_mine.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
        if (tab == 0) {
            // REORDER_TO_FRONT brings a running home or say screen forward instead of stacking a
            // new copy.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } else if (tab == 1) {
            // change is null when the say tab is tapped directly.
            startActivity(new Intent(this, SayActivity.class).putExtra("change", change).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } else {
            // Every value other than 0, 1 and 2 reaches here. For example, an extra of 5 shows the
            // mine page with no tab highlighted and the hint still visible.
            showMine();
        }
    }

    /**
     * The mine page: account and asset parts once signed in, otherwise the sign-in entry.
     */
    private void showMine() {
        // Signed in means a non-empty userId in the "USER" preferences; a missing key reads as
        // empty.
        boolean signedIn = !TextUtils.isEmpty(signedInUserId());
        tv_login.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        ll_mine_fragments.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // The fragments are added only while signed in. After a later sign-out they stay added,
        // but their container is hidden.
        if (signedIn && !mineAdded) {
            mineAdded = true;
            getFragmentManager().beginTransaction()
                    .add(R.id.fl_account, new AccountFragment())
                    .add(R.id.fl_asset, new AssetFragment())
                    .commit();
        }
    }

    private void publish() {
        // Without a signed-in user, the sign-in screen opens and no dialog is shown.
        if (TextUtils.isEmpty(signedInUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        new AlertDialog.Builder(this).setTitle("发布")
                .setItems(new String[]{"发布竞拍车辆", "发布说车"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the car publishing screen, and item 1 the say publishing
                        // screen.
                        startActivity(new Intent(MainActivity.this,
                                which == 0 ? BiddingActivity.class : DynamicActivity.class));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private String signedInUserId() {
        return getSharedPreferences("USER", MODE_PRIVATE).getString("userId", "");
    }

    /** Opens the screen, or the sign-in first when no one is signed in. */
    private void startSignedIn(Class<?> screen) {
        startActivity(new Intent(this, TextUtils.isEmpty(signedInUserId()) ? LoginActivity.class : screen));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_home:
                setCurrentTab(0);
                break;
            case R.id.tv_tab_say:
                setCurrentTab(1);
                break;
            case R.id.tv_tab_publish:
                setCurrentTab(2);
                break;
            case R.id.tv_tab_mine:
                setCurrentTab(3);
                break;
            case R.id.tv_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.tv_attention:
                startSignedIn(AttentionActivity.class);
                break;
            case R.id.tv_system_msg:
                startSignedIn(MineAppActivity.class);
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the mine page on return, e.g. after signing in from it, so the sign-in entry
        // gives way to the fragments.
        if (currentTab == 3) {
            showMine();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
