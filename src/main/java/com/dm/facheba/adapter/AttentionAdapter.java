/*
 * Lists followed users with their name and avatar. Tapping the avatar opens HomePageActivity for
 * that user; tapping the cancel text sends a request carrying the followed id and the current
 * userId. When the reply reports att_status "0", the row's bean is removed, an include view
 * replaces the list once nothing remains, and an EventBus event tagged "attention" is posted.
 * setList_attention, setInclude and setLv_list_home supply the data and the two views the reply
 * handler touches, so all three must be set before a cancel can succeed.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.AttentionBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.activity.tab.HomePageActivity;
import com.dm.facheba.widgets.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class AttentionAdapter extends BaseAdapter {
    private Context context;
    private List<AttentionBean> list_attention;
    private String userId;
    private PullToRefreshListView lv_list_home;
    private View include;

    public void setInclude(View include) {
        this.include = include;
    }

    public void setLv_list_home(PullToRefreshListView lv_list_home) {
        this.lv_list_home = lv_list_home;
    }

    public AttentionAdapter(Context context) {
        this.context = context;
        // userId is read once from the "USER" preferences and defaults to an empty string, so a
        // later change to the stored id is not seen by this adapter instance.
        userId = context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userId", "");
    }

    /**
     * No notifyDataSetChanged here; the caller refreshes the view after setting the list.
     */
    public void setList_attention(List<AttentionBean> list_attention) {
        this.list_attention = list_attention;
    }

    @Override
    public int getCount() {
        return list_attention.size();
    }

    @Override
    public Object getItem(int position) {
        return list_attention.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lv_attention, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_name.setText(list_attention.get(i).getUsername());
        Glide.with(context.getApplicationContext()).load(list_attention.get(i).getIcon())
                .error(R.mipmap.user_image)
                .crossFade().into(viewHolder.iv_user_image);
        viewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i is the position captured at bind time; the response handler removes the row
                // that was there, wherever it is by then.
                addAttention(list_attention.get(i).getId(), i);
            }
        });
        // HomePageActivity receives the tapped row's user id as the friend_id extra.
        viewHolder.iv_user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context,HomePageActivity.class)
                .putExtra("friend_id", list_attention.get(i).getId())
                );
            }
        });
        return view;
    }

    //添加关注
    private void addAttention(String id, final int pos) {
        final AttentionBean bean = list_attention.get(pos);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("attention_id", id);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hands the endpoint, request code and JSON body to OKHttpCommon; the listener set next
        // receives the reply.
        OKHttpCommon okHttpCommon = new OKHttpCommon(context, "http://www.api.example/index.php/Api/Index/Index", "1053", jsonObject.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common com) {
                try {
                    JSONObject jsonObject = new JSONObject(com.getResData());
                    String att_status = jsonObject.getString("att_status");
                    // Only att_status "0" changes the list, and any other status leaves the row in
                    // place; a reply that is not valid JSON or lacks att_status is logged and
                    // ignored.
                    if (att_status.equals("0")) {
                        // remove(Object) drops the first element equal to the bean captured when
                        // addAttention was called.
                        list_attention.remove(bean);
                        // Once the last row is gone, the include view is shown and the list
                        // hidden, which requires both setters to have run.
                        if (list_attention.size()==0){
                            include.setVisibility(View.VISIBLE);
                            lv_list_home.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                        // Posted after the local list update, so subscribers to the "attention"
                        // tag see the change already applied.
                        EventBus.getDefault().post("event", "attention");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class ViewHolder {
        private CircleImageView iv_user_image;
        private TextView tv_name;
        private TextView tv_cancel;

        public ViewHolder(View view) {
            tv_cancel = (TextView) view.findViewById(R.id.tv_attention_cancel);
            tv_name = (TextView) view.findViewById(R.id.tv_user_name);
            iv_user_image = (CircleImageView) view.findViewById(R.id.iv_user_image);
            view.setTag(this);
        }
    }
}
