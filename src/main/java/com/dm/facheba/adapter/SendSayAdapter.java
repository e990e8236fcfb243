/*
 * Backs a list of editable message rows, each bound to one SayBean in a list the caller supplies.
 * getView fills a row's EmojiEdtText from its bean, and the holder's TextWatcher writes every edit
 * back into the bean the row currently shows. Each row also has a remove button, which only acts
 * while more than one entry exists, and an image button that either asks for storage permission or
 * opens ImageGridActivity limited to one image.
 */
package com.dm.facheba.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dm.facheba.R;
import com.dm.facheba.bean.SayBean;
import com.dm.facheba.method.imagePicker.ImageGridActivity;
import com.dm.facheba.method.imagePicker.ImagePicker;
import com.dm.facheba.widgets.EmojiEdtText;

import java.util.List;

public class SendSayAdapter extends BaseAdapter {
    private Activity context;
    private List<SayBean> list_data;

    /**
     * Swaps the backing list without calling notifyDataSetChanged; it must be set before the
     * adapter is attached, because getCount reads it directly.
     */
    public void setList_data(List<SayBean> list_data) {
        this.list_data = list_data;
    }

    public SendSayAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int i) {
        return list_data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lv_bidding, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The position must be stored before setText below, because setText fires
        // afterTextChanged, which writes into list_data at holder.position; on a recycled view an
        // old position would get this row's text.
        holder.position = i;
        holder.edt_cer_message.setText(list_data.get(i).getSay());
        holder.iv_cut_car_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two items a tap leaves one; with one item the tap does nothing, so the list
                // never empties.
                if (list_data.size() > 1) {
                    list_data.remove(i);
                    notifyDataSetChanged();
                }
            }
        });
        holder.iv_car_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The hosting Activity's permission callback receives request code 101; the
                    // picker is not opened on this tap, so the user taps again after granting.
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                } else {
                    ImagePicker.getInstance().setSelectLimit(1);
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    // The chosen image comes back to the hosting Activity's onActivityResult with
                    // request code 100; the adapter does not handle it.
                    context.startActivityForResult(intent, 100);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private EmojiEdtText edt_cer_message;//车证留言内容
        private ImageView iv_cut_car_message;
        private ImageView iv_car_icon;
        private int position;//绑定的条目


        /**
         * Runs once per inflated row, so the watcher lives as long as the view and follows
         * whatever position getView last assigned.
         */
        public ViewHolder(View view) {
            edt_cer_message = (EmojiEdtText) view.findViewById(R.id.edt_car_msg);
            iv_cut_car_message = (ImageView) view.findViewById(R.id.iv_cut_car_message);
            iv_car_icon = (ImageView) view.findViewById(R.id.iv_icon_tp);
            edt_cer_message.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    list_data.get(position).setSay(s.toString());
                }
            });
            view.setTag(this);
        }
    }
}
