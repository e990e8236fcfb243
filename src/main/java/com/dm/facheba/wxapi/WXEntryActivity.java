/*
 * Handles WeChat SDK callbacks for this app and turns a successful WeChat sign-in into an app
 * login or account binding. The flow starts in onResp, where the authorization code from a
 * successful auth response goes to getResult. getResult trades it for an openid and access token
 * on a worker thread, and getUID then fetches the WeChat profile on another worker thread. Each
 * result comes back to the main thread through handler messages. The final step depends on the
 * "userId" read from the "USER" preferences in onCreate: with no user it logs in, with a user it
 * binds WeChat to that account. Other responses and error codes just finish the activity.
 */
package com.dm.facheba.wxapi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.dm.facheba.R;
import com.dm.facheba.ui.activity.mine.BindPhoneActivity;
import com.dm.facheba.ui.activity.mine.WXAdvanceActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.ui.base.BaseApplication;
import com.dm.facheba.utils.MakeToast;
import com.tallera.utils.okhttp.OkHttpUtils;
import com.tallera.utils.okhttp.callback.StringCallback;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;

import okhttp3.Call;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler, RongIM.UserInfoProvider {

	/**
	 * Message codes that tell handler which worker thread posted the result: token exchange first,
	 * then the profile lookup.
	 */
	protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
	protected static final int RETURN_NICKNAME_UID = 1;
	private IWXAPI api;
	private ProgressDialog progressDialog;
	/**
	 * Holds the server's resData object from login, passed to BindPhoneActivity when the account
	 * has no phone.
	 */
	private String accountJson;
	private String phone;
	private String money="";
	private String type="";
	/**
	 * Filled by a successful login and read by getUserInfo.
	 */
	private String id,name,icon;
	/**
	 * Empty means no one is logged in, so the profile goes to loginWeixin; otherwise bindWX links
	 * WeChat to this user.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		EventBus.getDefault().register(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// handleIntent dispatches to onReq/onResp. The preference fields below are used only in
		// handler callbacks, which run on the main looper after onCreate returns, so they are
		// loaded by then.
		api.handleIntent(getIntent(), this);
		SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("userId", "");
		type=sharedPreferences.getString("Wx","");
		money=sharedPreferences.getString("money","");
	}
	
	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * 加载进度条
	 */
	private void showProgressDialog(){
		// The back key can cancel the spinner, but touching outside it cannot.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载微信...");
		progressDialog.show();
	}

	/**
	 * 进度条消失
	 */
	private void dismissProgressDialog(){
		// Requires showProgressDialog to have run first, or progressDialog is still null.
		progressDialog.dismiss();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("WXEntryActivity", "onResp: 0");
		Log.i("WXEntryActivity", "onResp: "+resp.errCode);
		// Only ERR_OK continues; cancel, denial or any other error code just closes the activity.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (!(resp instanceof SendAuth.Resp)) {//分享等其他请求的回应,无需登录
				finish();
				break;
			}
			// One-time authorization code that getResult exchanges for an access token.
			String code = ((SendAuth.Resp) resp).code;
			Log.i("kyy", "onResp: code received");
			getResult(code);
			break;
		default:
			finish();
		}
	}

	private void getResult(final String code) {

		// The HTTP call runs off the main thread, and its result comes back through handler.
		new Thread(){
			@Override
			public void run() {
				String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
						+ code + "&grant_type=authorization_code";
				try {
					JSONObject json = JsonUtils.initSSLWithHttpClinet(path);
					// If the response is null or a JSON or IO exception occurs, nothing is posted
					// and the sign-in flow stops here with only a stack trace logged.
					if (json!=null) {
						Log.i("kyy", "run:===== access token received");
						String openid = json.getString("openid");
						String access_token  = json.getString("access_token");

						Message msg=handler.obtainMessage();
						msg.what=RETURN_OPENID_ACCESSTOKEN;
						Bundle bundle=new Bundle();
						bundle.putString("openid", openid);
						bundle.putString("access_token", access_token);
						msg.obj=bundle;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views, preferences and the network helpers.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Step two: use the token pair to request the user's profile.
				case RETURN_OPENID_ACCESSTOKEN:
					Bundle bundle1 = (Bundle) msg.obj;
					String access_token = bundle1.getString("access_token");
					String openid = bundle1.getString("openid");
					getUID(openid,access_token);
					break;
				case RETURN_NICKNAME_UID:
					// Step three: package the profile as JSON for the server login request.
					Bundle bundle2 = (Bundle) msg.obj;
					String area = bundle2.getString("area");
					String nickname = bundle2.getString("nickname");
					String sex = bundle2.getString("sex");
					String openId = bundle2.getString("openId");
					String icon = bundle2.getString("icon");
					String unionid = bundle2.getString("unionid");


					JSONObject json3 = new JSONObject();
					// The JPush registration ID is sent along as device_num.
					String device_num = JPushInterface.getRegistrationID(getApplicationContext());
					Log.i("kyy", "handleMessage1111: "+device_num);
					try {
						json3.put("area", area);
						json3.put("name",nickname);
						json3.put("sex", sex);
						json3.put("openId", openId);
						json3.put("icon", icon);
						json3.put("device_num",device_num);
						json3.put("unionid",unionid);
						String json = json3.toString();
						Log.i("WXEntryActivity", "handleMessage: ===绑定money=="+type);

						// The bind path passes only openId, unionid, icon and nickname, so json3
						// is used only for login.
						if (TextUtils.isEmpty(userId)) {
							loginWeixin(json);
						} else {
							bindWX(openId,unionid,icon,nickname);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
			}
		};
	};


	
	private void getUID(final String openid, final String access_token) {
		new Thread(){
			@Override
			public void run() {
				// Profile request keyed by the access token and openid from the first exchange.
				String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
						+ access_token + "&openid=" + openid;
				try {
					JSONObject json = JsonUtils.initSSLWithHttpClinet(url);
					Log.i("damai", "json: ===" + json);
					if (json == null) {
						return;
					}
					Message msg=handler.obtainMessage();
					msg.what=RETURN_NICKNAME_UID;
					Bundle bundle=new Bundle();
					// WeChat's field names are renamed here (city to area, headimgurl to icon).
					// getString throws JSONException if a key is absent, for example unionid, and
					// then no message is posted.
					bundle.putString("area", json.getString("city"));
					bundle.putString("nickname", json.getString("nickname"));
					bundle.putString("sex", json.getString("sex"));
					bundle.putString("openId", json.getString("openid"));
					bundle.putString("icon", json.getString("headimgurl"));//头像
					bundle.putString("unionid",json.getString("unionid"));//唯一标识
					msg.obj=bundle;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	private void loginWeixin(String userJson) {
		Log.i("WXEntryActivity", "loginWeixin: "+userJson);
		// The server runs every operation through one endpoint, chosen by the "code" parameter;
		// 1071 is the WeChat login.
		OkHttpUtils.post().addParams("code","1071").addParams("json",userJson)
				.url("http://www.server.example/index.php/Api/Index/Index").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// resCode "1" means success; anything else shows a login-failure toast.
					if (json.getString("resCode").equals("1")) {
						JSONObject jsonObject = json.getJSONObject("resData");
						accountJson = jsonObject.toString();
						Log.i("kyy", "loadComplete: 返回的json1");
						SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
						// Edits are staged and applied only if the account has a phone. Otherwise
						// they are dropped and the raw account JSON goes to BindPhoneActivity
						// instead.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("userId", jsonObject.getString("id"));
						id = jsonObject.getString("id");
						name = jsonObject.getString("username");
						icon = jsonObject.getString("icon");
						editor.putString("username", jsonObject.getString("username"));
						editor.putString("icon", jsonObject.getString("icon"));
						// The server's login token is stored under the key "random", separate from
						// the chat token that getToken saves as "token".
						editor.putString("random", jsonObject.getString("token"));
						editor.putString("phone", jsonObject.getString("phone"));
						phone = jsonObject.getString("phone");
						// Closes the login screen through its static activity reference before
						// moving on.
						LoginActivity.activity.finish();
						if (!TextUtils.isEmpty(phone)) {
							editor.apply();
							getToken(jsonObject.getString("id"));
						} else {
							startActivity(new Intent(WXEntryActivity.this, BindPhoneActivity.class).putExtra("json", accountJson));
							finish();
						}
					} else {
						MakeToast.showToast(WXEntryActivity.this, "登录失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Ignores the requested id and always returns the account filled in by loginWeixin.
	 */
	@Override
	public UserInfo getUserInfo(String s) {
		Log.i("icon_chach", "getUserInfo: "+icon);
		return new UserInfo(id,name, Uri.parse(icon));
	}

	/**
	 * Request 1063 returns the chat token for this user id in resData; it is saved as "token" and
	 * used to connect.
	 */
	private void getToken(String id) {

		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("damai", "json111111:" + json.toString());
		OkHttpUtils.post().addParams("code","1063").addParams("json",json.toString())
				.url("http://www.server.example/index.php/Api/Index/Index").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				try {
					Log.i("WXEntryActivity", "onResponse: received");
					JSONObject json = new JSONObject(response);
					if (json.getString("resCode").equals("1")) {
						Log.i("WXEntryActivity", "onResponse:111111"+json.getString("resCode"));
						SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("token", json.getString("resData"));
						editor.apply();
						connect(json.getString("resData"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void connect(String token) {
		// Connects only in the app's main process, whose process name equals the package name;
		// other processes skip it.
		if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {

					Log.d("WXEntryActivity", "--onTokenIncorrect");
				}

				/**
				 * 连接融云成功
				 *
				 * @param userid 当前用户 id
				 */
				@Override
				public void onSuccess(String userid) {
					Log.d("WXEntryActivity", "--onSuccess=" + userid);

					// These keys were applied in loginWeixin before getToken ran, so they hold the
					// new account.
					SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
					String userId = sharedPreferences.getString("userId", "");
					String name = sharedPreferences.getString("username", "");
					Uri iconUri=Uri.parse(sharedPreferences.getString("icon", ""));

					if (RongIM.getInstance() != null) {
						RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, name, iconUri));
					}
					//设置消息体内携带用户信息
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					// The activity closes only after a successful connect; token errors and
					// connect errors are only logged.
					finish();

				}

				/**
				 * 连接融云失败
				 *
				 * @param errorCode 错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

					Log.d("WXEntryActivity", "--onError:" + errorCode);
				}
			});
		}
	}

	/**
	 * Request 1080 links the WeChat openId and unionid to the stored userId.
	 */
	private void bindWX(final String openid,String unionid, final String icon, final String nick){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("openId", openid);
			json.put("unionid", unionid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpUtils.post().addParams("code","1080").addParams("json",json.toString()).url("http://www.server.example/index.php/Api/Index/Index")
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				MakeToast.showToast(WXEntryActivity.this,"绑定失败");
				finish();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if(json.getString("resCode").equals("1")) {
						// When the "Wx" preference is "1", the bound account goes to
						// WXAdvanceActivity with the nickname, icon, openid and saved money.
						// Otherwise the openid is posted on EventBus under the tag "openid".
						if(type.equals("1")){
							startActivity(new Intent(WXEntryActivity.this, WXAdvanceActivity.class)
									.putExtra("nick",nick).putExtra("icon",icon).putExtra("openid",openid)
									.putExtra("money",money));
						}else{
						EventBus.getDefault().post(openid, "openid");
						MakeToast.showToast(WXEntryActivity.this,"绑定成功");}
					}else{
						MakeToast.showToast(WXEntryActivity.this,json.getString("resMsg"));
					}
					// Closes after any parsed reply, success or failure; a JSONException leaves
					// the activity open.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//微信发送的请求将回调到该方法
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage req) {
		// A non-null message from WeChat opens this app's launcher activity.
		if(req != null){
			//从微信启动应用
			Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Only app-extend messages are shown, with their extInfo as a short toast.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this,obj.extInfo,Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the EventBus registration in onCreate.
		EventBus.getDefault().unregister(this);
	}


}
