package com.dm.facheba.method.imagePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a crop screen; callers use only its crop frame Style (handed to
 * ImagePicker.setStyle). No crop screen is offered, so it shows its image like an ImageView.
 */
public class CropImageView extends ImageView {

    /** Shape of the crop frame. */
    public enum Style {
        RECTANGLE
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
