/*
 * Callback for a tapped list item, giving the tapped view and its position.
 */
package com.dm.facheba.utils;

import android.view.View;

/**
 * Description：条目点击回调
 */

public interface MyItemClickListener {
    void onItemClick(View v , int position);
}
