/*
 * Collects a car bid listing: title, brand and model, dates, mileage, reserve price and deposit, a
 * description given either as text or as a press-and-hold MP3 recording, and photos that are
 * uploaded one at a time as soon as they are picked. Uploaded server paths in imgurlPath stay
 * index-aligned with the rows in layout, and each row's caption is read back by the same index
 * when publishing. On publish, the balance fetched in onResume decides whether the deposit dialog
 * confirms the post or sends the user to AddAssetActivity to top up. sendBidd validates the form
 * and posts it with xUtils; on success the screen finishes and an EventBus event tagged finish is
 * posted.
 */
package com.dm.facheba.ui.activity.bidding;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.buihha.audiorecorder.Mp3Recorder;
import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.bean.DemioScreenBean;
import com.dm.facheba.bean.SayBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.method.imagePicker.CropImageView;
import com.dm.facheba.method.imagePicker.GlideImageLoader;
import com.dm.facheba.method.imagePicker.ImageGridActivity;
import com.dm.facheba.method.imagePicker.ImageItem;
import com.dm.facheba.method.imagePicker.ImagePicker;
import com.dm.facheba.ui.activity.mine.AddAssetActivity;
import com.dm.facheba.ui.activity.tab.BrandScreenActivity;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.FileUtil;
import com.dm.facheba.utils.ImageFactory;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.wheel.CityPickerView;
import com.dm.facheba.wheel.TimePickerView;
import com.dm.facheba.widgets.EmojiEdtText;
import com.tallera.utils.okhttp.OkHttpUtils;
import com.tallera.utils.okhttp.callback.StringCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BiddingActivity extends BaseActivity {

    private View activity_bidding;
    private List<SayBean> list_data;

    //录音开始时间
    private long startTime;
    //结束时间
    private long endTime;
    //是否可以录音
    private boolean canRecord = true;
    //是否可以播放录音
    private boolean canPlayer = false;
    //录音控件实例
    private Mp3Recorder recorder;
    private TextView tv_re_record;
    private static final String AUDIO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    //录音播放器
    private MediaPlayer mediaPlayer;
    private TextView tv_car_hint;
    private ScrollView scrollView;
    private File filePath;
    /**
     * Index of the photo row whose image is being replaced; it is set by the row's image click
     * handler in addView and read by uploadImg when addType is "change".
     */
    private int addsize = 0;
    private EditText edt_car_message, tv_bidd_title;
    private TextView tv_record_time, tv_record_message;
    private ImageView iv_text, iv_voice;
    private RelativeLayout rl_car_type, rl_user_please, rl_id_time, rl_alive_time, rl_voice;
    private ArrayList<ImageItem> selImageList;
    /**
     * upLodePath is a queue of local image files waiting to be uploaded: uploadImg always sends
     * the head entry and then removes it. contentArray is rebuilt in sendBidd with one caption per
     * photo row.
     */
    private ArrayList<String> upLodePath, contentArray;
    private String type_id;
    private SharedPreferences preferencess;
    public String area_id;
    public String province_id;
    private TextView tv_car_brand, tv_car_alive_time, tv_car_up_time, tv_area;
    private String brand_id;
    /**
     * Description mode sent as the request's "type": "2" means text from edt_car_message and "1"
     * means the recorded voice file. The iv_text_11 and iv_voice_11 buttons switch between them.
     */
    private String type = "2";
    private LinearLayout layout;
    private View itemView;
    /**
     * "add" appends each newly uploaded image as a new row; "change" overwrites the row at
     * addsize. It decides both how many images the picker allows and what uploadImg does with the
     * result.
     */
    private String addType = "add";
    private File file;
    /**
     * Request code used to read an area id and name back in onActivityResult; CAMERA_OK is the
     * request code for the system camera.
     */
    public final int BACK_CODE = 10;
    public final int CAMERA_OK = 9;
    private Bitmap bitmap = null;
    private EditText edt_price, edt_deposit, edt_distance;
    private TextView tv_title, tv_right;
    private String userId;
    private ImageView iv_back;
    private TextView tv_check_time;
    /**
     * Account balance as a numeric string, refreshed by auctionJson on every resume. It stays "0"
     * until the first successful response, so an early publish treats the whole deposit as not
     * covered.
     */
    private String money = "0";
    private AlertDialog builder;
    private String area_name;
    private String deposit;
    private String price;
    /**
     * Server-side paths of uploaded images, in the same order as the child rows of layout. addView
     * appends to both and remove deletes the same index from both, so img[j] and content[j] in
     * sendBidd describe the same row.
     */
    private ArrayList<String> imgurlPath;
    private FrameLayout bg_record;
    private boolean show = false;
    /**
     * Upper bound on photos, used as the picker's initial limit and to compute the remaining
     * slots; addLayout enforces the same limit of 20 rows with a literal.
     */
    private int maxImgCount = 20;

    @Override
    public int getLayoutID() {
        // Registration is required for screen3 to receive the brand selection; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        userId = getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userId", "");
        preferencess = getSharedPreferences("Location", Context.MODE_PRIVATE);
        // Default area and province ids and the area name come from the saved location; privice or
        // a BACK_CODE result can overwrite them before publishing.
        area_id = preferencess.getString("city_id", "");
        province_id = preferencess.getString("pid", "");
        area_name = preferencess.getString("cityName", "");
        return R.layout.activity_bidding;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        iv_text = (ImageView) findViewById(R.id.iv_text_11);
        iv_voice = (ImageView) findViewById(R.id.iv_voice_11);
        edt_car_message = (EditText) findViewById(R.id.edt_car_message);
        tv_bidd_title = (EditText) findViewById(R.id.tv_bidd_title);
        edt_price = (EditText) findViewById(R.id.editText);
        tv_car_hint = (TextView) findViewById(R.id.tv_edt_hint);
        tv_car_brand = (TextView) findViewById(R.id.tv_car_brand);
        tv_car_alive_time = (TextView) findViewById(R.id.tv_car_alive_time);
        tv_record_message = (TextView) findViewById(R.id.tv_record);
        tv_car_up_time = (TextView) findViewById(R.id.tv_car_up_time);
        tv_re_record = (TextView) findViewById(R.id.tv_re_record);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_area.setText(area_name);
        bg_record = (FrameLayout) findViewById(R.id.bg_record);
        activity_bidding = findViewById(R.id.activity_bidding);
        layout = (LinearLayout) findViewById(R.id.layout);
        edt_deposit = (EditText) findViewById(R.id.edt_deposit);
        edt_distance = (EditText) findViewById(R.id.edt_distance);
        rl_car_type = (RelativeLayout) findViewById(R.id.rl_car_type);
        rl_user_please = (RelativeLayout) findViewById(R.id.rl_user_please);
        rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
        rl_alive_time = (RelativeLayout) findViewById(R.id.rl_alive_time);
        rl_id_time = (RelativeLayout) findViewById(R.id.rl_id_time);
        layout = (LinearLayout) findViewById(R.id.layout);
        tv_title.setText("竞价");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发布");
        list_data = new ArrayList<>();
        selImageList = new ArrayList<>();
        upLodePath = new ArrayList<>();
        contentArray = new ArrayList<>();
        imgurlPath = new ArrayList<>();
        //添加内容的布局
        final SayBean bean = new SayBean();
        // The same SayBean instance is added again on each footer click, so list_data can hold
        // repeated references to one object.
        list_data.add(bean);
        View view = LayoutInflater.from(this).inflate(R.layout.lv_bidding_footview,null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list_data.add(bean);
            }
        });
        //图片选择器
        initImagePicker();
        //录音实例
        recorder = new Mp3Recorder();
        // Each recording overwrites one fixed file at the root of external storage; re-recording
        // deletes it, and sendBidd attaches it as "voice" when in voice mode.
        String dir = Environment.getExternalStorageDirectory().getPath();
        String fileName = "/facheba.mp3";
        recorder.setOutputFile(dir + fileName);
        //按下录音，松手结束
        bg_record.setOnTouchListener(new View.OnTouchListener() {
            // The recording control works by touch: pressing starts a recording and releasing
            // stops it. Plain clicks on the same view are handled in onClick, where they play the
            // finished file.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Without RECORD_AUDIO permission this press only requests it (request
                        // code 105) and nothing is recorded; the user must press again after
                        // granting.
                        if (ContextCompat.checkSelfPermission(BiddingActivity.this,
                                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            //申请录音权限
                            ActivityCompat.requestPermissions(BiddingActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 105);
                        } else {
                            // canRecord is false once a valid recording exists, so presses are
                            // ignored until the re-record button sets it back to true.
                            if (canRecord) {
                                //录音开始时间
                                startTime = 0;
                                startTime = System.currentTimeMillis();
                                try {
                                    //开始录音
                                    recorder.startRecording();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                tv_record_time.setText("");
                                tv_record_message.setText("正在录音...");
                                bg_record.setBackground(getResources().getDrawable(R.mipmap.bg_recod));
                            }
                        }
                        break;
                    //松手时
                    case MotionEvent.ACTION_UP:
                        if (canRecord) {
                            endTime = System.currentTimeMillis();
                            //录音时长少于一秒
                            if (endTime - startTime < 1000) {
                                Toast.makeText(BiddingActivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
                                tv_record_message.setText("长按可录音");
                                bg_record.setBackground(getResources().getDrawable(R.mipmap.voice));
                                canPlayer = false;
                                canRecord = true;
                                try {
                                    recorder.stopRecording();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            try {
                                recorder.stopRecording();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Setting file here marks that a usable recording exists; sendBidd and
                            // the playback click both check it.
                            file = new File(recorder.getOutputFile());
                            bg_record.setBackground(getResources().getDrawable(R.mipmap.bg_pouse));
                            double time = endTime - startTime;
                            //录音时间
                            tv_record_time.setText(String.valueOf(time / 1000).substring(0, 3) + "'");
                            tv_re_record.setVisibility(View.VISIBLE);
                            tv_record_message.setText("点击重录再次录音");

                            canRecord = false;
                            // canPlayer turns true only after a one-second delay. The click
                            // delivered by this same release (onTouch returns false) therefore
                            // finds it still false and does not start playback at once.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    canPlayer = true;
                                }
                            }.start();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs and onClick can receive the release as a click.
                return false;
            }
        });
        edt_car_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the remaining characters out of 650; for example, 120 typed characters
                // display 530.
                tv_car_hint.setText("还可以输入" + (650 - s.length()) + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        //返回
        iv_back.setOnClickListener(this);
        //文字按钮
        iv_text.setOnClickListener(this);
        //语音按钮
        iv_voice.setOnClickListener(this);
        //重录
        tv_re_record.setOnClickListener(this);
        //发布
        tv_right.setOnClickListener(this);
        //录音控件
        bg_record.setOnClickListener(this);
        //选择地区
        rl_user_please.setOnClickListener(this);
        // The brand row, the two date rows and the title field report to the same onClick; the
        // title has no case there, so its clicks do nothing.
        rl_car_type.setOnClickListener(this);
        rl_alive_time.setOnClickListener(this);
        rl_id_time.setOnClickListener(this);
        tv_bidd_title.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is fetched again on every resume, including the return from AddAssetActivity
        // after a top-up, so the deposit check on publish uses the latest value.
        auctionJson();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //指向筛选品牌页面
            case R.id.rl_car_type:
                // Extra tag 3 selects the brand screen's mode; the selection comes back through
                // the EventBus subscriber screen3, not through onActivityResult.
                startActivity(new Intent(this, BrandScreenActivity.class).putExtra("tag", 3));
                break;
            case R.id.rl_user_please:
                dismissInput();
                privice();
                break;
            case R.id.rl_alive_time:
                dismissInput();
                showTimeView(tv_car_alive_time);
                break;
            case R.id.rl_id_time:
                dismissInput();
                showTimeView(tv_car_up_time);
                break;
            case R.id.iv_voice_11:
                edt_car_message.setVisibility(View.GONE);
                rl_voice.setVisibility(View.VISIBLE);
                tv_car_hint.setVisibility(View.GONE);
                tv_record_message.setVisibility(View.VISIBLE);
                // Switching to voice hides the text editor but keeps its text; in voice mode
                // sendBidd only checks that a recording exists.
                type = "1";
                dismissInput();

                break;
            case R.id.iv_text_11:
                rl_voice.setVisibility(View.GONE);
                edt_car_message.setVisibility(View.VISIBLE);
                tv_car_hint.setVisibility(View.VISIBLE);
                // Switching back to text clears the editor, so a text description must be typed
                // again.
                edt_car_message.setText("");
                tv_record_message.setVisibility(View.GONE);
                type = "2";
                dismissInput();
                break;
            case R.id.bg_record:
                //开始播放
                if (file != null && canPlayer) {
                    // Playback needs both a finished recording and the one-second delay set after
                    // release to have elapsed.
                    openFile(file);
                }
                break;
            case R.id.tv_re_record:
                //停止播放并重录
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                tv_record_message.setText("长按可录音");
                bg_record.setBackground(getResources().getDrawable(R.mipmap.voice));
                tv_record_time.setText("");
                // Re-record deletes the previous file and restores canRecord, so the next press
                // starts a fresh recording at the same output path.
                if (file.exists()) {
                    file.delete();
                }
                tv_re_record.setVisibility(View.GONE);
                canRecord = true;
                canPlayer = false;
                if (file.exists()) {
                    file.delete();
                }
                file = null;
                break;
            //发布
            case R.id.tv_right:
                deposit = edt_deposit.getText().toString();
                // An empty deposit counts as zero and skips the deposit dialogs entirely, posting
                // at once.
                if (TextUtils.isEmpty(deposit)) {
                    deposit = "0";
                }
                if (Double.valueOf(deposit) > 0) {
                    // Shortfall = deposit minus balance. With deposit 500 and balance "800", dou
                    // is -300 and the confirm dialog appears; with balance "200", dou is 300 and
                    // the top-up dialog appears. dep is the normalised form, such as "500.0".
                    double dou = Double.valueOf(deposit) - Double.valueOf(money);
                    price = String.valueOf(dou);
                    String dep = String.valueOf(Double.valueOf(deposit));
                    if (dou <= 0) {
                        //余额足够抵扣保证金
                        showDepositDialog2(dep);
                    } else {
                        //余额不足，需先充值
                        showDepositDialog(dep);
                    }
                } else {
                    sendBidd();
                }
                break;
            //添加图标监听
            case R.id.iv_car_icon:
                addsize = 0;
                dismissInput();
                //展示图片选择窗口
                ShowPopwindow();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Subscriber(tag = "screen3")
    public void screen3(DemioScreenBean screenBean) {
        if (screenBean != null) {
            brand_id = screenBean.getBrands_id();
            type_id = screenBean.getType_id();
            Log.i("Damai", "screen3: " + screenBean.getType());
            tv_car_brand.setText(screenBean.getType());
        }
    }

    /**
     * 播放录音文件
     **/
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void openFile(File file) {
        // One player is reused. reset returns it to the idle state, where setDataSource is allowed
        // again; onPause nulls it after release so a new one is built here.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            //获取播放源
            mediaPlayer.setDataSource(file.getAbsolutePath());
            //初始化
            mediaPlayer.prepare();
            //开始播放
            mediaPlayer.start();
            bg_record.setBackground(getResources().getDrawable(R.mipmap.bg_playr));

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After playback ends the player is reset, leaving canPlayer true so the same
                    // recording can be replayed with another click.
                    mp.reset();
                    canPlayer = true;
                    bg_record.setBackground(getResources().getDrawable(R.mipmap.bg_pouse));
                }
            });
            canPlayer = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openImage(int num) {
        // Picker results are appended to selImageList in onActivityResult, so it is cleared first
        // to hold only the current selection.
        if (selImageList.size() > 0) {
            selImageList.clear();
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Without storage permission this only requests it (code 101); the picker opens on the
            // next attempt. With permission the limit is set just before launch because it differs
            // for add and change.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            ImagePicker.getInstance().setSelectLimit(num);
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    public void addLayout(View v) {
        // Each child of layout is one photo row, so at 20 rows no more can be added.
        if (layout.getChildCount() >= 20) {
            MakeToast.showToast(BiddingActivity.this, "不能添加更多");
        } else {
            dismissInput();
            addType = "add";
            ShowPopwindow();
        }
    }

    public void remove(View v) {

        // The remove control sits inside a RelativeLayout that sits inside the row, so two
        // getParent steps reach the row view that is a direct child of layout.
        RelativeLayout view = (RelativeLayout) v.getParent();
        View views = (View) view.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) == views) {
                AnimationSet animationSet = new AnimationSet(true);
                try {
                    Animation translateAnimation = new TranslateAnimation(0, -500, 0, 0);
                    translateAnimation.setDuration(1000);
                    animationSet.addAnimation(translateAnimation);
                    // The row and its image path are removed at the same index only when that
                    // index exists in imgurlPath, which keeps the two aligned.
                    if (imgurlPath.size() > i) {
                        imgurlPath.remove(i);
                        layout.removeViewAt(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);  //是否显示拍照按钮
        imagePicker.setCrop(false);        //是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        //保存文件的宽高，单位像素
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //调用系统照相机
            case CAMERA_OK:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // The camera is launched without an output file, so only the small bitmap in
                    // the "data" extra is returned; it is compressed, saved and queued as the
                    // single upload.
                    Bitmap bit = (Bitmap) data.getExtras().get("data");
                    upLodePath.clear();
                    if (bit != null) {
                        bitmap = ImageFactory.compressBmpFromBmp(bit);
                        String path = FileUtil.saveFile(this, "fache.jpg", bitmap);
                        upLodePath.add(path);
                        uploadImg();
                    }
                }
                break;
            //地区选择返回
            case BACK_CODE:
                if (data != null) {
                    area_id = data.getStringExtra("id");
                    String area = data.getStringExtra("name");
                    tv_area.setText(area);
                }
                break;
            case 100:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    // Any uploads still queued are dropped, and the queue is refilled with this
                    // selection, downscaled by getimage and saved, before uploadImg starts sending
                    // the first one.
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
            // Request 1003 is handled exactly like 100: the images under extra_result_items are
            // saved and queued for upload.
            case 1003:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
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
            default:
                break;
        }
    }

    private void ShowPopwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_bidding_show, null);
        final PopupWindow settingPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup dismiss it.
        settingPop.setBackgroundDrawable(new BitmapDrawable());
        settingPop.setFocusable(true);
        settingPop.setOutsideTouchable(true);
        // From Android N on, the popup is anchored to the decor view of mContext; older versions
        // anchor it to the root view with horizontal centring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            settingPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {

            settingPop.showAtLocation(activity_bidding, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        TextView cancle = (TextView) view.findViewById(R.id.tv_cancel);
        TextView photo = (TextView) view.findViewById(R.id.tv_pictrue);
        TextView camera = (TextView) view.findViewById(R.id.tv_canerm);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingPop.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingPop.dismiss();
                if (addType.equals("change")) {
                    openImage(1);
                } else {
                    // When adding, the picker allows only the remaining slots, for example 20 - 7
                    // uploaded = 13; when replacing a row, exactly one image.
                    openImage(maxImgCount - imgurlPath.size());
                }
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            /**
             * 调用系统相机
             */
            @Override
            public void onClick(View view) {
                settingPop.dismiss();
                if (ContextCompat.checkSelfPermission(BiddingActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Without camera permission this only requests it (code 102); the camera opens
                    // on the next tap.
                    ActivityCompat.requestPermissions(BiddingActivity.this, new String[]{Manifest.permission.CAMERA}, 102);
                } else {
                    Intent intent = new Intent();
                    // 指定开启系统相机的Action
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, CAMERA_OK);
                }
            }
        });
    }

    /**
     * 时间控件
     *
     * @param tv 显示所选年月的控件
     */
    private void showTimeView(final TextView tv) {
        final TimePickerView mTimePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        //时间选择后回调
        mTimePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Log.i("damai", "onTimeSelect: " + date.getTime());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String time = format.format(date);
                // Only the year-month part is kept: the first seven characters of the yyyy-MM-dd
                // string.
                tv.setText(time.substring(0, 7));

            }
        });
        mTimePickerView.show();
    }

    private void privice() {
        CityPickerView mCityPickerView = new CityPickerView(this);
        mCityPickerView.setOnCitySelectListener(new CityPickerView.OnCitySelectListener() {
            @Override
            public void onCitySelect(String str, String prv_id, String city_id) {
                // The listener's third argument is stored as province_id and the second as
                // area_id; sendBidd sends them as provice_id and areaId.
                province_id = city_id;
                area_id = prv_id;
                tv_area.setText(str);
            }
        });
        mCityPickerView.show();
    }

    private void sendBidd() {
        // At least three uploaded images are required before any other field is checked.
        if (imgurlPath.size() < 3) {
            MakeToast.showToast(this, "最少三张关于你爱车的图片");
        } else {
            HttpUtils httpUtils = new HttpUtils();
            final RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            try {
                String alive_time = tv_car_alive_time.getText().toString();
                String bidd_title = tv_bidd_title.getText().toString();
                String presell_price = edt_price.getText().toString();
                String distance = edt_distance.getText().toString();
                String up_time = tv_car_up_time.getText().toString();
                String message = edt_car_message.getText().toString();
                if (TextUtils.isEmpty(bidd_title)) {
                    MakeToast.showToast(this, "请填写标题");
                    return;
                }
                if (TextUtils.isEmpty(brand_id)) {
                    MakeToast.showToast(this, "请选择车型");
                    return;
                }
                // "选择" is compared as the untouched text of the two date fields; showTimeView
                // replaces it with a year-month value.
                if (alive_time.equals("选择")) {
                    MakeToast.showToast(this, "请选择车辆出厂日期");
                    return;
                }
                if (up_time.equals("选择")) {
                    MakeToast.showToast(this, "请选择车辆上牌时间");
                    return;
                }
                if (TextUtils.isEmpty(distance)) {
                    MakeToast.showToast(this, "请填写车辆里程信息");
                    return;
                }
                // A reserve price of exactly "0" is rejected, but other zero spellings such as
                // "0.0" pass this check.
                if (TextUtils.isEmpty(presell_price) || presell_price.equals("0")) {
                    MakeToast.showToast(this, "请填写保底价");
                    return;
                }
                if (type.equals("2") && TextUtils.isEmpty(message)) {
                    MakeToast.showToast(this, "请描述您的爱车");
                    return;
                }
                if (type.equals("1") && file == null) {
                    MakeToast.showToast(this, "请录制关于爱车的信息");
                    return;
                }
                // The progress dialog opens only after every check has passed; callBack closes it
                // on both success and failure.
                showProgressDialog();
                json.put("type", type);
                // deposit is the field set in onClick for the publish button, which is the only
                // path into sendBidd, either directly or through the confirm dialog.
                json.put("deposit", deposit);
                json.put("cre_date", alive_time);
                json.put("provice_id", province_id);
                json.put("userId", userId);
                json.put("brandId", brand_id);
                json.put("demioId", type_id);
                json.put("reg_time", up_time);
                json.put("areaId", area_id);
                json.put("ann_date", "");
                json.put("presell_price", presell_price);
                json.put("explain", message);
                json.put("road_haul", distance);
                json.put("title", bidd_title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("code", "1022");
            params.addBodyParameter("json", json.toString());
            contentArray.clear();
            // Each row holds an EmojiEdtText caption; row i's caption becomes content[i], matching
            // img[i] below because rows and imgurlPath share order.
            for (int i = 0; i < layout.getChildCount(); i++) {
                EmojiEdtText edt_car_message = (EmojiEdtText) layout.getChildAt(i).findViewById(R.id.edt_car_msg);
                String car_message = edt_car_message.getText().toString().trim();
                if (TextUtils.isEmpty(car_message)) {
                    car_message = "";
                }
                contentArray.add(i, car_message);
            }
            HashMap<String, String> hash1 = new HashMap<>();
            for (int i = 0; i < contentArray.size(); i++) {
                String content = contentArray.get(i);
                params.addBodyParameter("content[" + i + "]", content);
                hash1.put("content[" + i + "]", content);
            }
            HashMap<String, String> hash = new HashMap<>();
            for (int j = 0; j < imgurlPath.size(); j++) {
                String img_path = imgurlPath.get(j);
                params.addBodyParameter("img[" + j + "]", img_path);
                hash.put("img[" + j + "]", img_path);
            }
            // The voice file is attached only in voice mode, so a recording left over after
            // switching to text is not sent.
            if (file != null && type.equals("1")) {
                params.addBodyParameter("voice", file);
            }

            httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.app-host.example/index.php/Api/Index/Index", params, callBack);
        }
    }

    RequestCallBack callBack = new RequestCallBack<Object>() {
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            MakeToast.showToast(BiddingActivity.this, "网络异常");
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(ResponseInfo<Object> arg0) {
            dismissProgressDialog();
            String json = arg0.result.toString();
            try {
                JSONObject object = new JSONObject(json);
                // resCode 1 means the post was accepted: the screen finishes and an EventBus event
                // tagged finish is posted with "ok" for other screens subscribed to it.
                if (object.getInt("resCode") == 1) {
                    finish();
                    EventBus.getDefault().post("finish", "ok");
                    MakeToast.showToast(BiddingActivity.this, "发布成功");
                } else {
                    MakeToast.showToast(BiddingActivity.this, "发布失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The player is released only if one still exists; onPause may already have released it
        // and set it to null.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }


    private void dismissInput() {
        // peekDecorView returns null if the window has no decor view yet, in which case there is
        // no keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a player that is playing is released here; an idle player survives a pause and is
        // reused by openFile.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            //已释放的播放器不能再使用
            mediaPlayer = null;
        }
    }

    private void showDepositDialog(String deposit) {
        builder = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.biding_dialog2, null);
        builder.setCancelable(true);
        builder.show();
        builder.getWindow().setContentView(view);
        TextView tv_message = (TextView) view.findViewById(R.id.dialog_massage);
        TextView dialog_massage_money = (TextView) view.findViewById(R.id.dialog_massage_money);
        TextView btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        TextView btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);
        dialog_massage_money.setText("您的金钱余额不足");
        SpannableStringBuilder build = new SpannableStringBuilder("发竞价前需支付保证金¥" + deposit);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.colorPrimary));
        // The 10-character prefix "发竞价前需支付保证金" stays uncoloured, so only "¥" and the amount take
        // colorPrimary, for example "¥300.0". This dialog sends the user to AddAssetActivity to
        // top up.
        build.setSpan(foregroundColorSpan, 10, build.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_message.setText(build);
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
                startActivity(new Intent(BiddingActivity.this, AddAssetActivity.class));
            }
        });
    }

    private void showDepositDialog2(String deposit) {
        builder = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.biding_dialog2, null);
        builder.setCancelable(true);
        builder.show();
        builder.getWindow().setContentView(view);
        TextView tv_message = (TextView) view.findViewById(R.id.dialog_massage);
        TextView dialog_massage_money = (TextView) view.findViewById(R.id.dialog_massage_money);
        TextView btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        TextView btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);
        dialog_massage_money.setText("您的金钱已抵扣¥" + deposit);
        SpannableStringBuilder build = new SpannableStringBuilder("发布竞价前需要支付保证金共¥" + deposit);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.colorPrimary));
        // The prefix "发布竞价前需要支付保证金共" is 13 characters, so the colour starts at "¥". Confirming in
        // this dialog calls sendBidd.
        build.setSpan(foregroundColorSpan, 13, build.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_message.setText(build);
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
                sendBidd();
            }
        });
    }

    /**
     * 把图片按比例大小压缩
     *
     * @param srcPath 图片路径
     * @return 压缩过后的图片
     */
    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        // First pass reads only the dimensions into outWidth and outHeight without decoding
        // pixels; the second decode uses the sample size worked out from them.
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //目标宽高为屏幕宽高的一半
        float hh = getResources().getDisplayMetrics().heightPixels / 2;
        float ww = getResources().getDisplayMetrics().widthPixels / 2;
        //缩放比,由于是固定比例缩放，只用高或者宽其中一个数据校对即可
        int be = 1;//be为1表示原来大小
        // Example: a 4000x3000 photo on a 1080x1920 screen gives ww = 540, so be = (int)(4000/540)
        // = 7. A square image matches neither branch and keeps be = 1. The decoder may round
        // inSampleSize down to a power of two.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    /*
    质量压缩方法
    */
    public Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Quality drops by 10 on each pass until the JPEG is at most 100 KB, using integer KB. The
        // first pass encodes at 100 again, then 90, 80 and so on.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    private void auctionJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            Log.i("damai", "auctionJson: " + userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code "1070" with the user id returns the account balance in resData; the show
        // flag is passed to OKHttpCommons.
        OKHttpCommons com = new OKHttpCommons(show, this, "http://www.app-host.example/index.php/Api/Index/Index", "1070", json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        // On a parse failure money keeps its previous value.
                        money = jsonObject.getString("balance");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MakeToast.showToast(BiddingActivity.this, com.getResMsg());
                }
            }
        });

    }


    //图片传给后台
    private void uploadImg() {

        // Uploads are strictly sequential: only the head of upLodePath is sent, and the next
        // upload starts from inside the response, so rows are added in the order the images were
        // selected.
        if (upLodePath.size() != 0) {
            File file = null;
            // An empty path leaves file null, and the request is built with a null file.
            if (!upLodePath.get(0).isEmpty()) {
                file = new File(upLodePath.get(0));
            }
            final File finalFile = file;
            OkHttpUtils.post().addParams("code", "1058")
                    .addFile("img", upLodePath.get(0), file)
                    .url("http://www.app-host.example/index.php/Api/Index/Index").build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A network error ends the chain: nothing is removed from upLodePath,
                            // so the remaining images stay queued until a new selection clears
                            // them.
                            MakeToast.showToast(BiddingActivity.this, "网络异常,请检查网络设置");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("resCode").equals("1")) {
                                    if (addType.equals("change")) {
                                        // In change mode the server path at addsize is overwritten
                                        // and that row's image is reloaded, so the row count and
                                        // alignment are unchanged.
                                        imgurlPath.set(addsize, object.getString("resData"));
                                        ImageView image = (ImageView) layout.getChildAt(addsize).findViewById(R.id.iv_icon_tp);


                                        if (upLodePath.size() > 0) {
                                            Glide.with(getApplicationContext())
                                                    .load("http://www.app-host.example" + object.getString("resData"))
                                                    .error(R.mipmap.load_error)
                                                    .into(image);
                                        }
                                    } else {
                                        if (upLodePath.size() > 0) {
                                            addView(object.getString("resData"));
                                        }
                                    }
                                    if (upLodePath.size() > 0) {
                                        // After a successful upload the local copy is deleted and
                                        // dequeued; the recursive call then sends the next image,
                                        // if any.
                                        if (finalFile!=null&&finalFile.exists()){
                                            finalFile.delete();
                                        }
                                        upLodePath.remove(0);
                                    }
                                    if (upLodePath.size() > 0) {
                                        uploadImg();
                                    }
                                } else {
                                    if (upLodePath.size() > 0) {
                                        MakeToast.showToast(BiddingActivity.this, object.getString("resMsg"));
                                    }
                                    // A rejected upload is skipped after showing the server
                                    // message, and the rest of the queue still goes out.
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

    private void addView(String uri) {
        itemView = LayoutInflater.from(this).inflate(R.layout.item_lv_bidding, null);
        itemView.setFocusable(true);
        // The new row is appended to layout at the same time as its path is added to imgurlPath,
        // which keeps the index pairing that remove and sendBidd rely on.
        layout.addView(itemView);
        imgurlPath.add(uri);
        ImageView images = (ImageView) layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.iv_icon_tp);
        Glide.with(getApplicationContext())
                .load("http://www.app-host.example" + uri)
                .error(R.mipmap.load_error)
                .into(images);
        AnimationSet animationSet = new AnimationSet(true);
        try {
            // The new row slides in from 500 pixels to the left over one second.
            Animation translateAnimation = new TranslateAnimation(-500, 0, 0, 0);
            translateAnimation.setDuration(1000);
            animationSet.addAnimation(translateAnimation);
            itemView.startAnimation(animationSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are attached again on every row. Each one finds its row's current index by
        // scanning at click time, so the index stays correct after rows above it are removed.
        // Tapping an image sets change mode for that row and opens the source popup.
        for (int j = 0; j < layout.getChildCount(); j++) {
            ImageView image = (ImageView) layout.getChildAt(j).findViewById(R.id.iv_icon_tp);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int n = 0; n < layout.getChildCount(); n++) {
                        if (view == layout.getChildAt(n).findViewById(R.id.iv_icon_tp)) {
                            addsize = n;
                            addType = "change";
                            ShowPopwindow();
                        }
                    }
                }
            });
        }

    }


}
