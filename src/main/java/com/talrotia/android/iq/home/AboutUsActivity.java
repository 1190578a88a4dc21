/*
 * Shows a web page under a title bar, with the title and address taken from the launching intent's
 * "title" and "url" extras. onCreate applies the theme and layout and reads both extras, then
 * initViews wires the back button, the loading overlay and the web view before loading the
 * address. The web view client shows the overlay when a page starts and hides it when the page
 * finishes, and resume and pause are passed on to the web view.
 */
package com.talrotia.android.iq.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.ThemeHelper;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragmentActivity;

public class AboutUsActivity extends BaseFragmentActivity{
	private TransTextView titleView;
	private ImageView backButton;
	private String titleText;
	private String url;
	
	private MyWebView webView;
	private View loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.setTheme(this, false);
        this.setContentView(R.layout.com_talrotia_activity_aboutus);
        // Both extras must be read before initViews, which sets the title and loads the address
        // from these fields.
        titleText = getIntent().getStringExtra("title");
        url=getIntent().getStringExtra("url");
        
        initViews();
        // The soft-input mode is applied to whichever activity AuxiliaryUtil reports as current,
        // which may not be this one; if there is none, or it has no window, the step is skipped.
        Activity act = AuxiliaryUtil.getCurActivity();
        if(null != act && null != act.getWindow()){
        	act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
		
	}
	
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.back);
		// This id is resolved through the support library's R class, not the app's own R.
		titleView = (TransTextView) findViewById(android.support.v4.R.id.title);
		
        //backButton
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
        AuxiliaryUtil.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        
        loadingView= (View) findViewById(R.id.loading);
        // swallow touches while the loading overlay is shown
        loadingView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				return true;
			}
		});
        
        webView = (MyWebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        
        // Page start and finish toggle the overlay, and the overlay consumes touches, so the page
        // cannot be touched while it loads.
        webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		loadingView.setVisibility(View.GONE);
        		super.onPageFinished(view, url);
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		return false;
        	}
        });
        titleView.setText(titleText);
        // The load comes after the client is set, so the first page start already shows the
        // overlay.
        webView.loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("devtag","AboutUsActivity onKeyDown");
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The activity's resume and pause are passed on, so the page's processing follows the
		// activity's visibility.
		if(null != webView)
			webView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(null != webView)
			webView.onPause();
	}
}
