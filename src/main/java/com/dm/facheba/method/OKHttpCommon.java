/*
 * Posts form requests with a spinner dialog showing and hands the parsed reply to a listener. Each
 * constructor stores the context, shows the dialog and fires its request at once, so the caller
 * must register a listener with setLoadDataComplete before the reply comes back. There are three
 * request shapes: code and json only; those plus an img text value; and those plus content[] and a
 * list of files under img[]. Every reply is read as a JSON object whose resCode, resMsg and
 * resData are copied into a Common, and the dialog is dismissed on success, parse failure and
 * network error alike.
 */
package com.dm.facheba.method;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dm.facheba.utils.MakeToast;
import com.tallera.utils.okhttp.OkHttpUtils;
import com.tallera.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpCommon {
    /**
     * Kept for building the dialog and for showing toasts from the callbacks.
     */
    private Context context;
    /**
     * Created by showProgressDialog in each constructor before the request starts, so every
     * callback has a dialog to dismiss.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until setLoadDataComplete runs.
     */
    private isLoadDataListener loadLisneter;

    /**
     * Plain post of code and json; only a resCode of 1 reaches the listener.
     */
    public OKHttpCommon(Context context, String Url, String code, String json) {
        this.context = context;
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
                            // A body that is not a JSON object throws JSONException and lands in
                            // the catch, which shows the same network toast as onError.
                            JSONObject jsonObject = new JSONObject(response);
                            Common common = new Common();
                            // getString throws JSONException when the key is absent, so resCode,
                            // resMsg and resData must all be present; else the reply fails like a
                            // request error.
                            common.setResCode(jsonObject.getString("resCode"));
                            common.setResMsg(jsonObject.getString("resMsg"));
                            common.setResData(jsonObject.getString("resData"));
                            // The code is compared as text, and org.json turns a numeric 1 into
                            // "1", so both {"resCode":1} and {"resCode":"1"} pass; a code of "0"
                            // instead toasts resMsg and skips the listener.
                            if (common.getResCode().equals("1")) {
                                if (loadLisneter != null) {
                                    loadLisneter.loadComplete(common);
                                }
                            }else {
                                MakeToast.showToast(context,common.getResMsg());
                            }

                            // Dismissal comes after the listener call, so the dialog stays up
                            // while the listener runs.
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

    /**
     * Replaces any earlier listener; each of the three request paths reports to whichever listener
     * is set when its reply arrives.
     */
    public void setLoadDataComplete(isLoadDataListener dataComplete) {
        loadLisneter = dataComplete;
    }

    /**
     * The back key can close the dialog but a touch outside it cannot; nothing here ties closing
     * it to the request, which carries on.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
    }

    public interface isLoadDataListener {
        void loadComplete(Common common);
    }


    /**
     * Same flow as the first constructor, but it also sends path as the img text field.
     */
    public OKHttpCommon(Context context, String Url, String code, String json,String path) {
        this.context = context;
        showProgressDialog();
        LoadData(Url, code, json,path);
    }

    /**
     * Unlike loadData, this hands every parsed reply to the listener whatever its resCode, leaving
     * the check to the caller, and first logs the full JSON under the tag damai.
     */
    public void LoadData(final String Url, final String code, String json,String path) {
        OkHttpUtils.post().addParams("code", code)
                .addParams("json", json).addParams("img",path)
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
                            Log.i("damai","jsonObject======="+jsonObject);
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

    /**
     * Multipart variant: filename holds the files to upload, and path is sent as content[].
     */
    public OKHttpCommon(Context context, String Url, String code, String json,String path,ArrayList<String> filename) {
        this.context = context;
        showProgressDialog();
        LoadFile(Url, code, json,path,filename);
    }
    /**
     * Each entry of file is attached under img[] by addFilesList, next to the content[] text; the
     * reply is handled as in LoadData, minus the log line.
     */
    private void LoadFile(final String Url, final String code, String json,String content, ArrayList<String > file) {
        OkHttpUtils.post().addParams("code", code)
                .addParams("json", json).addParams("content[]",content).addFilesList("img[]",file)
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
