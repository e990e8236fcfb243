/*
 * Lets a user pick one of six report reasons for a talk and then submit it. The reason buttons are
 * not grouped: onClick clears all six drawables through cleanBtn, marks the tapped one with the
 * check image and copies its label into reason, so reason matches the button shown as checked.
 * getLayoutID captures the user id and the talk id. The commit button sends userId, talkId and
 * reason as one JSON request, and its completion callback shows a toast and closes the screen.
 */
package com.dm.facheba.ui.activity.say;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title,tv_commit;
    private RadioButton rbtn_1,rbtn_2,rbtn_3,rbtn_4,rbtn_5,rbtn_6;
    /**
     * Read from the "USER" preferences; it is an empty string when no userId was stored.
     */
    private String userId;
    /**
     * The "id" intent extra naming the talk being reported; it is null if the launching intent did
     * not carry it.
     */
    private String talk_id;
    /**
     * Label text of the reason button that is currently checked; the server receives this text,
     * not an index.
     */
    private String reason;
    @Override
    public int getLayoutID() {
        // Besides returning the layout, this captures both ids that report() later sends.
        userId = getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userId", "");
        talk_id=getIntent().getStringExtra("id");
        return R.layout.activity_report;
    }

    @Override
    public void initView() {
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_commit=(TextView)findViewById(R.id.tv_commit);

        tv_title.setText("举报");
        iv_back=(ImageView) findViewById(R.id.iv_back);
        rbtn_1=(RadioButton)findViewById(R.id.rbtn_1);
        rbtn_2=(RadioButton)findViewById(R.id.rbtn_2);
        rbtn_3=(RadioButton)findViewById(R.id.rbtn_3);
        rbtn_4=(RadioButton)findViewById(R.id.rbtn_4);
        rbtn_5=(RadioButton)findViewById(R.id.rbtn_5);
        rbtn_6=(RadioButton)findViewById(R.id.rbtn_6);
        // The first reason starts selected, both in its drawable and in reason below, so a commit
        // with no tap still sends rbtn_1's label.
        rbtn_1.setButtonDrawable(getResources().getDrawable(R.mipmap.check));
        rbtn_2.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_3.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_4.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_5.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_6.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        reason=rbtn_1.getText().toString();
    }

    @Override
    public void initEvent() {
        // Every tappable view routes to this activity's onClick, which dispatches by view id.
        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        rbtn_1.setOnClickListener(this);
        rbtn_2.setOnClickListener(this);
        rbtn_3.setOnClickListener(this);
        rbtn_4.setOnClickListener(this);
        rbtn_5.setOnClickListener(this);
        rbtn_6.setOnClickListener(this);

    }

    @Override
    public void getData() {
    }
    /**
     * Builds the JSON body {userId, talkId, reason} and posts it with request code "1050" through
     * OKHttpCommon. A JSONException from put is only printed, and the request still goes out with
     * whatever fields were added.
     */
    private void report(String talkId) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("talkId", talkId);
            json.put("reason",reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKHttpCommon com = new OKHttpCommon(this,
                "http://www.shop.example/index.php/Api/Index/Index", "1050", json.toString());

        // The completion listener confirms with a toast and closes the screen.
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                MakeToast.showToast(ReportActivity.this, "举报成功");
                finish();
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_commit:
                report(talk_id);
                break;
            // Each reason case runs the same steps in order: clear all six, check the tapped one,
            // store its label. Example: tapping rbtn_4 after rbtn_1 leaves only rbtn_4 showing the
            // check image, and reason holds rbtn_4's text.
            case R.id.rbtn_1:
                cleanBtn();
                rbtn_1.setButtonDrawable(getResources().getDrawable(R.mipmap.check));
                reason=rbtn_1.getText().toString();
                break;
            case R.id.rbtn_2:
                cleanBtn();
                rbtn_2.setButtonDrawable(getResources().getDrawable(R.mipmap.check));
                reason=rbtn_2.getText().toString();
                break;
            case R.id.rbtn_3:
                cleanBtn();
                rbtn_3.setButtonDrawable(getResources().getDrawable(R.mipmap.check));
                reason=rbtn_3.getText().toString();
                break;
            case R.id.rbtn_4:
                cleanBtn();
                rbtn_4.setButtonDrawable(getResources().getDrawable(R.mipmap.check));
                reason=rbtn_4.getText().toString();
                break;
            case R.id.rbtn_5:
                cleanBtn();
                rbtn_5.setButtonDrawable(getResources().getDrawable(R.mipmap.check));
                reason=rbtn_5.getText().toString();
                break;
            case R.id.rbtn_6:
                cleanBtn();
                rbtn_6.setButtonDrawable(getResources().getDrawable(R.mipmap.check));
                reason=rbtn_6.getText().toString();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
    /**
     * Sets all six reason buttons to the unchecked image. It does not touch reason, so callers
     * must assign it afterwards.
     */
    private void cleanBtn(){
        rbtn_1.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_2.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_3.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_4.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_5.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
        rbtn_6.setButtonDrawable(getResources().getDrawable(R.mipmap.uncheck));
    }
}
