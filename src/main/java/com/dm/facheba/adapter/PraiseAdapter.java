/*
 * Feeds a list view with posts that can be ticked, one row per SayListBean. The host passes its
 * list to setList_praise and uses setOpen to show or hide the tick area. getView binds title,
 * counts, time, an optional picture and the tick state from each bean. Ticking writes straight
 * into the bean's check flag, so the caller reads selections back from the list it passed in.
 * Tapping elsewhere on a row opens that post's detail screen.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.SayListBean;
import com.dm.facheba.ui.activity.say.SayDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class PraiseAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<SayListBean> sayListBeanList;
    /**
     * Whether rows show the tick area. It is read only inside getView, so a change appears once
     * rows are bound again.
     */
    private boolean isOpen;

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Keeps the caller's list as given, so tick changes are seen by the caller. getCount reads
     * this list directly, so it must be set before the adapter is attached, and nothing is
     * refreshed here.
     */
    public void setList_praise(ArrayList<SayListBean> sayListBeanList) {
        this.sayListBeanList = sayListBeanList;
    }

    public PraiseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return sayListBeanList.size() ;
    }

    @Override
    public Object getItem(int i) {
        return sayListBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder  holder;
        // A new row gets a holder that stores itself in the view's tag. A recycled row gets that
        // holder back from the tag.
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_list_send_message,null);
            holder =new ViewHolder(view);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_title.setText(sayListBeanList.get(i).getTitle());
        holder.tv_eyes_icon.setText(sayListBeanList.get(i).getPv());
        holder.tv_rose_icon.setText(sayListBeanList.get(i).getFlower_num());
        holder.tv_time.setText(sayListBeanList.get(i).getAdd_time());
        String blank = sayListBeanList.get(i).getBlank();
        // TextUtils.isEmpty also covers null, so a missing value shows as an empty string.
        if (TextUtils.isEmpty(blank)){
            blank="";
        }
        holder.tv_blank.setText(blank);
        // Rows without a picture hide the image view. Otherwise Glide loads the picture through
        // the application context, with default_icon on error.
        if (TextUtils.isEmpty(sayListBeanList.get(i).getImage())){
            holder.iv_car_icon.setVisibility(View.GONE);
        }else {
            holder.iv_car_icon.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext()).load(sayListBeanList.get(i).getImage()).crossFade()
                                .error(R.mipmap.default_icon).into(holder.iv_car_icon);
        }
        // Copied into a final local so the click listener below can reach this row's holder.
        final ViewHolder  holderCopy=holder;
        if (isOpen){
            holder.ll_check.setVisibility(View.VISIBLE);
        }else {
            holder.ll_check.setVisibility(View.GONE);
        }
        // Set from the bean on every bind, both ways, since a recycled view may still show another
        // row's tick.
        if (sayListBeanList.get(i).isCheck()){
            holder.iv_check.setBackground(context.getResources().getDrawable(R.mipmap.check));
        }else{
            holder.iv_check.setBackground(context.getResources().getDrawable(R.mipmap.uncheck));
        }
        // Flips the bean's flag and swaps the icon in place, so the new state shows without
        // notifyDataSetChanged.
        holder.ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sayListBeanList.get(i).isCheck()){
                    sayListBeanList.get(i).setCheck(false);
                    holderCopy.iv_check.setBackground(context.getResources().getDrawable(R.mipmap.uncheck));
                }else {
                    sayListBeanList.get(i).setCheck(true);
                    holderCopy.iv_check.setBackground(context.getResources().getDrawable(R.mipmap.check));
                }
            }
        });

        // Sends the whole bean, its position and its id to SayDetailActivity. The Serializable
        // cast requires SayListBean to implement Serializable.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    context.startActivity(new Intent(context,SayDetailActivity.class).
                            putExtra("sayListBean",(Serializable) sayListBeanList.get(i))
                            .putExtra("position",i)
                            .putExtra("id",sayListBeanList.get(i).getId()));
            }
        });
        return view;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder{

        private final TextView tv_eyes_icon;
        private final TextView tv_title;
        private final TextView tv_rose_icon;
        private final TextView tv_blank;
        private final TextView tv_time;
        private final ImageView iv_car_icon;
        private final ImageView iv_check;
        private final RelativeLayout ll_check;

        public ViewHolder(View view) {
            tv_eyes_icon = (TextView) view.findViewById(R.id.tv_eyes_icon);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_rose_icon = (TextView) view.findViewById(R.id.tv_rose_icon);
            tv_blank = (TextView) view.findViewById(R.id.tv_blank);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            iv_check = (ImageView) view.findViewById(R.id.iv_check);
            ll_check = (RelativeLayout) view.findViewById(R.id.ll_check);
            view.setTag(this);
        }
    }
}
