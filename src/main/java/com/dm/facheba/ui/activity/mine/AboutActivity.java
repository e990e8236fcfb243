/*
 * Shows a fixed page in a web view with JavaScript enabled, under the title 关于我们. getLayoutID sets
 * url before initView loads it. Links open inside the same view. The hardware back key steps back
 * through the view's history before closing the screen, while the back image closes it at once.
 */
package com.dm.facheba.ui.activity.mine;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.widgets.ProgressWebView;

public class AboutActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private ProgressWebView wb_about;
    private String url;

    @Override
    public int getLayoutID() {
        url = getIntent().getStringExtra("url");
        url = "http://www.carclub.example/index.php/Home/TalkInfo/about";
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("关于我们");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        wb_about = (ProgressWebView) findViewById(R.id.wb_about);
        WebSettings settings = wb_about.getSettings();
        settings.setJavaScriptEnabled(true);
        // Uses a cached copy of each resource whenever one exists, even a stale one, and goes to
        // the network only when there is none.
        wb_about.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wb_about.loadUrl(url);
        // Loading the request URL in the same view and returning true keeps every followed link
        // inside this screen.
        wb_about.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the view has no history, finish is called and the key still falls through to the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按下的如果是BACK
            if (wb_about.canGoBack()) {
                wb_about.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
