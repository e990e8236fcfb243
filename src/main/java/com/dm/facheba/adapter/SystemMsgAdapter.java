/*
 * Shows system messages in a ListView, marks unread ones with a red dot, and turns a tap into
 * navigation plus a read receipt. The user id is read once from the USER preferences at
 * construction and sent with every read request. Tapping an unread message calls ReadMessage. Its
 * network callback sets the bean's read flag to "1" and refreshes the list. A message whose
 * bidding was removed only shows a toast; any other message opens BiddingDetailActivity with its
 * bidding id.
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

import com.dm.facheba.R;
import com.dm.facheba.bean.SystemMsgBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.activity.bidding.BiddingDetailActivity;
import com.dm.facheba.utils.MakeToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息ListView的Adapter
 */

public class SystemMsgAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SystemMsgBean> msgBeanList;
    private String userId;

    public SystemMsgAdapter(Context mContext) {
        this.mContext = mContext;
        SharedPreferences preferences = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Falls back to an empty string when no userId is stored, and that value is then sent in
        // read requests.
        userId = preferences.getString("userId", "");
    }

    public void setData(ArrayList<SystemMsgBean> msgBeanList) {
        this.msgBeanList = msgBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return msgBeanList != null && !msgBeanList.isEmpty() ? msgBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the SystemMsgBean, so getItem cannot be used to reach message
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_mine_message, null);
            // The holder's constructor stores itself as the view's tag, so the getTag call below
            // works for both new and recycled views.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tv_add_time.setText(msgBeanList.get(position).getAdd_time());
        holder.tv_content.setText(msgBeanList.get(position).getContent());
        // A read value of "2" marks an unread message. Any other value hides the dot with
        // INVISIBLE, so the row keeps its layout space.
        if (msgBeanList.get(position).getRead().equals("2")) {
            holder.iv_red.setVisibility(View.VISIBLE);
        } else {
            holder.iv_red.setVisibility(View.INVISIBLE);
        }
//         is_being：1竞价还存在，0竞价已删除
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A removed bidding still has its unread message marked read before the toast, so
                // the dot clears even though no screen opens.
                if (msgBeanList.get(position).getIs_being().equals("0")) {
                    if (msgBeanList.get(position).getRead().equals("2")) {
                        ReadMessage(msgBeanList.get(position).getId(), position);
                    }
                    MakeToast.showToast(mContext, "该竞价已经被删除");
                } else {
                    if (msgBeanList.get(position).getRead().equals("2")) {
                        ReadMessage(msgBeanList.get(position).getId(), position);
                        // The detail screen opens at once, without waiting for the read request to
                        // finish.
                        mContext.startActivity(new Intent(mContext, BiddingDetailActivity.class).putExtra("bidding_id", msgBeanList.get(position).getBidding_id()));
                    } else {
                        mContext.startActivity(new Intent(mContext, BiddingDetailActivity.class).putExtra("bidding_id", msgBeanList.get(position).getBidding_id()));
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 已读
     *
     * @param id 信息ID
     */
    private void ReadMessage(String id, final int pos) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("Id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds the request from the userId and Id fields above; the outcome arrives only through
        // the listener set next.
        OKHttpCommons common = new OKHttpCommons(false, mContext, "http://www.carbid.example/index.php/Api/Index/Index", "1075", json.toString());
        common.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Only result code "1" changes local state. The bean at pos gets read "1", so the
                // next getView hides the dot. On any other code it stays "2" and the next tap
                // sends the request again.
                if (com.getResCode().equals("1")) {
                    msgBeanList.get(pos).setRead("1");
                    notifyDataSetChanged();
                }
            }
        });
    }

    class ViewHolder {
        TextView tv_add_time;
        TextView tv_content;
        ImageView iv_red;

        public ViewHolder(View view) {
            iv_red = (ImageView) view.findViewById(R.id.iv_red);
            tv_add_time = (TextView) view.findViewById(R.id.tv_add_time);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(this);
        }
    }
}
