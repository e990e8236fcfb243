/*
 * Shows one user's profile page, identified by the friend_id extra, with a header and two tabs
 * (auctions and "say" posts) that share one pull-to-refresh list. getLayoutID reads the friend id
 * and the own id, initView puts the auction adapter on the list and fetches page 0, and only the
 * auction response fills the header. A tab switch sets type, resets page to 0, swaps the adapter
 * and refetches. Pull-down resets page and pull-up increments it, then the fetch for the current
 * type runs. The header values fans_num, username and friend_icon are reused by the follow button,
 * private chat and getUserInfo.
 */
package com.dm.facheba.ui.activity.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.adapter.HomePageAdapter;
import com.dm.facheba.adapter.MessageAdapter;
import com.dm.facheba.bean.AuctionBean;
import com.dm.facheba.bean.SayListBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.widgets.CircleImageView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页的页面

 */
public class HomePageActivity extends BaseActivity implements
		RongIM.UserInfoProvider {
	private ImageView iv_back;//返回的按钮
	private CircleImageView iv_icon;//头像
	private TextView tv_title;//主页的标题
	private TextView tv_right;//私信的功能
	private TextView tv_user_name;//用户的名字
	private TextView tv_user_aren;//用户的地区
	private TextView tv_flower;//用户所获得的鲜花数量
	private TextView tv_attention_num;//用户关注的多少个人
	private TextView tv_fans;//用户有多少个粉丝
	private TextView tv_add_attention;//是否添加好友
	/**
	 * Empty-state view, shown in place of the list when a fetch leaves no rows or fails; it is
	 * also handed to each say adapter.
	 */
	private View include;
	private RadioGroup rg_homepage;
	private RadioButton rb_bidding_homepage;
	private RadioButton rb_say_homepage;
	private PullToRefreshListView lv_list_home;

	/**
	 * The same list instance is given to homePageAdapter, so getAcutJson clears and appends to it
	 * in place and then only notifies the adapter.
	 */
	private List<AuctionBean> list_auction;
	private HomePageAdapter homePageAdapter;
	/**
	 * Replaced by a fresh list for every parsed say item, so each SayListBean keeps its own issue
	 * list.
	 */
	private ArrayList<SayListBean.IssueBean> issueArrayList;
	private MessageAdapter sayAdapter;
	/**
	 * Handed to every MessageAdapter built on a tab switch; getSayJson clears it on page 0 and
	 * appends otherwise.
	 */
	private ArrayList<SayListBean> sayListBeanList;                                                    //说的实体类列表

	private String friendId;
	private String userId;
	/**
	 * Filled from the profile response; until then it is null, and it is passed as the chat title
	 * in onClick.
	 */
	private String username;
	private String talk_id;
	/**
	 * Held as text because addAttention parses it with Integer.valueOf, adds or subtracts one, and
	 * stores it back.
	 */
	private String fans_num = "0";
	/**
	 * Shared by both tabs; 0 means first page, which makes the next fetch clear that tab's list
	 * before sending.
	 */
	private int page = 0;                                                                                           //页码


	/**
	 * "1" for the auction tab and "2" for the say tab; the refresh listener uses it to pick
	 * getAcutJson or getSayJson.
	 */
	private String  type="1";

	private Uri  user_icon ;                                                                        //自己的头像
	/**
	 * Passed as the first argument to OKHttpCommons and set to false right after, so only the
	 * first request after start or after a tab switch passes true.
	 */
	private boolean  show = true;
	/**
	 * Avatar address from the profile response; getUserInfo parses it into a Uri, so before that
	 * response it parses the empty string.
	 */
	private String  friend_icon  = "";
                                                                                  //朋友的头像

	@Override
	public int getLayoutID() {

		// initView compares friendId with userId, so both must be read here before initView runs.
		Intent intent = getIntent();
		friendId = intent.getStringExtra("friend_id");                                              //获得好友的id


		// The same "USER" preferences also supply the own avatar in initView and the own name in
		// getUserInfo; userId falls back to "" when absent.
		SharedPreferences user = getSharedPreferences("USER", Context.MODE_PRIVATE);
		userId = user.getString("userId", "");                                                      //获得本人的id

		return R.layout.activity_home_page;

	}

	@Override
	public void initView() {
		// Makes this activity answer the chat library's user lookups through getUserInfo.
		RongIM.setUserInfoProvider(this,true);                                                      //给融云聊天使用 朋友的头像

		// An absent "icon" entry gives an empty Uri rather than null.
		user_icon  =   Uri.parse(getSharedPreferences("USER", Context.MODE_PRIVATE).getString("icon","")) ;   //本人获取头像


		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_icon = (CircleImageView)findViewById(R.id.iv_icon);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("私信");
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_aren = (TextView) findViewById(R.id.tv_user_aren);
		tv_flower = (TextView) findViewById(R.id.tv_flower);
		tv_attention_num=(TextView)findViewById(R.id.tv_attention_num);
		tv_fans   = (TextView) findViewById(R.id.tv_fans);
		tv_add_attention = (TextView) findViewById(R.id.tv_add_attention);

		// When the page is the user's own, the follow and message buttons are hidden; friendId
		// must already be set by getLayoutID.
		if (friendId.equals(userId)){                                                               //如果本人是自己就不显示关注好友

			tv_add_attention.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);                                                      //也不可以给自己私信
		}



		include = findViewById(R.id.include);

		tv_title.setText("个人主页");

		rg_homepage = (RadioGroup) findViewById(R.id.rg_homepage);
		rb_bidding_homepage = (RadioButton) findViewById(R.id.rb_bidding_homepage);
		rb_say_homepage = (RadioButton) findViewById(R.id.rb_say_homepage);


		lv_list_home = (PullToRefreshListView) findViewById(R.id.lv_list_home);
		// Sets the pull mode, labels and the refresh listener; the listener only fires on a user
		// gesture, so the lists created below exist before it runs.
		init();
		sayListBeanList = new ArrayList<>();
		list_auction = new ArrayList<>();
		// The auction tab is the default, so its adapter goes on the list first, matching the
		// initial type "1".
		homePageAdapter = new HomePageAdapter(this);
		homePageAdapter.setList_auction(list_auction);
		lv_list_home.setAdapter(homePageAdapter);

		if (userId.equals(friendId)){                                                               //如果本人是自己就不显示关注好友

			tv_add_attention.setVisibility(View.GONE);

		}

		// First request: page 0, show true; its response also fills the profile header.
		getAcutJson();

	}

	@Override
	public void initEvent() {

		// The activity itself is the click listener; onClick dispatches on the view id.
		iv_back.setOnClickListener(this);
		tv_add_attention.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		rg_homepage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {                   //竞拍和说的切换
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The two branches are mirror images: each sets type, resets page, swaps colours
				// and backgrounds, puts its adapter on the list, sets show and fetches.
				switch (checkedId) {
					case R.id.rb_bidding_homepage://竞拍点击的事件
						type = "1";
						// Switching tabs restarts at page 0, so the fetch below clears that tab's
						// old rows. The list shows the auction adapter again in place of the say one.
						page = 0;                                                                   //页码为0
						rb_bidding_homepage.setTextColor(getResources().getColor(R.color.colorPrimary));
						rb_say_homepage.setTextColor(getResources().getColor(R.color.color_33));
						// setBackground exists only from API 16, which is why the listener carries
						// the JELLY_BEAN annotation.
						rb_bidding_homepage.setBackground(getResources().getDrawable(R.drawable.from_bg_tabbar));
						rb_say_homepage.setBackgroundColor(getResources().getColor(R.color.white));
						lv_list_home.setAdapter(homePageAdapter);
						show = true;
						getAcutJson();                                                              //获取竞拍的数据

						break;
					case R.id.rb_say_homepage://说的点击的事件
						type = "2";
						page = 0;                                                                   //页码为0
						rb_bidding_homepage.setTextColor(getResources().getColor(R.color.color_33));
						rb_say_homepage.setTextColor(getResources().getColor(R.color.colorPrimary));
						rb_bidding_homepage.setBackgroundColor(getResources().getColor(R.color.white));
						rb_say_homepage.setBackground(getResources().getDrawable(R.drawable.from_bg_tabbar));

						// A new MessageAdapter is built on every switch to the say tab, given the
						// shared say list, the empty view and the list view; getSayJson relies on
						// it being non-null.
						sayAdapter = new MessageAdapter(HomePageActivity.this);
						sayAdapter.setList_praise(sayListBeanList);
						sayAdapter.setInclude(include);
						sayAdapter.setLv_release(lv_list_home);
						lv_list_home.setAdapter(sayAdapter);

						show = true;
						getSayJson();                                                             //获取说的数据

						break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each case matches one of the three views registered in initEvent.
		switch (v.getId()) {
			case R.id.tv_add_attention://关注好友的按钮
				addAttention();
				break;
			case R.id.tv_right://私信的方法
				// 开始单聊
				if (RongIM.getInstance() != null) {
					// Opens a one-to-one chat with friendId as the target id and username as the
					// title; username is still null if the profile response has not arrived.
					RongIM.getInstance().startPrivateChat(
							HomePageActivity.this,
							String.valueOf(friendId), username);
				}
				break;
			case R.id.iv_back://关闭的按钮
				finish();
				break;
		}
	}

	@Override
	public void getData() {

	}

	/**
	 * Sends userId, the viewed user's id and the page, then on success fills the header and
	 * appends the page's auction rows.
	 */
	private void getAcutJson() {                                                                  //获取竞拍的json


		// Only a first-page request clears the list, and it does so before the request is sent,
		// telling the adapter. Pull-up requests have page above 0, so their rows are appended.
		if (list_auction.size() > 0&& page == 0) {                                                   //第一页时清空旧数据
			list_auction.clear();
			homePageAdapter.notifyDataSetChanged();
		}

		JSONObject json = new JSONObject();

		try {

			json.put("userId", userId);
			json.put("attention_id",friendId);
			// The page number is sent as text, e.g. page 2 becomes "2".
			json.put("page",String.valueOf(page));


		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("appdev", "getAcutJson: " + json.toString());
		// The request code "1039" and the JSON body go to the same endpoint that the say and
		// follow requests use with other codes.
		OKHttpCommons commo = new OKHttpCommons(show,this,
				"http://api.example/index.php/Api/Index/Index", "1039", json.toString());
		// Later requests, such as pull refreshes, pass false until a tab switch sets show back to
		// true.
		show = false;
		commo.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void loadComplete(Common common) {
				// Only result code "1" is handled; on any other code the rows stay as they were
				// and FinishRefresh ends the indicator after one second.
				if (common.getResCode().equals("1")) {
					try {
						lv_list_home.onRefreshComplete();
						// The response data holds an "intro" object for the header and a "Bid"
						// array for the rows.
						JSONObject jsonObject = new JSONObject(common.getResData());
						JSONObject json  =  jsonObject.getJSONObject("intro");

						// addAttention later adjusts fans_num by one locally, without fetching the profile
						// again.
						fans_num=   json.optString("fans_num");                    //获取粉丝数量

						// "1" styles the button as followed, "0" as not followed; any other value
						// leaves the button as it was.
						if (json.getString("att_status").equals("1")){                               //判断是否已关注

							tv_add_attention.setText("已关注");
							tv_add_attention.setTextColor(Color.LTGRAY);
							tv_add_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg_grey));

						}else if (json.getString("att_status").equals("0")){

							tv_add_attention.setText("加关注");
							tv_add_attention.setTextColor(0xFFFE8800);
							tv_add_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg));

						}
						// Re-hides the button after styling, because the styling above runs for
						// the own page too.
						if (friendId.equals(userId)){                                                               //如果本人是自己就不显示关注好友

							tv_add_attention.setVisibility(View.GONE);

						}

						tv_attention_num.setText("关注:"+json.getString("attention_num"));
						username	=json.getString("username");                                  //朋友的用户名称
						// An empty name is replaced by a fallback label, and getUserInfo later
						// reads that label from this text view.
						if (TextUtils.isEmpty(username)) {
							tv_user_name.setText("发车吧用户");
						} else {
							tv_user_name.setText(username);
						}


						tv_user_aren.setText(json.getString("area"));
						tv_flower.setText("鲜花: " + json.getString("flower"));
						tv_fans.setText("粉丝:"+fans_num);
						friend_icon  = json.getString("icon");                                      //朋友的头像
						// Glide loads the avatar asynchronously and shows the user_image mipmap if
						// loading fails.
						Glide.with(getApplicationContext()).load(json.getString("icon"))
								.crossFade().error(R.mipmap.user_image).into(iv_icon);
						JSONArray array = jsonObject.getJSONArray("Bid");
						// Rows are appended, e.g. page 0 with 3 bids gives 3 rows and a pull-up
						// page 1 with 2 bids gives 5; a missing key throws and jumps to the catch
						// after any earlier rows were added.
						for (int i = 0; i < array.length(); i++) {
							AuctionBean auctionBean = new AuctionBean();
							JSONObject object = array.getJSONObject(i);
							auctionBean.setId(object.getString("id"));
							auctionBean.setTitle(object.getString("title"));
							auctionBean.setModel(object.getString("car_name"));
							auctionBean.setImg(object.getString("img"));
							auctionBean.setReg_time(object.getString("reg_time"));              //预计上牌时间
							auctionBean.setRoad_haul(object.getString("road_haul"));            //里程
							auctionBean.setDeposit(object.getString("deposit"));                //保证金
							auctionBean.setState(object.getString("state"));
							auctionBean.setCurrent_price(object.getString("current_price"));
							auctionBean.setIs_yes(object.getString("is_yes"));                  //是否已成交
							auctionBean.setOffer(object.getString("offer"));                    //出价
							list_auction.add(auctionBean);
						}
						// The check is on the whole accumulated list, so an empty later page keeps
						// the earlier rows visible.
						if (list_auction.size()>0){
							homePageAdapter.setList_auction(list_auction);
							homePageAdapter.notifyDataSetChanged();
							include.setVisibility(View.GONE);
							lv_list_home.setVisibility(View.VISIBLE);

						}else {
							lv_list_home.setVisibility(View.GONE);
							include.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						// Any missing or malformed field in this response hides the list and shows
						// the empty view.
						e.printStackTrace();
						lv_list_home.onRefreshComplete();
						lv_list_home.setVisibility(View.GONE);
						include.setVisibility(View.VISIBLE);
					}

				}
			}
		});
	}


	/**
	 * Same flow as getAcutJson with request code "1040"; clearing on page 0 uses sayAdapter, which
	 * exists because type "2" and this call are only reached after the say tab built it.
	 */
	private void getSayJson() {                                                                 //获取说的json

		if (sayListBeanList.size() > 0&& page == 0) {                                                   //第一页时清空旧数据
			sayListBeanList.clear();
			sayAdapter.notifyDataSetChanged();
		}

		JSONObject json = new JSONObject();

		try {

			json.put("userId", userId);
			json.put("attention_id",friendId);
			json.put("page",String.valueOf(page));


		} catch (JSONException e) {
			e.printStackTrace();
		}
		OKHttpCommons commo = new OKHttpCommons(show,this,
				"http://api.example/index.php/Api/Index/Index", "1040", json.toString());
		show = false;
		commo.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
			@Override
			public void loadComplete(Common common) {
				// On failure, page 0 shows the empty view while a later page keeps its rows and
				// shows the server message as a toast.
				if (common.getResCode().equals("1")) {
					try {
						JSONObject jsonObject = new JSONObject(common.getResData());
						JSONArray jsonArray = jsonObject.getJSONArray("talk");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonSay = jsonArray.getJSONObject(i);

							SayListBean sayListBean = new SayListBean();
							talk_id = jsonSay.getString("id");                                             //说id
							sayListBean.setId(talk_id);


							sayListBean.setUser_id(jsonSay.getString("user_id"));
							sayListBean.setUsername(jsonSay.getString("username"));
							sayListBean.setTitle(jsonSay.getString("title"));
							sayListBean.setIcon(jsonSay.getString("icon"));                         //发布人的头像
							sayListBean.setImage(jsonSay.getString("image"));                       //发布界面一开始的图片
							sayListBean.setCom_num(jsonSay.getString("com_num"));
							sayListBean.setPraise_num(jsonSay.getString("praise_num"));
							sayListBean.setFlower_num(jsonSay.getString("flower_num"));
							sayListBean.setSend_status(jsonSay.getInt("send_status"));
							sayListBean.setAtt_status(jsonSay.getInt("att_status"));                  //是否已经关注
							sayListBean.setPv(jsonSay.getString("pv"));
							sayListBean.setBlank(jsonSay.getString("blank"));
							sayListBean.setCream(jsonSay.getString("cream"));                         //是否加精
							sayListBean.setTop_display(jsonSay.getString("top_display"));             //是否置顶
							sayListBean.setAdd_time(jsonSay.getString("add_time"));                   //发表时间


							issueArrayList  = new ArrayList<>();
							// The "issue" field is read as text and then parsed as a JSON array of
							// img and content pairs.
							JSONArray imgArray = new JSONArray(jsonSay.getString("issue"));
							for (int j = 0;j<imgArray.length();j++){
								JSONObject  jsonObj  = imgArray.getJSONObject(j);
								SayListBean.IssueBean issueBean = new SayListBean.IssueBean();
								issueBean.setImg(jsonObj.getString("img"));                             //发表说的详情界面的图片
								issueBean.setContent(jsonObj.getString("content"));                     //发表说的详情界面的文字
								issueArrayList.add(issueBean);
							}
							sayListBean.setIssue(issueArrayList);                                       //发表说的详情界面的图片和文字

							sayListBeanList.add(sayListBean);
						}
						// Checks the whole accumulated list, not just this page, so a failed-empty
						// later page does not hide existing rows.
						if (sayListBeanList.size() == 0) {
							include.setVisibility(View.VISIBLE);
							lv_list_home.setVisibility(View.GONE);
						} else {
							include.setVisibility(View.GONE);
							lv_list_home.setVisibility(View.VISIBLE);
						}

						// Sets the same list instance again and then notifies the adapter to
						// redraw.
						sayAdapter.setList_praise(sayListBeanList);
						sayAdapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(page==0){
					lv_list_home.setVisibility(View.GONE);
					include.setVisibility(View.VISIBLE);
				}else{
					MakeToast.showToast(HomePageActivity.this, common.getResMsg());
				}
				// Runs for every result code, unlike getAcutJson, which ends the refresh only on
				// success.
				lv_list_home.onRefreshComplete();
			}
		});
	}



	/**
	 * The same request both follows and unfollows; the att_status in the response gives the new
	 * state and the button and count follow it.
	 */
	private void addAttention() {                                                               //关注或取消关注


		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("attention_id", friendId);
			jsonObject.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OKHttpCommon common = new OKHttpCommon(this, "http://api.example/index.php/Api/Index/Index", "1053", jsonObject
				.toString());
		common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void loadComplete(Common common) {

				try {
					JSONObject json  =  new JSONObject(common.getResData());
					if (json.getString("att_status").equals("1")) {                              //已关注

						// Example: fans_num "12" with att_status "1" becomes 13 and shows "粉丝:
						// 13"; a later "0" brings it back to 12.
						int  fans = Integer.valueOf(fans_num).intValue()+1;
						fans_num  = String.valueOf(fans) ;

						tv_fans.setText("粉丝: " + String.valueOf(fans));                         //添加粉丝数量
						tv_add_attention.setText("已关注");
						tv_add_attention.setTextColor(getResources().getColor(R.color.color_204));
						tv_add_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg_grey));

					} else {
						int  fans = Integer.valueOf(fans_num).intValue()-1;
						fans_num  =  String.valueOf(fans) ;

						tv_fans.setText("粉丝: " + String.valueOf(fans));                         //减去粉丝数量
						tv_add_attention.setText("加关注");
						tv_add_attention.setTextColor(getResources().getColor(R.color.colorPrimary));
						tv_add_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	private void init() {
		// 设置模式
		lv_list_home.setMode(PullToRefreshBase.Mode.BOTH);

		// The proxy for (true, false) is the top header and (false, true) the bottom footer.
		ILoadingLayout startLabels = lv_list_home
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示

		startLabels.setRefreshingLabel("松开立即刷新...");// 刷新时

		startLabels.setReleaseLabel("正在刷新数据中...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = lv_list_home.getLoadingLayoutProxy(false,
				true);

		endLabels.setPullLabel("上拉可以加载更多...");// 刚下拉时，显示的提示

		endLabels.setRefreshingLabel("松开立即加载...");// 刷新时

		endLabels.setReleaseLabel("正在加载数据中...");// 下来达到一定距离时，显示的提示

		// These calls set the same two proxies again, so the values set last are the ones shown.
		lv_list_home.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉可以加载更多...");
		lv_list_home.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开立即加载...");
		lv_list_home.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载数据中...");

		lv_list_home.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
		lv_list_home.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开立即刷新...");
		lv_list_home.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新数据中..");

		lv_list_home.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting page makes the fetch clear the current tab's list first.
				page = 0;                                                                   //页数归零
				if (type.equals("1")) {
					getAcutJson();
				} else if (type.equals("2")) {
					getSayJson();
				}
				// Ends the refresh indicator one second later whether or not the response has come
				// back.
				new FinishRefresh().execute();
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advances the shared page for the current tab; switching tabs or pulling down
				// resets it to 0.
				page=page+1;
				if (type.equals("1")) {
					getAcutJson();

				} else if (type.equals("2")) {
					getSayJson();
				}
				new FinishRefresh().execute();
			}
		});
	}

	// 一秒后结束刷新状态
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interruption only shortens the wait; the refresh still ends in onPostExecute.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {//当doInBackground完成以后，系统会自动调用这个方法，并将doInBackground返回的值传给此方法
			lv_list_home.onRefreshComplete();
		}
	}

	/**
	 * 提供聊天对方的用户信息
	 */
	@Override
	public UserInfo getUserInfo(String s) {
		// Before answering, the cache entry for this user's own id is refreshed with this user's
		// stored avatar and stored name; the username field holds the friend's name from the profile.
		RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId,getSharedPreferences("USER", Context.MODE_PRIVATE).getString("username", ""), user_icon));//自己的头像

		// friend_icon is empty until the auction response sets it, so an early call answers with
		// an empty Uri.
		Uri uri =	Uri.parse(friend_icon);
		// Only the friend's id is answered here; any other id gets null (the own id is in the cache
		// above). The name is the text already on screen, so it is the fallback "发车吧用户" when the
		// profile had no username.
		if (!String.valueOf(friendId).equals(s)) return null;
		return new UserInfo(String.valueOf(friendId), tv_user_name.getText().toString().trim(), uri);
	}
}
