/*
 * Binds a caller-supplied list of order rows to a pull-to-refresh list and lets the user cancel
 * any of them. The caller passes the data with setList_from and the empty-state views with
 * setLv_release and setInclude. All three must be set before the list is shown or a cancel can
 * empty it. Tapping a row opens BiddingDetailActivity. The affirm button posts a cancel request;
 * when it completes, that row is dropped, and once none remain the list is swapped for the
 * placeholder view.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.FromBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FromAffirmAdapter extends BaseAdapter {

    /**
     * Shared with the caller; cancelFrom removes entries from it in place, so the caller's list
     * shrinks too.
     */
    private List<FromBean> list_from;
    /**
     * Hidden, while include is shown, when a cancel leaves the list empty; a null here at that
     * moment throws.
     */
    private PullToRefreshListView lv_release;
    private Context context;
    private View include;
    /**
     * Read once from the USER preferences in the constructor, empty string when nothing is stored,
     * and sent with every cancel request.
     */
    private String userId;

    public void setLv_release(PullToRefreshListView lv_release) {
        this.lv_release = lv_release;
    }

    public void setInclude(View include) {
        this.include = include;
    }

    public void setList_from(List<FromBean> list_from) {
        this.list_from = list_from;
    }
    public FromAffirmAdapter(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId= userInfo.getString("userId","");
        this.context = context;
    }
    @Override
    public int getCount() {
        // Requires setList_from to have been called first; a null list throws here.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_form_queren, null);
            // The ViewHolder constructor stores itself as the view's tag, which the else branch
            // reads back when the row is recycled.
            holder=new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Glide.with(context.getApplicationContext()).load(list_from.get(position).getImg()).error(R.mipmap.default_icon)
                .crossFade().into(holder.iv_car_icon);
        holder.tv_title.setText(list_from.get(position).getTitle());
        // Joins car name, registration time and mileage with slashes and appends the distance
        // unit, e.g. name X, time T and 30000 give X/T/30000公里.
        holder.tv_content.setText(list_from.get(position).getCar_name()+"/"+list_from.get(position).getReg_time()+"/"+list_from.get(position).getRoad_haul()+"公里");
        holder.tv_price.setText(list_from.get(position).getCurrent_price()+"元");
        // The badge shows only when is_yes is exactly "1"; both branches set visibility, so a
        // recycled row never keeps the previous row's badge.
        if(!list_from.get(position).getIs_yes().equals("1")){
            holder.iv_have.setVisibility(View.GONE);
        }else{
            holder.iv_have.setVisibility(View.VISIBLE);
        }

        // Listeners are re-set on every bind so the captured position matches the row now shown,
        // not the one the recycled view held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State "2" opens the detail screen in bargain mode; every other state opens it in
                // bidding mode, with the same deposit and bidding_id extras.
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
        convertView.findViewById(R.id.tv_affirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels by the order id rather than the row id, and passes the position so the
                // completion callback knows which row to drop.
                cancelFrom(list_from.get(position).getOrder_id(), position);
            }
        });

        return convertView;
    }

    class ViewHolder{
        private ImageView iv_have,iv_car_icon;
        private TextView tv_title,tv_content,tv_price;

        public ViewHolder(View view) {
            this.iv_have = (ImageView) view.findViewById(R.id.iv_have);
            this.iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_content = (TextView) view.findViewById(R.id.tv_content);
            this.tv_price = (TextView) view.findViewById(R.id.tv_price);
            view.setTag(this);
        }
    }

    /**
     * 取消订单
     */
    private void cancelFrom(String id,final int pos) {
        // The body carries the stored userId and the order id under key Id; a JSONException is
        // only printed, so the request still goes out with whatever was filled.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("Id",id);
            Log.i("FromAffirmAdapter", "cancelFrom: "+json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to the shared API endpoint with operation code 1061; the listener below runs when
        // OKHttpCommon reports the load complete.
        OKHttpCommon httpCommon = new OKHttpCommon(context, "http://www.carauction.example/index.php/Api/Index/Index", "1061", json.toString());
        httpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common bean) {
                // Removes by the position captured at click time, then refreshes; once the last
                // row is gone, the list is hidden and the include placeholder shown.
                list_from.remove(pos);
                notifyDataSetChanged();
                if(list_from.size()==0){
                    lv_release.setVisibility(View.GONE);
                    include.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
