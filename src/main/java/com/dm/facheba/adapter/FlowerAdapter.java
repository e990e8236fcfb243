/*
 * Shows a list of users with avatar, name and a count, one row per FlowerBean. setData swaps the
 * list and redraws, and a null or empty list gives zero rows.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.bean.FlowerBean;
import com.dm.facheba.widgets.CircleImageView;

import java.util.ArrayList;

public class FlowerAdapter extends BaseAdapter {
    private ArrayList<FlowerBean> flowerBeanList;
    private Context               mContext;

    public FlowerAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<FlowerBean> flowerBeanList) {
        this.flowerBeanList = flowerBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (flowerBeanList != null && !flowerBeanList.isEmpty()) ? flowerBeanList.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_flower, null);
            // The result need not be stored because the ViewHolder constructor tags the view with
            // itself; the next line reads it back for both new and recycled rows.
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Avatars load with the source image cached on disk and the default icon on failure, and a
        // recycled view gets a fresh request for its current row.
        Glide.with(mContext).load(flowerBeanList.get(position).getIcon()).error(R.mipmap.default_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(holder.iv_icon);
        holder.tv_show_name.setText(flowerBeanList.get(position).getUsername());
        holder.tv_num.setText(flowerBeanList.get(position).getNum());
        return convertView;
    }

    /**
     * Holds a row's three views, looked up once per inflated layout and kept as that layout's tag.
     */
    class ViewHolder {
        CircleImageView iv_icon;
        TextView        tv_show_name;
        TextView        tv_num;

        public ViewHolder(View view) {
            this.iv_icon = (CircleImageView) view.findViewById(R.id.iv_icon);
            this.tv_show_name = (TextView) view.findViewById(R.id.tv_show_name);
            this.tv_num = (TextView) view.findViewById(R.id.tv_num);
            view.setTag(this);
        }
    }
}
