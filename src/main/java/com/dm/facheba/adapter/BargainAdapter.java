/*
 * Renders bargain listings from HomeBean items as rows with an image, a title, a
 * model/registration/mileage summary and a price in units of ten thousand. Each row opens
 * BiddingDetailActivity with type "bargain". setData replaces the list and redraws, and getCount
 * treats a null or empty list as zero rows, so the adapter can be attached before data arrives.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.bean.HomeBean;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.dm.facheba.utils.MathUtil;

import java.util.ArrayList;

/**
 * Describe:议价
 *      列表适配器
 */
public class BargainAdapter extends BaseAdapter{
    private ArrayList<HomeBean> homeBeanList;
    private Context mContext;

    public BargainAdapter(Context context) {
        mContext = context;
    }
    public void setData(ArrayList<HomeBean> data){
        this.homeBeanList = data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
       return (homeBeanList!=null&&!homeBeanList.isEmpty())?homeBeanList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the HomeBean at it; the row listeners read item
        // data from homeBeanList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh view gets its holder as its tag inside the ViewHolder constructor, so the tag
        // read below works for both new and recycled views.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_home,null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();
        // An is_yes of 1 shows the iv_have badge; setting GONE otherwise clears a badge left on a
        // recycled row.
        if (homeBeanList.get(position).getIs_yes() == 1){
           holder.iv_have.setVisibility(View.VISIBLE);
        }else{
            holder.iv_have.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(homeBeanList.get(position).getImg()).placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(holder.iv_car_icon);
        holder.tv_name.setText(homeBeanList.get(position).getTitle());
        // Joins model, registration time and mileage with slashes and appends 公里 (km), so a
        // mileage of 30000 ends the text with "/30000公里".
        holder.tv_content.setText(homeBeanList.get(position).getModel() + "/"+homeBeanList.get(position).getReg_time()+"/"+homeBeanList.get(position).getRoad_haul()+"公里");
        String price = homeBeanList.get(position).getCurrent_price();
        // Empty text and the literal "null" become "0" so the Double.valueOf calls below accept
        // them; any other non-numeric text makes Double.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(price) || price.equals("null")) {
            price = "0";
        }
        Log.i("BargainAdapter", "getView: "+price);
        // Prices under 100, including "0", display as 0.01万; otherwise the price is divided by
        // 10000, e.g. "25000" becomes 2.5 before MathUtil.decimal formats it and 万 is appended.
        if (Double.valueOf(price) < 100) {
            holder.tv_price.setText("0.01万");
        } else {
            double pic = Double.valueOf(price) / 10000;
            holder.tv_price.setText(MathUtil.decimal(String.valueOf(pic)) + "万");
        }
        // Rebound on every bind, so a recycled row launches the item at its current position with
        // that item's deposit and id.
        holder.ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, BiddingDetailActivity.class)
                        .putExtra("type", "bargain")
                        .putExtra("deposit",homeBeanList.get(position).getDeposit())
                        .putExtra("bidding_id",homeBeanList.get(position).getId()));
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_car_icon, iv_have;
        TextView tv_curt, tv_name, tv_content, tv_price;
        LinearLayout ll_detail;

        public ViewHolder(View view) {
            iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            iv_have = (ImageView) view.findViewById(R.id.iv_have);
            tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
            view.setTag(this);
        }
    }
}
