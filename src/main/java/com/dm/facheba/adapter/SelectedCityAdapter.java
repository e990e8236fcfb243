/*
 * Shows a list of SelectedCityBean as RecyclerView rows of city names inflated from
 * item_select_city. The adapter holds the caller's list by reference, not a copy. A tap is
 * reported to the listener set by setOnItemClickListener with the row's current adapter position,
 * which indexes that same list.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.bean.SelectedCityBean;
import com.dm.facheba.utils.MyItemClickListener;

import java.util.List;

/**
 * One row per city name; a tap reports the row's position to the MyItemClickListener.
 */
public class SelectedCityAdapter extends RecyclerView.Adapter<SelectedCityAdapter.ViewHolder> {
    private final Context mContext;
    private final List<SelectedCityBean> mDatas;
    /**
     * Optional. While it is null, row taps do nothing.
     */
    private MyItemClickListener mListener;

    public SelectedCityAdapter(Context context, List<SelectedCityBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_city, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tv_city.setText(mDatas.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The holder's live position is used, not the one captured at bind time,
                    // because the captured value goes stale after inserts or removals. It is -1
                    // (NO_POSITION) if the row is being removed.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_city;

        ViewHolder(View view) {
            super(view);
            tv_city = (TextView) view.findViewById(R.id.tv_select_city_name);
        }
    }
}
