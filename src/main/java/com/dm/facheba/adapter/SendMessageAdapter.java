/*
 * Shows the user's own posts (SayListBean) in rows of item_list_message. Each row has a title,
 * view and flower counts, a time, an optional picture and body text. A row can be opened in
 * SayDetailActivity or deleted after a confirmation dialog. A completed delete request removes the
 * bean from the list and, when none remain, hides lv_release and shows the include view. Image
 * loading and navigation go through the static BaseActivity.mContext instead of the adapter's own
 * context.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.bean.SayListBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.activity.say.SayDetailActivity;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.widgets.BaseDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//发表说说，的方法
public class SendMessageAdapter extends BaseAdapter {


    /**
     * Shown once the last post is deleted; setInclude and setLv_release must both be called before
     * a delete can empty the list.
     */
    private View include;

    private PullToRefreshListView lv_release;

    public void setLv_release(PullToRefreshListView lv_release) {
        this.lv_release = lv_release;
    }

    public void setInclude(View include) {
        this.include = include;
    }

    private Context context;
    /**
     * Must be set through setList_praise before the list is shown, because getCount reads its size
     * directly; deletions remove from this same list object.
     */
    private ArrayList<SayListBean> sayListBeanList;
    private String userId;

    public void setList_praise(ArrayList<SayListBean> list_praise) {
        this.sayListBeanList = list_praise;
    }

    public SendMessageAdapter(Context context) {
        this.context = context;
        // Read once at construction from the USER preferences, with an empty string if absent, and
        // sent with every delete request.
        SharedPreferences preferences = context.getSharedPreferences("USER", context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
    }

    @Override
    public int getCount() {
        return sayListBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return sayListBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_message, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_title.setText(sayListBeanList.get(i).getTitle());
        holder.tv_eyes_icon.setText(sayListBeanList.get(i).getPv());
        holder.tv_rose_icon.setText(sayListBeanList.get(i).getFlower_num());
        holder.tv_time.setText(sayListBeanList.get(i).getAdd_time());
        // Rows without an image hide the picture, which also clears a picture left over on a
        // recycled row; otherwise Glide loads it and falls back to the default icon on error.
        if (TextUtils.isEmpty(sayListBeanList.get(i).getImage())) {
            holder.iv_car_icon.setVisibility(View.GONE);
        } else {
            holder.iv_car_icon.setVisibility(View.VISIBLE);
            Glide.with(BaseActivity.mContext.getApplicationContext()).load(sayListBeanList.get(i).getImage())
                    .error(R.mipmap.default_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(holder.iv_car_icon);
        }
        String tv_blank = sayListBeanList.get(i).getBlank();
        // A null or empty body is set as an empty string, so a recycled row does not keep the
        // previous post's text.
        if (TextUtils.isEmpty(tv_blank))
            tv_blank = "";
        holder.tv_blank.setText(tv_blank);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseDialog dialog = new BaseDialog();
                dialog.showDialog(context, "温馨提示", "您是否确认删除此条说说");
                dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                    @Override
                    public void okClick(View view) {
                        deleteMessage(sayListBeanList.get(i).getId(), i);
                    }
                });
            }
        });
        holder.ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole bean as a Serializable along with its list position and id; the
                // cast requires SayListBean to be Serializable at run time.
                BaseActivity.mContext.startActivity(new Intent(BaseActivity.mContext, SayDetailActivity.class)
                        .putExtra("sayListBean", (Serializable) sayListBeanList.get(i))
                        .putExtra("position", i)
                        .putExtra("id", sayListBeanList.get(i).getId()));
            }
        });
        return view;
    }

    //删除这条说说
    private void deleteMessage(String talkId, final int position) {
        // The body carries userId and talkId and is sent with the code 1055; this has the same
        // request shape as the auction adapter's delete.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("talkId", talkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon httpCommon = new OKHttpCommon(context, "http://www.auction-service.example/index.php/Api/Index/Index", "1055", object.toString());
        httpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Removes the post at the index captured when the row was bound, then redraws. An
                // empty list swaps the list view for the include placeholder.
                sayListBeanList.remove(position);
                notifyDataSetChanged();
                if (sayListBeanList.size() == 0) {
                    lv_release.setVisibility(View.GONE);
                    include.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Caches the row's child views; ll_detail is cast to RelativeLayout, so the layout's ll_detail
     * element must be one.
     */
    class ViewHolder {
        RelativeLayout ll_detail;//我的说说
        private TextView tv_eyes_icon;//看到眼睛的图标
        private TextView tv_title;//说说的题目
        private TextView tv_blank;//说说的内容
        private TextView tv_rose_icon;//送玫瑰的图标
        private TextView tv_time;//写的时间
        private ImageView iv_car_icon;// 车的icon
        private ImageView iv_delete;// 删除的图标;


        public ViewHolder(View view) {
            ll_detail = (RelativeLayout) view.findViewById(R.id.ll_detail);
            tv_eyes_icon = (TextView) view.findViewById(R.id.tv_eyes_icon);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_blank = (TextView)view.findViewById(R.id.tv_blank);
            tv_rose_icon = (TextView) view.findViewById(R.id.tv_rose_icon);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            view.setTag(this);
        }
    }
}
