/*
 * Shows a list of issue entries, each row holding a text block and an image stretched to the
 * screen width at its own aspect ratio. setData swaps the list and triggers a redraw, and getView
 * builds a new row for each call and fills it. Tapping an image opens a preview activity with
 * every entry's image and the tapped index. Image sizing happens in a Glide callback after getView
 * returns, which sets the row's layout params once the bitmap's size is known.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dm.facheba.R;
import com.dm.facheba.bean.SayListBean;
import com.dm.facheba.ui.activity.mine.ImagePrvActivity;
import com.dm.facheba.ui.base.BaseActivity;

import java.util.ArrayList;

public class BiddingDetailAdapter extends BaseAdapter {
    /**
     * Source list for the rows; null until setData is called, and getCount reports 0 until then.
     */
    private ArrayList<SayListBean.IssueBean> issueArrayList;
    private Context                          mContext;

    public BiddingDetailAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<SayListBean.IssueBean> issueArrayList) {
        this.issueArrayList = issueArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (issueArrayList != null && !issueArrayList.isEmpty()) ? issueArrayList.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated every time, since the image size is applied asynchronously
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_bidding_detail, null);
        // The holder is captured by the image callback and the click listener below, so both act
        // on this row's views even after getView returns.
        final ViewHolder holder = new ViewHolder(convertView);
        holder.tv_detail_content.setTextColor(mContext.getResources().getColor(R.color.color_33));
        // Empty content shrinks the text view to a 3-pixel strip of screen width rather than
        // hiding it; no visibility is set in this branch, so the layout's own setting stands.
        if (TextUtils.isEmpty(issueArrayList.get(position).getContent())) {
            holder.tv_detail_content.setLayoutParams(new LinearLayout.LayoutParams(BaseActivity.mScreenWidth, 3));
        } else {
            holder.tv_detail_content.setVisibility(View.VISIBLE);
            holder.tv_detail_content.setLayoutParams(new LinearLayout.LayoutParams(BaseActivity.mScreenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.tv_detail_content.setText(issueArrayList.get(position).getContent());
        }
        // The image follows the same rule: an empty URL leaves a 3-pixel strip and starts no load.
        if (TextUtils.isEmpty(issueArrayList.get(position).getImg())) {
            holder.iv_detail_icon.setLayoutParams(new LinearLayout.LayoutParams(BaseActivity.mScreenWidth, 3));
        } else {
            holder.iv_detail_icon.setVisibility(View.VISIBLE);
            // This first request asks for the bitmap at its original size only so its width and
            // height can be read; the view itself is filled by the second request inside the
            // callback.
            Glide.with(mContext).load(issueArrayList.get(position).getImg()).asBitmap().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Scale the image to the screen width, keeping its aspect ratio
                    int imageWidth = resource.getWidth();
                    int imageHeight = resource.getHeight();
                    // Integer arithmetic, truncated: on a 1080-pixel-wide screen an 800×600 image
                    // gets height 1080 * 600 / 800 = 810.
                    int height = BaseActivity.mScreenWidth * imageHeight / imageWidth;
                    // FIT_XY makes the drawable fill the computed box exactly, so the shown size
                    // matches the ratio set above.
                    if (holder.iv_detail_icon.getScaleType() != ImageView.ScaleType.FIT_XY) {
                        holder.iv_detail_icon.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(BaseActivity.mScreenWidth, height);
                    holder.iv_detail_icon.setLayoutParams(para);
                    // Reloads the same URL into the view once it has its final size, caching the
                    // source on disk and cross-fading in.
                    Glide.with(mContext).load(issueArrayList.get(position).getImg()).placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(holder.iv_detail_icon);
                }
            });
        }
        holder.iv_detail_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<>();
                // Entries without an image still add their value, so the list stays index-aligned
                // with the rows and the passed position points at the tapped entry.
                for (int i = 0; i < issueArrayList.size(); i++) {
                    list.add(issueArrayList.get(i).getImg());
                }
                mContext.startActivity(new Intent(mContext, ImagePrvActivity.class).putExtra("position", position).putStringArrayListExtra("list", list));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView  tv_detail_content;
        ImageView iv_detail_icon;

        public ViewHolder(View view) {
            this.tv_detail_content = (TextView) view.findViewById(R.id.tv_detail_content);
            this.iv_detail_icon = (ImageView) view.findViewById(R.id.iv_detail_icon);
            view.setTag(this);
        }
    }
}
