/*
 * Lists the posts the stored user has praised in a pull-to-refresh list, pages through them, and
 * lets the user tick and delete entries. getJsonData posts userId and page, parses the reply into
 * SayListBean objects appended to sayListBeanList (which the PraiseAdapter draws), and switches
 * between the list and an empty-state view. Pull-down resets page to 0 and pull-up increments it
 * before each fetch; a failed fetch on a later page rolls page back. The title-bar right button
 * toggles an edit mode in the adapter, and in edit mode it deletes the ticked entries through
 * deleteMessage after confirmation.
 */
package com.dm.facheba.ui.activity.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.PraiseAdapter;
import com.dm.facheba.bean.SayListBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.widgets.BaseDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我赞过的
public class MyPraiseActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_right;
    private PullToRefreshListView lv_foot_log;
    private PraiseAdapter adapter;
    private ArrayList<SayListBean> sayListBeanList;
    /**
     * Holds the issue items of the most recently parsed post. Each post gets its own new list, so
     * this field only ever points at the last one built.
     */
    private ArrayList<SayListBean.IssueBean> issueArrayList;
    private String userId;
    /**
     * Zero-based page index sent with each fetch; page 0 means the shown list is rebuilt from
     * scratch.
     */
    private int page=0;
    private View include;
    /**
     * True while the adapter is in edit mode, during which tv_right reads 删除 and entries can be
     * ticked.
     */
    private boolean isOpe = false;

    /**
     * Only the first request passes true as OKHttpCommons' first argument; getJsonData then sets
     * this false, so every later fetch passes false.
     */
    private boolean show=true;
    @Override
    public int getLayoutID() {
        // userId comes from the private USER preferences, or an empty string if it is missing, and
        // goes into every request body.
        SharedPreferences sp =getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId=sp.getString("userId","");
        return R.layout.activity_my_praise;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        include= findViewById(R.id.include);
        lv_foot_log= (PullToRefreshListView) findViewById(R.id.lv_footprint);
        // init configures the pull-to-refresh list, so it has to run after lv_foot_log is found.
        init();
        tv_title.setText("我赞过的");
        tv_right.setText("编辑");

        adapter=new PraiseAdapter(this);
        sayListBeanList=new ArrayList<>();
        adapter.setList_praise(sayListBeanList);
        adapter.setOpen(false);
        lv_foot_log.setAdapter(adapter);
        // Loads page 0 as soon as the views and adapter are ready.
        getJsonData();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // In edit mode with nothing ticked, getDeleteId returns an empty string and the
                // tap just leaves edit mode. With ticked entries, a confirm dialog runs the delete
                // and leaves edit mode only when OK is pressed.
                if (isOpe) {
                    if (getDeleteId().equals("")) {
                        tv_right.setText("编辑");
                        isOpe = false;
                        adapter.setOpen(isOpe);
                        adapter.notifyDataSetChanged();
                    }else {
                        BaseDialog dialog=new BaseDialog();
                        dialog.showDialog(this,"温馨提示","确认删除?","");
                        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                            @Override
                            public void okClick(View v) {
                                deleteMessage();
                                tv_right.setText("编辑");
                                isOpe = false;
                                adapter.setOpen(isOpe);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // Entering edit mode relabels the button and redraws the list with the adapter
                    // opened.
                    tv_right.setText("删除");
                    isOpe = true;
                    adapter.setOpen(isOpe);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;

        }
    }

    private void getJsonData(){
        // A fetch for page 0 first empties the shown list, so the new reply replaces the old rows
        // instead of appending to them.
        if(page==0&&sayListBeanList.size()>0){
            sayListBeanList.clear();
            adapter.notifyDataSetChanged();
        }
        JSONObject j_sayListMain = new JSONObject();
        try {
            j_sayListMain.put("userId", userId);
            j_sayListMain.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body carries userId and the page as a string, e.g. {"userId":"7","page":"2"}
        // for the third page.
        OKHttpCommons com = new OKHttpCommons(show,this, "http://www.carapp.example/index.php/Api/Index/Index", "1044", j_sayListMain.toString());
        show=false;
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Ends the pull-to-refresh animation as soon as any reply arrives, before the
                // result code is checked.
                lv_foot_log.onRefreshComplete();
                // Result code "1" means the data string holds a JSON array of posts; any other
                // code takes the else branch.
                if (com.getResCode().equals("1")) {
                    try {
                        JSONArray array = new JSONArray(com.getResData());
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject jsonSay = array.getJSONObject(j);
                            SayListBean sayListBean = new SayListBean();
                            sayListBean.setId(jsonSay.getString("id"));
                            sayListBean.setUser_id(jsonSay.getString("user_id"));
                            sayListBean.setUsername(jsonSay.getString("username"));
                            sayListBean.setTitle(jsonSay.getString("title"));
                            sayListBean.setIcon(jsonSay.getString("icon"));
                            sayListBean.setImage(jsonSay.getString("image"));
                            sayListBean.setCom_num(jsonSay.getString("com_num"));
                            sayListBean.setPraise_num(jsonSay.getString("praise_num"));
                            sayListBean.setFlower_num(jsonSay.getString("flower_num"));
                            sayListBean.setSend_status(jsonSay.getInt("send_status"));
                            sayListBean.setAtt_status(jsonSay.getInt("att_status"));
                            sayListBean.setPv(jsonSay.getString("pv"));
                            sayListBean.setBlank(jsonSay.getString("blank"));
                            sayListBean.setCream(jsonSay.getString("cream"));
                            sayListBean.setTop_display(jsonSay.getString("top_display"));
                            sayListBean.setAdd_time(jsonSay.getString("add_time"));
                            // New entries start unticked, so getDeleteId ignores them until the
                            // user ticks them.
                            sayListBean.setCheck(false);
                            issueArrayList = new ArrayList<>();
                            // The issue field is itself JSON array text, parsed here into img and
                            // content pairs for this post.
                            JSONArray imgArray = new JSONArray(jsonSay.getString("issue"));
                            for (int k = 0; k < imgArray.length(); k++) {
                                JSONObject jsonObj = imgArray.getJSONObject(k);
                                SayListBean.IssueBean issue = new SayListBean.IssueBean();
                                issue.setImg(jsonObj.getString("img"));
                                issue.setContent(jsonObj.getString("content"));
                                issueArrayList.add(issue);
                            }
                            sayListBean.setIssue(issueArrayList);
                            sayListBeanList.add(sayListBean);
                        }
                        // The emptiness check is on the whole accumulated list, so an empty later
                        // page still leaves the earlier rows visible.
                        if(sayListBeanList.size()==0){
                            include.setVisibility(View.VISIBLE);
                            lv_foot_log.setVisibility(View.GONE);
                            tv_right.setVisibility(View.GONE);
                        }else {
                            include.setVisibility(View.GONE);
                            lv_foot_log.setVisibility(View.VISIBLE);
                            tv_right.setVisibility(View.VISIBLE);
                        }
                        adapter.setList_praise(sayListBeanList);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure, page 0 shows the empty view. A later page undoes the pull-up
                    // increment: after page 3 fails, page is back to 2, so the next pull-up asks
                    // for 3 again.
                    if(page==0){
                        lv_foot_log.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }else {
                        page--;
                    }
                    // Code "0" fails silently; any other code shows the server message as a toast.
                    if(!com.getResCode().equals("0")){
                        MakeToast.showToast(MyPraiseActivity.this, com.getResMsg());
                    }
                }
            }
        });
    }

    private void init() {
        // Mode BOTH enables pull-down refresh and pull-up load-more on the same list.
        lv_foot_log.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉刷新文本
        ILoadingLayout startLabels = lv_foot_log.getLoadingLayoutProxy(true,
                false);
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        // 设置上拉加载更多文本
        ILoadingLayout endLabels = lv_foot_log.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");
        ILoadingLayout loadingLayout = lv_foot_log.getLoadingLayoutProxy(false,
                true);
        loadingLayout.setPullLabel("上拉可以加载更多...");
        loadingLayout.setReleaseLabel("松开立即加载...");
        loadingLayout.setRefreshingLabel("正在加载数据中...");
        ILoadingLayout startLabel = lv_foot_log.getLoadingLayoutProxy(true, false);
        startLabel.setPullLabel("下拉可以刷新...");
        startLabel.setReleaseLabel("松开立即刷新...");
        startLabel.setRefreshingLabel("正在刷新数据中..");
        lv_foot_log.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page to 0 makes getJsonData clear the old rows before fetching again.
                page=0;
                getJsonData();
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                getJsonData();
                // FinishRefresh ends the refresh indicator after about two seconds, even if the
                // reply has not come back yet.
                new FinishRefresh().execute();
            }
        });
    }

    private String getDeleteId() {
        String id = "";
        // Joins the ids of ticked entries in list order with commas, e.g. ticked ids 12 and 30
        // give "12,30". With none ticked, the result is the empty string, which onClick uses as
        // its "nothing selected" test.
        for (int i = 0; i < sayListBeanList.size(); i++) {
            if (sayListBeanList.get(i).isCheck()) {
                if (id.equals("")) {
                    id = id + sayListBeanList.get(i).getId();
                } else {
                    id = id + "," + sayListBeanList.get(i).getId();
                }
            }
        }
        return id;
    }

    /**
     * 删除说说
     */
    private void deleteMessage(){

        // Sends userId and the comma-joined ids under the key Id, all in a single request.
        JSONObject json=new JSONObject();
        try {
            json.put("userId",userId);
            json.put("Id",getDeleteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon request=new OKHttpCommon(this,"http://www.carapp.example/index.php/Api/Index/Index","1060",json.toString());
        request.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Once the request completes, every ticked entry is removed from the local list
                // through the iterator, which allows removal during the loop without a
                // ConcurrentModificationException.
                for (Iterator<SayListBean> iterator = sayListBeanList.iterator(); iterator.hasNext(); ) {
                    SayListBean bean = iterator.next();
                    if (bean.isCheck()) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
                // If nothing is left, the empty-state view replaces the list and the edit button
                // is hidden.
                if(sayListBeanList.size()==0){
                    lv_foot_log.setVisibility(View.GONE);
                    include.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Waits on a background thread, then ends the refresh animation on the UI thread in
     * onPostExecute.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt just cuts the wait short; onRefreshComplete still runs afterwards.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_foot_log.onRefreshComplete();
        }
    }
}
