/*
 * Shows auction listings, one row per bean with picture, title, car summary, price and price
 * label, plus an optional selection checkbox. The list and the checkbox mode are set through
 * setList_foot and setOpen, and neither call triggers a redraw. A checkbox tap flips the bean's
 * ischeck flag in place. A row tap opens BiddingDetailActivity in one of two modes chosen by the
 * listing's state.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.FootprintBean;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;

import java.util.List;

public class FootprintAdapter extends BaseAdapter {
    private Context           context;
    /**
     * When true every row shows its checkbox area; a row picks up a change on its next bind.
     */
    private boolean           isOpen;
    private List<FootprintBean> list_foot;


    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setList_foot(List<FootprintBean> list_foot) {
        this.list_foot = list_foot;
    }

    public FootprintAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        // list_foot has no null check, so setList_foot must run before the adapter is asked for
        // its count.
        return list_foot.size();
    }

    @Override
    public Object getItem(int i) {
        return list_foot.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_form, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FootprintBean bean = list_foot.get(i);
        // Price and mileage get fixed unit suffixes, and the message joins car name, registration
        // time and mileage with "/".
        holder.tv_car_price.setText(bean.getCurrent_price() + "元");
        holder.tv_title.setText(bean.getTitle());
        holder.tv_car_message.setText(bean.getCar_name() + "/" + bean.getReg_time() + "/" + bean.getRoad_haul() + "公里");

        // An is_yes of "0" hides the marker image and any other value shows it; both states are
        // set because the view may be recycled.
        if (bean.getIs_yes().equals("0")) {
            holder.iv_have.setVisibility(View.GONE);
        } else {
            holder.iv_have.setVisibility(View.VISIBLE);
        }

        Glide.with(context.getApplicationContext()).load(bean.getImg()).placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).crossFade().into(holder.iv_car_icon);

        if (isOpen) {
            holder.ll_check.setVisibility(View.VISIBLE);
        } else {
            holder.ll_check.setVisibility(View.GONE);
        }
        // The checkbox icon follows the bean's ischeck flag, so selections survive scrolling even
        // though row views are reused.
        if (list_foot.get(i).ischeck()) {
            holder.iv_check.setBackground(context.getResources().getDrawable(R.mipmap.check));
        } else {
            holder.iv_check.setBackground(context.getResources().getDrawable(R.mipmap.uncheck));
        }

        // Picks one of three fixed price labels: state "2" gets the first; otherwise an offer of
        // "1" gets the second and any other offer the third. For example, state "1" with offer "0"
        // shows the third label.
        if (list_foot.get(i).getState().equals("2")) {
            holder.tv_curt.setText("成交价");
        } else {
            if (list_foot.get(i).getOffer().equals("1")) {
                holder.tv_curt.setText("当前价");
            } else {
                holder.tv_curt.setText("起拍价");
            }
        }

        final ViewHolder finalHolder = holder;
        // Toggles the bean and the icon together without a redraw, so the bean's flag decides the
        // icon the next time the row is bound.
        holder.ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list_foot.get(i).ischeck()) {
                    list_foot.get(i).setIscheck(false);
                    finalHolder.iv_check.setBackground(context.getResources().getDrawable(R.mipmap.uncheck));
                } else {
                    list_foot.get(i).setIscheck(true);
                    finalHolder.iv_check.setBackground(context.getResources().getDrawable(R.mipmap.check));
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State "2" opens the detail screen with type "bargain" and anything else with
                // "bidding"; both pass the deposit and the listing id as "bidding_id".
                if (list_foot.get(i).getState().equals("2")) {
                    context.startActivity(new Intent(context, BiddingDetailActivity.class).putExtra("type", "bargain").putExtra("deposit", list_foot.get(i).getDeposit()).putExtra("bidding_id", list_foot.get(i).getId()));
                } else {
                    context.startActivity(new Intent(context, BiddingDetailActivity.class).putExtra("type", "bidding").putExtra("deposit", list_foot.get(i).getDeposit()).putExtra("bidding_id", list_foot.get(i).getId()));
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private ImageView    iv_car_icon;
        private TextView     tv_title;
        private TextView     tv_curt;
        private TextView     tv_car_message;
        private TextView     tv_car_price;
        private ImageView    iv_have;
        private ImageView    iv_check;
        private RelativeLayout ll_check;

        public ViewHolder(View view) {
            this.iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            this.tv_car_message = (TextView) view.findViewById(R.id.tv_content);
            this.tv_car_price = (TextView) view.findViewById(R.id.tv_price);
            this.iv_have = (ImageView) view.findViewById(R.id.iv_have);
            this.iv_check = (ImageView) view.findViewById(R.id.iv_check);
            this.ll_check = (RelativeLayout) view.findViewById(R.id.ll_check);
            view.setTag(this);
        }
    }
}
