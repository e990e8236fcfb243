/*
 * Lists the user's own posts in a pull-to-refresh view, each row with a delete button and a tap
 * area that opens SayDetailActivity. Deleting first asks for confirmation through BaseDialog, then
 * posts a request. When that completes, the row is removed from the shared list, and if none
 * remain the include placeholder replaces the list. The caller must supply the list with
 * setList_praise and the two views with setLv_release and setInclude before the list is shown or
 * emptied.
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

public class MessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Loaded once from the USER preferences; empty string when none is stored.
     */
    private String userId;
    private PullToRefreshListView lv_release;
    private View include;
    /**
     * Caller-owned list; deleteMessage removes items from it in place.
     */
    private ArrayList<SayListBean> sayListBeanList;

    public void setList_praise(ArrayList<SayListBean> sayListBeanList) {
        this.sayListBeanList = sayListBeanList;
    }

    public void setInclude(View include) {
        this.include = include;
    }

    public void setLv_release(PullToRefreshListView lv_release) {
        this.lv_release = lv_release;
    }

    public MessageAdapter(Context context) {
        this.context = context;
        SharedPreferences userInfo = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = userInfo.getString("userId", "");
    }

    @Override
    public int getCount() {
        // Throws if setList_praise has not been called.
        return sayListBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return sayListBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_message_lv, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_title.setText(sayListBeanList.get(position).getTitle());
        holder.tv_eyes_icon.setText(sayListBeanList.get(position).getPv());
        holder.tv_rose_icon.setText(sayListBeanList.get(position).getFlower_num());
        // Keeps only the first ten characters, e.g. a yyyy-MM-dd HH:mm value keeps yyyy-MM-dd; a
        // string shorter than ten characters throws StringIndexOutOfBoundsException.
        holder.tv_time.setText(sayListBeanList.get(position).getAdd_time().substring(0,10));
        // Rows without an image hide the thumbnail; the other branch makes it visible again
        // because a recycled view may have been hidden earlier.
        if(TextUtils.isEmpty(sayListBeanList.get(position).getImage())){
            holder.iv_car_icon.setVisibility(View.GONE);
        }else{
            holder.iv_car_icon.setVisibility(View.VISIBLE);
            // Loads through the static BaseActivity.mContext rather than the adapter's context, so
            // that field must be set; the source image is cached on disk.
            Glide.with(BaseActivity.mContext.getApplicationContext()).load(sayListBeanList.get(position).getImage())
                    .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade().into(holder.iv_car_icon);
        }
        String blank = sayListBeanList.get(position).getBlank();
        // A null or empty blank becomes an empty string, so the row always overwrites the recycled
        // text.
        if(TextUtils.isEmpty(blank)){
            blank="";
        }
        holder.tv_blank.setText(blank);

        // Confirmation comes before deletion; only the dialog's ok callback calls deleteMessage.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog dialog = new BaseDialog();
                dialog.showDialog(context,"温馨提示","您是否确认删除此条说说");
                dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                    @Override
                    public void okClick(View v) {
                        // The position captured at bind time is used later to remove the row once
                        // the server call completes.
                        deleteMessage(sayListBeanList.get(position).getId(),position);
                    }
                });
            }
        });

        holder.ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole bean (cast to Serializable), its position and its id to the
                // detail screen, started from BaseActivity.mContext.
                BaseActivity.mContext.startActivity(new Intent(BaseActivity.mContext, SayDetailActivity.class)
                                .putExtra("sayListBean",(Serializable) sayListBeanList.get(position))
                                .putExtra("position",position)
                                .putExtra("id",sayListBeanList.get(position).getId()));
            }
        });

        return convertView;
    }

    class ViewHolder {
        RelativeLayout ll_detail;
        private TextView tv_eyes_icon, tv_title, tv_rose_icon, tv_time, tv_blank;
        private ImageView iv_car_icon, iv_delete;

        public ViewHolder(View view) {
            this.ll_detail = (RelativeLayout) view.findViewById(R.id.ll_detail);
            this.tv_eyes_icon = (TextView) view.findViewById(R.id.tv_eyes_icon);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_rose_icon = (TextView) view.findViewById(R.id.tv_rose_icon);
            this.tv_time = (TextView) view.findViewById(R.id.tv_time);
            this.tv_blank = (TextView) view.findViewById(R.id.tv_blank);
            this.iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            this.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            view.setTag(this);
        }
    }

    /**
     * 删除说说
     */
    private void deleteMessage(String talkId,final int pos) {
        // The body holds userId and talkId; a JSONException is only printed, so the request is
        // still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("talkId", talkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Operation code 1055 on the shared endpoint; the callback follows the same
        // remove-and-placeholder flow as the order cancel.
        OKHttpCommon httpCommon = new OKHttpCommon(context, "http://www.carauction.example/index.php/Api/Index/Index", "1055", json.toString());
        httpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common bean) {
                // Removes by the stored position and refreshes; when the list becomes empty, the
                // list view is hidden and include shown, which needs both to have been set.
                sayListBeanList.remove(pos);
                notifyDataSetChanged();

                if(sayListBeanList.size()==0){
                    lv_release.setVisibility(View.GONE);
                    include.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
