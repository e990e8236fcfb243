/*
 * Lists screening options, one text row per bean showing its type; setData replaces the list and
 * redraws. Rows are recycled: a new view gets a ViewHolder that stores itself as the view's tag,
 * and a reused view gets its holder back from that tag.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.bean.DemioScreenBean;

import java.util.List;

public class DemioScreenAdapter extends BaseAdapter {
    private List<DemioScreenBean>    mDatas;
    private Context                  mContext;


    public DemioScreenAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<DemioScreenBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so getView is not reached before setData supplies
        // data.
        return (mDatas != null && !mDatas.isEmpty()) ? mDatas.size() : 0;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_demio, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Overwritten on every bind, so a recycled row never keeps a previous item's type.
        viewHolder.tv_demio_name.setText(mDatas.get(position).getType());
        return convertView;
    }

    class ViewHolder {
        TextView tv_demio_name;

        public ViewHolder(View view) {
            this.tv_demio_name = (TextView) view.findViewById(R.id.tv_demio_name);
            view.setTag(this);
        }
    }


}
