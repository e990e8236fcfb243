/*
 * Shows three order-list fragments in a swipeable ViewPager under a three-button RadioGroup tab
 * bar, and keeps the two in step in both directions. onCreate builds the fragment list first, then
 * finds the views and attaches the adapter, then registers the listeners. That order matters
 * because the adapter takes the list and the listeners attach to the views found in initView.
 * Checking a button restyles the tabs and moves the pager. Swiping the pager checks the matching
 * button, which runs the same restyling path.
 */
package com.dm.facheba.ui.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.MyAdapter;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentBargained;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentBargaining;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentConfirm;

import java.util.ArrayList;

//我的订单
public class MyFormActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Fragments in adapter order; a fragment's index here is the page number (0 to 2) that both
     * the tab switch and the page listener use.
     */
    private ArrayList<Fragment> list;
    private MyAdapter adapter;
    private ViewPager vp_form;
    private RadioGroup rg_form;
    private RadioButton rb_wait_verify;
    private RadioButton rb_wait_turnover;
    private RadioButton rb_have_turnover;
    private ImageView iv_back;
    private TextView tv_title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_form);
        // init must run before initView, because initView hands list to the adapter.
        init();
        initView();
        initEvent();
    }

    private void init() {
        list = new ArrayList<>();
        // The order of the add calls fixes the paging: FragmentConfirm is page 0,
        // FragmentBargaining is page 1 and FragmentBargained is page 2.
        Fragment f1 = new FragmentConfirm();
        Fragment f2 = new FragmentBargaining();
        Fragment f3 = new FragmentBargained();
        list.add(f1);
        list.add(f2);
        list.add(f3);
    }
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的订单");

        rg_form = (RadioGroup) findViewById(R.id.rg_form);
        rb_wait_verify = (RadioButton) findViewById(R.id.rb_wait_verify);
        rb_wait_turnover = (RadioButton) findViewById(R.id.rb_wait_turnover);
        rb_have_turnover = (RadioButton) findViewById(R.id.rb_have_turnover);
        vp_form = (ViewPager) findViewById(R.id.vp_form);

        // Uses the support fragment manager, since this class extends FragmentActivity and the
        // list holds support fragments.
        adapter = new MyAdapter(getSupportFragmentManager(), list);
        vp_form.setAdapter(adapter);
    }

    public void initEvent() {
        iv_back.setOnClickListener(this);
        rg_form.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case gives the checked button colorPrimary text and the from_bg_tabbar
                // drawable, and resets the other two to color_33 text on white. It then shows the
                // matching page; any other id changes nothing.
                switch(checkedId){
                    case R.id.rb_wait_verify:
                        rb_wait_verify.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_wait_turnover.setTextColor(getResources().getColor(R.color.color_33));
                        rb_have_turnover.setTextColor(getResources().getColor(R.color.color_33));
                        rb_wait_verify.setBackground(getResources().getDrawable(R.drawable.from_bg_tabbar));
                        rb_wait_turnover.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_have_turnover.setBackgroundColor(getResources().getColor(R.color.white));
                        vp_form.setCurrentItem(0);
                        break;
                    case R.id.rb_wait_turnover:
                        rb_wait_verify.setTextColor(getResources().getColor(R.color.color_33));
                        rb_wait_turnover.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_have_turnover.setTextColor(getResources().getColor(R.color.color_33));
                        rb_wait_verify.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_wait_turnover.setBackground(getResources().getDrawable(R.drawable.from_bg_tabbar));
                        rb_have_turnover.setBackgroundColor(getResources().getColor(R.color.white));
                        vp_form.setCurrentItem(1);
                        break;
                    case R.id.rb_have_turnover:
                        rb_wait_verify.setTextColor(getResources().getColor(R.color.color_33));
                        rb_wait_turnover.setTextColor(getResources().getColor(R.color.color_33));
                        rb_have_turnover.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_wait_verify.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_wait_turnover.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_have_turnover.setBackground(getResources().getDrawable(R.drawable.from_bg_tabbar));
                        vp_form.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });

        vp_form.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps a swiped-to page back to its button. For example, swiping to page 1 checks
                // rb_wait_turnover, whose checked-change case restyles the tabs and calls
                // setCurrentItem(1) on the page already shown. Positions past 2 are ignored.
                switch(position){
                    case 0:
                        rg_form.check(R.id.rb_wait_verify);
                        break;
                    case 1:
                        rg_form.check(R.id.rb_wait_turnover);
                        break;
                    case 2:
                        rg_form.check(R.id.rb_have_turnover);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, and tapping it closes the
        // activity.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
