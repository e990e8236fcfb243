/*
 * Hosts three fragments in a ViewPager and keeps a row of three radio tabs in step with it in both
 * directions: picking a tab turns the page, and swiping checks the tab. onCreate builds the
 * fragment list, then the views and adapter, then the listeners. Either an EventBus post tagged
 * "change" or a "change" extra in the launch intent moves the pager to the second page. The
 * EventBus registration made in onCreate is undone in onDestroy, and two back presses within two
 * seconds finish the activity.
 */
package com.dm.facheba.ui.activity.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dm.facheba.R;
import com.dm.facheba.adapter.MyAdapter;
import com.dm.facheba.ui.fragment.say_fragment.FragmentAttention;
import com.dm.facheba.ui.fragment.say_fragment.FragmentHot;
import com.dm.facheba.ui.fragment.say_fragment.FragmentNew;
import com.dm.facheba.utils.MakeToast;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 说车界面
 */
public class SayActivity extends FragmentActivity implements View.OnClickListener {

    private RadioButton rb_hot;
    private RadioButton rb_new;
    private RadioButton rb_attention;
    private ViewPager vp_say;
    private RadioGroup rg_say;
    private ArrayList<Fragment> list;
    private MyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_say);
        //注册事件通讯总线
        EventBus.getDefault().register(this);
        // init must run before initView, because initView hands list to MyAdapter.
        init();
        initView();
        initEvent();
        // Opened by MainActivity after a say was posted: the "change" event came before this screen was there.
        String change = getIntent().getStringExtra("change");
        // Only whether the extra is present matters, because CurrentTab ignores its value.
        if (change != null) {
            CurrentTab(change);
        }
    }

    private void init() {
        // A fragment's position in this list is its page index: 0 is hot, 1 is new and 2 is
        // attention, the same indices that both listeners in initEvent use.
        list = new ArrayList<>();
        Fragment hotFragment = new FragmentHot();
        Fragment newFragment = new FragmentNew();
        Fragment attentionFragment = new FragmentAttention();
        list.add(hotFragment);
        list.add(newFragment);
        list.add(attentionFragment);
    }

    /**
     * 事件通讯总线 切换界面
     */
    @Subscriber(tag = "change")
    public void CurrentTab(String value) {
        // Always goes to page 1 (FragmentNew), whatever value holds; when the page changes,
        // onPageSelected checks rb_new, and that restyles the tabs.
        vp_say.setCurrentItem(1);
    }

    public void initView() {
        rg_say = (RadioGroup) findViewById(R.id.rg_say);
        rb_hot = (RadioButton) findViewById(R.id.rb_hot);
        rb_new = (RadioButton) findViewById(R.id.rb_new);
        rb_attention = (RadioButton) findViewById(R.id.rb_attention);
        vp_say = (ViewPager) findViewById(R.id.vp_say);
        adapter = new MyAdapter(getSupportFragmentManager(), list);
        vp_say.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {

    }

    public void initEvent() {
        rg_say.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case gives the chosen tab the primary text colour and the tab drawable,
                // resets the other two to color_33 text on a color_245 background, and then shows
                // the matching page.
                switch (checkedId) {
                    case R.id.rb_hot:
                        rb_hot.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_new.setTextColor(getResources().getColor(R.color.color_33));
                        rb_attention.setTextColor(getResources().getColor(R.color.color_33));
                        rb_hot.setBackground(getResources().getDrawable(R.drawable.say_bg_tabbar));
                        rb_new.setBackgroundColor(getResources().getColor(R.color.color_245));
                        rb_attention.setBackgroundColor(getResources().getColor(R.color.color_245));
                        vp_say.setCurrentItem(0);
                        break;
                    case R.id.rb_new:
                        rb_hot.setTextColor(getResources().getColor(R.color.color_33));
                        rb_new.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_attention.setTextColor(getResources().getColor(R.color.color_33));
                        rb_hot.setBackgroundColor(getResources().getColor(R.color.color_245));
                        rb_new.setBackground(getResources().getDrawable(R.drawable.say_bg_tabbar));
                        rb_attention.setBackgroundColor(getResources().getColor(R.color.color_245));
                        vp_say.setCurrentItem(1);
                        break;
                    case R.id.rb_attention:
                        rb_hot.setTextColor(getResources().getColor(R.color.color_33));
                        rb_new.setTextColor(getResources().getColor(R.color.color_33));
                        rb_attention.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_hot.setBackgroundColor(getResources().getColor(R.color.color_245));
                        rb_new.setBackgroundColor(getResources().getColor(R.color.color_245));
                        rb_attention.setBackground(getResources().getDrawable(R.drawable.say_bg_tabbar));
                        vp_say.setCurrentItem(2);
                        break;
                }
            }
        });
        // This is the pager-to-tab direction: check() fires onCheckedChanged, which asks for the
        // page that is already showing, so each swipe also restyles the tabs.
        vp_say.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rg_say.check(R.id.rb_hot);
                        break;
                    case 1:
                        rg_say.check(R.id.rb_new);
                        break;
                    case 2:
                        rg_say.check(R.id.rb_attention);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
     * first press always show it, since the current time minus 0 is far above 2000.
     */
    long firstTime = 0;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // For example, presses at 10000 and 11500 ms are 1500 apart, so the second
                // finishes; a press at 13000 after one at 10000 is 3000 apart, so it shows the
                // toast again and restarts the window.
                if (secondTime - firstTime > 2000) {
                    MakeToast.showToast(this, "再按一次退出程序");
                    firstTime = secondTime;
                    return true;
                } else {
                    // After finish() the switch breaks, so the back key also reaches
                    // super.onKeyDown.
                    finish();
                }
                break;
        }
        // Keys other than back go straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除注册
        EventBus.getDefault().unregister(this);
    }
}
