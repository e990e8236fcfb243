/*
 * Shows a list of users with avatar, name and a follow toggle button, and lets the current user
 * follow or unfollow each one. The user id is read once from the "USER" preferences at
 * construction, and the list is set through setList_attention without a redraw. Tapping the button
 * posts a request through OKHttpCommon, and its reply updates both the button and the bean's exist
 * flag before redrawing. Tapping the avatar opens HomePageActivity for that user.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansAdapter extends BaseAdapter {
    private Context context;

    private List<AttentionBean> list_attention;

    /**
     * Current user's id, or an empty string when none is stored; it is sent with every follow
     * request.
     */
    private String userId;

    public FansAdapter(Context context) {
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
    }

    public void setList_attention(List<AttentionBean> list_attention) {
        this.list_attention = list_attention;
    }

    @Override
    public int getCount() {
        // The list is read without a null check, so setList_attention must have run before the
        // list view asks for a count.
        return list_attention.size();
    }

    @Override
    public Object getItem(int i) {
        return list_attention.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lv_fans, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_name.setText(list_attention.get(i).getUsername());
        Glide.with(context.getApplicationContext()).load(list_attention.get(i).getIcon()).error(R.mipmap.user_image).crossFade().into(holder.iv_user_image);
        // An exist value of "1" gets the grey background and light grey text; any other value gets
        // the orange style. Both branches set background, colour and label, so a recycled row
        // carries no stale style.
        if (list_attention.get(i).getExist().equals("1")) {
            holder.tv_cancel.setBackground(context.getResources().getDrawable(R.drawable.attention_bg_grey));
            holder.tv_cancel.setTextColor(Color.LTGRAY);
            holder.tv_cancel.setText("已关注");
        } else {
            holder.tv_cancel.setBackground(context.getResources().getDrawable(R.drawable.attention_bg));
            holder.tv_cancel.setTextColor(0xFFFE8800);
            holder.tv_cancel.setText("加关注");
        }

        // Final copy of the holder for the listener. The listener is replaced on each bind, so it
        // acts on the row's current item i.
        final ViewHolder finalHolder = holder;
        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAttention(finalHolder.tv_cancel, list_attention.get(i));
            }
        });

        holder.iv_user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, HomePageActivity.class).putExtra("friend_id", list_attention.get(i).getId()));
            }
        });
        return view;
    }

    class ViewHolder {
        private CircleImageView iv_user_image;
        private TextView        tv_name;
        private TextView        tv_cancel;

        public ViewHolder(View view) {
            tv_cancel = (TextView) view.findViewById(R.id.tv_attention_cancel);
            tv_name = (TextView) view.findViewById(R.id.tv_user_name);
            iv_user_image = (CircleImageView) view.findViewById(R.id.iv_user_image);
            view.setTag(this);
        }
    }

    /**
     * Posts the friend id and current user id; the reply's att_status decides the button's new
     * label and style, and becomes the fan's exist flag, from which the rows are drawn again.
     */
    private void addAttention(final TextView view, final AttentionBean fan) {
        // A failed put is only printed, so the request is still sent with whatever fields were
        // added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("attention_id", fan.getId());
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKHttpCommon okHttpCommon = new OKHttpCommon(context, "http://www.auction.example/index.php/Api/Index/Index", "1053", jsonObject.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                try {
                    // resData must parse as a JSON object with an att_status field; otherwise the
                    // JSONException is printed and neither the button nor the bean changes.
                    JSONObject jsonObject = new JSONObject(common.getResData());
                    if (jsonObject.getString("att_status").equals("1")) {
                        view.setText("已关注");
                        view.setTextColor(context.getResources().getColor(R.color.color_204));
                        view.setBackground(context.getResources().getDrawable(R.drawable.attention_bg_grey));

                    } else {
                        view.setText("加关注");
                        view.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        view.setBackground(context.getResources().getDrawable(R.drawable.attention_bg));
                    }
                    // Storing the status in the bean lets it survive the redraw below. getView
                    // then restyles the row from exist, using its own text colours in place of the
                    // ones set just above.
                    fan.setExist(jsonObject.getString("att_status"));
                    notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
