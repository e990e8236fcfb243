/*
 * Shows the body of one post as a list of IssueBean sections, each with optional text and an
 * optional picture. setData supplies the sections and redraws. getView collapses a missing part to
 * a 3-pixel strip and sizes each picture to the screen width at its own aspect ratio. Tapping a
 * picture opens ImagePrvActivity with every section's image URL and the tapped index.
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

public class SayDetailAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SayListBean.IssueBean> issueBeanList;
    public SayDetailAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<SayListBean.IssueBean> issueBeanList) {
        this.issueBeanList = issueBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return issueBeanList != null && !issueBeanList.isEmpty() ? issueBeanList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call and ignores the recycled view, so the holder captured
        // by the image callback below belongs to this row alone.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_list_bidding_detail, null);
        final ViewHolder holder = new ViewHolder(view);
        holder.tv_detail_content.setTextColor(mContext.getResources().getColor(R.color.color_66));
        // With no text, the text view stays in place but is squeezed to full width and 3 px high.
        if (TextUtils.isEmpty(issueBeanList.get(i).getContent())) {
            holder.tv_detail_content.setLayoutParams(new LinearLayout.LayoutParams(BaseActivity.mScreenWidth, 3));

        } else {
            holder.tv_detail_content.setVisibility(View.VISIBLE);
            holder.tv_detail_content.setLayoutParams(new LinearLayout.LayoutParams(BaseActivity.mScreenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.tv_detail_content.setText(issueBeanList.get(i).getContent());
        }

        holder.iv_detail_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Holds one entry per section in list order, empty ones included, so position i
                // points at this row's image.
                ArrayList<String> list = new ArrayList<>();
                for (int j = 0; j < issueBeanList.size(); j++) {
                    list.add(issueBeanList.get(j).getImg());
                }
                mContext.startActivity(new Intent(mContext, ImagePrvActivity.class).putExtra("position", i).putStringArrayListExtra("list", list));

            }
        });
        // With no image, the image view is squeezed to 3 px high, as in the empty text case.
        if (TextUtils.isEmpty(issueBeanList.get(i).getImg())) {
            holder.iv_detail_icon.setLayoutParams(new LinearLayout.LayoutParams(BaseActivity.mScreenWidth, 3));
        } else {
            holder.iv_detail_icon.setVisibility(View.VISIBLE);
            // This first load fetches the bitmap at its source size only to learn its dimensions.
            // The view gets its size before the image is shown.
            Glide.with(mContext)
                    .load(issueBeanList.get(i).getImg())
                    .asBitmap()
                    .placeholder(R.mipmap.default_icon)
                    .error(R.mipmap.default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int imageWidth = resource.getWidth();
                            int imageHeight = resource.getHeight();
                            // FIT_XY stretches the drawable to the computed bounds. Those bounds
                            // already match the image's aspect ratio, so the picture is not
                            // distorted.
                            if (holder.iv_detail_icon.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                holder.iv_detail_icon.setScaleType(ImageView.ScaleType.FIT_XY);

                            }
                            // Scale the height so the image fills the screen width at its aspect ratio
                            int height = BaseActivity.mScreenWidth * imageHeight / imageWidth;
                            // For example, a 1080 px screen and an 800 x 600 image give 1080 * 600
                            // / 800 = 810 px. Multiplying before the integer division keeps more
                            // precision.
                            LinearLayout.LayoutParams para;
                            para = new LinearLayout.LayoutParams(BaseActivity.mScreenWidth, height);

                            holder.iv_detail_icon.setLayoutParams(para);
                            // The second load puts the same URL into the now-sized view with a
                            // cross-fade. SOURCE disk caching keeps the downloaded file, which
                            // this load can read again.
                            Glide.with(mContext).
                                    load(issueBeanList.get(i).getImg()).placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
                                    .into(holder.iv_detail_icon);
                        }
                    });

        }

        return view;
    }

    /**
     * Holds the two child views of a section row.
     */
    class ViewHolder {
        TextView tv_detail_content;
        ImageView iv_detail_icon;


        public ViewHolder(View view) {
            tv_detail_content = (TextView) view.findViewById(R.id.tv_detail_content);
            iv_detail_icon = (ImageView) view.findViewById(R.id.iv_detail_icon);
            view.setTag(this);
        }
    }
}
