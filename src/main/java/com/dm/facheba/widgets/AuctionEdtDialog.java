/*
 * Shows a non-cancelable dialog where the user picks "up" or "down" and confirms. type holds the
 * current pick and starts as "down". Tapping a row sets type and swaps the check and uncheck
 * images. Ok closes the dialog and then reports type to DialogListener; cancel only closes. The
 * two-argument showDialog relabels the heading to 上架 and recolors the sell text. It wires only the
 * down row and forces the pick to "down".
 */
package com.dm.facheba.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.facheba.R;

public class AuctionEdtDialog {

    private TextView btn_ok;
    private TextView btn_canal;
    private TextView textView;
    private TextView tv_sell;
    private View view;
    public AlertDialog builder;
    /**
     * Persists across showings on the same instance. The one-argument showDialog does not reset
     * it, so after an earlier "up" pick a later showing still reports "up" unless a row is tapped.
     */
    private String type = "down";

    public interface DialogListener {
        void okClick(View view, String type);
    }

    /**
     * Called only by the ok button, and must be assigned before that button is tapped.
     */
    public DialogListener listener;

    public void setOnDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * context is final because the row click handlers use it later to load the check drawables.
     */
    public void showDialog(final Context context) {
        builder = new AlertDialog.Builder(context).create();
        view = LayoutInflater.from(context).inflate(R.layout.auction_edt_dialog, null);
        builder.setCancelable(false);
        builder.show();
        // The layout is set after show() so that it replaces the default AlertDialog content.
        builder.getWindow().setContentView(view);
        btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        textView = (TextView) view.findViewById(R.id.textView);
        btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);
        final ImageView iv_up = (ImageView) view.findViewById(R.id.iv_up);
        final ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
        RelativeLayout rl_check_up = (RelativeLayout) view.findViewById(R.id.rl_check_up);
        RelativeLayout rl_check_down = (RelativeLayout) view.findViewById(R.id.rl_check_down);

        rl_check_up.setOnClickListener(new View.OnClickListener() {
            // setBackground(Drawable) exists from API 16, which this annotation declares for lint.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                // The pick and the two images change together, so the checked row always matches
                // the type that ok reports.
                type="up";
                iv_down.setBackground(context.getResources().getDrawable(R.mipmap.uncheck));
                iv_up.setBackground(context.getResources().getDrawable(R.mipmap.check));
            }
        });
        rl_check_down.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                type="down";
                iv_up.setBackground(context.getResources().getDrawable(R.mipmap.uncheck));
                iv_down.setBackground(context.getResources().getDrawable(R.mipmap.check));
            }
        });

        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; the listener then receives the type as it stood at the
                // moment of the tap.
                builder.dismiss();
                listener.okClick(v, type);
            }
        });
    }

    /**
     * Unlike the one-argument form, this one resets both images and type before any tap, so each
     * showing starts on "down".
     */
    public void showDialog(final Context context,String state) {
        builder = new AlertDialog.Builder(context).create();
        view = LayoutInflater.from(context).inflate(R.layout.auction_edt_dialog, null);
        builder.setCancelable(false);
        builder.show();
        builder.getWindow().setContentView(view);
        btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        textView = (TextView) view.findViewById(R.id.textView);
        // Overrides the layout's heading text for this variant.
        textView.setText("上架");
        btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);
        tv_sell = (TextView) view.findViewById(R.id.tv_sell);

        // Recolors the sell label with a color resource. Nothing in this method changes it back.
        tv_sell.setTextColor(context.getResources().getColor(R.color.color_204));
        final ImageView iv_up = (ImageView) view.findViewById(R.id.iv_up);
        final ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
        RelativeLayout rl_check_down = (RelativeLayout) view.findViewById(R.id.rl_check_down);
        // The down row is shown checked to match the type assigned on the next line.
        iv_up.setBackground(context.getResources().getDrawable(R.mipmap.uncheck));
        iv_down.setBackground(context.getResources().getDrawable(R.mipmap.check));
        type="down";
        // Only the down row gets a listener here. Tapping the up row changes nothing, so ok always
        // reports "down" in this variant.
        rl_check_down.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                type = "down";
                iv_up.setBackground(context.getResources().getDrawable(R.mipmap.uncheck));
                iv_down.setBackground(context.getResources().getDrawable(R.mipmap.check));
            }
        });

        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                listener.okClick(v, type);
            }
        });
    }
    /**
     * builder is null until one of the showDialog methods has run.
     */
    public void dismiss() {
        builder.dismiss();
    }

    public boolean isShowing() {
        return builder.isShowing();
    }

}
