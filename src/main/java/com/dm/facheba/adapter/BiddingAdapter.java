/*
 * Renders bidding listings from HomeBean items in item_list_home2 rows, with the same image, title
 * and summary as the bargain list but a price label that depends on offer. Each row opens
 * BiddingDetailActivity with type "bidding". setData replaces the list and redraws, and a null or
 * empty list counts as zero rows.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

public class BiddingAdapter extends BaseAdapter{
    private ArrayList<HomeBean> homeBeanList;
    private Context mContext;

    public BiddingAdapter(Context context) {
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
        // Returns the position index, not the HomeBean; item data is read from homeBeanList inside
        // getView and the listener.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ViewHolder constructor tags a newly inflated view with itself, which lets the
        // unconditional getTag below serve new and recycled views alike.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_home2,null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();
        // is_yes equal to 1 shows the badge; GONE otherwise hides one left from a recycled row.
        if (homeBeanList.get(position).getIs_yes() == 1){
            holder.iv_have.setVisibility(View.VISIBLE);
        }else{
            holder.iv_have.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(homeBeanList.get(position).getImg()).placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(holder.iv_car_icon);
        holder.tv_name.setText(homeBeanList.get(position).getTitle());
        holder.tv_content.setText(homeBeanList.get(position).getModel()+"/"+homeBeanList.get(position).getReg_time()+"/"+homeBeanList.get(position).getRoad_haul()+"公里");
        String price = homeBeanList.get(position).getCurrent_price();
        // Only empty text is mapped to "0" here; the literal "null" is handled in the offer
        // branch, where the equals check short-circuits before Double.valueOf runs.
        if (TextUtils.isEmpty(price)) {
            price = "0";
        }
        // offer "1" shows 当前价 with the price in 万: "null" or anything under 100 shows 0.01万, and
        // e.g. "123456" gives 12.3456 before MathUtil.decimal formats it; any other offer shows
        // 起拍价 with a fixed 0.00万, whatever current_price holds.
        if (homeBeanList.get(position).getOffer().equals("1")) {
            holder.tv_curt.setText("当前价");
            if (price.equals("null")||Double.valueOf(price) < 100){
                holder.tv_price.setText("0.01万");
            }else{
                holder.tv_price.setText(MathUtil.decimal(String.valueOf(Double.valueOf(price) / 10000))+"万");
            }
        }else{
            holder.tv_curt.setText("起拍价");
            holder.tv_price.setText("0.00万");
        }
        // Replaced on each bind so a recycled row passes the deposit and id of the item now at
        // this position.
        holder.ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, BiddingDetailActivity.class)
                        .putExtra("type", "bidding")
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
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
            view.setTag(this);
        }
    }
}
