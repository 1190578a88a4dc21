/*
 * Builds the US index section of a market page. It inflates its layout into the given
 * LinearLayout, loads an index-bar web page and wires taps to open other screens. initView must
 * run before sendRequest, which uses webView. The handler given to initView receives message
 * 100001 each time a page finishes loading, and sendRequest posts the URL load onto the handler
 * passed to it.
 */
package app.belrotor;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.external.utils.SettingLibHelper;

import base.BaseIndexFragment;
import app.network.QueryStringBuilder;
import app.url.UrlRequest;

/**
 * Shows the US index bar in a WebView, plus shortcut rows for quabetec, dividend and ADR
 * screens.
 */
public class UsIndexPart extends BaseIndexFragment {

    public View rootView;
    public MyWebView webView;
    public Handler handler;

    public static Handler getHandler(UsIndexPart part) {
        return part.handler;
    }

    /**
     * The handler is stored before the WebView client is built because onPageFinished reads it
     * through getHandler; hkQuoteTypeSs is captured once here.
     */
    public void initView(LinearLayout layout, Handler handler) {
        this.handler = handler;
        hkQuoteTypeSs = ConfigurationUtils.isHkQuoteTypeSs();
        rootView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_market_us_index_part, null);
        setupWebView();
        setupClickListeners();
        layout.addView(rootView);
    }

    public final void setupWebView() {
        webView = rootView.findViewById(R.id.us_index_web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getHandler(UsIndexPart.this).sendEmptyMessage(100001);
                super.onPageFinished(view, url);
            }
        });
        // A tap anywhere on the page starts screen 65 with the tab chosen from the touch's x.
        // Returning false lets the WebView still handle the event.
        webView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                // The tap position picks a tab by screen third. With screenWidth 1080: x up to 360
                // gives 0, above 360 up to 720 gives 1, anything else gives 2. The exact boundaries
                // 360 and 720 belong to the lower third, and x of 0 or less gives 0.
                if (x <= CommonUtils.screenWidth / 3) {
                    CommonUtils.usIndexTab = 0;
                } else if (x <= (CommonUtils.screenWidth * 2 / 3)) {
                    CommonUtils.usIndexTab = 1;
                } else {
                    CommonUtils.usIndexTab = 2;
                }
                StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_market_us_index);
                StockViewHelper.startCommonAct(65);
            }
            return false;
        });
    }

    /**
     * The dividend and ADR rows set the static commonActTitle before calling startCommonAct; the
     * quabetec row sets no title, so the title stays as it was last set.
     */
    public final void setupClickListeners() {
        rootView.findViewById(R.id.quabetecLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockViewHelper.startCommonAct(10052);
            }
        });

        rootView.findViewById(R.id.dividendLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_hk_dividend);
                StockViewHelper.startCommonAct(995);
            }
        });

        rootView.findViewById(R.id.adrLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_market_us_adr);
                StockViewHelper.startCommonAct(13);
            }
        });

        CommonUtils.reSizeView(rootView.findViewById(R.id.icon_quabetec), 30, 30);
        CommonUtils.reSizeView(rootView.findViewById(R.id.icon_dividend), 30, 30);
        CommonUtils.reSizeView(rootView.findViewById(R.id.icon_adr), 30, 30);
    }

    @Override
    public void removeRequest() {

    }

    @Override
    public void sendRequest(int language, Handler handler, String upcolor, boolean isTabletMode) {
        final String url = new QueryStringBuilder()
                .addParameter("theme", SettingHelper.isDarkTheme() ? "" : "light")
                .addParameter("upcolor", SettingLibHelper.upDownColor == 0 ? "red" : "green")
                .build(UrlRequest.MarketInfoRequest.IndexBarRequest.IndexBarExpandUs.INSTANCE.getReplacedDomain(SettingHelper.getFramingLanguage()));

        handler.post(() -> webView.loadUrl(url));
    }
}
