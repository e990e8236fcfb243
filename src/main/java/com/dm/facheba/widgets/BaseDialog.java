/*
 * Shows a non-cancelable title-and-message dialog with confirm and cancel buttons, built from the
 * update_dialog layout. The three variants use default button labels, a confirm button labeled 删除,
 * or caller-given labels for both buttons. An empty message hides both the message and the cancel
 * button, leaving a single confirm action. Confirm closes its own dialog and then calls
 * DialogListener.okClick; cancel only closes it. builder tracks the dialog created most recently,
 * and dismiss and isShowing act on that one.
 */
package com.dm.facheba.widgets;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dm.facheba.R;

public class BaseDialog {

    private TextView btn_ok;
    private TextView btn_canal;
    private AlertDialog builder;

    public interface DialogListener {
        void okClick(View view);
    }

    /**
     * Must be assigned before any confirm tap, since all three confirm handlers call it directly.
     */
    public DialogListener listener;

    public void setOnDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void showDialog(Context context, String title, String message) {
        // The buttons close their own dialog, even after a later showDialog replaced builder.
        final AlertDialog dialog = builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        // The dialog cannot be closed by back or an outside tap; only its buttons or dismiss()
        // close it.
        builder.setCancelable(false);
        builder.show();
        // The layout is set after show() so that it replaces the default AlertDialog content.
        builder.getWindow().setContentView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView tv_message = (TextView) view.findViewById(R.id.dialog_massage);
        btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);

        // A null or empty message turns the dialog into a one-button notice. The message text is
        // still set below, but it stays hidden.
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
            btn_canal.setVisibility(View.GONE);
        }
        tv_title.setText(title);
        tv_message.setText(message);
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // okClick runs after the dialog has closed, so the listener may open another
                // dialog from this instance.
                listener.okClick(v);
            }
        });
    }

    /**
     * Same as the three-argument form, except that the confirm button reads 删除.
     */
    public void showDialog(Context context, String title, String message, String delete) {
        final AlertDialog dialog = builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        builder.setCancelable(false);
        builder.show();
        builder.getWindow().setContentView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView tv_message = (TextView) view.findViewById(R.id.dialog_massage);
        btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);
        btn_ok.setText("删除");
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
            btn_canal.setVisibility(View.GONE);
        }
        tv_title.setText(title);
        tv_message.setText(message);
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.okClick(v);
            }
        });
    }

    public void showDialog(Context context, String title, String message, String sure, String no) {
        final AlertDialog dialog = builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        builder.setCancelable(false);
        // The dialog was just created on the line above, so isShowing() is false here and show()
        // always runs.
        if (!builder.isShowing()) {
            builder.show();
        }
        builder.getWindow().setContentView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView tv_message = (TextView) view.findViewById(R.id.dialog_massage);
        btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);
        // Both labels are set before the empty-message check, so the cancel label is applied but
        // hidden when the message is empty.
        btn_ok.setText(sure);
        btn_canal.setText(no);
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
            btn_canal.setVisibility(View.GONE);
        }
        tv_title.setText(title);
        tv_message.setText(message);
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.okClick(v);
            }
        });
    }

    /**
     * Closes only the most recent dialog; earlier ones still close through their own buttons.
     * builder is null until some showDialog has run.
     */
    public void dismiss() {
        builder.dismiss();
    }

    /**
     * Reports the state of the most recent dialog only.
     */
    public boolean isShowing() {
        return builder.isShowing();
    }

}
