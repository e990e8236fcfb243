/*
 * Runs the same post-and-parse flow as OKHttpCommon, with one added switch that lets the spinner
 * dialog be built but left hidden. Each constructor stores the context, builds the dialog and
 * fires its request at once, so the listener must be set through setLoadDataComplete before the
 * reply arrives. Replies are parsed into a Common and passed on for any resCode, and the dialog is
 * dismissed on every outcome.
 */
package com.dm.facheba.method;

import android.app.ProgressDialog;
import android.content.Context;

import com.dm.facheba.utils.MakeToast;
import com.tallera.utils.okhttp.OkHttpUtils;
import com.tallera.utils.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpCommons {
    private Context context;
    private ProgressDialog progressDialog;
    private isLoadDataListener loadLisneter;
    /**
     * Read only by showProgressDialog; the file-upload constructor never assigns it, so it keeps
     * its default false and that path shows no dialog.
     */
    private boolean show;

    /**
     * show decides only whether the dialog appears; the request is sent either way.
     */
    public OKHttpCommons(boolean show, Context context, String Url, String code, String json) {
        this.context = context;
        this.show = show;
        showProgressDialog();
        loadData(Url, code, json);
    }

    private void loadData(final String Url, final String code, String json) {
        OkHttpUtils.post().addParams("code", code)
                .addParams("json", json)
                .url(Url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        MakeToast.showToast(context, "请求异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Common common = new Common();
                            common.setResCode(jsonObject.getString("resCode"));
                            common.setResMsg(jsonObject.getString("resMsg"));
                            common.setResData(jsonObject.getString("resData"));
                            // There is no resCode check here: a reply with resCode 0 still reaches
                            // the listener, and a null listener is simply skipped.
                            if (loadLisneter != null) {
                                loadLisneter.loadComplete(common);
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            MakeToast.showToast(context, "请求异常,请检查网络设置");
                        }


                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }

    public void setLoadDataComplete(isLoadDataListener dataComplete) {
        loadLisneter = dataComplete;
    }

    /**
     * The dialog is created whatever show says, so the dismiss calls in the callbacks always have
     * an object to act on.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在加载...");
        if (show) {
            progressDialog.show();
        }
    }

    public interface isLoadDataListener {
        void loadComplete(Common common);
    }


    /**
     * Upload variant that sends one file under img with path passed alongside it; show is left
     * false here.
     */
    public OKHttpCommons(Context context, String Url, String code, String json, File files, String path) {
        this.context = context;
        showProgressDialog();
        LoadData(Url, code, json, files, path);
    }

    /**
     * Passes the parsed reply to the listener for any resCode.
     */
    public void LoadData(final String Url, final String code, String json, File files, String path) {
        OkHttpUtils.post().addParams("code", code)
                .addParams("json", json).addFile("img", path, files)
                .url(Url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        MakeToast.showToast(context, "请求异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Common common = new Common();
                            common.setResCode(jsonObject.getString("resCode"));
                            common.setResMsg(jsonObject.getString("resMsg"));
                            common.setResData(jsonObject.getString("resData"));
                            loadLisneter.loadComplete(common);
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            MakeToast.showToast(context, "请求异常,请检查网络设置");
                        }


                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }
}
