/*
 * Lists the user's own AuctionBean entries and lets the user take an entry off sale, put it back
 * on sale, or delete it. Each row's controls depend on the entry's state string. The text of the
 * iv_edt button doubles as the action selector: getView writes 下架 or 上架 into it, and the click
 * listener switches on that text to call down or up. On completion, each request edits
 * list_auction in place and calls notifyDataSetChanged so getView redraws the rows.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.AuctionBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.dm.facheba.widgets.BaseDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//竞价/议价,的adapter
public class SendAcutionAdapter extends BaseAdapter {

    /**
     * Placeholder view that takes the place of lv_release once the last entry is deleted; it must
     * be set before a deletion can empty the list.
     */
    private View include;

    public void setInclude(View include) {
        this.include = include;
    }

    private PullToRefreshListView lv_release;

    public void setLv_release(PullToRefreshListView lv_release) {
        this.lv_release = lv_release;
    }

    /**
     * Must be set through setList_auction before the ListView first asks for its count, because
     * getCount reads its size directly. The adapter removes and edits entries in this same list
     * object after requests complete.
     */
    private List<AuctionBean> list_auction;
    private String userId;

    public void setList_auction(List<AuctionBean> list_auction) {
        this.list_auction = list_auction;
    }

    private Context context;

    public SendAcutionAdapter(Context context) {
        this.context = context;
        // userId is read once at construction from the USER preferences, falling back to an empty
        // string. Every request in this adapter sends that stored value.
        SharedPreferences preferences = context.getSharedPreferences("USER", context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
    }

    @Override
    public int getCount() {
        return list_auction.size();
    }

    @Override
    public Object getItem(int i) {
        return list_auction.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Only a newly inflated row builds a ViewHolder, whose constructor stores it as the tag;
        // recycled rows fetch the holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_auction, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //参拍图标
        if (list_auction.get(i).getIs_yes().equals("0"))
            holder.iv_have.setVisibility(View.GONE);
        else
            holder.iv_have.setVisibility(View.VISIBLE);

        // Sets the edit button's label and visibility per state. State 1 labels it 下架 but hides it
        // when is_offer is "1", state 2 hides it and shows the deal-price label, and state 4
        // labels it 上架. The final branch leaves the text unchanged but hides the button, so stale
        // text from a recycled row cannot be tapped.
        if (list_auction.get(i).getState().equals("1")) {
            if (list_auction.get(i).getIs_offer().equals("1"))
                holder.iv_edt.setVisibility(View.GONE);
            else
                holder.iv_edt.setVisibility(View.VISIBLE);
            holder.iv_edt.setText("下架");
            if (list_auction.get(i).getOffer().equals("1"))
                holder.tv_curt.setText("当前价");
            else
                holder.tv_curt.setText("起拍价");
        } else if (list_auction.get(i).getState().equals("2")) {
            holder.iv_edt.setVisibility(View.GONE);
            holder.tv_curt.setText("成交价");
        } else if (list_auction.get(i).getState().equals("4")) {
            holder.iv_edt.setText("上架");
            if (list_auction.get(i).getOffer().equals("1"))
                holder.tv_curt.setText("当前价");
            else
                holder.tv_curt.setText("起拍价");
            holder.iv_edt.setVisibility(View.VISIBLE);
        } else{
            if (list_auction.get(i).getOffer().equals("1"))
                holder.tv_curt.setText("当前价");
            else
                holder.tv_curt.setText("起拍价");
            holder.iv_edt.setVisibility(View.GONE);
        }
        // Switches on the button's current text rather than on the bean's state, so the label set
        // above decides whether down or up runs, and any other text does nothing. holder.iv_state
        // is passed in so the request can change the status badge when it completes.
        holder.iv_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView v = (TextView) view;
                switch (v.getText().toString()) {
                    case "下架":
                        down(list_auction.get(i).getId(), holder.iv_state, i);
                        break;
                    case "上架":
                        up(list_auction.get(i).getId(), holder.iv_state, i);
                        break;
                }
            }
        });
        // Loading with the application context ties Glide's request to the app rather than to the
        // hosting screen's lifecycle.
        Glide.with(context.getApplicationContext()).load(list_auction.get(i).getImg()).crossFade().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(holder.iv_car_icon);
        holder.tv_car_message.setText(list_auction.get(i).getModel() + "/" + list_auction.get(i).getReg_time() + "/" + list_auction.get(i).getRoad_haul() + "公里");
        holder.tv_title.setText(list_auction.get(i).getTitle());
        // The current price is shown as given, followed by 元, with no conversion to 万.
        holder.tv_current_price.setText(list_auction.get(i).getCurrent_price() + "元");
        // Deletion runs only after the user confirms in BaseDialog; the row index i captured at
        // bind time is the index later removed.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseDialog dialog1 = new BaseDialog();
                dialog1.showDialog(context, "温馨提示", "是否删除此条竞价信息");
                dialog1.setOnDialogListener(new BaseDialog.DialogListener() {
                    @Override
                    public void okClick(View view) {
                        deleteMessage(list_auction.get(i).getId(), i);
                    }
                });
            }
        });
        //1拍卖中 2成交 3流拍 4下架
        if (list_auction.get(i).getState().equals("1")) {
            // Across this chain, state 1 hides both the badge and the delete icon, and state 2
            // shows the sell badge without delete. States 3 and 4 show their own badge plus the
            // delete icon. Any other state leaves both views as a recycled row had them.
            holder.iv_state.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.GONE);
        } else if (list_auction.get(i).getState().equals("2")) {
            holder.iv_state.setBackground(context.getResources().getDrawable(R.mipmap.sell));
            holder.iv_state.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.GONE);
        } else if (list_auction.get(i).getState().equals("4")) {
            holder.iv_state.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.VISIBLE);
            holder.iv_state.setBackground(context.getResources().getDrawable(R.mipmap.antion_down));
        } else if (list_auction.get(i).getState().equals("3")) {
            holder.iv_state.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.VISIBLE);
            holder.iv_state.setBackground(context.getResources().getDrawable(R.mipmap.out_auction));
        }

        // Tapping the row opens BiddingDetailActivity in bargain mode for state 2 and in bidding
        // mode for every other state, passing the deposit and the entry id as extras.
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
                            .putExtra("bidding_id", list_auction.get(i).getId()));
                }
            }
        });
        return view;
    }

    //删除这条竞价信息
    private void deleteMessage(String Id, final int position) {
        // The body is a JSON object holding userId and the entry id under BId; up and down send
        // the same shape, and each method passes its own code string to OKHttpCommon.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("BId", Id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon httpCommon = new OKHttpCommon(context, "http://www.auction-service.example/index.php/Api/Index/Index", "1056", object.toString());
        httpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Removes the entry at the index captured when the row was bound, then redraws.
                // When the list becomes empty, lv_release is hidden and include is shown, so both
                // setters must have been called first.
                list_auction.remove(position);
                notifyDataSetChanged();
                if (list_auction.size() == 0) {
                    lv_release.setVisibility(View.GONE);
                    include.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Once the request completes, hides the status badge and sets the bean's state to "1", so the
     * next bind treats the entry as being on sale again.
     */
    private void up(String id, final ImageView imageView, final int position) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("BId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon httpCommon = new OKHttpCommon(context, "http://www.auction-service.example/index.php/Api/Index/Index", "1057", object.toString());
        httpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                imageView.setVisibility(View.GONE);
                list_auction.get(position).setState("1");
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Counterpart of up: once the request completes, it shows the off-shelf badge and sets state
     * "4". The next bind then labels the button 上架 and shows the delete icon.
     */
    private void down(String Id, final ImageView imageView, final int position) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("BId", Id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon httpCommon = new OKHttpCommon(context, "http://www.auction-service.example/index.php/Api/Index/Index", "1038", object.toString());
        httpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                imageView.setBackground(context.getResources().getDrawable(R.mipmap.antion_down));
                list_auction.get(position).setState("4");
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Holds the row's child views; tv_car_message is looked up under the id tv_content.
     */
    class ViewHolder {
        private TextView iv_edt;// 下架/上架的按钮
        private ImageView iv_car_icon;// 车的icon
        private TextView tv_curt;//此处是当前价还是起拍价
        private ImageView iv_delete;// 删除的图标
        private ImageView iv_have;// 参拍的图标
        private ImageView iv_state;// 成交、流拍或者下架的图标
        private TextView tv_current_price;// 当前的钱数
        private TextView tv_title;// 竞拍车辆的名称
        private TextView tv_car_message;// 车的具体内容

        public ViewHolder(View view) {
            iv_edt = (TextView) view.findViewById(R.id.iv_edt);
            tv_curt = (TextView) view.findViewById(R.id.tv_curt);
            iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_have = (ImageView) view.findViewById(R.id.iv_have);
            iv_state = (ImageView) view.findViewById(R.id.iv_state);
            tv_current_price = (TextView) view.findViewById(R.id.tv_current_price);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_car_message = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(this);
        }
    }
}
