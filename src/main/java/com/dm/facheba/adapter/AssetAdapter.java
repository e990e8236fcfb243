/*
 * Fills a list of AssetFragmentBean auction items into item_lv_asset rows showing a title, a price
 * in yuan, a cover image and a price label; tapping a row opens BiddingDetailActivity. Data
 * arrives through setList_auction, which must run before the adapter is attached because getCount
 * reads the list directly. The item's state picks both the detail type and the label: state "2"
 * means "bargain" with a deal price, and every other state means "bidding" labelled by offer.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.bean.AssetFragmentBean;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;

import java.util.List;

public class AssetAdapter extends BaseAdapter {
    private Context context;
    private List<AssetFragmentBean> list_auction;

    /**
     * Swaps the list only; the ListView is not redrawn until the caller invokes
     * notifyDataSetChanged.
     */
    public void setList_auction(List<AssetFragmentBean> list_auction) {
        this.list_auction = list_auction;
    }

    public AssetAdapter(Context context) {
        this.context = context;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lv_asset, null);
            viewHolder = new ViewHolder(view);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_car_message.setText(list_auction.get(i).getTitle());
        viewHolder.tv_car_price.setText(list_auction.get(i).getCurrent_price() + "元");
        // default_icon serves both as the placeholder while loading and as the error image, so a
        // recycled row does not keep showing the previous car while the new image loads.
        Glide.with(context.getApplicationContext()).load(list_auction.get(i).getImg())
                .placeholder(R.mipmap.default_icon)
                .error(R.mipmap.default_icon)
                .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.image_car);
        // The listener is replaced on each bind so it always uses this bind's position i; the
        // deposit and id of that item travel as extras.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list_auction.get(i).getState().equals("2")) {
                    context.startActivity(new Intent(context, BiddingDetailActivity.class)
                            .putExtra("type", "bargain")
                            .putExtra("deposit", list_auction.get(i).getDeposit())
                            .putExtra("bidding_id", list_auction.get(i).getId())
                    );
                } else {
                    context.startActivity(new Intent(context, BiddingDetailActivity.class)
                            .putExtra("type", "bidding")
                            .putExtra("deposit", list_auction.get(i).getDeposit())
                            .putExtra("bidding_id", list_auction.get(i).getId())
                    );
                }
            }
        });
        // state "2" shows 成交价; otherwise offer "1" shows 当前价 and any other offer shows 起拍价, e.g.
        // state "1" with offer "0" shows 起拍价.
        if (list_auction.get(i).getState().equals("2")) {
            viewHolder.tv_curt.setText("成交价");
        } else {
            if (list_auction.get(i).getOffer().equals("1")) {
                viewHolder.tv_curt.setText("当前价");
            } else {
                viewHolder.tv_curt.setText("起拍价");
            }
        }
        return view;
    }

    class ViewHolder {
        private ImageView image_car;
        private TextView tv_car_message;
        private TextView tv_curt;
        private TextView tv_car_price;

        public ViewHolder(View view) {
            image_car = (ImageView) view.findViewById(R.id.image_car);
            tv_car_message = (TextView) view.findViewById(R.id.tv_car_message);
            tv_car_price = (TextView) view.findViewById(R.id.tv_car_price);
            tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            view.setTag(this);
        }
    }
}
