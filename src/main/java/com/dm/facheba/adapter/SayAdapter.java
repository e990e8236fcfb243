/*
 * Lists posts from SayListBean rows with avatar, user name, date, an optional picture, view and
 * flower counts, and a title. The title may carry top and cream icons in front of it. setData
 * swaps the list in and redraws. getView picks one of three span builders from the post's
 * top_display and cream values; each pads the title with spaces and turns some of them into
 * drawables sized from BaseActivity.mScreenWidth. Tapping the body opens the detail screen and
 * reports the position through CheckListener, and tapping the avatar opens the author's home page.
 */
package com.dm.facheba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.bean.SayListBean;
import com.dm.facheba.ui.activity.say.SayDetailActivity;
import com.dm.facheba.ui.activity.tab.HomePageActivity;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.widgets.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class SayAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<SayListBean> sayListBeanList;
    /**
     * Set through setCheckListener before a row body is tapped, because the click handler calls
     * Check on it directly.
     */
    public CheckListener listener;

    public SayAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept as given. A null or empty list gives zero rows.
     */
    public void setData(ArrayList<SayListBean> sayListBeanList) {
        this.sayListBeanList = sayListBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sayListBeanList != null && !sayListBeanList.isEmpty() ? sayListBeanList.size() : 0;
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
        // A recycled row returns its holder from the tag set in the ViewHolder constructor.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_say, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Glide.with(mContext).load(sayListBeanList.get(i).getIcon()).error(R.mipmap.user_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
                .into(holder.iv_icon);
        holder.tv_username.setText(sayListBeanList.get(i).getUsername());
        // Keeps the first ten characters of add_time, so the value needs at least ten or substring
        // throws StringIndexOutOfBoundsException. For example, a 19-character value keeps its
        // first 10.
        holder.tv_time.setText(sayListBeanList.get(i).getAdd_time().substring(0,10));
        // An empty or null image hides the picture view. Otherwise it loads with default_icon as
        // both placeholder and error image.
        if (TextUtils.isEmpty(sayListBeanList.get(i).getImage())) {
            holder.iv_car_icon.setVisibility(View.GONE);
        } else {
            holder.iv_car_icon.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(sayListBeanList.get(i).getImage()).placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
                    .into(holder.iv_car_icon);
        }
        holder.tv_title.setText(AddImage(sayListBeanList.get(i).getTitle()));
        holder.tv_pv.setText(sayListBeanList.get(i).getPv());
        holder.tv_flower.setText(sayListBeanList.get(i).getFlower_num());
        String blank=sayListBeanList.get(i).getBlank();
        if (TextUtils.isEmpty(blank)){
            blank="";
        }
        holder.tv_blank.setText(blank);
        // Both values are compared with equals, so neither may be null. top_display "1" with cream
        // "2" gives the cream icon, and both "2" gives top and cream icons. top_display "2" with
        // cream "1" gives the top icon, and any other pair gives plain text.
        if (sayListBeanList.get(i).getTop_display().equals("1")&&sayListBeanList.get(i).getCream().equals("2")){
            holder.tv_title.setText(AddImageCream(sayListBeanList.get(i).getTitle()));
        }else if (sayListBeanList.get(i).getTop_display().equals("2")&&sayListBeanList.get(i).getCream().equals("2")){
            holder.tv_title.setText(AddImage(sayListBeanList.get(i).getTitle()));
        }else if (sayListBeanList.get(i).getTop_display().equals("2")&&sayListBeanList.get(i).getCream().equals("1")){
            holder.tv_title.setText(AddImageTop(sayListBeanList.get(i).getTitle()));
        }else{
            holder.tv_title.setText(sayListBeanList.get(i).getTitle());
        }

        holder.ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext, SayDetailActivity.class)
                            .putExtra("sayListBean",(Serializable) sayListBeanList.get(i))
                            .putExtra("position",i)
                            .putExtra("id",sayListBeanList.get(i).getId()));
                // Runs after startActivity, so the listener hears of the position once the detail
                // screen has been requested.
                listener.Check(i);
            }
        });
        // Opens the author's page by user_id, whereas the detail intent sends the post's id.
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, HomePageActivity.class).putExtra("friend_id",sayListBeanList.get(i).getUser_id()));
            }
        });
        return view;
    }
    /**
     * Prepends two spaces and turns the first into the cream drawable, leaving the second as a gap
     * before the title. The drawable's side is mScreenWidth times about 1/24, so 1080 px gives 45
     * px. It is built each time the span asks for it.
     */
    private SpannableStringBuilder AddImageCream(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("  " + str);
        DynamicDrawableSpan dds2 = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.cream);
                drawable.setBounds(0, 0, (int) (BaseActivity.mScreenWidth * 0.041666666666666666666666666666667), (int) (BaseActivity.mScreenWidth * 0.041666666666666666666666666666667));
                return drawable;
            }
        };

        // SPAN_INCLUSIVE_EXCLUSIVE over 0 to 1 covers only the first space.
        ssb.setSpan(dds2, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Same layout as AddImageCream, but with the top drawable.
     */
    private SpannableStringBuilder AddImageTop(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("  " + str);
        DynamicDrawableSpan dds2 = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.top);
                drawable.setBounds(0, 0, (int) (BaseActivity.mScreenWidth * 0.041666666666666666666666666666667), (int) (BaseActivity.mScreenWidth * 0.041666666666666666666666666666667));
                return drawable;
            }
        };
        ssb.setSpan(dds2, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Prepends four spaces. Index 0 becomes the top drawable and index 2 the cream drawable, and
     * indexes 1 and 3 stay spaces. The title reads top icon, gap, cream icon, gap, text.
     */
    private SpannableStringBuilder AddImage(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("    " + str);
        DynamicDrawableSpan dds1 = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.cream);
                drawable.setBounds(0, 0, (int) (BaseActivity.mScreenWidth * 0.041666666666666666666666666666667), (int) (BaseActivity.mScreenWidth * 0.041666666666666666666666666666667));
                return drawable;
            }
        };
        DynamicDrawableSpan dds2 = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.top);
                drawable.setBounds(0, 0, (int) (BaseActivity.mScreenWidth * 0.041666666666666666666666666666667), (int) (BaseActivity.mScreenWidth * 0.041666666666666666666666666666667));
                return drawable;
            }
        };

        ssb.setSpan(dds2, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(dds1, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setCheckListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the position of a row whose body was tapped.
     */
    public interface CheckListener {
        void Check(int position);
    }


    /**
     * Child views of one post row, looked up once per inflated row and stored in its tag.
     */
    class ViewHolder {
        CircleImageView iv_icon;
        TextView tv_username;
        LinearLayout ll_detail;
        TextView tv_time;
        TextView tv_title;
        TextView tv_pv;
        TextView tv_flower;
        TextView tv_blank;
        ImageView iv_car_icon;
        ImageView iv_top;
        ImageView iv_cream;


        public ViewHolder(View view) {
            ll_detail= (LinearLayout) view.findViewById(R.id.ll_detail);
            iv_icon = (CircleImageView) view.findViewById(R.id.iv_icon);
            tv_username = (TextView) view.findViewById(R.id.tv_username);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_pv = (TextView) view.findViewById(R.id.tv_pv);
            tv_flower = (TextView) view.findViewById(R.id.tv_flower);
            tv_blank = (TextView) view.findViewById(R.id.tv_blank);
            iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            iv_top = (ImageView) view.findViewById(R.id.iv_top);
            iv_cream = (ImageView) view.findViewById(R.id.iv_cream);
            view.setTag(this);
        }
    }


}
