/*
 * Builds a panel from a layout resource and pins it to the bottom of a full-screen translucent
 * frame. show() attaches that frame to the activity's content view and plays the slide-in.
 * dismiss() plays the slide-out and posts the frame's removal for when the animation ends. show()
 * and isShowing() read the same dismissing flag, so a show() during that window cancels the
 * pending removal and reuses the attached frame. Subclasses fill and wire contentContainer.
 */
package com.dm.facheba.wheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dm.facheba.R;

/**
 * A picker that pops up from the bottom of the activity over a dimmed backdrop; a tap on the
 * backdrop or a view with id pickerview_cancel closes it.
 */
public class BasePickerView {
    protected final Context context;
    protected final ViewGroup contentContainer;
    private final ViewGroup decorView;
    private final FrameLayout rootView;
    /**
     * True from the start of the slide-out until the frame is removed; isShowing() reports false
     * during that time.
     */
    private boolean dismissing;
    private final Runnable remove = new Runnable() {
        @Override
        public void run() {
            decorView.removeView(rootView);
            dismissing = false;
        }
    };

    public BasePickerView(Context context, int layoutRes) {
        this.context = context;
        // The context must be an Activity, since the frame goes into its window's content view.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        contentContainer = (ViewGroup) LayoutInflater.from(context).inflate(layoutRes, rootView, false);
        // Consumes taps on the panel itself so they do not fall through to the backdrop's close
        // listener.
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        rootView.setOnClickListener(close);
        // The layout must contain a view with this id.
        contentContainer.findViewById(R.id.pickerview_cancel).setOnClickListener(close);
    }

    public void show() {
        // Showing again mid-dismiss cancels the pending removal; the frame is still attached, so
        // only the slide-in is replayed.
        if (dismissing) {
            decorView.removeCallbacks(remove);
            dismissing = false;
        } else if (isShowing()) {
            return;
        }
        if (rootView.getParent() == null) {
            decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    public boolean isShowing() {
        return rootView.getParent() != null && !dismissing;
    }

    /** Plays the slide-out animation, then takes the picker off the screen. */
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        contentContainer.startAnimation(out);
        // Removal waits for the animation's duration so the slide-out stays visible.
        decorView.postDelayed(remove, out.getDuration());
    }
}
