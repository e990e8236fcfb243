/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, area, phone and WeChat
 * binding. Cached name and icon from the "USER" preferences are drawn first, then request code
 * 1014 fetches the full profile into userDataBean, the one copy that later edits read from. Sex,
 * area and avatar edits post code 1015 with every profile field taken from the bean, so the bean
 * must stay current; strings posted on the EventBus tags "nick", "phone" and "openid" keep it
 * current. An avatar goes picker, downscale, JPEG recompress, file, upload with code 1058, then a
 * 1015 request carrying the returned path. The activity also answers RongIM with the current
 * user's name and icon.
 */
package com.dm.facheba.ui.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.bean.UserDataBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.method.imagePicker.CropImageView;
import com.dm.facheba.method.imagePicker.GlideImageLoader;
import com.dm.facheba.method.imagePicker.ImageGridActivity;
import com.dm.facheba.method.imagePicker.ImageItem;
import com.dm.facheba.method.imagePicker.ImagePicker;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.FileUtil;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.wheel.CityPickerView;
import com.dm.facheba.widgets.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MineDataActivity extends BaseActivity implements RongIM.UserInfoProvider{

    /**
     * Request code for ImageGridActivity; onActivityResult matches it to start the avatar upload.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    private ImageView iv_back;
    private RelativeLayout rl_user_image;
    private CircleImageView iv_user_image;
    private TextView tv_title,tv_sex,tv_nick,tv_area,tv_user_phone;
    private RelativeLayout rl_user_sex,rl_user_nick,rl_user_address,rl_user_phone,rl_bind_Wx;
    private Intent intent = null;
    /**
     * Picker selection limit; only the first picked image is ever used as the avatar.
     */
    private int maxImgCount = 1;
    /**
     * userId comes from preferences and feeds the 1014 request and RongIM; icon is set only after
     * a successful avatar change and is read by getUserInfo.
     */
    private String userId,icon;
    /**
     * Holds the picker's results; onActivityResult appends to it and uses only element 0.
     */
    private ArrayList<ImageItem> selImageList ;
    /**
     * Local copy of the profile; every 1015 request builds its body from it, so a stale field here
     * is sent back to the server as it stands.
     */
    private UserDataBean userDataBean;
    /**
     * Created on the first bind attempt and reused after that.
     */
    private IWXAPI api;
    private String openId = "";
    @Override
    public int getLayoutID() {
        // Reads the stored user id; an empty string when none is saved, in which case the 1014
        // request is sent with an empty userId.
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId","");
        return R.layout.activity_mine_data;

    }

    @Override
    public void initView() {
        // Paired with the unregister in onDestroy; without it the nick, openid and phone events
        // would not reach this screen.
        EventBus.getDefault().register(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_user_image = (CircleImageView) findViewById(R.id.iv_user_image);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        rl_user_image = (RelativeLayout) findViewById(R.id.rl_user_image);
        rl_user_sex = (RelativeLayout) findViewById(R.id.rl_user_sex);
        rl_user_nick = (RelativeLayout) findViewById(R.id.rl_user_nickname);
        rl_user_address = (RelativeLayout) findViewById(R.id.rl_user_address);
        rl_user_phone = (RelativeLayout) findViewById(R.id.rl_user_phone);
        rl_bind_Wx = (RelativeLayout) findViewById(R.id.rl_bind_Wx);
        tv_title.setText("个人资料");

        selImageList = new ArrayList<>();
        userDataBean =new UserDataBean();
        // Seeds the bean and header from cached values so the screen shows something before the
        // 1014 response arrives; a failed icon load falls back to the user_image placeholder
        // through error().
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userDataBean.setUsername(preferences.getString("username",""));
        userDataBean.setIcon(preferences.getString("icon",""));
        userDataBean.setId(preferences.getString("userId",""));
        Glide.with(getApplicationContext())
                .load(userDataBean.getIcon())
                .error(R.mipmap.user_image)
                .crossFade()
                .into(iv_user_image);

        tv_nick.setText(userDataBean.getUsername());

    }

    @Override
    public void getData() {
        // The picker singleton is configured here so it is set up before the avatar row can open
        // ImageGridActivity.
        initImagePicker();
        getJsonData();
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        rl_user_image.setOnClickListener(this);
        rl_user_sex.setOnClickListener(this);
        rl_user_nick.setOnClickListener(this);
        rl_user_address.setOnClickListener(this);
        rl_user_phone.setOnClickListener(this);
        rl_bind_Wx.setOnClickListener(this);
    }

    /**
     * Receives strings posted on the "nick" tag; updating the bean as well as the label makes
     * later 1015 requests send the new name.
     */
    @Subscriber(tag = "nick")
    public void changeNick(String nick){
        tv_nick.setText(nick);
        userDataBean.setUsername(nick);

    }
    /**
     * Receives the value posted on "openid"; once stored, the bind row shows a toast instead of
     * starting another WeChat login.
     */
    @Subscriber(tag = "openid")
    public void BindWx(String openid){
        userDataBean.setOpenid(openid);

    }
    /**
     * Keeps the phone in both the bean and the view, so the next 1015 request carries it.
     */
    @Subscriber(tag = "phone")
    public void Phone(String phone){
        userDataBean.setPhone(phone);
        tv_user_phone.setText(phone);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_image:
                // Without write-storage permission the picker is not opened; request code 101 is
                // answered in onRequestPermissionsResult, which opens it if granted.
                if(ContextCompat.checkSelfPermission(MineDataActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(MineDataActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
                }else {
                    // Cleared so that element 0 read in onActivityResult is the image just picked
                    // and not one from an earlier pick.
                    if (selImageList.size() > 0) {
                        selImageList.clear();
                    }
                    ImagePicker.getInstance().setSelectLimit(maxImgCount);
                    intent = new Intent(MineDataActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                }
                break;
            case R.id.rl_user_nickname:
                // The whole bean is passed as the extra, so UserDataBean has to be Serializable or
                // Parcelable for this putExtra overload to compile.
                startActivity(new Intent(MineDataActivity.this, ChangeNickActivity.class).putExtra("nick",userDataBean));
                break;
            case R.id.rl_user_sex:
                popwindowShow();
                break;
            case R.id.rl_user_address:
                privice();
                break;
            case R.id.rl_user_phone:
                startActivity(new Intent(MineDataActivity.this, VerifyNewActivity.class).putExtra("bean",userDataBean));
                break;
            case R.id.rl_bind_Wx:

                // An empty or null openid means not yet bound; TextUtils.isEmpty treats both as
                // empty.
                if(TextUtils.isEmpty(userDataBean.getOpenid())) {
                    loginWithWeixin();
                }else {
                    MakeToast.showToast(MineDataActivity.this,"您已绑定过微信");

                }

                break;
            case R.id.iv_back:
                finish();
                break;

        }
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //是否允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度，单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度，单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the picker's request code and 1003 run the same path: take the first image, shrink
        // it, save it as fache.jpg and upload it.
        switch (requestCode){
            case REQUEST_CODE_SELECT:
                // A null Intent means the picker returned nothing, such as when the user backs
                // out, and no upload starts.
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    selImageList.addAll(images);
                    if (selImageList.size() > 0) {

                        Log.i("MineDataActivity", "onActivityResult: "+selImageList.get(0).path);
                        Bitmap bitmap = getimage(selImageList.get(0).path);
                        // The path returned by saveFile goes to uploadImg, which leaves out the
                        // img part when the path is null or empty but still posts code 1058.
                        uploadImg(FileUtil.saveFile(MineDataActivity.this,"fache.jpg",bitmap));
                    }
                }
                break;
            case 1003:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    selImageList.addAll(images);
                    if (selImageList.size() > 0) {
                        Bitmap bitmap = getimage(selImageList.get(0).path);
                        uploadImg(FileUtil.saveFile(MineDataActivity.this,"fache.jpg",bitmap));
                    }
                }

                break;
            default:
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode,grantResults);

    }
    private void doNext(int requestCode, int[] grantResults) {
        // Only request code 101 with the first result granted opens the picker; a denial leaves
        // the screen unchanged.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            ImagePicker.getInstance().setSelectLimit(maxImgCount);
            intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }
    }

    private void popwindowShow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_sex, null);
        final PopupWindow settingPop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focusable and outside-touchable lets a tap outside the popup
        // close it.
        settingPop.setBackgroundDrawable(new BitmapDrawable());
        settingPop.setFocusable(true);
        settingPop.setOutsideTouchable(true);
        TextView tv_sex_man = (TextView) view.findViewById(R.id.tv_sex_man);
        TextView tv_sex_weman = (TextView) view.findViewById(R.id.tv_sex_weman);
        tv_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sex codes are "1" for 男 and "2" for 女, the same mapping getSex turns back into
                // labels.
                changeSex("1");
                settingPop.dismiss();
            }
        });
        tv_sex_weman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSex("2");
                settingPop.dismiss();
            }
        });
        // Anchored on the root layout, so the popup sits at the bottom of the screen, centred
        // horizontally.
        settingPop.showAtLocation((View) findViewById(R.id.activity_mine_data), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
    /**
     * Loads the profile with code 1014 and fills both the views and userDataBean; only resCode "1"
     * is handled, any other code changes nothing.
     */
    private void getJsonData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons request = new OKHttpCommons(false,MineDataActivity.this, "http://app.example/index.php/Api/Index/Index", "1014",json.toString());
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                if(common.getResCode().equals("1")){
                    try {
                        JSONObject object = new JSONObject(common.getResData());
                        String phone,icon,username,sex,area,openid;
                        // getString throws if a key is missing, which jumps to the catch and skips
                        // every later field, the bean updates and the preference write.
                        phone = object.getString("phone");
                        icon = object.getString("icon");
                        username = object.getString("username");
                        sex = object.getString("sex");
                        area = object.getString("area");
                        openid = object.getString("openid");
                       tv_user_phone.setText(phone);
                        tv_area.setText(area);
                        tv_sex.setText(getSex(sex));
                        userDataBean.setId(userId);
                        userDataBean.setArea(area);
                        userDataBean.setSex(sex);
                        userDataBean.setPhone(phone);
                        userDataBean.setUsername(username);
                        userDataBean.setOpenid(openid);
                        SharedPreferences preferences = getSharedPreferences("USER",MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // An empty username or icon from the server neither overwrites the cached
                        // value nor replaces what is on screen.
                        if(!TextUtils.isEmpty(username)){
                            editor.putString("username",username);
                            tv_nick.setText(username);
                        }
                        if(!TextUtils.isEmpty(icon)){
                            editor.putString("icon",icon);
                            Glide.with(MineDataActivity.this)
                                    .load(icon)
                                    .error(R.mipmap.default_user_image)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .crossFade()
                                    .into(iv_user_image);
                        }
                        editor.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Maps "1" to 男 and "2" to 女; any other code yields an empty label.
     */
    private String getSex(String code){
        String sex = "";
        switch (code){
            case "1":
                sex = "男";
                break;
            case "2":
                sex = "女";
                break;
        }
        return sex;
    }

    /**
     * Sends the full profile with only sex replaced and an empty img; the bean and label take the
     * new sex in the callback, once the request returns.
     */
    private void changeSex(final String sex) {
        JSONObject json = new JSONObject();
        try {

            json.put("userId",userDataBean.getId());
            json.put("sex",sex);
            json.put("username",userDataBean.getUsername());
            json.put("phone",userDataBean.getPhone());
            json.put("area",userDataBean.getArea());
            json.put("img","");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKHttpCommon request = new OKHttpCommon(MineDataActivity.this, "http://app.example/index.php/Api/Index/Index", "1015",json.toString());
        request.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                userDataBean.setSex(sex);
                tv_sex.setText(getSex(sex));
            }
        });
    }
    /**
     * Like changeSex, but sends the uploaded image path as an extra argument and keeps sex, name,
     * phone and area as stored. The response's icon URL is drawn, cached in preferences when
     * non-empty, kept in icon for getUserInfo, and pushed into RongIM's user cache together with
     * the response username.
     */
    private void changeImage(String path) {
        JSONObject json = new JSONObject();
        try {

            json.put("userId",userDataBean.getId());
            json.put("sex",userDataBean.getSex());
            json.put("username",userDataBean.getUsername());
            json.put("phone",userDataBean.getPhone());
            json.put("area",userDataBean.getArea());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon request = new OKHttpCommon(MineDataActivity.this, "http://app.example/index.php/Api/Index/Index", "1015",json.toString(),path);
        request.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {


                try {
                    // A missing icon key aborts before anything changes; a missing username aborts
                    // only the RongIM refresh, after the preferences and the icon field are
                    // already updated.
                    JSONObject json = new JSONObject(common.getResData());
                    Glide.with(MineDataActivity.this)
                            .load(json.getString("icon"))
                            .error(R.mipmap.default_user_image)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(iv_user_image);

                    SharedPreferences preferences = getSharedPreferences("USER",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    if(!TextUtils.isEmpty(json.getString("icon"))){
                        editor.putString("icon",json.getString("icon"));
                    }
                    editor.apply();
                    icon = json.getString("icon");
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId,json.getString("username"),Uri.parse(json.getString("icon"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in initView so the bus stops delivering to this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void privice() {

        // The picked area string is sent as it is by changeArea; the province and city ids are not
        // used.
        CityPickerView mCityPickerView = new CityPickerView(this);
        mCityPickerView.setOnCitySelectListener(new CityPickerView.OnCitySelectListener() {
            @Override
            public void onCitySelect(final String area, String prv_id, String city_id) {
                changeArea(area);
            }
        });
        mCityPickerView.show();

    }
    private void uploadImg(String urlpath) {

        // The dialog is closed in both branches of callBack1.
        showProgressDialog();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // With no path the request carries only the code field.
        if (!(urlpath == null) && !TextUtils.isEmpty(urlpath)) {
            File file = new File(urlpath);
            params.addBodyParameter("img", file);
        }
        params.addBodyParameter("code", "1058");

        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://app.example/index.php/Api/Index/Index",
                params, callBack1);
    }

    /**
     * Handles the 1058 upload response; on resCode 1 the resData string is taken as the stored
     * image path and handed to changeImage for the profile update.
     */
    RequestCallBack callBack1 = new RequestCallBack<Object>() {
        @Override
        public void onFailure(HttpException error, String msg) {
            MakeToast.showToast(MineDataActivity.this, "网络异常");
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(ResponseInfo<Object> responseInfo) {
            String json = new String(responseInfo.result.toString());
            try {
                Log.i("MineDataActivity", "onSuccess: "+json);
                // Dismissed before parsing, so a malformed body still closes the dialog.
                dismissProgressDialog();
                JSONObject obj = new JSONObject(json);// 返回的所有信息
                if (obj.getInt("resCode") == 1) {
                    String resData = obj.getString("resData");
                    Log.i("MineDataActivity", "onSuccess: "+resData);
                    changeImage(resData);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same request shape as changeSex with only area replaced; the bean and label take the new
     * area in the callback.
     */
    private void changeArea(final String area) {
        JSONObject json = new JSONObject();
        try {

            json.put("userId",userDataBean.getId());
            json.put("sex",userDataBean.getSex());
            json.put("username",userDataBean.getUsername());
            json.put("phone",userDataBean.getPhone());
            json.put("area",area);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKHttpCommon request = new OKHttpCommon(MineDataActivity.this, "http://app.example/index.php/Api/Index/Index", "1015",json.toString());
        request.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                userDataBean.setArea(area);
                tv_area.setText(area);
            }
        });
    }
    /**
     * Decodes srcPath downsampled to about half the screen size, then hands it to compressImage.
     * The first decode reads only the bounds. The sample factor comes from the longer side: on a
     * 1080x1920 screen ww is 540 and hh 960, so a 4000x3000 photo gets be = (int)(4000/540) = 7
     * and a 3000x4000 one gets (int)(4000/960) = 4; an image already within the limit keeps be 1.
     */
    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
//开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // heightPixels/2 is integer division done before the float conversion, so an odd screen
        // dimension drops the half pixel.
        float hh = getResources().getDisplayMetrics().heightPixels/2;// 高度取屏幕高度的一半
        float ww = getResources().getDisplayMetrics().widthPixels/2;// 宽度取屏幕宽度的一半
//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可// 图片宽大于高时，宽取缩放比例，否则是高取缩放比例
        int be = 1;
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w <= h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
//重新读入图片，注意，此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return  compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }
    /**
     * Re-encodes the bitmap as JPEG until the bytes fall below 101 KB, then decodes those bytes
     * into a new Bitmap. Because of the integer division the loop runs while the size is at least
     * 103424 bytes. The first pass inside the loop repeats quality 100; later passes use 90, 80
     * and so on.
     */
    public  Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10

        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }
    /**
     * Starts WeChat OAuth with scope snsapi_userinfo. The API object is created and registered on
     * the first call and reused afterwards. Without WeChat installed it shows a toast and sends
     * nothing. The "Wx" preference is written before sendReq, and BindWx stores any openid later
     * posted on the "openid" tag.
     */
    private void loginWithWeixin() {
         final String APP_ID = "YOUR_WECHAT_APP_ID";
        if(api == null){

        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        }

        if (!api.isWXAppInstalled()) {
            MakeToast.showToast(MineDataActivity.this,"您没有安装微信");
            return;
        }
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.transaction = APP_ID;
        req.state = "wechat_sdk_demo_test";

            SharedPreferences preferences = getSharedPreferences("USER",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Wx","2");
            editor.apply();
        api.sendReq(req);
    }

    /**
     * Answers RongIM with the current user's id, bean name and icon for whatever id s is asked
     * for; icon holds a value only after changeImage has succeeded.
     */
    @Override
    public UserInfo getUserInfo(String s) {
        return new UserInfo(userId,userDataBean.getUsername(), Uri.parse(icon));
    }
}
