/*
 * Feeds a ListView from the CommentBean list given through setData, which also tells the view to
 * redraw. getView reuses recycled rows. A new row is inflated from item_say_comment, and its
 * ViewHolder stores itself as the row's tag, so a recycled row gets its holder back from getTag
 * instead of repeating findViewById. Each bind sets all four views, so nothing from the row's
 * previous comment is left behind.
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
import com.dm.facheba.bean.CommentBean;
import com.dm.facheba.widgets.CircleImageView;

import java.util.ArrayList;

/**
 * Rows of a commenter's icon, name, time and comment text for each CommentBean.
 */
public class SayCommentAdapter extends BaseAdapter {
    /**
     * Null until setData is called, and getCount reports zero rows until then.
     */
    private ArrayList<CommentBean> commentBeanList;
    private Context                mContext;

    public SayCommentAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<CommentBean> commentBeanList) {
        this.commentBeanList = commentBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (commentBeanList != null && !commentBeanList.isEmpty()) ? commentBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CommentBean, so the comment has to be read from the
        // list by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_say_comment, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentBean bean = commentBeanList.get(position);
        Glide.with(mContext).load(bean.getIcon()).error(R.mipmap.default_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_icon);
        holder.tv_name.setText(bean.getName());
        holder.tv_time.setText(bean.getAdd_time());
        holder.tv_content.setText(bean.getContent());
        return convertView;
    }

    class ViewHolder {
        CircleImageView iv_icon;
        TextView        tv_name;
        TextView        tv_time;
        TextView        tv_content;

        public ViewHolder(View view) {
            iv_icon = (CircleImageView) view.findViewById(R.id.iv_say_comment_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_say_comment_name);
            tv_time = (TextView) view.findViewById(R.id.tv_say_comment_time);
            tv_content = (TextView) view.findViewById(R.id.tv_say_comment_content);
            // This has to run before getView reads the tag on a recycled row, since without it
            // getTag would return null.
            view.setTag(this);
        }
    }
}
