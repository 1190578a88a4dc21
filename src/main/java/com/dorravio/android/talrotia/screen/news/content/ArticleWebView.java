/*
 * Renders news article HTML in a WebView. loadArticleData builds a page from an article body: it
 * wraps stock codes in clickable spans, caps over-wide widths, rewrites images for lazy loading
 * and adds script assets, then loads the result with the app's asset folder as base. Page script
 * calls back through the methods registered under the name talrotia, and these pass stock codes
 * and parameter JSON to listeners on the UI thread. Public flags track load state as the
 * WebViewClient and WebChromeClient report it. Text zoom follows a cached content size, fullscreen
 * custom views open in a landscape dialog, and touch handling is negotiated with the nearest
 * scrolling ancestor.
 */
package com.dorravio.android.talrotia.screen.news.content;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import app.chart.NewsCommentaryCache;

import androidx.browser.customtabs.CustomTabsIntent;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class  ArticleWebView extends WebView implements ArticleJavascriptInterface {

	/**
	 * Receives the JSON string that page script passes to toJson, delivered on the UI thread.
	 */
	public interface OnParamJsonFoundListener {
		void onParamJsonFound(String paramJson);
	}

	/**
	 * Fullscreen black dialog that hosts the view a WebChromeClient supplies for fullscreen
	 * playback; showing it requests landscape on the owning Activity and dismissing it requests
	 * portrait.
	 */
	public static class CustomViewDialog extends Dialog {

		/**
		 * Held weakly so an open dialog does not keep the Activity alive; orientation changes are
		 * skipped once it is cleared or when it is not an Activity.
		 */
		public final WeakReference<Context> contextRef;
		public final FrameLayout container;

		public CustomViewDialog(Context context) {
			super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			contextRef = new WeakReference<>(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			container = new FrameLayout(context);
			container.setBackgroundColor(Color.BLACK);
			// The super call is needed because the overridden setContentView below adds into
			// container instead of replacing the content.
			super.setContentView(container, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		}

		public final void applyFullscreenLayout() {
			WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
			Window window = getWindow();
			if (window != null) {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				attrs.copyFrom(window.getAttributes());
				attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
				attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
				attrs.horizontalMargin = 0;
				attrs.verticalMargin = 0;
				attrs.gravity = Gravity.CENTER;
				// Clearing the dim flag stops the window behind from being darkened under the
				// video.
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(attrs);
				window.setLayout(MATCH_PARENT, MATCH_PARENT);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void dismiss() {
			// Guarding on isShowing keeps repeated dismiss calls, such as from both
			// onHideCustomView and destroy, from resetting orientation twice.
			if (isShowing()) {
				Context context = contextRef.get();
				if (context instanceof Activity) {
					((Activity) context).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
				}
				super.dismiss();
			}
		}

		@Override
		public void setContentView(View view) {
			// Every view added is stretched to fill the black container; earlier children are not
			// removed here, so the caller clears container first.
			view.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
			container.addView(view);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void show() {
			if (!isShowing()) {
				// Layout is applied before the window is shown so it opens already fullscreen.
				applyFullscreenLayout();
				Context context = contextRef.get();
				if (context instanceof Activity) {
					((Activity) context).setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
				}
				super.show();
			}
		}
	}

	/**
	 * Compared case-insensitively with "EN" in linkifyStockCodes to decide whether bare six-digit
	 * codes are also linked.
	 */
	public String language = "TC";
	public String html = "";
	public int progress = 0;
	/**
	 * Set by stopLoading and reset by onPageStarted.
	 */
	public boolean stopped = false;
	public boolean loadError = false;
	public boolean paused = false;
	public WeakReference<Context> contextRef;
	/**
	 * Last value passed from page script to toJson; kept so a listener registered later still
	 * receives it.
	 */
	public String paramJson;
	public boolean pageFinished = false;
	/**
	 * Overwritten with 22 in init and later with the cached content size in setTextSize.
	 */
	public int fontSize = 20;
	/**
	 * Each list index equals the digit value of the full-width character stored there, which
	 * convertFullWidthDigits relies on to map a character to its ASCII digit.
	 */
	public final List<String> fullWidthDigits = Arrays.asList("０", "１", "２", "３", "４", "５", "６", "７", "８", "９");

	public CustomViewDialog customViewDialog;
	public OnStockClickListener stockClickListener;
	private OnParamJsonFoundListener paramListener;

// ---------------------------------------------------------
// Static
// ---------------------------------------------------------

	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		// The message/rfc822 type limits the chooser to apps that can handle email.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.setType("message/rfc822");
		return intent;
	}

// ---------------------------------------------------------
// Constructor
// ---------------------------------------------------------

	public ArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.webViewStyle);
		init(context);
	}

// ---------------------------------------------------------
// WebView Init
// ---------------------------------------------------------

	public final void init(Context context) {
		// Held weakly so the view does not keep its Context alive; refreshFontSize and
		// OverrideUrlHandling do nothing once it has been cleared.
		contextRef = new WeakReference<>(context);
		this.fontSize = 22;
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		setupWebChromeClient();
		setupWebClient(context);
		setupWebSettings(context);

		setBackgroundColor(Color.WHITE);

		setFocusable(true);
		setFocusableInTouchMode(true);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebSettings(Context context) {
		WebSettings set = super.getSettings();
		set.setDatabaseEnabled(true);
		set.setDomStorageEnabled(true);
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setBlockNetworkImage(false);
		set.setBlockNetworkLoads(false);
		set.setAllowUniversalAccessFromFileURLs(false);
		set.setAllowFileAccessFromFileURLs(false);
		set.setJavaScriptEnabled(true);
		// Posted rather than called directly, which defers registration to the UI thread queue.
		// The name talrotia must match the object name used by page script, including the onclick
		// in getStockLinkTemplate.
		post(() -> addJavascriptInterface(ArticleWebView.this, "talrotia"));
	}

	private void setupWebClient(Context context) {
		setWebViewClient(new WebViewClient() {

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Logger2.i("onLoadResource %s", url);
			}

			public void onPageFinished(WebView view, String url) {
				// Settings and the JavaScript bridge are applied again after every finished page,
				// as well as once from init.
				pageFinished = true;
				refreshFontSize();
				setupWebSettings(context);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// All three flags are reset at the start of each load so earlier state does not
				// carry into the new page.
				loadError = false;
				pageFinished = false;
				stopped = false;
				refreshFontSize();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				loadError = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				try {
					if (request != null && request.getUrl() != null) {
						// Returning true below means the WebView never follows a link itself.
						// mailto links are handed to an email app, and any other URL is opened
						// externally with ACTION_VIEW. A failure here, such as no app able to
						// handle the intent, is only logged.
						if (!OverrideUrlHandling(request.getUrl().toString())) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
							context.startActivity(intent);
						}
					}

				} catch (Exception e) {
					Logger2.w(e, "shouldOverrideUrlLoading failed");
				}
				return true;
			}
		});
	}

	/**
	 * Returns true only when the URL is a mailto link, a Context is still held and the email
	 * activity started. If anything throws, it returns false, so the caller falls back to the
	 * generic view intent.
	 */
	public boolean OverrideUrlHandling(String url) {
		try {
			Context context = null;
			if (contextRef != null) {
				context = contextRef.get();
			}
			if (context != null) {
				boolean overridden = false;
				if (url.startsWith("mailto:")) {
					overridden = true;
					MailTo mailTo = MailTo.parse(url);
					Intent i = newEmailIntent(context.getApplicationContext(), mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
					context.startActivity(i);
				}
				return overridden;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

// ---------------------------------------------------------
// JS
// ---------------------------------------------------------

	@JavascriptInterface
	public void toJson(String paramJson) {
		// Stored even when empty, but listeners are only notified of non-empty values. The post
		// moves the call off the WebView's script thread onto the UI thread.
		this.paramJson = paramJson;
		if (!TextUtils.isEmpty(paramJson)) {
			post(() -> {
				if (paramListener != null) {
					paramListener.onParamJsonFound(paramJson);
				}
			});
		}
	}

	@JavascriptInterface
	public void clickedOnLink(String urlPlain) {
		Context context = getContext();
		if (context != null) {
			try {
				// Links reported by page script open in a Custom Tab instead of inside this view.
				new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(urlPlain));
			} catch (Exception e) {
				Logger2.w(e, "clickedOnLink failed");
			}
		}
	}

	@JavascriptInterface
	public void clickedOnStockSpinClicked(String stockCodeFullWidth) {
		final String stockCode = convertFullWidthDigits(stockCodeFullWidth);
		Runnable command = () -> {
			if (stockClickListener != null) {
				stockClickListener.OnStockCodeClicked(stockCode);
			}
		};
		// Page script calls arrive off the main thread, so the listener call is posted to keep it
		// on the UI thread; a call already on the main thread runs it at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			command.run();
		} else {
			post(command);
		}
	}

	/**
	 * Replaces full-width digits with ASCII ones, e.g. "００７００" becomes "00700". Each hit replaces
	 * every occurrence of that character at once, and the length never changes because each
	 * character maps to exactly one character.
	 */
	public final String convertFullWidthDigits(String stockCodeFullWidth) {
		int i = 0;
		int length = stockCodeFullWidth.length();
		while (i < length) {
			if (stockCodeFullWidth.length() > i) {
				int digitNumIdx = fullWidthDigits.indexOf(String.valueOf(stockCodeFullWidth.charAt(i)));
				if (digitNumIdx >= 0) {
					stockCodeFullWidth = stockCodeFullWidth.replace(fullWidthDigits.get(digitNumIdx), String.valueOf(digitNumIdx));
				}
			}
			++i;
		}

		return stockCodeFullWidth;
	}



// ---------------------------------------------------------
// Interface
// ---------------------------------------------------------

	public interface OnStockClickListener {
		void OnStockCodeClicked(String stockCode);
	}

	public interface OnWebViewLoadingListener {
		
	}

	/** measures with an unbounded height so the whole content is laid out */
	@Override
    public void onMeasure(int maxParentWidth, int heightMeasureSpec) {
        // The shift keeps the size inside the bits MeasureSpec leaves for size, since its top two
        // bits hold the mode.
        super.onMeasure(maxParentWidth, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

// ---------------------------------------------------------
// Method
// ---------------------------------------------------------

	@Override
	@Deprecated
	public WebSettings getSettings() {
		return super.getSettings();
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		
		return true;
	}

	/** force to reload page */
	@Override
	public void reload() {
		// The cache is cleared first because LOAD_CACHE_ELSE_NETWORK would otherwise serve the
		// stored copies again.
		clearCache(true);
		super.reload();
	}

	@Override
	public void stopLoading() {
		super.stopLoading();
		stopped = true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void destroy() {
		// The fullscreen dialog is closed first so its orientation reset and the custom view
		// callback run before the WebView is torn down.
		if (customViewDialog != null) {
			if (customViewDialog.isShowing()) {
				customViewDialog.dismiss();
			}
			customViewDialog = null;
		}
		stopLoading();
		// Clients are cleared so no page or progress callbacks reach this object while it is being
		// destroyed.
		setWebChromeClient(null);
		setWebViewClient(null);
		// The view is detached from its parent before super.destroy is called.
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(this);
		}
		removeAllViews();
		clearHistory();
		freeMemory();
		clearCache(true);
		super.destroy();
	}

	/**
	 * @param enable
	 *            true for WebSettings.LOAD_CACHE_ELSE_NETWORK, false for WebSettings.LOAD_NO_CACHE
	 */
	public void setEnableCache(boolean enable) {
		WebSettings set = super.getSettings();
		set.setCacheMode(enable ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
	}

	public final void setupWebChromeClient() {
		setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only the latest value is kept, from 0 to 100, and nothing is notified of it.
				ArticleWebView.this.progress = newProgress;
			}

			@Override
			public void onShowCustomView(View view, final CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				if (view != null) {
					Context context = ArticleWebView.this.getContext();
					if (context != null) {
						// One dialog is reused across custom views, but its listeners are replaced
						// on each call so they use the current callback and view.
						if (customViewDialog == null) {
							customViewDialog = new CustomViewDialog(context);
						}
						customViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface di) {
								// Dismissing the dialog in any way, including the back key, tells
								// the WebView that the custom view is gone.
								callback.onCustomViewHidden();
							}
						});
						customViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface di) {
								if (customViewDialog != null) {
									// Earlier custom views are removed so that only the current
									// one fills the container.
									customViewDialog.container.removeAllViews();
									customViewDialog.setContentView(view);
								}
							}
						});
						customViewDialog.show();
					}
				}
			}

			@Override
			public void onHideCustomView() {
				if (customViewDialog != null) {
					customViewDialog.dismiss();
				}
				super.onHideCustomView();
			}
		});
	}

	/**
	 * Stock links are added only when a stock listener is already set, so
	 * setOnStockClickableElementClickedListener must run before this for codes to become
	 * clickable. A null body is treated as empty.
	 */
	public void loadArticleData(Context wContext, String articleBody, int dataSourceType) {
		if (articleBody == null) {
			articleBody = "";
		}

		if (stockClickListener != null) {
			articleBody = linkifyStockCodes(articleBody);
		}

		switch (dataSourceType) {
			// Source type 7 receives inline styles from resources around the raw body and no
			// header template, scripts or lazy images; every other type uses the htmlHeader
			// template.
			case 7:
				articleBody = constrainWidths(articleBody);
				String iframeStyle = "<style>" + CommonUtils.getString(R.string.com_talrotia_content_webstyle_iframe) + CommonUtils.getString(R.string.com_talrotia_content_webstyle_video) + "</style>";
				String imgStyle = "<style>" + CommonUtils.getString(R.string.com_talrotia_content_webimgstyle) + "</style>";

				html = iframeStyle + articleBody + imgStyle;
				html = html.replace("<p>", "<p style=\"background-color:transparent;word-wrap:break-word;\">");
				break;
			default:
				html = wContext.getString(R.string.htmlHeader);
				// htmlHeader must contain the [body-content] placeholder or the article body is
				// dropped.
				html = html.replace("[body-content]", articleBody);

				html = enableLazyImages(html);

				// This must run before the body style replacement below, because it looks for the
				// bare "<body>" tag, which that step rewrites.
				html = addJsLibToScript(html);

				html = html.replace("<iframe", "<iframe allowfullscreen");

				html = html.replace("<body>", "<body style=\"background-color:transparent;word-wrap:break-word;\">");
				break;
		}
		String baseUrl = "file:///android_asset/";
		loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);

	}

	public String addJsLibToScript(String base) {
		// Three libraries are inserted before the body and talrotia.js after it, so the page's own
		// script runs once the body markup exists.
		base = base.replace("<body>", "<script src=\"file:///android_asset/html/jquery.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/html/blazy.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/html/album_js_aos.js\" type=\"text/javascript\"></script><body>");
		base = base.replace("</body>", "</body><script src=\"file:///android_asset/html/talrotia.js\" type=\"text/javascript\"></script>");

		return base;
	}

	public final String enableLazyImages(String originalHmtl) {
		// Group 0 is the whole img tag. Each "src" in it becomes a fixed placeholder src plus
		// class b-lazy and data-src, so the real URL moves into data-src for the lazy loader
		// script to load.
		Pattern pattern = Pattern.compile("<img[^>]+(src)\\s*=\\s*['\"][^'\"]+['\"][^>]*>");
		Matcher matcher = pattern.matcher(originalHmtl);
		while (matcher.find()) {
			for (int i = 0; i < matcher.groupCount(); i++) {
				String element = matcher.group(i);
				if (element != null && element.contains("src")) {
					originalHmtl = originalHmtl.replace(element, element.replace("src", " src=\"data:image/gif;base64,R0lGODlhAQABAAAAACH5BAEKAAEALAAAAAABAAEAAAICTAEAOw==\" class=\"b-lazy\" data-src"));
				}
			}
		}
		return originalHmtl;
	}

	public final String constrainWidths(String articleBody) {
		// Each "width: Npx" value is converted with dip2px and compared with the screen width;
		// e.g. "width: 800px" is rewritten to "width: 100% !important" when its converted width
		// exceeds CommonUtils.screenWidth.
		List<String> widthStrings = findAllMatches(articleBody.replace("\n", "").replace("\r", ""), "width: (0|1|2|3|4|5|6|7|8|9|){3,10}px");
		// The map drops duplicate matches so each distinct width string is checked once, in
		// first-seen order.
		Map<String, String> widthStringsAutomata = new LinkedHashMap<String, String>();
		for (String widthString : widthStrings) {
			widthStringsAutomata.put(widthString, widthString);
		}
		for (Map.Entry<String, String> widthString : widthStringsAutomata.entrySet()) {
			String widthString2 = widthString.getKey().replace("width: ", "").replace("px", "");

			float width = CommonUtils.dip2px(CommonUtils.context, StringUtil.parseFloat(widthString2));
			if (width > CommonUtils.screenWidth) {
				articleBody = articleBody.replaceAll(widthString.getKey(), "width: 100% !important");
			}
		}
		return articleBody;
	}

	public void setOnWebViewLoadingListener(OnWebViewLoadingListener loadingListener) {
	}

	public void setLang(String lang) {
		this.language = lang;
	}

	@Override
	public void onPause() {
		// The flag ignores repeated calls, so the WebView is paused or resumed only on a real
		// change of state.
		if (!paused) {
			paused = true;
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		if (paused) {
			super.onResume();
			paused = false;
		}
	}

	public final List<String> findAllMatches(String articleBody, String pattern) {
		List<String> matches = new ArrayList<String>();
		// lookahead so that overlapping matches are found too
		Pattern pattern2 = Pattern.compile("(?=(" + pattern + "))");
		Matcher matcher = pattern2.matcher(articleBody);
		while (matcher.find()) {
			try {
				matches.add(matcher.group(1));
			} catch (Exception e) {
			}
		}
		return matches;
	}

	public final String linkifyStockCodes(String articleBody) {
		List<String> allMatches;
		Map<String, String> automata = new LinkedHashMap<String, String>();
		// Matches come from a copy with line breaks removed. The patterns are a five-digit code in
		// half- or full-width brackets and a six-digit code after one of three listed characters
		// and a colon; for EN, bare six-digit codes in brackets are added too.
		allMatches = findAllMatches(articleBody.replace("\n", "").replace("\r", ""), "[\\(（][0-9]{5}[）\\)]");
		allMatches.addAll(findAllMatches(articleBody.replace("\n", "").replace("\r", ""), "[\\(（][深滬沪][:：﹕][0-9]{6}[）\\)]"));
		if (language.equalsIgnoreCase("EN")) {
			allMatches.addAll(findAllMatches(articleBody.replace("\n", "").replace("\r", ""), "[\\(（][0-9]{6}[）\\)]"));
		}
		for (String string : allMatches) {
			// $1 keeps the matched text for display and $2 takes the digits, so "(00700)" becomes
			// a span showing "(00700)" that calls clickedOnStockSpinClicked('00700').
			automata.put(string, string.replaceAll("(.*[^0-9]+([0-9]{5,6})[^0-9]+.*)", getStockLinkTemplate()));
		}
		for (Map.Entry<String, String> entry : automata.entrySet()) {
			// replace swaps every occurrence of each distinct match, so repeated codes are handled
			// once.
			articleBody = articleBody.replace(entry.getKey(), entry.getValue());
		}
		return articleBody;
	}

	public final String getStockLinkTemplate() {
		return "<span style=\"color:#0079FF;  font-size:95%;\" onclick=\"talrotia.clickedOnStockSpinClicked('$2');\">$1</span>";
	}

	public void refreshFontSize() {
		Context context = null;
		if (contextRef != null) {
			context = contextRef.get();
		}
		if (context != null) {
			setTextSize();
		}
	}

	public void setOnGetParamJsonJSInterfaceFoundListener(OnParamJsonFoundListener paramListener) {
		this.paramListener = paramListener;
		if (paramJson != null) {
			paramListener.onParamJsonFound(paramJson);
		}

	}

	public void setOnStockClickableElementClickedListener(OnStockClickListener stockClickListener) {
		this.stockClickListener = stockClickListener;
	}

	public void setTextSize() {
		this.fontSize = NewsCommentaryCache.getContentSize();
		// Zoom scales so that a cached size of 18 gives 100 percent; e.g. 22 gives round(26 * 100
		// / 22) = 118 percent.
		int percentage = (int) Math.round((this.fontSize + 4) * 1.0 * 100 / 22);
		super.getSettings().setTextZoom(percentage);
		this.requestLayout();
	}

	public boolean overScrolled = false;
	@Override public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Records whether the last scroll hit an edge; onTouchEvent reads it to let the parent
		// take over the drag.
		overScrolled = clampedX || clampedY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = findNonScrollingParent(this);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The parent is first stopped from intercepting at touch down. During a move it
				// may intercept again only after this view hit a scroll edge, and on up or cancel
				// the hold is released.
				overScrolled = false;
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(!overScrolled);
				}
				break;
			default:
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Walks up the tree and returns the first ViewPager, list, grid or scroll view ancestor, or
	 * else the first parent that is not a View, or null when the view is detached.
	 */
	public final ViewParent findNonScrollingParent(View current) {
		ViewParent parent = current.getParent();
		if (parent == null) {
			return parent;
		} else if (parent instanceof ViewPager
				|| parent instanceof AbsListView
				|| parent instanceof ScrollView
				|| parent instanceof HorizontalScrollView
				|| parent instanceof GridView) {
			return parent;
		} else if (parent instanceof View) {
			return findNonScrollingParent((View) parent);
		} else {
			return parent;
		}
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

}
