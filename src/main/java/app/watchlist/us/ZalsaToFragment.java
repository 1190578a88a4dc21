package app.watchlist.us;

import android.os.Message;

import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.ConfigurationUtils;

import java.util.List;
import java.util.Map;

import app.market.global.UsMarketUtils;
import app.quote.QuoteRequests;
import app.quote2.QuoteData;
import app.watchlist3.WatchlistManager;
import zenratro.ZenraTroFragment;

/**
 * The US watchlist page of the market home: the HK page's list over the stored US watchlist, with
 * the US columns (English name; high/low in pre-market) and the US trade status as the section
 * remark.
 */
public class ZalsaToFragment extends ZenraTroFragment {
    /** What UsMarketUtils.sendTradeStatus posts once it has stored the status. */
    private static final int MSG_TRADE_STATUS = 11113;

    public ZalsaToFragment() {
        // The titles, requests and subscriptions follow usMarketMode.
        usMarketMode = true;
    }

    @Override
    protected String[] popupFieldCodes() {
        return new String[]{"1", "4", "34", "40", "36", "37", "38"};
    }

    @Override
    protected int listType() {
        return 10008;
    }

    @Override
    protected String sortCategory() {
        return "16";
    }

    @Override
    protected int marketType() {
        return 3;
    }

    @Override
    protected List<String> watchlistCodes() {
        return WatchlistManager.getZalsaToCode();
    }

    @Override
    protected boolean isDelayed() {
        return ConfigurationUtils.isUSQuoteTypeDL();
    }

    @Override
    protected String savedSortField() {
        return WatchlistManager.usSortField;
    }

    @Override
    protected String savedSortOrder() {
        return WatchlistManager.usSortOrder;
    }

    @Override
    protected void saveSort(String field, String order) {
        WatchlistManager.usSortField = field;
        WatchlistManager.usSortOrder = order;
    }

    @Override
    protected String bannerAdLink() {
        return BSAdAPI.getWatchListUsBannerAdLink();
    }

    @Override
    protected BSAdAPI.Ad1LinkPage adPage() {
        return BSAdAPI.Ad1LinkPage.SelectWatchListUs;
    }

    @Override
    protected String screenName() {
        return "Portfolio_USWatchlist_";
    }

    @Override
    protected String timeMarket() {
        return "US";
    }

    @Override
    public void sendRequest(boolean isUpdate) {
        // The trade status comes with the stream ("US", field 302) or from us_tradeStatus.php.
        if (streaming) {
            QuoteRequests.requestUSTradeStatus();
        } else {
            UsMarketUtils.sendTradeStatus(mHandler);
        }
        super.sendRequest(isUpdate);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        if (msg.what == MSG_TRADE_STATUS) {
            showTradeStatus();
        }
    }

    /** The section remark shows the US trade status. */
    private void showTradeStatus() {
        sectionValues[0] = UsMarketUtils.getUsStatus(UsMarketUtils.usStatusKey);
        refreshGridOrList();
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        if ("US".equals(code) && map.containsKey("302")) {
            UsMarketUtils.setTradeStatus(QuoteUtils.getStringFromMap(map, "302"));
            mHandler.sendEmptyMessage(MSG_TRADE_STATUS);
            return;
        }
        UsMarketUtils.setReturnCodeData(code, data, map);
    }
}
