/*
 * Changes the user's phone number: the profile bean arrives in the extra "bean", and the current
 * number is shown when there is one. A new number is sent through ChangeNickActivity.saveProfile
 * with key and tag "phone", which also stores it and closes this screen.
 */
package com.dm.facheba.ui.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.bean.UserDataBean;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;

/**
 * 更换手机号: saves the new phone through the user-data update (1015) and posts it under the
 * tag "phone".
 */
public class VerifyNewActivity extends BaseActivity {
    private TextView tv_back, tv_title, tv_phone_now, btn_save;
    private EditText edt_phone;
    private UserDataBean userDataBean;

    @Override
    public int getLayoutID() {
        // Read in getLayoutID because BaseActivity calls it before initView, which reads the phone
        // from this bean.
        userDataBean = (UserDataBean) getIntent().getSerializableExtra("bean");
        return R.layout.activity_verify_new;
    }

    @Override
    public void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_phone_now = (TextView) findViewById(R.id.tv_phone_now);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        btn_save = (TextView) findViewById(R.id.btn_save);
        tv_title.setText("更换手机号");
        // With no phone in the bean the label keeps its layout text.
        if (!TextUtils.isEmpty(userDataBean.getPhone())) {
            tv_phone_now.setText("当前手机号: " + userDataBean.getPhone());
        }
    }

    @Override
    public void initEvent() {
        tv_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                String phone = edt_phone.getText().toString().trim();
                // Only the trimmed length is checked: exactly 11 characters are accepted, so a
                // 10-character entry gets the toast and any 11 characters go on to saveProfile.
                if (phone.length() != 11) {
                    MakeToast.showToast(this, "请输入正确的手机号");
                } else {
                    ChangeNickActivity.saveProfile(this, userDataBean, "phone", phone, "phone");
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
