/*
 * Shows the account menu as five clickable rows, each opening its own activity. onCreateView
 * inflates the layout, initView looks up the rows, initEvent points each row's click at this
 * fragment, and onClick maps the tapped row's id to the activity it starts. The inflated root is
 * kept in a field so that initView can search it without taking a parameter.
 */
package com.dm.facheba.ui.fragment.mine_fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dm.facheba.R;
import com.dm.facheba.ui.activity.mine.FootprintActivity;
import com.dm.facheba.ui.activity.mine.MineDataActivity;
import com.dm.facheba.ui.activity.mine.MyFormActivity;
import com.dm.facheba.ui.activity.mine.MyPraiseActivity;
import com.dm.facheba.ui.activity.mine.ReleaseActivity;

//我的账户fragment
public class AccountFragment extends Fragment  implements View.OnClickListener{


    /**
     * Root of the inflated layout, assigned in onCreateView before initView searches it for the
     * rows.
     */
    private View view;
    private RelativeLayout rl_my_data,rl_my_send,rl_my_form,rl_my_praise,rl_my_footprint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account, container, false);
        // initView has to run before initEvent, because initEvent calls setOnClickListener on the
        // fields that initView fills; in the other order they would still be null and throw
        // NullPointerException.
        initView();
        initEvent();
        return view;
    }

    private void initEvent() {
        rl_my_data.setOnClickListener(this);
        rl_my_footprint.setOnClickListener(this);
        rl_my_form.setOnClickListener(this);
        rl_my_praise.setOnClickListener(this);
        rl_my_send.setOnClickListener(this);
    }

    private void initView() {
        rl_my_data = (RelativeLayout) view.findViewById(R.id.rl_my_data);
        rl_my_send = (RelativeLayout) view.findViewById(R.id.rl_my_send);
        rl_my_form = (RelativeLayout) view.findViewById(R.id.rl_my_form);
        rl_my_praise = (RelativeLayout) view.findViewById(R.id.rl_my_praise);
        rl_my_footprint = (RelativeLayout) view.findViewById(R.id.rl_my_footprint);
    }

    @Override
    public void onClick(View view) {
        // Each of the five row ids starts one activity with an intent built from the host activity
        // and no extras. Any view id not listed here falls through the switch and does nothing.
        switch (view.getId()){
            case R.id.rl_my_data:
                startActivity(new Intent(getActivity(),MineDataActivity.class));
                break;
            case R.id.rl_my_send:
                startActivity(new Intent(getActivity(),ReleaseActivity.class));
                break;
            case R.id.rl_my_form:
                startActivity(new Intent(getActivity(),MyFormActivity.class));
                break;
            case R.id.rl_my_praise:
                startActivity(new Intent(getActivity(),MyPraiseActivity.class));
                break;
            case R.id.rl_my_footprint:
                startActivity(new Intent(getActivity(),FootprintActivity.class));
                break;
        }
    }
}
