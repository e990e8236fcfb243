/*
 * Maps a popup's gravity to its enter or exit animation resource. Only bottom gravity has
 * animations; any other gravity returns -1.
 */
package com.dm.facheba.wheel;

import android.view.Gravity;

import com.dm.facheba.R;

/**
 * <p> 弹窗动画
 * <p>
 */
public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    /**
     * 弹窗入场/出场动画
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int resId = INVALID;

        switch (gravity) {
            case Gravity.BOTTOM:
                resId = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        // Callers get INVALID (-1) for unhandled gravities and must check for it before using the
        // id.
        return resId;
    }


}
