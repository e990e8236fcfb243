/*
 * Shows a ranking list whose meaning depends on the type given to the constructor. Each RankBean's
 * sales figure is labelled and suffixed as vehicles sold, flowers received, flowers sent or
 * vehicles bought. Tapping an avatar checks the userId stored in the "USER" preferences. A
 * logged-out user goes to login, another user's avatar opens their home page, and the user's own
 * avatar does nothing.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.bean.RankBean;
import com.dm.facheba.ui.activity.tab.HomePageActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.widgets.CircleImageView;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<RankBean> rankBeanList;
    /**
     * Values 1 to 4 choose the label and unit in getView. Any other value sets neither.
     */
    private int type;
    private String userId;

    /**
     * Reads the stored user id once here. The avatar click reads it again, so a login made after
     * construction is seen.
     */
    public RankAdapter(Context context,int type) {
        mContext = context;
        this.type=type;
        SharedPreferences sp = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = sp.getString("userId", "");
    }

    /**
     * Stores the list as given and redraws. A null or empty list gives zero rows.
     */
    public void setData(ArrayList<RankBean> rankBeanList) {
        this.rankBeanList = rankBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rankBeanList!=null&&!rankBeanList.isEmpty()?rankBeanList.size():0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the bean.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view==null){
            view= LayoutInflater.from(mContext).inflate(R.layout.item_list_rank,null);
            holder=new ViewHolder(view);
        }
        // Read from the tag in both cases, because the ViewHolder constructor tags a new view with
        // itself.
        holder= (ViewHolder) view.getTag();

        holder.tv_no.setText(rankBeanList.get(i).getOrder());
        // Types 1 and 4 append the vehicle unit 辆 to getSales, and types 2 and 3 append the flower
        // unit 朵.
        if (type==1){
            holder.tv_text.setText("累计售出");
            holder.tv_num.setText(rankBeanList.get(i).getSales()+"辆");
        }else if (type==2){
            holder.tv_text.setText("收到鲜花");
            holder.tv_num.setText(rankBeanList.get(i).getSales()+"朵");
        }else if (type==3){
            holder.tv_text.setText("送出鲜花");
            holder.tv_num.setText(rankBeanList.get(i).getSales()+"朵");
        }else if (type==4){
            holder.tv_text.setText("累计买入");
            holder.tv_num.setText(rankBeanList.get(i).getSales()+"辆");
        }
        holder.tv_name.setText(rankBeanList.get(i).getUsername());
        Glide.with(mContext).load(rankBeanList.get(i).getIcon()).error(R.mipmap.user_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
                .into(holder.iv_icon);
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sp = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
                userId = sp.getString("userId", "");
                // A missing or empty id counts as logged out and opens LoginActivity.
                if (TextUtils.isEmpty(userId)) {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }else if (!userId.equals(rankBeanList.get(i).getId())){
                    mContext.startActivity(new Intent(mContext, HomePageActivity.class).putExtra("friend_id", rankBeanList.get(i).getId()));
                }
            }
        });
        return view;
    }

    /**
     * Child views of one rank row, found once and kept in the row's tag.
     */
    class ViewHolder{
        CircleImageView iv_icon;
        TextView tv_no;
        TextView tv_name;
        TextView tv_num;
        TextView tv_text;

        public ViewHolder(View view) {
           iv_icon= (CircleImageView) view.findViewById(R.id.iv_icon);
           tv_no= (TextView) view.findViewById(R.id.tv_no);
           tv_name= (TextView) view.findViewById(R.id.tv_name);
           tv_num= (TextView) view.findViewById(R.id.tv_num);
           tv_text= (TextView) view.findViewById(R.id.tv_text);
            view.setTag(this);
        }
    }

}
