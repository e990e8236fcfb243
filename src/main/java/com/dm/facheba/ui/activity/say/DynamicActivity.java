/*
 * Lets the user compose a post with a title, a body and up to nine picture rows, each with its own
 * caption, and then publishes it. Picked images are downscaled, saved to files and queued in
 * upLodePath, and uploadImg sends them one at a time. Each returned server path either appends a
 * new row through addView or replaces the image of a tapped row, depending on type and addsize.
 * imgurlPath holds one server path per row, with index i matching layout child i, and doRelease
 * reads the captions from the same rows so that content[i] and img[i] describe the same row.
 */
package com.dm.facheba.ui.activity.say;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.method.imagePicker.CropImageView;
import com.dm.facheba.method.imagePicker.GlideImageLoader;
import com.dm.facheba.method.imagePicker.ImageGridActivity;
import com.dm.facheba.method.imagePicker.ImageItem;
import com.dm.facheba.method.imagePicker.ImagePicker;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.FileUtil;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.widgets.EmojiEdtText;
import com.tallera.utils.okhttp.OkHttpUtils;
import com.tallera.utils.okhttp.callback.StringCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 编辑说说
 */

public class DynamicActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title, tv_right;
    private LinearLayout activity_dynamic;
    private EmojiEdtText edt_title, edt_say;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Local files waiting to be uploaded; uploadImg always sends element 0 and removes it after a
     * response, so the list works as a queue.
     */
    private ArrayList<String> upLodePath;
    /**
     * One server-relative image path per row, kept at the same index as the row's view in layout;
     * addView and remove change both together.
     */
    private ArrayList<String> imgurlPath;
    /**
     * Captions read from each row by doRelease, rebuilt on every publish attempt.
     */
    private ArrayList<String> contentArray;
    private LinearLayout layout;//动态添加条目的布局
    /**
     * addLayout passes this minus the current row count as the picker limit, e.g. 9 - 3 rows = 6
     * more images.
     */
    private int maxImgCount = 9;//图片选择的个数
    private View itemView;
    private Bitmap bitmap;
    private String userId;
    /**
     * Index of the row whose image was tapped; the upload callback replaces that row's image when
     * type is "change".
     */
    private int addsize = 0;
    /**
     * Reset and recomputed on every publish attempt in doRelease.
     */
    private boolean StringAllEmpty = true, ImageAllEmpty = true, SayEmpty = true;
    /**
     * "add" makes uploaded images append new rows; "change" makes the next upload replace row
     * addsize. addLayout sets "add" and a row image tap sets "change".
     */
    private String type = "add";
    private int ImageListSize = 0;

    @Override
    public int getLayoutID() {
        // Empty when no user is stored; doRelease later sends this value as the post's userId.
        userId = getSharedPreferences("USER", Activity.MODE_PRIVATE).getString("userId", "");
        return R.layout.activity_dynamic;
    }

    @Override
    public void initView() {
        // Configures the shared ImagePicker singleton before any picker screen can be opened.
        initImagePicker();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        activity_dynamic = (LinearLayout) findViewById(R.id.activity_dynamic);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        edt_title = (EmojiEdtText) findViewById(R.id.edt_title);
        edt_say = (EmojiEdtText) findViewById(R.id.edt_say);
        tv_title.setText("编辑说说");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发表");
        selImageList = new ArrayList<>();
        upLodePath = new ArrayList<>();
        imgurlPath = new ArrayList<>();
        contentArray = new ArrayList<>();
        layout = (LinearLayout) findViewById(R.id.layout);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // Only the title is checked here; the body, captions and images are checked in
                // doRelease.
                if (TextUtils.isEmpty(edt_title.getText().toString())) {
                    MakeToast.showToast(DynamicActivity.this, "请填写标题");
                } else {
                    doRelease();
                }
                break;
        }
    }

    /**
     * number is the selection limit for this picker session. Without storage permission it
     * requests it with code 101 and does not open the picker, so the user has to tap again.
     */
    private void openImage(int number) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        } else {
            // The limit is stored on the singleton, so it stays until the next call: addLayout
            // sets the remaining count and a row tap sets 1.
            ImagePicker.getInstance().setSelectLimit(number);
            /** 打开文件夹*/
            Intent intent = new Intent(DynamicActivity.this, ImageGridActivity.class);
            // The selection comes back in onActivityResult under request code 100.
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Refused once nine rows exist. Clearing the queue and setting type to "add" makes the coming
     * picks start a fresh batch that appends rows.
     */
    public void addLayout(View v) {
        if (layout.getChildCount() >= 9) { //最多9个布局
            MakeToast.showToast(DynamicActivity.this, "不能添加更多");
        } else {
            upLodePath.clear();
            type = "add";
            openImage(maxImgCount - imgurlPath.size());
        }
    }

    /**
     * Shows a bottom popup whose cancel and picture options both only dismiss it. From API 24 it
     * is anchored to the decor view of mContext, otherwise to the root layout.
     */
    private void ShowPopwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_bidding_show, null);
        final PopupWindow settingPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        settingPop.setBackgroundDrawable(new BitmapDrawable());
        settingPop.setFocusable(true);
        settingPop.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            settingPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            settingPop.showAtLocation(activity_dynamic, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        TextView cancle = (TextView) view.findViewById(R.id.tv_cancel);
        TextView photo = (TextView) view.findViewById(R.id.tv_pictrue);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingPop.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingPop.dismiss();
            }
        });
    }

    /**
     * v sits inside a RelativeLayout inside the row, so two getParent calls reach the row view,
     * whose index in layout is then searched for.
     */
    public void remove(View v) {
        RelativeLayout view = (RelativeLayout) v.getParent();
        View views = (View) view.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) == views) { //删除那一项
                AnimationSet animationSet = new AnimationSet(true);
                try {
                    //平移动画
                    Animation translateAnimation
                            = new android.view.animation.TranslateAnimation(0, -500,0, 0);
                    translateAnimation.setDuration(1000);
                    animationSet.addAnimation(translateAnimation);
                    // The row and its path are removed at the same index only when imgurlPath has
                    // that index, so the two lists stay aligned.
                    if (imgurlPath.size() > i) {
                        layout.removeViewAt(i);
                        imgurlPath.remove(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Defaults for the picker; setSelectLimit is later overwritten by each openImage call.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * Request codes 100 and 1003 are handled the same way, and resultCode is not checked. When
     * data is null nothing happens. Otherwise each picked image is shrunk by getimage, written by
     * FileUtil.saveFile, and the returned path is queued before uploadImg starts the upload chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    // Drops any leftover queue entries so the queue holds only this batch.
                    if (upLodePath.size() > 0) {
                        upLodePath.clear();
                    }
                    selImageList.addAll(images);
                    if (images.size() > 0) {
                        for (int i = 0; i < images.size(); i++) {
                            String path = FileUtil.saveFile(this, "fache.jpg", getimage(images.get(i).path));
                            upLodePath.add(path);
                        }
                        uploadImg();
                    }

                }
                break;
            case 1003: {
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (upLodePath.size() > 0) {
                        upLodePath.clear();
                    }
                    selImageList.addAll(images);

                    if (images.size() > 0) {
                        for (int i = 0; i < images.size(); i++) {
                            String path = FileUtil.saveFile(this, "fache.jpg", getimage(images.get(i).path));
                            upLodePath.add(path);
                        }
                        uploadImg();
                    }
                }
            }
            break;
        }
    }

    /**
     * Builds the publish request under code 1011: a JSON object with userId, title and the body
     * under "blank", plus one content[i] caption and one img[i] path per row.
     */
    private void doRelease() {
        contentArray.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each row holds its caption in an edt_car_msg field; the trimmed text is stored at
            // the row's index.
            EmojiEdtText edt_car_message = (EmojiEdtText) layout.getChildAt(i).findViewById(R.id.edt_car_msg);
            String car_message = edt_car_message.getText().toString().trim();
            if (TextUtils.isEmpty(car_message)) {
                car_message = "";
            }
            contentArray.add(i, car_message);
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("title", edt_title.getText().toString());
            jsonObject.put("blank", edt_say.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("code", "1011");
        params.addBodyParameter("json", jsonObject.toString());
        Log.i("damai", "json: " + jsonObject.toString());

        // All three flags start true again so values from an earlier attempt cannot carry over.
        StringAllEmpty = ImageAllEmpty = SayEmpty = true;
        for (int i = 0; i < contentArray.size(); i++) {
            if (!contentArray.get(i).equals("")) {
                StringAllEmpty = false;
            }
        }
        for (int i = 0; i < imgurlPath.size(); i++) {
            if (!imgurlPath.get(i).equals("")) {
                ImageAllEmpty = false;
            }
        }
        if (!TextUtils.isEmpty(edt_say.getText().toString())) {
            SayEmpty = false;
        }

        // The title alone is not enough: with an empty body, two rows with empty captions and
        // empty paths, all three flags stay true and only the toast is shown.
        if (ImageAllEmpty && StringAllEmpty && SayEmpty) {
            MakeToast.showToast(DynamicActivity.this, "请编辑");
        } else {
            // Caption and image share an index, e.g. row 0 is sent as content[0] and img[0].
            for (int i = 0; i < contentArray.size(); i++) {
                String content = contentArray.get(i);
                params.addBodyParameter("content[" + i + "]", content);
            }
            for (int j = 0; j < imgurlPath.size(); j++) {
                String img_path = imgurlPath.get(j);
                params.addBodyParameter("img[" + j + "]", img_path);
            }
            // Both branches of callBack dismiss this dialog before doing anything else.
            showProgressDialog();
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.carsite.example/index.php/Api/Index/Index", params, callBack);
        }

    }

    /**
     * resCode 1 shows a success toast, posts "event" tagged "CurrentTab" on the default EventBus
     * and closes the screen. Any other code shows a failure toast, and a parse error is only
     * logged.
     */
    RequestCallBack callBack = new RequestCallBack<Object>() {
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            dismissProgressDialog();
            MakeToast.showToast(DynamicActivity.this, "网络异常");
        }

        @Override
        public void onSuccess(ResponseInfo<Object> arg0) {
            dismissProgressDialog();
            String json = new String(arg0.result.toString());
            try {
                JSONObject obj = new JSONObject(json);
                Log.i("DynamicActivity", "onSuccess: " + obj.toString());
                if (obj.getInt("resCode") == 1) {
                    MakeToast.showToast(DynamicActivity.this, "发布成功");
                    EventBus.getDefault().post("event","CurrentTab");
                    finish();
                } else {
                    MakeToast.showToast(DynamicActivity.this, "发布失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Decodes the bounds only first, which allocates no pixels, then sets inSampleSize from the
     * longer side against half the screen. For a 4000x3000 photo on a 1080-pixel-wide screen, ww
     * is 540 and be = (int)(4000 / 540) = 7. A square image matches neither branch and keeps be =
     * 1.
     */
    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //以屏幕宽高的一半作为目标尺寸
        float hh = getResources().getDisplayMetrics().heightPixels / 2;
        float ww = getResources().getDisplayMetrics().widthPixels / 2;
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Guards against a zero factor, e.g. when the bounds decode yields no size.
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    /**
     * Sends the queue head as multipart file "img" under code 1058. The next upload starts only
     * from inside the response handler, so uploads run one after another and rows appear in pick
     * order. If the head path is empty, file stays null.
     */
    private void uploadImg() {
        if (upLodePath.size() != 0) {
            Log.i("DynamicActivity", "uploadImg: " + upLodePath.size());
            File file = null;
            if (!upLodePath.get(0).isEmpty())
                file = new File(upLodePath.get(0));
            OkHttpUtils
                    .post()
                    .addParams("code", "1058")
                    .addFile("img", upLodePath.get(0), file)
                    .url("http://www.carsite.example/index.php/Api/Index/Index")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            MakeToast.showToast(DynamicActivity.this, "网络异常,请检查网络设置");
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("DynamicActivity", "onResponse: ===" + response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // resCode is compared as the string "1" here, while callBack reads
                                // it as an int.
                                if (object.getString("resCode").equals("1")) {
                                    // In change mode the path at addsize is replaced and that
                                    // row's image is reloaded from the host plus resData; in add
                                    // mode a new row is appended.
                                    if (type.equals("change")) {
                                        imgurlPath.set(addsize, object.getString("resData"));
                                        ImageView image = (ImageView) layout.getChildAt(addsize).findViewById(R.id.iv_icon_tp);
                                        if (upLodePath.size() > 0) {
                                            Glide.with(getApplicationContext()).load("http://www.carsite.example" + object.getString("resData")).error(R.mipmap.load_error).into(image);
                                        }
                                    } else {
                                        if (upLodePath.size() > 0) {
                                            addView(object.getString("resData"));
                                        }
                                    }
                                    // Dequeues the finished file first, then continues with the
                                    // next one if any remain.
                                    if (upLodePath.size() > 0) {
                                        upLodePath.remove(0);
                                    }
                                    if (upLodePath.size() > 0) {
                                        uploadImg();
                                    }
                                } else {
                                    // On a non-success code, add mode still appends a row built
                                    // from whatever resData holds, so the number of rows still
                                    // matches the number of picked images. Change mode leaves the
                                    // row unchanged.
                                    if (upLodePath.size() > 0 && !type.equals("change")) {
                                        addView(object.getString("resData"));
                                    }
                                    if (upLodePath.size() > 0) {
                                        upLodePath.remove(0);
                                    }
                                    if (upLodePath.size() > 0) {
                                        uploadImg();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Adds the row view and its path in the same call, which keeps layout and imgurlPath aligned
     * by index. An empty path shows the load_error image, and the row slides in from -500 px over
     * one second.
     */
    private void addView(String path) {
        itemView = LayoutInflater.from(this).inflate(R.layout.item_lv_bidding, null);
        itemView.setFocusable(true);
        layout.addView(itemView);
        imgurlPath.add(path);
        ImageView images = (ImageView) layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.iv_icon_tp);
        if (TextUtils.isEmpty(path)) {
            Glide.with(getApplicationContext()).load(R.mipmap.load_error).into(images);
        } else {
            Glide.with(getApplicationContext()).load("http://www.carsite.example" + path).into(images);
        }
        AnimationSet animationSet = new AnimationSet(true);
        try {
            //平移动画
            Animation translateAnimation
                    = new TranslateAnimation(-500, 0,0, 0);
            translateAnimation.setDuration(1000);
            animationSet.addAnimation(translateAnimation);
            itemView.startAnimation(animationSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are reattached to every row image on each add. The click handler looks up the
        // row index at click time, so it still finds the right row after remove shifts the
        // indices. A tap sets addsize and type "change", then opens the picker limited to one
        // image.
        for (int j = 0; j < layout.getChildCount(); j++) {
            ImageView image = (ImageView) layout.getChildAt(j).findViewById(R.id.iv_icon_tp);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int n = 0; n < layout.getChildCount(); n++) {
                        if (view == layout.getChildAt(n).findViewById(R.id.iv_icon_tp)) {
                            addsize = n;
                            type = "change";
                            openImage(1);
                        }
                    }
                }
            });
        }
    }
}
