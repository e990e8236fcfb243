/*
 * Shows two fragments, FragmentMyAuction and FragmentMyMessage, in a ViewPager under a two-button
 * RadioGroup tab bar, and keeps tab and page in step in both directions. onCreate fills the
 * fragment list, then finds the views and attaches the adapter, then registers the listeners. This
 * order matters because the adapter needs the list and the listeners need the views. Checking a
 * button restyles both tabs and moves the pager; swiping checks the matching button, which repeats
 * that restyling.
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
import com.dm.facheba.ui.fragment.mine_fragment.FragmentMyAuction;
import com.dm.facheba.ui.fragment.mine_fragment.FragmentMyMessage;

import java.util.ArrayList;

//我的发布
public class ReleaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The index in this list is the page number: 0 for auction and 1 for message, matching
     * rb_auction and rb_message.
     */
    private ArrayList<Fragment> list;
    private MyAdapter adapter;
    private ViewPager vp_my_release;
    private RadioGroup rg_my_release;
    private RadioButton rb_auction;
    private RadioButton rb_message;
    private ImageView iv_back;
    private TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        // init must come first, since initView passes list to the adapter.
        init();
        initView();
        initEvent();
    }

    private void init() {
        list=new ArrayList<>();
        Fragment f1=new FragmentMyAuction();
        Fragment f2=new FragmentMyMessage();
        list.add(f1);
        list.add(f2);
    }

    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我发布的");

        rg_my_release = (RadioGroup) findViewById(R.id.rg_my_release);
        rb_auction = (RadioButton) findViewById(R.id.rb_auction);
        rb_message = (RadioButton) findViewById(R.id.rb_message);
        vp_my_release= (ViewPager) findViewById(R.id.vp_my_release);

        // The support fragment manager from FragmentActivity hosts the two support fragments.
        adapter=new MyAdapter(getSupportFragmentManager(),list);
        vp_my_release.setAdapter(adapter);
    }

    public void initEvent() {
        iv_back.setOnClickListener(this);
        rg_my_release.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button gets colorPrimary text on the from_bg_tabbar drawable, and
                // the other gets color_33 text on white, before the pager moves to the matching
                // page. Other ids are ignored.
                switch(checkedId){
                    case R.id.rb_auction:
                        rb_auction.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_message.setTextColor(getResources().getColor(R.color.color_33));
                        rb_auction.setBackground(getResources().getDrawable(R.drawable.from_bg_tabbar));
                        rb_message.setBackgroundColor(getResources().getColor(R.color.white));
                        vp_my_release.setCurrentItem(0);
                        break;
                    case R.id.rb_message:
                        rb_auction.setTextColor(getResources().getColor(R.color.color_33));
                        rb_message.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_auction.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_message.setBackground(getResources().getDrawable(R.drawable.from_bg_tabbar));
                        vp_my_release.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });

        vp_my_release.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page 1 checks rb_message, which fires the checked-change listener
                // above and sets the pager to page 1 again. Positions other than 0 and 1 do
                // nothing.
                switch(position){
                    case 0:
                        rg_my_release.check(R.id.rb_auction);
                        break;
                    case 1:
                        rg_my_release.check(R.id.rb_message);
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
        // Only iv_back is registered with this listener, and tapping it finishes the activity.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
