/*
 * Binds a list of BrandScreenBean into RecyclerView rows. onCreateViewHolder inflates
 * item_brand_screen and keeps its logo and name views in a ViewHolder, and onBindViewHolder fills
 * them from the bean at that position, with Glide fetching the logo. The constructor keeps the
 * caller's list itself rather than a copy, so edits to it show only after the caller notifies the
 * adapter. Clicks go to whichever listener was last set through setOnItemClickListener.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.bean.BrandScreenBean;
import com.dm.facheba.utils.MyItemClickListener;

import java.util.List;

/**
 * One row per car brand (logo and name); a tap reports the row's position to the
 * MyItemClickListener.
 */
public class BrandScreenAdapter extends RecyclerView.Adapter<BrandScreenAdapter.ViewHolder> {
    private final Context mContext;
    private final List<BrandScreenBean> mDatas;
    /**
     * Null until setOnItemClickListener is called, and taps made before then are dropped.
     */
    private MyItemClickListener mListener;

    public BrandScreenAdapter(Context context, List<BrandScreenBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_brand_screen, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BrandScreenBean bean = mDatas.get(position);
        holder.tv_brand.setText(bean.getBrands());
        // The default icon shows while the logo loads and also when loading fails, so a missing or
        // bad URL never leaves the slot empty. SOURCE caches the original download on disk.
        Glide.with(mContext).load(bean.getBrands_logo()).placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read when the tap happens rather than taken from the
                    // bind-time value, so it stays right after rows move. It can be NO_POSITION
                    // (-1) while a layout update is pending.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        TextView tv_brand;

        ViewHolder(View view) {
            super(view);
            iv_logo = (ImageView) view.findViewById(R.id.iv_brand_screen_logo);
            tv_brand = (TextView) view.findViewById(R.id.tv_brand_screen_name);
        }
    }
}
