/*
 * Builds and shows a non-cancelable auction confirmation dialog. It shows a car's type, an owner
 * message, an optional deposit line, and a title whose amount is enlarged and colored orange.
 * showAuctionDialog must run first, because it creates the AlertDialog and looks up the views that
 * nextMothed, dismiss and isShowing use. Button taps go to the registered AuctionListener. The ok
 * button also passes the type string given to setType. nextMothed later replaces the amount text
 * in the same dialog and hides the deposit line.
 */
package com.dm.facheba.widgets;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.utils.MathUtil;

public class AuctionDialog {

    private TextView btn_ok;
    private TextView btn_canal;
    private TextView tv_car_type;
    private TextView tv_car_user_message;
    private TextView tv_title_money;
    private TextView tv_been_assure;
    private View view;
    public AlertDialog builder;
    /**
     * Read only when ok is tapped, so setType may be called before or after the dialog is shown.
     * It stays "" if never set.
     */
    private String type = "";

    public void setType(String type) {
        this.type = type;
    }

    public interface AuctionListener {
        void canalClick(View view);
        void okClick(View view, String type);
    }

    /**
     * Must be assigned before either button is tapped, since both click handlers call it directly.
     */
    public AuctionListener listener;

    public void setOnAuctionListener(AuctionListener listener) {
        this.listener = listener;
    }

    public void showAuctionDialog(Context context, String car_type, String car_user_message, String title_money, String title_first, String title_two,String assure) {
        builder = new AlertDialog.Builder(context).create();
        view = LayoutInflater.from(context).inflate(R.layout.auction_dialog, null);
        builder.setCancelable(false);
        // The custom layout is installed on the window after show(), so it replaces the default
        // AlertDialog content created when the dialog first shows.
        builder.show();
        builder.getWindow().setContentView(view);
        btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);
        tv_car_type = (TextView) view.findViewById(R.id.tv_car_type);
        tv_car_user_message = (TextView) view.findViewById(R.id.tv_car_user_message);
        tv_title_money = (TextView) view.findViewById(R.id.tv_title_money);
        tv_been_assure = (TextView) view.findViewById(R.id.tv_been_assure);
        // A null or empty deposit hides the line. Otherwise the deposit is rounded to two places,
        // e.g. "500" shows as ¥500.00.
        if (TextUtils.isEmpty(assure)) {
            tv_been_assure.setVisibility(View.GONE);
        } else {
            tv_been_assure.setText("车主已付保证金¥" + MathUtil.decimal(assure));
        }
        tv_car_type.setText(car_type);
        tv_car_user_message.setText(car_user_message);
        String money = title_money;
        // A missing amount is shown as 0.00 instead of being passed to MathUtil.decimal, which
        // cannot parse an empty string.
        if (TextUtils.isEmpty(money)) {
            money = "0";
        }
        money = String.valueOf(MathUtil.decimal(money));
        tv_title_money.setText(changeString(title_first, money, title_two));
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button closes the dialog itself; the listener decides whether to call
                // dismiss.
                listener.canalClick(v);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.okClick(v, type);
            }
        });
    }

    /**
     * Joins the three parts and styles only the middle amount, at 36 px and in orange. E.g. "出价" +
     * "12.50" + "元" spans indices 2 to 7.
     */
    private SpannableStringBuilder changeString(String title_first, String title_money, String title_two) {
        SpannableStringBuilder style = new SpannableStringBuilder(title_first + title_money + title_two);
        style.setSpan(new AbsoluteSizeSpan(36), title_first.length(), title_money.length() + title_first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(0xffff8900), title_first.length(), title_money.length() + title_first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Reuses the views found by showAuctionDialog, so that method must have run first. INVISIBLE
     * keeps the deposit line's space in the layout, unlike the GONE used for an empty deposit.
     */
    public void nextMothed(String title_money, String title_first, String title_two) {
        tv_been_assure.setVisibility(View.INVISIBLE);
        String money = title_money;
        if (TextUtils.isEmpty(money)) {
            money = "0";
        }
        money = String.valueOf(MathUtil.decimal(money));
        tv_title_money.setText(changeString(title_first, money, title_two));
    }

    /**
     * builder is null until showAuctionDialog has run.
     */
    public void dismiss() {
        builder.dismiss();
    }

    public boolean isShowing() {
        return builder.isShowing();
    }

}
