/*
 * Feeds the home page auction list, binding each AuctionBean to a recycled row with image,
 * summary, price, a price label and a state badge. The state string drives three things: the price
 * label, the badge image, and whether a tap opens BiddingDetailActivity in bargain or bidding
 * mode. setList_auction must be called before the adapter is attached, because count and bind read
 * the list directly.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.AuctionBean;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;

import java.util.List;

/**
 * 首页竞拍列表
 */

public class HomePageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Read by every count and bind; the adapter never modifies it.
     */
    private List<AuctionBean> list_auction;

    public void setList_auction(List<AuctionBean> list_auction) {
        this.list_auction = list_auction;
    }
    public HomePageAdapter(Context mContext) {
        this.mContext = mContext;
    }
    @Override
    public int getCount() {
        return list_auction.size();
    }

    @Override
    public Object getItem(int position) {
        return list_auction.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_homepage, null);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        Glide.with(mContext.getApplicationContext()).load(list_auction.get(position).getImg()).placeholder(R.mipmap.default_icon)
                .crossFade().error(R.mipmap.default_icon).into(holder.iv_car_icon);
        // The summary reads model/registration time/mileage followed by the distance unit.
        holder.tv_car_message.setText(list_auction.get(position).getModel()+"/"+list_auction.get(position).getReg_time()+"/"+list_auction.get(position).getRoad_haul()+"公里");
        holder.tv_title.setText(list_auction.get(position).getTitle());
        holder.tv_current_price.setText(list_auction.get(position).getCurrent_price()+"元");
        // Opposite test to the other adapters: the badge hides only for "0", so any other value,
        // including an empty string, shows it.
        if(list_auction.get(position).getIs_yes().equals("0")){
            holder.iv_have.setVisibility(View.GONE);
        }else{
            holder.iv_have.setVisibility(View.VISIBLE);
        }
        // Label priority: state "2" gives the deal-price label whatever offer holds; otherwise
        // offer "1" gives the current-price label and anything else the starting-price label. For
        // example, state "1" with offer "0" shows the starting price.
        if(list_auction.get(position).getState().equals("2")){
            holder.tv_curt.setText("成交价");
        }else if(list_auction.get(position).getOffer().equals("1")){
            holder.tv_curt.setText("当前价");
        }else{
            holder.tv_curt.setText("起拍价");
        }

        // Bargain mode for state "2", bidding mode for everything else; the deposit and id are
        // passed either way.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list_auction.get(position).getState().equals("2")){
                    mContext.startActivity(new Intent(mContext,BiddingDetailActivity.class)
                            .putExtra("type","bargain")
                            .putExtra("deposit",list_auction.get(position).getDeposit())
                            .putExtra("bidding_id",list_auction.get(position).getId()));
                }else{
                    mContext.startActivity(new Intent(mContext,BiddingDetailActivity.class)
                            .putExtra("type","bidding")
                            .putExtra("deposit",list_auction.get(position).getDeposit())
                            .putExtra("bidding_id",list_auction.get(position).getId()));
                }
            }
        });

        // State "1" hides the badge, while "2", "4" and "3" each set their own image and show it.
        // Any other state value leaves the badge's visibility and background as they were.
        if(list_auction.get(position).getState().equals("1")){
            holder.iv_state.setVisibility(View.GONE);
        }else if(list_auction.get(position).getState().equals("2")){
            holder.iv_state.setBackground(mContext.getResources().getDrawable(R.mipmap.sell));
            holder.iv_state.setVisibility(View.VISIBLE);
        }else if(list_auction.get(position).getState().equals("4")){
            holder.iv_state.setVisibility(View.VISIBLE);
            holder.iv_state.setBackground(mContext.getResources().getDrawable(R.mipmap.antion_down));
        }else if(list_auction.get(position).getState().equals("3")){
            holder.iv_state.setVisibility(View.VISIBLE);
            holder.iv_state.setBackground(mContext.getResources().getDrawable(R.mipmap.out_auction));
        }

        return convertView;
    }

    class ViewHolder{
        private ImageView iv_state,iv_car_icon,iv_have;
        private TextView tv_current_price,tv_title,tv_car_message,tv_curt;

        public ViewHolder(View view) {
            this.iv_state = (ImageView) view.findViewById(R.id.iv_state);
            this.iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            this.iv_have = (ImageView) view.findViewById(R.id.iv_have);
            // Field names differ from the layout ids: tv_current_price reads tv_price, tv_title
            // reads tv_name, and tv_car_message reads tv_content.
            this.tv_current_price = (TextView) view.findViewById(R.id.tv_price);
            this.tv_title = (TextView) view.findViewById(R.id.tv_name);
            this.tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            this.tv_car_message = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(this);
        }
    }

}
