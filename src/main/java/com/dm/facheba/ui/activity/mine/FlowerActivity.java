/*
 * Shows a flower count passed in by the caller and keeps it in step with "add" and "cut" events
 * posted on the default EventBus, each adding or subtracting the event's amount. The activity
 * registers with the bus while its layout is being requested and unregisters in onDestroy. Its two
 * rows open AddFlowerActivity, one in "add" mode and one in "change" mode that carries the current
 * count along.
 */
package com.dm.facheba.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.ui.base.BaseActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FlowerActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_flower_num;
    private RelativeLayout rl_add_flower, rl_get_flower;
    /**
     * Current count held as a decimal string; it is replaced by the "num" extra, so that extra
     * must parse as an int for the event handlers to work.
     */
    private String flower_nums = "0";

    @Override
    public int getLayoutID() {
        flower_nums = getIntent().getStringExtra("num");
        EventBus.getDefault().register(this);
        return R.layout.activity_flower;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_flower_num = (TextView) findViewById(R.id.tv_flower_num);
        tv_flower_num.setText(flower_nums);
        rl_add_flower = (RelativeLayout) findViewById(R.id.rl_add_flower);
        rl_get_flower = (RelativeLayout) findViewById(R.id.rl_get_flower);
        tv_title.setText("鲜花");
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        rl_add_flower.setOnClickListener(this);
        rl_get_flower.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    /**
     * Adds the posted amount: with a count of "10" and an event of "3", both the field and the
     * label become "13". A non-numeric string on either side throws NumberFormatException.
     */
    @Subscriber(tag = "add")
    private void changeNumber(String add){
        int number = Integer.valueOf(flower_nums) + Integer.valueOf(add);
        flower_nums = String.valueOf(number);
        tv_flower_num.setText(String.valueOf(number));
    }

    /**
     * Subtracts in the same way as changeNumber; the result can be negative, e.g. "2" minus "5"
     * gives "-3".
     */
    @Subscriber(tag = "cut")
    private void cutNumber(String cut){
        int number = Integer.valueOf(flower_nums) - Integer.valueOf(cut);
        flower_nums = String.valueOf(number);
        tv_flower_num.setText(String.valueOf(number));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_flower:
                startActivity(new Intent(FlowerActivity.this, AddFlowerActivity.class)
                        .putExtra("type", "add"));
                break;
            case R.id.rl_get_flower:
                // Only the "change" launch passes the current count along with its type.
                startActivity(new Intent(FlowerActivity.this, AddFlowerActivity.class)
                        .putExtra("type", "change").putExtra("num", flower_nums));
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in getLayoutID so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
