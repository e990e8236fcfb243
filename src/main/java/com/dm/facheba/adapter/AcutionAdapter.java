/*
 * Binds a list of AssetFragmentBean auction items into grid rows showing a title, a price in yuan,
 * a cover image and a price label, and opens BiddingDetailActivity when a row is tapped. The list
 * comes from setList_auction and must be set before the adapter is attached, because getCount
 * reads it directly. Each item's state decides both the label and the detail type: state "2" shows
 * a closing price and launches "bargain", and any other state launches "bidding" with a label that
 * depends on offer.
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

public class AcutionAdapter extends BaseAdapter {
    private Context context;
    private List<AssetFragmentBean> list_auction;

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so callers refresh the view
     * themselves after swapping data.
     */
    public void setList_auction(List<AssetFragmentBean> list_auction) {
        this.list_auction = list_auction;
    }

    public AcutionAdapter(Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_gv_acution, null);
            viewHolder = new ViewHolder(view);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_car_message.setText(list_auction.get(i).getTitle());
        viewHolder.tv_car_price.setText(list_auction.get(i).getCurrent_price() + "元");
        // Loading through the application context ties the Glide request to the app rather than
        // the hosting activity; failed loads show default_icon, and SOURCE caches the original
        // download.
        Glide.with(context.getApplicationContext()).load(list_auction.get(i).getImg()).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.mipmap.default_icon)
                .into(viewHolder.image_car);
        // A new listener is set on every bind, so a recycled row opens the item at its current
        // position i rather than the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list_auction.get(i).getState().equals("2")) {
                    context.startActivity(new Intent(context, BiddingDetailActivity.class)
                            .putExtra("type", "bargain")
                            .putExtra("deposit", list_auction.get(i).getDeposit())
                            .putExtra("bidding_id", list_auction.get(i).getId()));
                } else {
                    context.startActivity(new Intent(context, BiddingDetailActivity.class)
                            .putExtra("type", "bidding")
                            .putExtra("deposit", list_auction.get(i).getDeposit())
                            .putExtra("bidding_id", list_auction.get(i).getId())
                    );
                }
            }
        });
        // Label rule: state "2" gives 成交价 (deal price); any other state with offer "1" gives 当前价
        // (current price); any other offer gives 起拍价 (starting price).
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
            tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            tv_car_price = (TextView) view.findViewById(R.id.tv_car_price);
            view.setTag(this);
        }
    }
}
