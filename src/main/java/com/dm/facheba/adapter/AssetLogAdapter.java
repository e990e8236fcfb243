/*
 * Shows a ledger of AssetDetailBean records, one row per entry with its description, a signed
 * amount, a time and an icon chosen by record type. setList_assetLog swaps the list and triggers a
 * redraw. getView then formats each entry as a yuan amount and, for some record types, replaces
 * that amount with a count and a loaded avatar.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.AssetDetailBean;

import java.util.List;

public class AssetLogAdapter extends BaseAdapter {
    private Context context;
    private List<AssetDetailBean> list_assetLog;

    public void setList_assetLog(List<AssetDetailBean> list_assetLog) {
        this.list_assetLog = list_assetLog;
        notifyDataSetChanged();
    }

    public AssetLogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list_assetLog.size();
    }

    @Override
    public Object getItem(int position) {
        return list_assetLog.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The annotation covers the setBackground calls below, which need API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_asset_log, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AssetDetailBean assetDetailBean = list_assetLog.get(i);
        viewHolder.tv_price.setText(assetDetailBean.getInfo());
        // Type "1" is shown as income and every other type as an outgoing amount, e.g. type "1"
        // with price "30" gives "+¥30".
        if (assetDetailBean.getType().equals("1")){
            viewHolder.tv_title.setText("+\u00a5" + assetDetailBean.getPrice());
        }else{
            viewHolder.tv_title.setText("-\u00a5" + assetDetailBean.getPrice());
        }
        viewHolder.tv_time.setText(assetDetailBean.getAdd_time());
        // Cleared first because the view may be recycled: rec_type 1, 3 and 5 never start a Glide
        // load, so a pending load or background left from the previous row would otherwise stay.
        Glide.clear(viewHolder.iv_user_image);
        viewHolder.iv_user_image.setBackground(null);
        // For rec_type 2 and 4 the avatar is loaded from the icon URL, and the amount set above is
        // overwritten with the count and no ¥ sign, e.g. "+5".
        if (assetDetailBean.getRec_type().equals("2")||assetDetailBean.getRec_type().equals("4")){
            Glide.with(context.getApplicationContext()).load(assetDetailBean.getIcon()).crossFade().error(R.mipmap.default_user_image).into(viewHolder.iv_user_image);
            if (assetDetailBean.getType().equals("1")){
                viewHolder.tv_title.setText("+"+ assetDetailBean.getNumber());
            }else{
                viewHolder.tv_title.setText("-"+ assetDetailBean.getNumber());
            }

        } else if (assetDetailBean.getRec_type().equals("1")) {
            // The drawable is set as the background while the image source stays cleared, so it
            // shows without any Glide request.
            viewHolder.iv_user_image.setBackground(context.getResources().getDrawable(R.mipmap.yellow_rose));
        } else if (assetDetailBean.getRec_type().equals("3")||assetDetailBean.getRec_type().equals("5")) {
            // Any rec_type outside 1 to 5 leaves the image empty, because it was cleared above.
            viewHolder.iv_user_image.setBackground(context.getResources().getDrawable(R.mipmap.yellow_gold));
        }

        return view;
    }

    class ViewHolder {
        private ImageView iv_user_image;
        private TextView tv_title;
        private TextView tv_price;
        private TextView tv_time;

        public ViewHolder(View view) {
            iv_user_image = (ImageView) view.findViewById(R.id.iv_user_image);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(this);
        }
    }
}
