/*
 * Binds a list of HomeBean search results to rows of item_list_search. Each row shows a picture, a
 * title, a model/registration/mileage line and a price in units of 万. setData swaps in the backing
 * list and triggers a redraw, and getView reads each bean fresh on every bind. Tapping a row opens
 * BiddingDetailActivity, and the listing's state picks between the bidding and bargain modes.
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

public class SearchAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Stays null until setData is called; getCount treats null and empty alike as zero rows, so
     * the adapter can be attached before any data arrives.
     */
    private ArrayList<HomeBean> homeBeanList;

    public SearchAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list object as it is, not a copy, and asks the ListView to rebind every
     * visible row.
     */
    public void setData(ArrayList<HomeBean> homeBeanList) {
        this.homeBeanList = homeBeanList;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        int counts = 0;
        if (homeBeanList != null && !homeBeanList.isEmpty())
            counts = homeBeanList.size();
        return counts;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the bean, so callers that need the data must
        // index homeBeanList.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row's ViewHolder stores itself as the view tag in its constructor, so the getTag
        // call below returns the holder for both new and recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_search, null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();

        // getIs_yes is compared as a number here. A value of 1 shows the participation badge, and
        // any other value hides it, which also clears a badge left over on a recycled row.
        if (homeBeanList.get(position).getIs_yes() == 1) {
            holder.iv_have.setVisibility(View.VISIBLE);
        } else {
            holder.iv_have.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(homeBeanList.get(position).getImg())
                .error(R.mipmap.default_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(holder.iv_car_icon);
        holder.tv_name.setText(homeBeanList.get(position).getTitle());
        holder.tv_content.setText(homeBeanList.get(position).getModel() + "/" + homeBeanList.get(position).getReg_time() + "/" + homeBeanList.get(position).getRoad_haul() + "公里");
        String price = homeBeanList.get(position).getCurrent_price();
        // Missing price text, or the literal string "null", becomes "0" so that the Double.valueOf
        // calls below get a number.
        if (TextUtils.isEmpty(price) || price.equals("null"))
            price = "0";
        // When offer is "1", the current price is shown in 万 (ten thousands), and anything under
        // 100 is shown as 0.01万. For example, "80" shows 0.01万, while "25000" divides to 2.5
        // before MathUtil.decimal formats it. Any other offer value shows the starting-price label
        // with a fixed 0.00万.
        if (homeBeanList.get(position).getOffer().equals("1")) {
            holder.tv_curt.setText("当前价");
            if (Double.valueOf(price)<100||price.equals("null"))
                holder.tv_price.setText("0.01万");
            else {
                double pic = Double.valueOf(price) / 10000;
                holder.tv_price.setText(MathUtil.decimal(String.valueOf(pic)) + "万");
            }
        } else {
            holder.tv_curt.setText("起拍价");
            holder.tv_price.setText("0.00万");
        }
        // A new listener is set on every bind so that a recycled row opens the item it now shows.
        // State "1" opens the detail screen in bidding mode, "2" opens it in bargain mode, and any
        // other state makes the tap do nothing.
        holder.ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeBeanList.get(position).getState().equals("1")) {
                    mContext.startActivity(new Intent(mContext, BiddingDetailActivity.class)
                            .putExtra("type", "bidding")
                            .putExtra("deposit", homeBeanList.get(position).getDeposit())
                            .putExtra("bidding_id", homeBeanList.get(position).getId()));
                } else if (homeBeanList.get(position).getState().equals("2")) {
                    mContext.startActivity(new Intent(mContext, BiddingDetailActivity.class)
                            .putExtra("type", "bargain")
                            .putExtra("deposit", homeBeanList.get(position).getDeposit())
                            .putExtra("bidding_id", homeBeanList.get(position).getId()));
                }
            }
        });
        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        ImageView iv_car_icon;// 车logo图标
        ImageView iv_have;// 参拍的图标
        TextView tv_name;// 车名
        TextView tv_content;// 字符的内容
        TextView tv_price;// 当前的价钱
        TextView tv_curt;// 此处是当前价还是起拍价
        LinearLayout ll_detail;


        public ViewHolder(View view) {
            iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            iv_have = (ImageView) view.findViewById(R.id.iv_have);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
            view.setTag(this);
        }
    }
}
