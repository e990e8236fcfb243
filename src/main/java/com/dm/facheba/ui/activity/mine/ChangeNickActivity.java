/*
 * Edits the user's nickname: the screen receives a UserDataBean in the extra "nick", shows its
 * current username, and on save hands the trimmed text to saveProfile. saveProfile is static and
 * shared with VerifyNewActivity. It sends the whole profile with one field replaced, then after
 * the reply stores the value in the "USER" preferences, posts it on EventBus and finishes the
 * calling screen.
 */
package com.dm.facheba.ui.activity.mine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.bean.UserDataBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 修改昵称: saves the new nickname through the user-data update (1015) and posts it under
 * the tag "nick".
 */
public class ChangeNickActivity extends BaseActivity {
    private TextView tv_back, tv_title, btn_save;
    private EditText edt_nick;
    private UserDataBean userDataBean;

    @Override
    public int getLayoutID() {
        // BaseActivity.onCreate calls getLayoutID before initView, so reading the bean here makes
        // it available when initView fills the edit box.
        userDataBean = (UserDataBean) getIntent().getSerializableExtra("nick");
        return R.layout.activity_change_nick;
    }

    @Override
    public void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_nick = (EditText) findViewById(R.id.edt_nick);
        btn_save = (TextView) findViewById(R.id.btn_save);
        tv_title.setText("修改昵称");
        edt_nick.setText(userDataBean.getUsername());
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
                String nick = edt_nick.getText().toString().trim();
                // Trimming runs first, so input made only of spaces counts as empty and is
                // refused.
                if (TextUtils.isEmpty(nick)) {
                    MakeToast.showToast(this, "昵称不能为空");
                } else {
                    saveProfile(this, userDataBean, "username", nick, "nick");
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * Saves one field of the profile (username or phone) through the user-data update (1015), keeps it in the
     * USER preferences under the same name, posts it under the tag, and closes the screen.
     */
    static void saveProfile(final Activity screen, UserDataBean bean, final String key, final String value, final String tag) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", bean.getId());
            json.put("sex", bean.getSex());
            json.put("username", bean.getUsername());
            json.put("phone", bean.getPhone());
            json.put("area", bean.getArea());
            json.put("img", "");
            // Every field was copied from the bean so the update carries the full record, and this
            // put, coming last, overwrites just one of them; e.g. key "username" with value "abc"
            // replaces the bean's username while phone, sex and area are sent as they were.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon request = new OKHttpCommon(screen, "http://app.example/index.php/Api/Index/Index", "1015", json.toString());
        request.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // The preferences key is the same string as the JSON key, so a caller passing
                // "username" or "phone" updates that stored entry.
                SharedPreferences.Editor editor = screen.getSharedPreferences("USER", MODE_PRIVATE).edit();
                editor.putString(key, value);
                editor.apply();
                EventBus.getDefault().post(value, tag);
                screen.finish();
            }
        });
    }
}
