/*
 * Shows order rows that offer no action besides opening their details. Each FromBean is bound to a
 * recycled view with image, title, car summary, price and a price label chosen by state.
 * setList_from must be called before the adapter is used, since every count and bind reads that
 * list directly. A tap opens BiddingDetailActivity in bargain or bidding mode, using the same
 * state check as the label.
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
import com.dm.facheba.bean.FromBean;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;

import java.util.List;

public class FromOverAdapter extends BaseAdapter {

    /**
     * Shared with the caller; nothing in this adapter changes it.
     */
    private List<FromBean> list_from;
    private Context context;

    public void setList_from(List<FromBean> list_from) {
        this.list_from = list_from;
    }
    public FromOverAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        // Throws if setList_from has not been called yet.
        return list_from.size();
    }

    @Override
    public Object getItem(int position) {
        return list_from.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_form, null);
            holder=new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The default icon serves both while loading and on failure, so a recycled row does not
        // keep showing the previous car's image.
        Glide.with(context.getApplicationContext()).load(list_from.get(position).getImg()).placeholder(R.mipmap.default_icon)
                .error(R.mipmap.default_icon).crossFade().into(holder.iv_car_icon);
        holder.tv_title.setText(list_from.get(position).getTitle());
        holder.tv_content.setText(list_from.get(position).getCar_name()+"/"+list_from.get(position).getReg_time()+"/"+list_from.get(position).getRoad_haul()+"公里");
        holder.tv_price.setText(list_from.get(position).getCurrent_price()+"元");
        // The badge is shown only for is_yes equal to "1"; both branches set visibility, so
        // recycled rows are reset.
        if(!list_from.get(position).getIs_yes().equals("1")){
            holder.iv_have.setVisibility(View.GONE);
        }else{
            holder.iv_have.setVisibility(View.VISIBLE);
        }

        // State "2" labels the price as the deal price and any other state as the current price;
        // the click handler below uses the same check to pick bargain mode.
        if(list_from.get(position).getState().equals("2")){
            holder.tv_curt.setText("成交价");
        }else {
            holder.tv_curt.setText("当前价");
        }
        // Re-attached on every bind so the captured position matches the row currently displayed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list_from.get(position).getState().equals("2")){
                    context.startActivity(new Intent(context, BiddingDetailActivity.class)
                            .putExtra("type","bargain")
                            .putExtra("deposit",list_from.get(position).getDeposit())
                            .putExtra("bidding_id",list_from.get(position).getId()));
                }else{
                    context.startActivity(new Intent(context, BiddingDetailActivity.class)
                            .putExtra("type","bidding")
                            .putExtra("deposit",list_from.get(position).getDeposit())
                            .putExtra("bidding_id",list_from.get(position).getId()));
                }
            }
        });

        return convertView;
    }

    class ViewHolder{
        private ImageView iv_have,iv_car_icon;
        private TextView tv_title,tv_content,tv_price,tv_curt;

        public ViewHolder(View view) {
            this.iv_have = (ImageView) view.findViewById(R.id.iv_have);
            this.iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            this.tv_content = (TextView) view.findViewById(R.id.tv_content);
            this.tv_price = (TextView) view.findViewById(R.id.tv_price);
            // Stores the holder as the view's tag so getView can fetch it again from a recycled
            // view.
            view.setTag(this);
        }
    }
}
