/*
 * Lists the bids on one purchase request and lets its owner accept or refuse from the first row.
 * The caller passes isOwner and deposit to the constructor, then supplies bid, order and state
 * through setters and the bids plus reserve price through setData. getView needs isOwner and state
 * to be non-null. The accept and refuse buttons open a BaseDialog whose wording depends on whether
 * the bid is above the reserve price. A confirmed choice posts userId, BId, order_Id and price
 * through OKHttpCommons. The result hides the buttons, shows a toast, or for code "1023" calls the
 * registered ChangeListener. When the viewer is the owner, tapping a row opens a RongIM private
 * chat with that bidder.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.WantBiddingBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.widgets.BaseDialog;
import com.dm.facheba.widgets.CircleImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类作用：求购竞价详情的ListView
 */

public class WantBiddingAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<WantBiddingBean> wantBiddingBeanList;
    private String bid;//求购ID
    /**
     * Parsed with Double.valueOf on every accept or refuse tap, so it must hold a numeric string
     * by then.
     */
    private String presell_price;//预售价格
    /**
     * Compared to "1" to switch on owner behaviour: the action bar, bidder names and icons, and
     * chat on tap.
     */
    private String isOwner;
    private String deposit;
    /**
     * Sent as order_Id in both the accept and the refuse request.
     */
    private String order;//订单id
    /**
     * Together with isOwner "1", a value of "1" shows the action bar. getView calls equals on it,
     * so setState must run before the first row is drawn.
     */
    private String state;
    /**
     * Read from the USER preferences; used to recognise the viewer's own bid and sent with every
     * request.
     */
    private String userId;

    public void setOrder(String order) {
        this.order = order;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public WantBiddingAdapter(Context context, String isOwner, String deposit) {
        mContext = context;
        this.isOwner = isOwner;
        this.deposit = deposit;
        SharedPreferences preferences = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
        // Refreshes so that names, icons and the action bar follow the new ownership.
        notifyDataSetChanged();
    }

    /**
     * Both values arrive together, because each row's dialogs compare its bid against
     * presell_price.
     */
    public void setData(ArrayList<WantBiddingBean> wantBiddingBeanList, String presell_price) {
        this.wantBiddingBeanList = wantBiddingBeanList;
        this.presell_price = presell_price;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so rows are only built after setData.
        return wantBiddingBeanList != null && !wantBiddingBeanList.isEmpty() ? wantBiddingBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_want, null);
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Only the first row gets the accept/refuse bar, and only when the viewer owns the request
        // and state is "1". Every other case sets GONE, so a recycled row never keeps the bar.
        if (isOwner.equals("1") && state.equals("1")) {
            if (position == 0) {
                holder.ll_is_owner.setVisibility(View.VISIBLE);
            } else {
                holder.ll_is_owner.setVisibility(View.GONE);
            }
        } else {
            holder.ll_is_owner.setVisibility(View.GONE);
        }
        holder.tv_time.setText(wantBiddingBeanList.get(position).getAdd_time());
        holder.show_content.setText("出价：" + wantBiddingBeanList.get(position).getPrice() + "元");
        // The viewer's own bid always shows name and icon. Other bids show them only to the owner;
        // everyone else sees "匿名" with user_image. An empty username is set to an empty label, so
        // a recycled row's old name is cleared.
        if (wantBiddingBeanList.get(position).getUser_id().equals(userId)) {
            if (!TextUtils.isEmpty(wantBiddingBeanList.get(position).getUsername())) {
                holder.show_name.setText(wantBiddingBeanList.get(position).getUsername());
            } else {
                holder.show_name.setText("");
            }
            Glide.with(mContext.getApplicationContext()).load(wantBiddingBeanList.get(position).getIcon()).error(R.mipmap.user_image).into(holder.show_icon);
        } else {
            if (isOwner.equals("1")) {
                Glide.with(mContext.getApplicationContext()).load(wantBiddingBeanList.get(position).getIcon()).error(R.mipmap.user_image).into(holder.show_icon);
                if (!TextUtils.isEmpty(wantBiddingBeanList.get(position).getUsername())) {
                    holder.show_name.setText(wantBiddingBeanList.get(position).getUsername());
                } else {
                    holder.show_name.setText("");
                }
            } else {
                Glide.with(mContext.getApplicationContext()).load("").error(R.mipmap.user_image).into(holder.show_icon);
                holder.show_name.setText("匿名");
            }
        }
        holder.tv_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches confirm the same bargainCar call; only the dialog text differs.
                // For example, price "120000" against presell_price "100000" takes this branch and
                // reports the bid as above the reserve.
                if (Double.valueOf(wantBiddingBeanList.get(position).getPrice()) > Double.valueOf(presell_price)) {
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.showDialog(mContext, "此买家出价" + wantBiddingBeanList.get(position).getPrice() + "元，已超过保底价", "确认与他成交?");
                    baseDialog.setOnDialogListener(new BaseDialog.DialogListener() {
                        @Override
                        public void okClick(View v) {
                            // holder is final and captured here, so the request callback hides the
                            // buttons of the row this listener was bound to.
                            bargainCar(bid, holder.tv_volume, holder.tv_refuse, wantBiddingBeanList.get(position).getPrice());
                        }
                    });
                } else {
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.showDialog(mContext, "此买家出价" + wantBiddingBeanList.get(position).getPrice() + "元，未超过保底价", "确认与他成交?");
                    baseDialog.setOnDialogListener(new BaseDialog.DialogListener() {
                        @Override
                        public void okClick(View v) {
                            bargainCar(bid, holder.tv_volume, holder.tv_refuse, wantBiddingBeanList.get(position).getPrice());
                        }
                    });
                }
            }
        });
        holder.tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Above the reserve, the dialog warns that the deposit is deducted, and both
                // buttons are hidden before the request is sent; refuseCar shows them again on
                // failure. Below the reserve, the buttons stay until the server answers.
                if (Double.valueOf(wantBiddingBeanList.get(position).getPrice()) > Double.valueOf(presell_price)) {
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.showDialog(mContext, "此买家出价" + wantBiddingBeanList.get(position).getPrice() + "元，已超过保底价", "拒绝与他成交，将扣除您的保证金");
                    baseDialog.setOnDialogListener(new BaseDialog.DialogListener() {
                        @Override
                        public void okClick(View v) {
                            holder.tv_volume.setVisibility(View.GONE);
                            holder.tv_refuse.setVisibility(View.GONE);
                            refuseCar(bid, holder.tv_volume, holder.tv_refuse, wantBiddingBeanList.get(position).getPrice());
                        }
                    });
                } else {
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.showDialog(mContext, "此买家出价" + wantBiddingBeanList.get(position).getPrice() + "元，未超过保底价", "拒绝与他成交?");
                    baseDialog.setOnDialogListener(new BaseDialog.DialogListener() {
                        @Override
                        public void okClick(View v) {
                            refuseCar(bid, holder.tv_volume, holder.tv_refuse, wantBiddingBeanList.get(position).getPrice());
                        }
                    });
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the owner can start a chat, and a null RongIM instance skips it without
                // feedback.
                if (isOwner.equals("1")) {
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(mContext, wantBiddingBeanList.get(position).getUser_id(), wantBiddingBeanList.get(position).getUsername());
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 成交
     */

    private void bargainCar(final String bid, final TextView tv_volume, final TextView tv_refuse, String price) {
        // Uses the same JSON keys as refuseCar; the two requests differ only in the request code
        // passed to OKHttpCommons.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("BId", bid);
            json.put("order_Id", order);
            json.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "bargainCar: " + json.toString());
        OKHttpCommons common = new OKHttpCommons(false, mContext, "http://www.carbid.example/index.php/Api/Index/Index", "1023", json.toString());
        common.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Code "1" hides both buttons and shows the success toast. Code "1023" goes to the
                // ChangeListener with an empty string, so that listener must be set by then. Any
                // other code leaves the buttons visible for another try.
                if (com.getResCode().equals("1")) {
                    tv_volume.setVisibility(View.GONE);
                    tv_refuse.setVisibility(View.GONE);
                    MakeToast.showToast(mContext, "恭喜您已成交");
                } else if (com.getResCode().equals("1023")) {
                    listener.Check("");
                } else {
                    MakeToast.showToast(mContext, "成交失败,请确认该车辆的出价信息");
                }
            }
        });
    }

    /**
     * 拒绝成交
     */
    private void refuseCar(final String bid, final TextView tv_volume, final TextView tv_refuse, String price) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("BId", bid);
            json.put("order_Id", order);
            json.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons common = new OKHttpCommons(false, mContext, "http://www.carbid.example/index.php/Api/Index/Index", "1077", json.toString());
        common.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Unlike in bargainCar, a failure here makes both buttons visible again, undoing
                // the early hide for bids above the reserve.
                if (com.getResCode().equals("1")) {
                    tv_volume.setVisibility(View.GONE);
                    tv_refuse.setVisibility(View.GONE);
                } else if (com.getResCode().equals("1023")) {
                    listener.Check("");
                } else {
                    tv_volume.setVisibility(View.VISIBLE);
                    tv_refuse.setVisibility(View.VISIBLE);
                    MakeToast.showToast(mContext, "拒绝失败");
                }
            }
        });
    }

    /**
     * Set through setChangeListener; called with an empty string when either request returns code
     * "1023".
     */
    public ChangeListener listener;

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    public interface ChangeListener {
        void Check(String check);
    }

    class ViewHolder {
        LinearLayout ll_is_owner;
        CircleImageView show_icon;
        RelativeLayout rl_view;
        public TextView tv_time;
        public TextView show_name;
        TextView show_content;
        public TextView tv_volume;
        public TextView tv_refuse;

        /**
         * Finds the row views once and stores the holder as the view's tag, which getView reads
         * back for recycled rows.
         */
        public ViewHolder(View view) {
            ll_is_owner = (LinearLayout) view.findViewById(R.id.ll_is_owner);
            show_icon = (CircleImageView) view.findViewById(R.id.show_icon);
            rl_view = (RelativeLayout) view.findViewById(R.id.rl_view);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            show_name = (TextView) view.findViewById(R.id.show_name);
            show_content = (TextView) view.findViewById(R.id.show_content);
            tv_volume = (TextView) view.findViewById(R.id.tv_volume);
            tv_refuse = (TextView) view.findViewById(R.id.tv_refuse);
            view.setTag(this);
        }
    }
}
