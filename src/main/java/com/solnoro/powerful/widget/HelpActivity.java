/*
 * Shows a help page in a WebView set up for JavaScript, zoom, wide-viewport fitting, app cache and
 * DOM storage, with a button that closes the screen; onCreate sets the layout, then initViews
 * finds the views, wires them and loads the page.
 */
package com.solnoro.powerful.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.tvv.tw.R;

import nplus.n.p.NPStringFogPlus;

public class HelpActivity extends Activity {
    Button exitButton;
    WebView webView;

    private void initViews() {
        exitButton = (Button) findViewById(R.id.help_pannel_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finish() is called, so leaving returns to whichever screen started this
                // one.
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        //支持javascript
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        // 扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        // 自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);   // 开启 DOM storage 功能
        // The page address is produced at load time by NPStringFogPlus.decode rather than written
        // as a literal.
        webView.loadUrl(NPStringFogPlus.decode(new byte[]{}));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns null until it is
        // inflated and the calls on exitButton and webView would then throw.
        setContentView(R.layout.fragment_help);
        initViews();
    }
}
