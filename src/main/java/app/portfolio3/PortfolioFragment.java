/*
 * Shows the signed-in trading account's cash balances and stock holdings, keeps each holding's
 * market value, margin value and profit or loss current from live quotes, and offers a grid and a
 * dialog of account menu shortcuts. A refresh starts in sendRequest. updateAccountInfo parses
 * account data and also fills the per-currency rates. updatePortfolio rebuilds portfolioStructs
 * and hands the codes to subscribeQuotes. Quote pushes reach applyQuote through quoteListener or
 * handleQuoteStruct; applyQuote rewrites the matching rows and posts updateTotals. sortListByLocal
 * reorders the rows and sends message 100003, which _refreshUI turns into a redraw through
 * handleUI, and the methods that read or rebuild the shared rows are synchronized because timer,
 * quote and network threads all reach them.
 */
package app.portfolio3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.account.AccountStatusObject;
import com.dorravio.android.talrotia.animation.ExpandCollapseAnimation;
import com.dorravio.android.talrotia.login.util.LoginResultHandler;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.screen.trade.TradeSortableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.screen.trade.portfolio.model.AccountInfo;
import com.dorravio.android.request.ResponseCallback;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.adapter.RecyclerViewLinearLayoutManager;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.google.android.material.appbar.AppBarLayout;

import app.notice.AccountStatusDialogs;
import async.Threads;
import app.fennelix.FenneLixRequests;
import app.core.AppFacade;
import app.core.StatusBarUtil;
import disclaimer.AfterLoginDisclaimerManager;
import app.livechat.PhoneServiceDialog;
import logging.Logger;
import app.futures.cache.MarketDataCache;
import app.menu2.IconItemAdapter;
import app.menu2.MenuHelper;
import app.menu2.MenuItem2;
import app.menu2.SelectionDialog;
import app.menu2.SelectionView;
import portfolio2.BalanceAdapter;
import portfolio2.PortfolioAdapter;
import app.quote2.QuoteData;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.serverconfig.ServerConfig;
import app.quote.sort.RecordComparator;
import app.stock.BsBondNominalDataUtil;
import app.stock.StockListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 資產
 *
 */
public class PortfolioFragment extends TradeSortableFragment {
    /**
     * The menu lists are static, so every instance of this fragment shares them. loadMenuItems
     * clears and refills all six on each initViews, and the grid and the more dialog look items up
     * in them by click position.
     */
    private static final ArrayList<MenuItem2> gridItems = new ArrayList<>();
    private static final ArrayList<MenuItem2> tradeItems = new ArrayList<>();
    private static final ArrayList<MenuItem2> cashItems = new ArrayList<>();
    private static final ArrayList<MenuItem2> stockItems = new ArrayList<>();
    private static final ArrayList<MenuItem2> chargeItems = new ArrayList<>();
    private static final ArrayList<MenuItem2> accountItems = new ArrayList<>();
    /**
     * Static, so the info panel's collapsed or expanded state outlives view recreation; initViews
     * replays a collapse when it reads 0.
     */
    private static int expandState = 1;//0 collapsed 1 expanded
    /**
     * A portfolio response stored here from outside is used once by requestAccountData on the
     * new-API path and then reset to empty, so the following request goes to the server.
     */
    public static String cachedResponse = "";
    private View rootView;
    private RecyclerView recyclerView;
    protected PortfolioAdapter listAdapter;
    private TextView portfolioValueText;
    private TextView mktValueText;
    private TextView cashBalanceText;
    private TextView purchasingPowerText;
    private TextView marginValueText;
    private TextView usedLimitText;
    private TextView unclearedCashText;
    private TextView todayBalText;
    private TextView totalRecordText;
    /**
     * Reused across responses: updateAccountInfo clears it before filling it, and handleUI reads
     * its cash balance for the portfolio total.
     */
    private final AccountInfo accountInfo = new AccountInfo();
    /**
     * Theme colour for summary numbers, resolved in onCreateView; setAmountText also uses it for
     * non-negative values where the colour follows the sign.
     */
    private int infoNumberColor;
    /**
     * SZ./SH. codes subscribed through the delayed multiquote request. Together with codes and
     * usCodes, this list decides which quote pushes applyQuote accepts and which rows
     * isTrackedCode lets it change.
     */
    private final List<String> shenzhenShanghaiCodes = new ArrayList<>();
    private final List<String> usCodes = new ArrayList<>();
    private LinearLayout expandLayout;
    private ImageView expandIcon;
    /**
     * Per-currency cash rows keyed by ccy, in response order, for balanceAdapter; a repeated ccy
     * replaces the earlier row but keeps its position, as LinkedHashMap does.
     */
    private final LinkedHashMap<String, AccountInfo.CurrencyAmount> cashByCcy = new LinkedHashMap<>();
    /**
     * Per-currency exchange rates from currList. Row valuations multiply by the rate for the row's
     * currency and leave the value unconverted when that currency has no entry here.
     */
    private final LinkedHashMap<String, AccountInfo.CurrencyAmount> rateByCcy = new LinkedHashMap<>();
    private BalanceAdapter balanceAdapter;
    private SelectionDialog moreDialog;
    /**
     * Main-looper handler that updatePortfolio uses to set totalRecordText from whatever thread
     * delivered the response.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set while the panel animation runs, so taps on the info area are ignored until the icon
     * rotation ends.
     */
    private boolean isAnimating = false;
    /**
     * Runs the panel's expand or collapse animation and rotates the arrow over the same 300 ms.
     * With i == 0 the icon turns from 0 to 180 degrees; otherwise it turns from -180 to 0, so a
     * collapse followed by an expand returns it to its resting angle.
     */
    private void animateExpand(int i) {
        isAnimating = true;
        Animation animation = new ExpandCollapseAnimation(expandLayout, i);
        animation.setDuration(300);
        expandLayout.startAnimation(animation);
        ObjectAnimator rotate;
        if (i == 0)
            rotate = ObjectAnimator.ofFloat(expandIcon, "rotation", 0, 180).setDuration(300);
        else
            rotate = ObjectAnimator.ofFloat(expandIcon, "rotation", -180, 0).setDuration(300);
        rotate.start();
        rotate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the rotation's end re-enables taps; the layout animation has the same
                // duration, so both finish together.
                isAnimating = false;
            }
        });
    }

    /**
     * Current holdings. updatePortfolio replaces the list wholesale and sortListByLocal sorts it
     * in place, so readers on other threads either hold the instance lock or take a copy.
     */
    private ArrayList<ClientPortfolioStruct> portfolioStructs = new ArrayList<>();
    /**
     * Status text for the list: empty when rows exist, the no-record text on success with no rows,
     * or the text mapped from a failing return code.
     */
    private String messageText = "";
    /**
     * Maps each trimmed stock code to its QuoteData. subscribeQuotes rebuilds it, and refreshList
     * passes it to the adapter together with the rows.
     */
    public Map<String, Object> quoteMap = new HashMap<>();
    /**
     * 計算市值
     */
    private double totalMktValue, totalMarginValue;
    /**
     * 添加請求數據刷新timer
     */
    private Timer sortTimer;
    /**
     * Runs on the daemon sortTimer made by resetSortTimer and re-sorts every 15 s while the list
     * is sorted by a quote-driven column.
     */
    private TimerTask sortTask;
    /**
     * 自動刷新
     */
    private Timer autoRefreshTimer;
    /**
     * Runs sendRequest(true) at the server-configured interval while the fragment is visible.
     */
    private TimerTask autoRefreshTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_portfolio, container, false);

        // Reads the theme's number colour from the current activity, falling back to white, and
        // recycles the TypedArray once the value is read, as the API requires.
        TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_info_number});
        infoNumberColor = ta.getColor(0, Color.WHITE);
        ta.recycle();

        initViews(inflater.getContext());
        // Replaces any sort timer kept from a previous view and cancels its task, so only one sort
        // timer serves this fragment.
        resetSortTimer();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the code lists and quoteMap stops applyQuote from accepting late pushes.
        // Nulling the adapter makes refreshList and the pre-IPO callback skip their work.
        codes.clear();
        quoteMap.clear();
        recyclerView = null;
        listAdapter = null;
        clearListenerForTitle(rootView);

        // The sort column and order are saved to the static fields that initViews passes to
        // findTitleAndSetClick, so the recreated view shows the same sort.
        MY_ORDER_TAG = sortField;
        ORDER_ASC_DEFAULT = sortOrder;
        // Closes the more dialog and stops the periodic sort task. The sort timer itself is
        // replaced on the next onCreateView.
        dismiss();
        cancelSortTask();
    }

    /**
     * Cancels both the task and the timer and nulls them. onResume tests autoRefreshTimer for
     * null, so after this call a resume does not restart refreshing.
     */
    private void stopAutoRefresh() {
        Logger.i("autoRefresh destroyAutoRefreshTimer");
        if (autoRefreshTask != null) {
            autoRefreshTask.cancel();
            autoRefreshTask = null;
        }
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            autoRefreshTimer.purge();
            autoRefreshTimer = null;
        }
    }

    /**
     * Does nothing unless the server config enables auto refresh. Any previous timer is stopped
     * first, so at most one runs. The daemon timer first fires one period after start and then
     * every period; for a 30000 ms setting the first silent request goes out 30 s later.
     */
    private void startAutoRefresh() {
        if (ServerConfig.isEnableTradeAutoRefresh()) {
            long period = ServerConfig.getAutoRefreshIntervalForTradeInMillisecond();
            stopAutoRefresh();
            Logger.i("autoRefresh startAutoRefresh with %s ms", period);
            autoRefreshTimer = new Timer(true);
            autoRefreshTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread can fire after the fragment is detached, so a request goes
                    // out only while the fragment is added.
                    if (isAdded()) {
                        sendRequest(true);
                    }
                }
            };
            autoRefreshTimer.schedule(autoRefreshTask, period, period);
        }
    }

    /**
     * 添加請求數據刷新timer
     */
    private void cancelSortTask() {
        // Cancels only the task; sortTimer stays usable for the next startSortTimer.
        if (sortTask != null) {
            sortTask.cancel();
            sortTask = null;
        }
    }

    /**
     * 添加請求數據刷新timer
     */
    private void startSortTimer(boolean first) {
        // Replaces any pending task. With first true, the first sort runs after 1000 ms; otherwise
        // it runs at once. Either way it repeats every 15000 ms until cancelled.
        cancelSortTask();
        sortTask = new TimerTask() {
            public void run() {
                sortListByLocal();
            }
        };
        sortTimer.schedule(sortTask, first ? 1000 : 0, 15000);
    }

    /**
     * Synchronized on the fragment, like applyQuote and updatePortfolio, so rows are not re-sorted
     * while another thread edits or replaces them. The clicked header's view id picks a comparator
     * key, and an id with no case leaves the order unchanged. Failures are only logged, and
     * message 100003 is sent in every case so the list is redrawn.
     */
    public synchronized void sortListByLocal() {
        try {
            switch (sortIndex) {
                case R.id.code: {
                    StockComparator comparator = new StockComparator(0, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.name: {
                    StockComparator comparator = new StockComparator(1, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.onhand: {
                    StockComparator comparator = new StockComparator(5, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.avgCost: {
                    StockComparator comparator = new StockComparator(18, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.marketvalue: {
                    StockComparator comparator = new StockComparator(6, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.nominal: {
                    StockComparator comparator = new StockComparator(14, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.exchange_code: {
                    StockComparator comparator = new StockComparator(15, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.sell_queue: {
                    StockComparator comparator = new StockComparator(16, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.marginVal: {
                    StockComparator comparator = new StockComparator(11, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
                case R.id.profitLoss: {
                    StockComparator comparator = new StockComparator(19, sortOrder);
                    Collections.sort(portfolioStructs, comparator);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.w(e, "sortListByLocal failed");
        }
        mHandler.sendEmptyMessage(100003);
    }

    /**
     * Compares holdings by the field chosen through sortKey. The inherited helpers receive both
     * rows' stock codes along with the values. Order "A" sets ascending; any other value, null
     * included, sets descending.
     */
    private static class StockComparator extends RecordComparator implements Comparator<ClientPortfolioStruct> {
        int sortKey;

        public StockComparator(int s, String order) {
            this.sortKey = s;
            if ("A".equals(order)) {
                this.setAsc(true);
            } else {
                this.setAsc(false);
            }
        }

        @Override
        public int compare(ClientPortfolioStruct stockData1, ClientPortfolioStruct stockData2) {
            // A null row compares equal to anything instead of throwing.
            if (stockData1 == null || stockData2 == null) {
                return 0;
            }
            switch (sortKey) {
                case 0:
                    return this.compareCode(stockData1.getStockCode(), stockData2.getStockCode());
                case 1:
                    return this.compareName(stockData1.getStockName(), stockData2.getStockName());
                case 4:
                    return this.compareDoubleAndCode(TradeUtil.parseDouble(stockData1.getAvgPrice(), 0), TradeUtil.parseDouble(stockData2.getAvgPrice(), 0), stockData1.getStockCode(), stockData2.getStockCode());
                case 5:
                    // Quantities have their thousands separators removed before parsing, and text
                    // that does not parse counts as 0.
                    return this.compareIntAndCode(
                            TradeUtil.parseToInt(stockData2.getStockOnHand().replace(",", ""), 0),
                            TradeUtil.parseToInt(stockData1.getStockOnHand().replace(",", ""), 0), stockData1.getStockCode(), stockData2.getStockCode());
                case 6:
                    return this.compareMKT(stockData1.getMktValue(), stockData2.getMktValue(), stockData1.getStockCode(), stockData2.getStockCode());
                case 11:
                    return this.compareMKT(stockData1.getMarginValue(), stockData2.getMarginValue(), stockData1.getStockCode(), stockData2.getStockCode());
                case 14:
                    return this.compareMKT(stockData1.getNominal(), stockData2.getNominal(), stockData1.getStockCode(), stockData2.getStockCode());
                case 15:
                    return this.compareStringAndRef(stockData1.getExchangeCode(), stockData2.getExchangeCode(), stockData1.getStockCode(), stockData2.getStockCode());
                case 16:
                    return this.compareDoubleAndCode(
                            TradeUtil.parseDouble(stockData1.getQueuedQty().replace(",", ""), 0),
                            TradeUtil.parseDouble(stockData2.getQueuedQty().replace(",", ""), 0),
                            stockData1.getStockCode(), stockData2.getStockCode());
                case 18:
                    return this.compareMKT(stockData1.getAvgCost(), stockData2.getAvgCost(), stockData1.getStockCode(), stockData2.getStockCode());
                case 19:
                    return this.compareMKT(stockData1.getProfitLoss(), stockData2.getProfitLoss(), stockData1.getStockCode(), stockData2.getStockCode());
                // Keys without a case make rows compare equal, and since Collections.sort is
                // stable they keep their current order.
                default:
                    return 0;
            }
        }
    }

    private void resetSortTimer() {
        cancelSortTask();
        // Cancelling the old Timer ends its background thread. The new timer is a daemon, so it
        // does not keep the process alive.
        if (sortTimer != null) sortTimer.cancel();
        sortTimer = new Timer(true);
    }

    /**
     * Fills the six shared menu lists from MenuHelper for the current server type. Clearing first
     * keeps repeated calls from duplicating items.
     */
    private void loadMenuItems(boolean isGameServer) {
        gridItems.clear();
        gridItems.addAll(MenuHelper.getMainMenus(isGameServer));

        tradeItems.clear();
        tradeItems.addAll(MenuHelper.getSubTradeMenus(isGameServer));

        stockItems.clear();
        stockItems.addAll(MenuHelper.getSubStockMenus(isGameServer));

        cashItems.clear();
        cashItems.addAll(MenuHelper.getSubCashMenus(isGameServer));

        chargeItems.clear();
        chargeItems.addAll(MenuHelper.getSubChargeMenus(isGameServer));

        accountItems.clear();
        accountItems.addAll(MenuHelper.getSubAccountMenus(isGameServer));
    }

    /**
     * Routes a tapped menu item by its concrete type and ignores disabled items. Most types open a
     * common screen titled by the item's landing title and identified by a fixed screen number.
     * MenuAll opens the more dialog. The last three branches close that dialog and switch the main
     * fragment's menu or the main module. A type with no branch does nothing.
     */
    private void openMenuItem(MenuItem2 menuItem) {
        if (menuItem.isDisabled()) {
            return;
        }

        if (menuItem instanceof MenuItem2.MenuDeposit) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 100610);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuEDDA) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 21002);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuWithdrawal) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10062);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuTransfer) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 100620);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuCashHistory) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10065);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuStockIn) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10081);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuStockOut) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10082);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuStockHistory) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10083);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuStockOptChange) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10084);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuAccountOverview || menuItem instanceof MenuItem2.MenuMainAccountOverview) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10139);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuMargin) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 1005);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuCommissionCalculation) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 1014);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuReward) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 101415);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuPromotion) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 100240);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuCommissionCharges) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 100241);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuStatement) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10121);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuEIPOHistory) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 3001);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuFragmentedStock) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 2008);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuWinLoss) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 2009);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuAccountOpen) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 101311);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuAccountEdit) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10133);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuAccountDividend) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10132);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuAccountOnlineQuoteRegistration) {
            StockViewHelper.startCommonActWithTitle(menuItem.getLandingTitleRes(), 10140);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuAll) {
            // The dialog needs a live activity to host it, so the tap is dropped when none is
            // current.
            if (CommonUtils.currentActivity != null) {
                showMoreDialog(CommonUtils.currentActivity);
            }
            return;
        }

        if (menuItem instanceof MenuItem2.MenuPlaceOrder) {
            // 交易 > 下單
            dismiss();

            // The more dialog is closed before tab 0 of the main fragment is selected; the history
            // branch below does the same with tab 3.
            CommonUtils.mainFragment.changeMenu(0);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuHistory) {
            // 交易 > 成交歷史
            dismiss();

            CommonUtils.mainFragment.changeMenu(3);
            return;
        }

        if (menuItem instanceof MenuItem2.MenuEIPO) {
            // 交易 > 新股認購
            dismiss();

            // Both shared values are set before changeMainMenu(5), so they are already in place
            // when the menu change runs.
            CommonUtils.indexG = 0;
            AppFacade.setmJumpPosition(2);
            ModuleManager.changeMainMenu(5);
            return;
        }
    }

    /**
     * Fetches the pre-IPO list and gives the adapter the bare codes with the "PRE-IPO:" key prefix
     * stripped, so "PRE-IPO:ABC" becomes "ABC". An empty map leaves the adapter's previous list in
     * place, failures are ignored, and once the view is destroyed the null adapter drops the
     * result.
     */
    private void requestBSPreIPOList(Context ctx) {
        FenneLixRequests.requestBSPreIPOList(ctx, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<String> preIPOCodeList = new ArrayList<>();
                Map<String, String> preIPOMap = StockListParser.parseBSPreIPOList(response);
                if (!preIPOMap.isEmpty()) {
                    try {
                        for (Map.Entry<String, String> entry : preIPOMap.entrySet()) {
                            String stockCode = entry.getKey().replace("PRE-IPO:", "");
                            preIPOCodeList.add(stockCode);
                        }
                        if (listAdapter != null) {
                            listAdapter.setPreIPOCodeList(preIPOCodeList);
                        }
                    } catch (Exception e) {
                        Logger.w(e, "requestPreIPOList parse failed");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // ignore
            }
        });
    }

    private void requestAccountData(boolean isSilent) {
        // On the new API one portfolio response feeds both parsers. Account info goes first
        // because it fills rateByCcy, which parseJsonPortfolio uses to convert row values. On the
        // old API only account info is requested here, and updateAccountInfo then asks for
        // holdings separately.
        if (ServerConfig.isSupportNewAPIServer()) {
            if (!TextUtils.isEmpty(cachedResponse)) {
                // Use the cached portfolio response once instead of requesting it again
                updateAccountInfo(cachedResponse, isSilent);
                updatePortfolio(cachedResponse, isSilent);
                cachedResponse = "";
            } else {
                TradeAPIKT.TradeQuery.portfolio(s -> {
                    updateAccountInfo(s, isSilent);
                    updatePortfolio(s, isSilent);
                }, StockViewHelper.newRequestErrorListener(true), LoginResultHandler.getSessionID());
            }
        } else {
            TradeAPIKT.TradeQuery.accountInfo(s -> updateAccountInfo(s, isSilent), StockViewHelper.newRequestErrorListener(true), LoginResultHandler.getSessionID());
        }
    }

    /**
     * Old-API holdings request with an empty final argument. Its response goes through the same
     * updatePortfolio as on the new-API path.
     */
    private void requestHoldings(boolean isSilent) {
        TradeAPIKT.TradeQuery.portfolioHolding(s -> updatePortfolio(s, isSilent), StockViewHelper.newRequestErrorListener(true), LoginResultHandler.getSessionID(), "");
    }

    /**
     * Reads recordNum fixed-width records from a delimited response whose fields 0 and 1 are the
     * return code and the count. Each record spans 15 fields starting at index 2. Within a record,
     * offset 0 is the record index, 1 the code, 2 the name, 3 the quantity, 8 the average price,
     * 11 the market value and 12 the profit or loss. So record 2 starts at index 17 and reads its
     * profit or loss from index 29.
     */
    private ArrayList<ClientPortfolioStruct> parseDelimPortfolio(String[] resultArray, int recordNum) {
        ArrayList<ClientPortfolioStruct> resultList = new ArrayList<ClientPortfolioStruct>();
        if (recordNum > 0) {
            int dataIndex = 2;
            for (int i = 0; i < recordNum; i++) {
                ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();

                clientPortfolio.setRecordIndex(TradeUtil.parseToInt(resultArray[dataIndex], 0));
                dataIndex++;
                clientPortfolio.setStockCode(resultArray[dataIndex]);
                dataIndex++;
                String stockName = resultArray[dataIndex];
                // An empty name leaves the struct's own name untouched.
                if (!TextUtils.isEmpty(stockName)) {
                	clientPortfolio.setStockName(stockName);
                }
                dataIndex++;
                clientPortfolio.setStockOnHand(TradeUtil.getFormattedQty(TradeUtil.parseToInt(resultArray[dataIndex], 0)));
                // ignore 4 to 7
                dataIndex += 5;
                clientPortfolio.setAvgPrice(TradeUtil.getFormattedPrice(TradeUtil.parseDouble(resultArray[dataIndex], 0)));
                // ignore 9, 10
                dataIndex += 3;
                clientPortfolio.setMktValue(TradeUtil.getFormattedAmountMoney(TradeUtil.parseDouble(resultArray[dataIndex], 0)));
                dataIndex++;
                clientPortfolio.setProfitLoss(TradeUtil.getFormattedAmountMoney(TradeUtil.parseDouble(resultArray[dataIndex], 0)));
                // ignore 13, 14
                dataIndex += 3;

                resultList.add(clientPortfolio);
            }
        }
        return resultList;
    }

    /**
     * Turns each portfolioHoldingList entry into a row, copying only the keys present; currency,
     * stock currency and the dtdc fields default to empty strings. SH-A and SZ-A codes get the SH.
     * or SZ. prefix that subscribeQuotes uses to pick the delayed feed, so 600000 on SH-A becomes
     * SH.600000. Blocked bonds, and non-US rows on a global exchange with prevClose, are valued
     * here.
     */
    private ArrayList<ClientPortfolioStruct> parseJsonPortfolio(String result, boolean isSS) {
        ArrayList<ClientPortfolioStruct> resultList = new ArrayList<>();
        String holdingListKey = "portfolioHoldingList";
        ArrayList<HashMap<String, String>> holdingList = TradeUtil.getJSONContect(result, holdingListKey);
        for (int i = 0; i < holdingList.size(); i++) {
            HashMap<String, String> map = holdingList.get(i);
            ClientPortfolioStruct stockInfo = new ClientPortfolioStruct();
            if (map.containsKey("recordIndex")) {
                stockInfo.setRecordIndex(TradeUtil.parseToInt(map.get("recordIndex"), 0));
            }
            if (map.containsKey("stockCode")) {
				String stockCode = map.get("stockCode");
				String exchangeCode = map.get("exchangeCode");
				if ("SH-A".equals(exchangeCode)) {
					stockCode = "SH." + stockCode;
				}
				if ("SZ-A".equals(exchangeCode)) {
					stockCode = "SZ." + stockCode;
				}
				// US rows keep the code as received in stockUSCode. The code used for quotes is
				// first replaced by the BSWebAPI.nonIbToIbCodeMap entry when one exists, then passed through
				// MarketDataCache.getUSMSCode.
				if ("US".equals(exchangeCode)) {
					stockInfo.setStockUSCode(stockCode);
					if (BSWebAPI.nonIbToIbCodeMap!= null && BSWebAPI.nonIbToIbCodeMap.containsKey(stockCode)) {
						stockCode = BSWebAPI.nonIbToIbCodeMap.get(stockCode);
					}
					stockCode = MarketDataCache.getUSMSCode(stockCode);
				}
				stockInfo.setStockCode(stockCode);
            }
            if (map.containsKey("stockName")) {
                stockInfo.setStockName(map.get("stockName"));
            }
            if (map.containsKey("stockOnHand")) {
                stockInfo.setStockOnHand(TradeUtil.getFormattedQty(TradeUtil.parseToInt(map.get("stockOnHand"), 0)));
            }
            if (map.containsKey("queuedQty")) {
                stockInfo.setQueuedQty(TradeUtil.getFormattedQty(TradeUtil.parseDouble(map.get("queuedQty"), 0)));
            }
            if (map.containsKey("avgPrice")) {
                stockInfo.setAvgPrice(TradeUtil.getFormattedPrice(TradeUtil.parseDouble(map.get("avgPrice"), 0)));
            }
            if (map.containsKey("loanPercent")) {
            	stockInfo.setLoanPercent(map.get("loanPercent"));
            }
            if (map.containsKey("avg_cost")) {
                stockInfo.setAvgCost(TradeUtil.getFormattedPrice(TradeUtil.parseDouble(map.get("avg_cost"), 0)));
            }
            if (map.containsKey("currency")) {
                stockInfo.setCurrency(map.get("currency"));
            } else {
                stockInfo.setCurrency("");
            }
            if (map.containsKey("stockCcy")) {
                stockInfo.setStockCurrency(map.get("stockCcy"));
            } else {
                stockInfo.setStockCurrency("");
            }
            
            if (map.containsKey("dtdcStockCode")) {
            	stockInfo.setDtdcStockCode(map.get("dtdcStockCode"));
            } else {
            	stockInfo.setDtdcStockCode("");
            }

            if (map.containsKey("dtdcStockOnHand")) {
            	stockInfo.setDtdcStockOnHand(map.get("dtdcStockOnHand"));
            } else {
            	stockInfo.setDtdcStockOnHand("");
            }

            if (map.containsKey("exchangeCode") && !TextUtils.isEmpty(map.get("exchangeCode"))) {
                String exchangeCode = map.get("exchangeCode");
                stockInfo.setExchangeCode(exchangeCode);
                // Blocked bond codes are valued from a default nominal formatted to 3 decimals,
                // without waiting for quotes.
                if(BsBondNominalDataUtil.isBondStockCodeBlocked(exchangeCode, stockInfo.getStockCode())) {
                    String nominalVal = StringUtil.formatStockNominal(BsBondNominalDataUtil.getDefaultNominalBlocked(stockInfo.getExchangeCode(), stockInfo.getStockCode()), 3);

                    if (!TextUtils.isEmpty(nominalVal)) {
                        // Worked example: nominal 2.5 and on-hand "1,000" give a market value of
                        // 2500. A rate of 7.8 for the row currency gives 19500, and loanPercent 40
                        // gives margins of 1000 and 7800. An average cost of 2.0 gives a profit of
                        // 500. A rate that does not parse counts as 1.
                        double mktValue = TradeUtil.parseDouble(nominalVal, 0) * TradeUtil.parseDouble(stockInfo.getStockOnHand().replace(",", ""), 0);
                        double mktValueWithCcy = mktValue;
                        if (rateByCcy.get(stockInfo.getCurrency()) != null) {
                            double rate = TradeUtil.parseDouble(rateByCcy.get(stockInfo.getCurrency()).getRate(), 1);
                            mktValueWithCcy = rate * mktValue;
                        }
                        double marginValue = TradeUtil.parseDouble(stockInfo.getLoanPercent(), 0) * mktValue / 100;
                        double marginValueWithCcy = TradeUtil.parseDouble(stockInfo.getLoanPercent(), 0) * mktValueWithCcy / 100;

                        stockInfo.setNominal(nominalVal);
                        stockInfo.setMktValue(StringUtil.formatStockNominal(mktValue, 3));
                        stockInfo.setMktValueWithCCY(StringUtil.formatStockNominal(mktValueWithCcy, 3));
                        stockInfo.setMarginValue(StringUtil.formatStockNominal(marginValue, 3));
                        stockInfo.setMarginValueWithCCY(StringUtil.formatStockNominal(marginValueWithCcy, 3));
                        stockInfo.setProfitLoss(StringUtil.formatStockNominal((TradeUtil.parseDouble(nominalVal, 0) - TradeUtil.parseDouble(stockInfo.getAvgCost(), 0)) * TradeUtil.parseDouble(stockInfo.getStockOnHand().replace(",", ""), 0), 3));
                    }
                }
                // Non-US rows on an exchange in the login's global list are valued from prevClose
                // with the same formulas. A non-empty prevClose overwrites values already set by
                // the bond branch above.
                if (! "US".equals(exchangeCode)) {
                	if (LoginResultHandler.getGlobalExchangeCodeList().contains(exchangeCode)) {
                		if (map.containsKey("prevClose")) {
                			String nominalVal = map.get("prevClose");
                			if (!StringUtil.isEmpty(nominalVal)) {
                				nominalVal = StringUtil.formatStockNominal(nominalVal, 3);
	                            double mktValue = TradeUtil.parseDouble(nominalVal, 0) * TradeUtil.parseDouble(stockInfo.getStockOnHand().replace(",", ""), 0);
	                            double mktValueWithCcy = mktValue;
	                            if (rateByCcy.get(stockInfo.getCurrency()) != null) {
	                                double rate = TradeUtil.parseDouble(rateByCcy.get(stockInfo.getCurrency()).getRate(), 1);
	                                mktValueWithCcy = rate * mktValue;
	                            }
	                            double marginValue = TradeUtil.parseDouble(stockInfo.getLoanPercent(), 0) * mktValue / 100;
	                            double marginValueWithCcy = TradeUtil.parseDouble(stockInfo.getLoanPercent(), 0) * mktValueWithCcy / 100;
	
	                            stockInfo.setNominal(nominalVal);
	                            stockInfo.setMktValue(StringUtil.formatStockNominal(mktValue, 3));
	                            stockInfo.setMktValueWithCCY(StringUtil.formatStockNominal(mktValueWithCcy, 3));
	                            stockInfo.setMarginValue(StringUtil.formatStockNominal(marginValue, 3));
	                            stockInfo.setMarginValueWithCCY(StringUtil.formatStockNominal(marginValueWithCcy, 3));
	                            stockInfo.setProfitLoss(StringUtil.formatStockNominal((TradeUtil.parseDouble(nominalVal, 0) - TradeUtil.parseDouble(stockInfo.getAvgCost(), 0)) * TradeUtil.parseDouble(stockInfo.getStockOnHand().replace(",", ""), 0), 3));
	                        }
                		}
                	}
                }
            }
            resultList.add(stockInfo);
        }

        return resultList;
    }

    /**
     * Rebuilds the three code lists and quoteMap from portfolioStructs and requests quotes for
     * them. With isRefresh, the previous streaming subscriptions are removed first, which must
     * happen before the lists are cleared. Codes are split by prefix or exchange, with duplicates
     * dropped: SZ./SH. go to the delayed feed, HKEX and PRE-IPO go to codes, and US goes to
     * usCodes. Requests that do not stream go out in batches of 50.
     */
    private void subscribeQuotes(boolean isRefresh) {
        if (isRefresh) {
            if (codes.size() > 0) {
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    QuoteRequests.removeSSMultiquote(codes);
                }
            }

            if (usCodes.size() > 0) {
                if (ConfigurationUtils.isUSQuoteTypeSs()) {
                    QuoteRequests.removeSSUSMultiquote(usCodes);
                }
            }
        }

        codes.clear();
        shenzhenShanghaiCodes.clear();
        usCodes.clear();
        quoteMap.clear();
        try {
            for (ClientPortfolioStruct portfolioStruct : portfolioStructs) {
                // The trimmed form keys quoteMap and is the same form applyQuote compares against
                // pushed codes.
                String stockCode = TradeUtil.trimStockCode(portfolioStruct.getStockCode());
                String exchangeCode = portfolioStruct.getExchangeCode();
                QuoteData quoteData = new QuoteData(stockCode);
                quoteMap.put(stockCode, quoteData);
                if (stockCode.startsWith("SZ.") || stockCode.startsWith("SH.")) {
                    if (!shenzhenShanghaiCodes.contains(stockCode)) {
                        shenzhenShanghaiCodes.add(stockCode);
                    }
                }
                if (exchangeCode.equals("HKEX") || exchangeCode.equals("PRE-IPO")) {
                    if (!codes.contains(stockCode)) {
                        codes.add(stockCode);
                    }
                }
                if(exchangeCode.equals("US")){
                	if (!usCodes.contains(stockCode)){
                		usCodes.add(stockCode);
                	}
                }
            }

            if (codes.size() > 0) {
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    QuoteRequests.requestSSMultiquote(codes);

                    // When the list is sorted by market value, nominal or margin value, the
                    // periodic re-sort starts, with its first run after 1 s.
                    if (sortIndex == R.id.marketvalue || sortIndex == R.id.nominal || sortIndex == R.id.marginVal) {
                        startSortTimer(true);
                    }
                } else {
                    // Batch split: lastPoint = (n-1)/50, and the last batch ends at n. For 120
                    // codes, lastPoint is 2 and the requests cover 0-50, 50-100 and 100-120;
                    // exactly 50 codes give one batch.
                    int lastPoint = (codes.size() - 1) / 50;
                    for (int i = 0; i <= lastPoint; i++) {
                        final int endValue = i == lastPoint ? codes.size() : (i + 1) * 50;
                        final int startValue = i * 50;
                        DataRequests.requestMultiquoteRT(quoteListener, QuoteUtils.convertToString(codes.subList(startValue, endValue)));
                    }
                }
            }
            // SZ/SH codes always use batched delayed requests, whatever the streaming settings
            // are.
            if (shenzhenShanghaiCodes.size() > 0) {
                int lastPoint = (shenzhenShanghaiCodes.size() - 1) / 50;
                for (int i = 0; i <= lastPoint; i++) {
                    final int endValue = i == lastPoint ? shenzhenShanghaiCodes.size() : (i + 1) * 50;
                    final int startValue = i * 50;
                    DataRequests.requestMultiquoteDL(quoteListener, QuoteUtils.convertToString(shenzhenShanghaiCodes.subList(startValue, endValue)));
                }
            }
            
            if (usCodes.size() > 0) {
            	if (ConfigurationUtils.isUSQuoteTypeSs()) {
            		QuoteRequests.requestSSUSMultiquote(usCodes);
            	} else {
            		int lastPoint = (usCodes.size() - 1) / 50;
            		for (int i = 0; i <= lastPoint; i++) {
            			final int endValue = i == lastPoint ? usCodes.size() : (i + 1) * 50;
            			final int startValue = i * 50;
            			DataRequests.requestUSMultiquote(quoteListener, QuoteUtils.convertToString(usCodes.subList(startValue, endValue)));
            		}
            	}
        	}

            // With nothing subscribed, no quote will trigger updateTotals, so it runs here to sum
            // the values set during parsing and redraw.
            if (codes.size() == 0 && shenzhenShanghaiCodes.size() == 0 && usCodes.size() == 0) {
                updateTotals();
            }
        } catch (Exception ex) {
            Logger.w(ex, "getNameAndNor failed");
        }
    }

    private final RefreshContentLibFragment.RefreshCallback quoteListener = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
           
        }

        @Override
        public void handleQuoteData(final QuoteQueue quoteQueue) {
            // Each non-empty batch is handled on its own new thread. The quotes are applied one by
            // one, then the list is re-sorted, which also sends the redraw message.
            if (quoteQueue.size() > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        List<QuoteStruct> list = quoteQueue.getQueue();
                        for (QuoteStruct quoteStruct : list) {
                            applyQuote(quoteStruct);
                        }
                        sortListByLocal();
                    }
                }.start();
            }
        }

        @Override
        public void handleTime(String[] timeStrings) {
            
        }
    };

    /**
     * Synchronized with the other list methods. It updates the code's QuoteData only when this
     * fragment subscribed that code. It then rewrites every row with that code: the name and, when
     * a price field is present, the nominal, the converted market and margin values and the profit
     * or loss. Finally it flags the refresh and posts updateTotals to the main thread.
     */
    private synchronized void applyQuote(QuoteStruct quoteStruct) {
        final String code = quoteStruct.getCode();
        final Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        if (! TextUtils.isEmpty(code)) {
            if (codes.contains(code) || shenzhenShanghaiCodes.contains(code) || usCodes.contains(code)) {
                QuoteData quoteData = (QuoteData) quoteMap.get(code);
                if (quoteData != null) {
                	// Codes starting with US. use the US field mapping; all others use the HK one.
                	if (code.startsWith("US.")) {
                		TradeUtil.setReturnDataForUS(code, quoteData, fieldValueMap);	
                	} else {
                		TradeUtil.setReturnDataForHK(code, quoteData, fieldValueMap);
                	}
                }
            }
        }
        try {
            // The totals reset here are rebuilt by the posted updateTotals.
            totalMarginValue = totalMktValue = 0;
            for (ClientPortfolioStruct portfolioStruct : portfolioStructs) {
                if (portfolioStruct != null) {
                    // Only rows whose trimmed code equals the pushed code change, and
                    // isTrackedCode keeps out rows whose code is not in the matching subscription
                    // list.
                    if (isTrackedCode(TradeUtil.trimStockCode(portfolioStruct.getStockCode()), portfolioStruct.getExchangeCode())) {
                        if (TradeUtil.trimStockCode(portfolioStruct.getStockCode()).equals(code)) {
                        	if (! code.startsWith("US.")) {
                        		// For non-US codes the name comes from fields 2, 3 and 4 combined
                        		// by processCodeName; an empty result keeps the old name.
                        		if (fieldValueMap.containsKey("2") || fieldValueMap.containsKey("3") || fieldValueMap.containsKey("4")) {
	                                String name = CommonUtils.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4"));
	                                if (!TextUtils.isEmpty(name)) {
	                                    portfolioStruct.setStockName(name);
	                                }
	                            }
	
	                            if (fieldValueMap.containsKey("34") || fieldValueMap.containsKey("49")) {
									// Field 34 is used when it gives a non-empty value, otherwise
									// field 49; when neither does, the row keeps its values. The
									// formulas match parseJsonPortfolio: a nominal of 1.234 on
									// 2000 shares gives 2468, times the currency rate, and the
									// margin is loanPercent percent of each.
									String nominalVal = "";
	                                if (fieldValueMap.containsKey("34") && !StringUtil.isEmpty("" + fieldValueMap.get("34"))) {
	                                    nominalVal = "" + fieldValueMap.get("34");
	                                } else if (fieldValueMap.containsKey("49") && !StringUtil.isEmpty("" + fieldValueMap.get("49"))) {
	                                    nominalVal = "" + fieldValueMap.get("49");
	                                }

	                                if (!StringUtil.isEmpty(nominalVal)) {
										nominalVal = StringUtil.formatStockNominal(nominalVal, 3);
	                                    double mktValue = TradeUtil.parseDouble(nominalVal, 0) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
	                                    String ccy = portfolioStruct.getCurrency();
	                                    double mktValueWithCcy = mktValue;
	                                    if (rateByCcy.get(ccy) != null) {
	                                        double rate = TradeUtil.parseDouble(rateByCcy.get(ccy).getRate(), 1);
	                                        mktValueWithCcy = rate * mktValue;
	                                    }
	                                    double marginValue = TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0) * mktValue / 100;
	                                    double marginValueWithCcy = TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0) * mktValueWithCcy / 100;
	
	                                    portfolioStruct.setNominal(nominalVal);
	                                    portfolioStruct.setMktValue(StringUtil.formatStockNominal(mktValue, 3));
	                                    portfolioStruct.setMktValueWithCCY(StringUtil.formatStockNominal(mktValueWithCcy, 3));
	                                    portfolioStruct.setMarginValue(StringUtil.formatStockNominal(marginValue, 3));
	                                    portfolioStruct.setMarginValueWithCCY(StringUtil.formatStockNominal(marginValueWithCcy, 3));
	                                    portfolioStruct.setProfitLoss(StringUtil.formatStockNominal((TradeUtil.parseDouble(nominalVal, 0) - TradeUtil.parseDouble(portfolioStruct.getAvgCost(), 0)) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0), 3));
	                                }
	                            }
                        	} else {
                        		// US names come from field 4 alone; a null value becomes empty and
                        		// keeps the old name.
                        		if (fieldValueMap.containsKey("4")) {
									String name = fieldValueMap.get("4") == null ? "" : fieldValueMap.get("4").toString();
                        			if (!TextUtils.isEmpty(name)) {
		                                portfolioStruct.setStockName(name);
		                            }
                        		}
                        		if (fieldValueMap.containsKey("34") || fieldValueMap.containsKey("49")) {
	                                String nominalVal = "";
	                                if (fieldValueMap.containsKey("34") && !StringUtil.isEmpty("" + fieldValueMap.get("34"))) {
	                                    nominalVal = "" + fieldValueMap.get("34");
	                                } else if (fieldValueMap.containsKey("49") && !StringUtil.isEmpty("" + fieldValueMap.get("49"))) {
	                                    nominalVal = "" + fieldValueMap.get("49");
	                                }

	                                if (!StringUtil.isEmpty(nominalVal)) {
	                                    nominalVal = StringUtil.formatStockNominal(nominalVal, 3);
	                                    double mktValue = TradeUtil.parseDouble(nominalVal, 0) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
	                                    String ccy = portfolioStruct.getCurrency();
	                                    double mktValueWithCcy = mktValue;
	                                    if (rateByCcy.get(ccy) != null) {
	                                        double rate = TradeUtil.parseDouble(rateByCcy.get(ccy).getRate(), 1);
	                                        mktValueWithCcy = rate * mktValue;
	                                    }
	                                    double marginValue = TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0) * mktValue / 100;
	                                    double marginValueWithCcy = TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0) * mktValueWithCcy / 100;
	
	                                    portfolioStruct.setNominal(nominalVal);
	                                    portfolioStruct.setMktValue(StringUtil.formatStockNominal(mktValue, 3));
	                                    portfolioStruct.setMktValueWithCCY(StringUtil.formatStockNominal(mktValueWithCcy, 3));
	                                    portfolioStruct.setMarginValue(StringUtil.formatStockNominal(marginValue, 3));
	                                    portfolioStruct.setMarginValueWithCCY(StringUtil.formatStockNominal(marginValueWithCcy, 3));
	                                    portfolioStruct.setProfitLoss(StringUtil.formatStockNominal((TradeUtil.parseDouble(nominalVal, 0) - TradeUtil.parseDouble(portfolioStruct.getAvgCost(), 0)) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0), 3));
	                                }
	                            }
                        	}
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.w(ex, "setReturnData failed");
        }
        isNeedRefresh = true;
        // The totals sum and the redraw run on the main thread, whichever thread delivered the
        // quote.
        Threads.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                updateTotals();
            }
        });
    }

    /**
     * Parses the account response into accountInfo, cashByCcy and rateByCcy and redraws the
     * balance rows. A response for a detached fragment is dropped. On the old API each accepted
     * response also triggers the holdings request, so the holdings are parsed after the rates they
     * use.
     */
    private void updateAccountInfo(String result, boolean isSilent) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        
        // A frequency-ignore response keeps the previous values. Only the views are redrawn, and
        // on the old API the holdings are still requested.
        if (TradeUtil.isIgnoreFreqMsg(result)) {
            refreshBalanceViews();
            if (!ServerConfig.isSupportNewAPIServer()) {
                requestHoldings(isSilent);
            }
            return;
        }

        // Everything is cleared before parsing, so a failed or non-JSON response leaves the
        // summary showing the parse fallbacks.
        accountInfo.clear();
        cashByCcy.clear();
        rateByCcy.clear();
        if (!result.equals("RTN00001") && TradeUtil.isJSON(result)) {
            if (!ServerConfig.isSupportNewAPIServer()) {
                requestHoldings(isSilent);
            }
            Map<String, String> dataMap = TradeUtil.getJSONData(result);
            // A response without returnCode counts as an error. RTN00003 in errorCode shows the
            // session-expired message, and the views show the cleared values.
            if (!dataMap.containsKey("returnCode")) {
                // No "returnCode" attribute is found, an error may happen
                if (dataMap.containsKey("errorCode")) {
                    if ("RTN00003".equals(dataMap.get("errorCode"))) {
                        // Session expired
                        TradeUtil.showSessionExpiredMsg();
                    }
                }
                refreshBalanceViews();
                return;
            }
            // Fields are read only when accountId is present; otherwise the cleared values stand.
            if (dataMap.containsKey("accountId")) {
                if (dataMap.containsKey("availCashBalance")) {
                    accountInfo.setAvailCashBalance(dataMap.get("availCashBalance"));
                }
                if (dataMap.containsKey("cashBalance")) {
                    accountInfo.setCashBalance(dataMap.get("cashBalance"));
                }
                if (dataMap.containsKey("cashPosition")) {
                    try {
                        // cashPosition arrives as a JSON array string inside the flat data map and
                        // is parsed again here; optString turns missing keys into empty strings.
                        JSONArray cashPosition = new JSONArray(dataMap.get("cashPosition"));
                        for (int i = 0; i < cashPosition.length(); i++) {
                            JSONObject position = cashPosition.getJSONObject(i);
                            AccountInfo.CurrencyAmount currencyAmount = new AccountInfo.CurrencyAmount();
                            currencyAmount.setAmt(position.optString("amt"));
                            currencyAmount.setAvailAmt(position.optString("availAmt"));
                            currencyAmount.setCcy(position.optString("ccy"));
                            currencyAmount.setRate(position.optString("rate"));
                            cashByCcy.put(currencyAmount.getCcy(), currencyAmount);
                        }
                        // Reached only when every position parsed. A JSONException leaves
                        // cashByCcy partly filled and does not update the adapter.
                        balanceAdapter.setMap(cashByCcy);
                    } catch (JSONException e) {
                        Logger.w(e, "updateAccountInfo failed");
                    }
                }
                if (dataMap.containsKey("currList")) {
                    try {
                        JSONArray currList = new JSONArray(dataMap.get("currList"));
                        for (int i = 0; i < currList.length(); i++) {
                            JSONObject currJson = currList.getJSONObject(i);
                            AccountInfo.CurrencyAmount currency = new AccountInfo.CurrencyAmount();
                            currency.setCcy(currJson.optString("ccy"));
                            currency.setRate(currJson.optString("rate"));
                            // These are the rates that parseJsonPortfolio and applyQuote multiply
                            // row values by.
                            rateByCcy.put(currency.getCcy(), currency);
                        }
                    } catch (JSONException e) {
                        Logger.w(e, "updateAccountInfo parse currList failed");
                    }
                }
                if (dataMap.containsKey("purchasingPower")) {
                    accountInfo.setPurchasingPower(dataMap.get("purchasingPower"));
                }
                if (dataMap.containsKey("totalUnclearedCash")) {
                    accountInfo.setTotalUnclearedCash(dataMap.get("totalUnclearedCash"));
                }
                if (dataMap.containsKey("usedPurchasingPower")) {
                    accountInfo.setUsedPurchasingPower(dataMap.get("usedPurchasingPower"));
                }
                if (dataMap.containsKey("ccy")) {
                    accountInfo.setCurrency(dataMap.get("ccy"));
                }
            }
        }

        refreshBalanceViews();
    }

    /**
     * Sets the five balance texts from accountInfo. Only purchasing power is coloured by sign, and
     * a value that does not parse falls back to 0.
     */
    private void refreshBalanceViews() {
        setAmountText(cashBalanceText, TradeUtil.parseDouble(accountInfo.getCashBalance(), 0D), false, infoNumberColor);
        setAmountText(purchasingPowerText, TradeUtil.parseDouble(accountInfo.getPurchasingPower(), 0D), true, infoNumberColor);
        setAmountText(usedLimitText, TradeUtil.parseDouble(accountInfo.getUsedPurchasingPower(), 0D), false, infoNumberColor);
        setAmountText(unclearedCashText, TradeUtil.parseDouble(accountInfo.getTotalUnclearedCash(), 0D), false, infoNumberColor);
        setAmountText(todayBalText, TradeUtil.parseDouble(accountInfo.getAvailCashBalance(), 0D), false, infoNumberColor);
    }

    /**
     * Rebuilds portfolioStructs from a JSON or delimited response. Only return code RTN00000
     * counts as success; any other code is mapped to messageText through
     * TalroTiaGatewayReturnCodeMapping.
     */
    private synchronized void updatePortfolio(String result, boolean isSilent) {
    	
        // Frequency-ignore response: existing rows are re-sorted and re-subscribed, with isSilent
        // passed as the refresh flag. With no rows, the count shows (0) and the totals and list
        // are redrawn.
        if (TradeUtil.isIgnoreFreqMsg(result)) {
            if (!portfolioStructs.isEmpty()) {
                sortListByLocal();
                subscribeQuotes(isSilent);
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    totalRecordText.setText(AuxiliaryUtil.getString(R.string.trade_portfolio_onhand) + "(0)");
                    updateTotals();
                }
            });
            // The redraw message goes out even with no rows, so the loading indicator and any
            // pull-to-refresh spinner end.
            mHandler.sendEmptyMessage(100003);
            return;
        }

        Resources r = AuxiliaryUtil.getGlobalResources();
        // RTN00001 is the default, so a response equal to "RTN00001" is reported with that code
        // and no rows.
        String returnCode = "RTN00001";
        // Rows are cleared before parsing, so any failure below ends with an empty list.
        portfolioStructs.clear();
        if (!result.equals("RTN00001")) {
            String portfolioRecordKey = "totalRecord";
            String totalRecord;
            if (TradeUtil.isJSON(result)) {
                Map<String, String> dataMap = TradeUtil.getJSONData(result);
                // returnCode and totalRecord must both be present; returnCode alone is reported as
                // RTN00002. A missing returnCode falls back to errorCode, then to RTN00002.
                if (dataMap.containsKey("returnCode")) {
                    if (dataMap.containsKey(portfolioRecordKey)) {
                        returnCode = dataMap.get("returnCode");
                        totalRecord = dataMap.get(portfolioRecordKey);
                        // A count that does not parse is taken as 0 and leaves the list empty.
                        int record = TradeUtil.parseToInt(totalRecord, 0);
                        if (record > 0) {
                            if (dataMap.containsKey("portfolioHoldingList")) {
                                // The count label is set only when the count is positive and the
                                // holding list exists.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        totalRecordText.setText(AuxiliaryUtil.getString(R.string.trade_portfolio_onhand) + "(" + record + ")");
                                    }
                                });
                                portfolioStructs = parseJsonPortfolio(result, ConfigurationUtils.isHkQuoteTypeSs());
                                // Rows are reversed from response order before the first sort.
                                Collections.reverse(portfolioStructs);
                            }
                        }
                    } else {
                        returnCode = "RTN00002";
                    }
                } else {
                    // No "returnCode" attribute is found, an error may happen
                    if (dataMap.containsKey("errorCode")) {
                        returnCode = dataMap.get("errorCode");
                    } else {
                        returnCode = "RTN00002";
                    }
                }
            } else {
                // Delimited form: field 0 is the return code and field 1 the record count. A
                // single field is just a code, and a count that does not parse (-1) or is 0 yields
                // no rows.
                String[] resultArray = TradeUtil.getDELIMData(result);
                if (resultArray.length == 1) {
                    returnCode = resultArray[0];
                } else {
                    returnCode = resultArray[0];
                    String numRecord = resultArray[1];
                    int record = TradeUtil.parseToInt(numRecord, -1);
                    if (record > 0) {
                        portfolioStructs = parseDelimPortfolio(resultArray, record);
                    }
                }
            }
        }

        // Success with no rows shows the no-record text; success with rows clears the message.
        if (returnCode.equals("RTN00000")) {
            if (portfolioStructs.size() == 0) {
                messageText = r.getText(R.string.RTN00004).toString();
            } else {
                messageText = "";
            }
        } else {
            messageText = TalroTiaGatewayReturnCodeMapping.getString(r, returnCode);
            if ("RTN00003".equals(returnCode)) {
                // Session expired
                TradeUtil.showSessionExpiredMsg();
            }
        }

        // With rows, sorting sends the redraw message, and subscribeQuotes or the incoming quotes
        // then update the totals.
        if (portfolioStructs.size() > 0) {
            sortListByLocal();
            subscribeQuotes(isSilent);
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                totalRecordText.setText(AuxiliaryUtil.getString(R.string.trade_portfolio_onhand) + "(0)");
                updateTotals();
            }
        });
        mHandler.sendEmptyMessage(100003);
    }
 
    /**
     * Text and colour are computed on the calling thread and applied on the main thread, so timer
     * and quote threads can call this. With colorByValue, a negative value uses
     * com_talrotia_list_bg_up; zero and positive values use defaultColor.
     */
    private static void setAmountText(final TextView textView, final double value, boolean colorByValue, int defaultColor) {
        final String text = TradeUtil.getFormattedAmountMoney(value);
        final int color;
        if (value < 0 && colorByValue) {
            color = CommonUtils.getColor(R.color.com_talrotia_list_bg_up);
        } else {
            color = defaultColor;
        }

        // Each call makes a new main-looper handler; the final locals carry the text and colour
        // into the posted runnable.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
                textView.setTextColor(color);
            }
        });
    }

    /**
     * Iterates a copy of the rows and adds up the currency-converted market and margin strings,
     * counting any that do not parse as 0, then redraws through handleUI.
     */
    private synchronized void updateTotals() {
        ArrayList<ClientPortfolioStruct> list = new ArrayList<>(portfolioStructs);
        totalMarginValue = totalMktValue = 0;
        for (ClientPortfolioStruct portfolioStruct : list) {
            totalMktValue += TradeUtil.parseDouble(portfolioStruct.getMktValueWithCCY(), 0);
            totalMarginValue += TradeUtil.parseDouble(portfolioStruct.getMarginValueWithCCY(), 0);
        }
        handleUI(null);
    }

    /**
     * Binds the views once per created view; nothing is bound when there is no root view.
     */
    private void initViews(Context context) {
        if (rootView != null) {
            // 免責聲明
            TextView dlRemark = (TextView) rootView.findViewById(R.id.dl_remark);

            // 帳號
            TextView accNoText = (TextView) rootView.findViewById(R.id.acc_no);
            accNoText.setText(AppFacade.getAccountId());

            // 標題
            findTitleAndSetClick(2, rootView, TradeSortableFragment.MY_ORDER_TAG, TradeSortableFragment.ORDER_ASC_DEFAULT);

            swipe = rootView.findViewById(R.id.refresh_layout);
            // Pull-to-refresh sets isRefreshing, so _refreshUI ends the spinner when the redraw
            // message arrives.
            swipe.setOnRefreshListener(() -> {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            });

            AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
            // Pull-to-refresh is enabled only at offset 0, that is, when the app bar is fully
            // expanded, since collapsing gives negative offsets.
            appBarLayout.addOnOffsetChangedListener(
                    (AppBarLayout.OnOffsetChangedListener) (appBarLayout1, i) -> swipe.setEnabled(i >= 0));

            View listHeaderView = rootView.findViewById(R.id.header);

            recyclerView = rootView.findViewById(R.id.listView);
            listAdapter = new PortfolioAdapter(context, recyclerView);
            // Stable ids have to be set before setAdapter, because RecyclerView rejects the change
            // once the adapter has observers.
            listAdapter.setHasStableIds(true);
            listAdapter.setHeader(listHeaderView);
            recyclerView.setLayoutManager(new RecyclerViewLinearLayoutManager(getContext(), 1, false));
            recyclerView.setAdapter(listAdapter);

            expandIcon = rootView.findViewById(R.id.btn_portfolio_expand);
            LinearLayout infoLayout = rootView.findViewById(R.id.ll_info);
            expandLayout = rootView.findViewById(R.id.ll_expand);
            // Replays a collapse when the shared state says the panel was closed, so a recreated
            // view matches the last state.
            if (expandState == 0) {
                animateExpand(expandState);
            }
            // The state flips only when no animation is running, so quick taps cannot start
            // opposite animations on top of each other.
            infoLayout.setOnClickListener(v -> {
                if (!isAnimating) {
                    if (expandState == 0) {
                        animateExpand(1);
                        expandState = 1;
                    } else {
                        animateExpand(0);
                        expandState = 0;
                    }
                }
            });

            // 資產
            portfolioValueText = (TextView) rootView.findViewById(R.id.value_portfolio);
            // 當日持倉市值
            mktValueText = (TextView) rootView.findViewById(R.id.value_mkt_value);
            // 可用現金
            cashBalanceText = (TextView) rootView.findViewById(R.id.value_availCash);
            // 可用購買力
            purchasingPowerText = (TextView) rootView.findViewById(R.id.value_availPurchase);
            marginValueText = (TextView) rootView.findViewById(R.id.value_margin_value);
            // 已用額度
            usedLimitText = (TextView) rootView.findViewById(R.id.value_usedLimit);
            // 未完結現金
            unclearedCashText = (TextView) rootView.findViewById(R.id.value_unclearedCash);
            // 當日可動用現金
            todayBalText = (TextView) rootView.findViewById(R.id.value_todayBal);

            totalRecordText = (TextView) rootView.findViewById(R.id.totalRecord);

            MyListView balanceList = (MyListView) rootView.findViewById(R.id.balance_list);
            balanceAdapter = new BalanceAdapter(context, infoNumberColor);
            balanceList.setAdapter(balanceAdapter);

            // 按鈕
            MyGridView gridView = (MyGridView) rootView.findViewById(R.id.gridview);
            loadMenuItems(LoginResultHandler.isGameServer());
            IconItemAdapter gridAdapter = new IconItemAdapter(CommonUtils.currentActivity, gridItems);
            gridView.setAdapter(gridAdapter);
            // Positions past the end of the list are ignored. On a game server, disabled items are
            // skipped here, and openMenuItem also returns early for disabled items.
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                if (gridItems.size() <= position) {
                    return;
                }

                MenuItem2 menuItem = gridItems.get(position);
                if (! LoginResultHandler.isGameServer() || ! menuItem.isDisabled()) {
                    openMenuItem(menuItem);
                }
            });

            int remarkText;
            // The remark text depends only on whether US quotes are streaming or real-time.
            if (ConfigurationUtils.isUSQuoteTypeSs() || ConfigurationUtils.isUSQuoteTypeRT()) {
                remarkText = R.string.com_talrotia_remark_HKUS_RT;
            } else {
                remarkText = R.string.com_talrotia_remark_HK_RT_US_DL;
            }
            dlRemark.setText(AuxiliaryUtil.getString(remarkText));
        }
    }

    /**
     * Builds a new dialog on each call, with five item sections backed by the shared menu lists;
     * each click handler checks the position against its list before opening the item. Back closes
     * and forgets the dialog through dismiss.
     */
    private void showMoreDialog(Context context) {
        moreDialog = new SelectionDialog(context);
        moreDialog.setTradePortfolioMoreViewActionListener(new SelectionView.MoreViewListener() {
            @Override
            public void onBackPressed() {
                dismiss();
            }

            @Override
            public void onOnlineServiceClicked() {
                PhoneServiceDialog.startOnlineService();
            }

            @Override
            public void onPhoneServiceClicked() {
                PhoneServiceDialog.showPhoneServiceDialog(context);
            }
        });

        moreDialog.setTradeAdapter(new IconItemAdapter(context, tradeItems), (parent, view, position, id) -> {
            if (tradeItems.size() <= position) {
                return;
            }

            openMenuItem(tradeItems.get(position));
        });

        moreDialog.setCashAdapter(new IconItemAdapter(context, cashItems), (parent, view, position, id) -> {
            if (cashItems.size() <= position) {
                return;
            }

            openMenuItem(cashItems.get(position));
        });

        moreDialog.setStockAdapter(new IconItemAdapter(context, stockItems), (parent, view, position, id) -> {
            if (stockItems.size() <= position) {
                return;
            }

            openMenuItem(stockItems.get(position));
        });

        moreDialog.setChargeAdapter(new IconItemAdapter(context, chargeItems), (parent, view, position, id) -> {
            if (chargeItems.size() <= position) {
                return;
            }

            openMenuItem(chargeItems.get(position));
        });

        moreDialog.setAccountAdapter(new IconItemAdapter(context, accountItems), (parent, view, position, id) -> {
            if (accountItems.size() <= position) {
                return;
            }

            openMenuItem(accountItems.get(position));
        });

        StatusBarUtil.setDialogColor(moreDialog);
        moreDialog.show();
    }

    /**
     * Works with or without a dialog, and always clears the reference so the next showMoreDialog
     * starts fresh.
     */
    private void dismiss() {
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        moreDialog = null;
    }

    /**
     * 刷新滾動條
     */
    @Override
    public void _refreshUI(Message msg) {
        // Handles the message sent by sortListByLocal and updatePortfolio: it hides loading, ends
        // a pull-to-refresh if one is running, and redraws. Other messages reach only the
        // superclass.
        super._refreshUI(msg);
        if (msg.what == 100003) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                completeRefresh();
            }
            
            handleUI(null);
        }
    }

    /**
     * Gives the adapter a copy of the rows together with quoteMap; it is skipped after
     * onDestroyView has nulled the adapter.
     */
    protected synchronized void refreshList() {
        if (listAdapter != null) {
            listAdapter.setMsg(messageText);
            listAdapter.setList(new ArrayList<>(portfolioStructs), quoteMap);
        }
    }

    /**
     * Portfolio value is total market value plus cash balance, coloured by sign: 12,000 in
     * holdings with a cash balance of -15,000 shows -3,000 in the negative colour.
     */
    @Override
    public void handleUI(HashMap<String, Object> extraMap) {
        this.refreshList();
        
        setAmountText(mktValueText, totalMktValue, false, infoNumberColor);
        setAmountText(marginValueText, totalMarginValue, false, infoNumberColor);
        setAmountText(portfolioValueText, totalMktValue + TradeUtil.parseDouble(accountInfo.getCashBalance(), 0), true, infoNumberColor);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> extraMap) {
        applyQuote(quoteStruct);
    }

    /**
     * Drops the streaming subscriptions. The periodic sort is cancelled only in the HK streaming
     * case, the one in which subscribeQuotes can start it.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            QuoteRequests.removeSSMultiquote(codes);
            cancelSortTask();
        }

        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            QuoteRequests.removeSSUSMultiquote(usCodes);
        }
    }

    /**
     * 添加四種請求3秒/15秒刷新
     */
    @Override
    public void sendSortRequest() {
        // Called when the sort column changes. Quote-driven columns restart the periodic sort at
        // once; the other columns stop it and sort once. Ids with no case do nothing.
        switch (sortIndex) {
            case R.id.marketvalue:
            case R.id.nominal:
            case R.id.marginVal:
                startSortTimer(false);
                break;
            case R.id.code:
            case R.id.name:
            case R.id.onhand:
            case R.id.profitLoss:
            case R.id.avgCost:
            case R.id.exchange_code:
            case R.id.sell_queue:
                cancelSortTask();
                sortListByLocal();
                break;
        }
    }

    /**
     * 發送刷新資料請求
     */
    @Override
    public void sendRequest(boolean isSilent) {
        // Starts a data round: account data and holdings, plus the pre-IPO list when a context is
        // available, then re-enables the refresh control.
        requestAccountData(isSilent);
        Context context = getContext();
        if (context != null) {
            requestBSPreIPOList(context);
        }

        setRefreshCanClick();
    }

    /**
     * When the fragment becomes visible, it shows the refresh control, tries the account-status
     * popup, starts auto refresh and hides the side bar. When hidden, it stops auto refresh and
     * forgets the timer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setRefreshVisibility(true);
            tryToPopupAccountStatus();

            startAutoRefresh();
            CommonUtils.hideSideBar();
        } else {
            stopAutoRefresh();
        }
    }

    /**
     * Cancels the timer but keeps the reference, which onResume reads as the sign that auto
     * refresh was running.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (autoRefreshTimer != null) {
            Logger.i("autoRefresh autoRefreshTimer purge");
            autoRefreshTimer.cancel();
            autoRefreshTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefreshTimer != null) {
            // startAutoRefresh builds a new timer, because a cancelled Timer cannot schedule
            // again.
            startAutoRefresh();
        }
    }

    /**
     * Decides whether applyQuote may change a row. An empty code gives false and an empty exchange
     * gives true. SH./SZ. codes must be in the delayed list, HKEX codes in codes and US codes in
     * usCodes; any other exchange, PRE-IPO included, gives false.
     */
    private boolean isTrackedCode(String code, String exchangeCode) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        
        if (TextUtils.isEmpty(exchangeCode)) {
            return true;
        }
        
        if (code.startsWith("SH.") || code.startsWith("SZ.")) {
            return shenzhenShanghaiCodes.contains(code);
        }

        if (exchangeCode.equals("HKEX")) {
            return codes.contains(code);
        } else if (exchangeCode.equals("US")) {
            return usCodes.contains(code);
        }
        return false;
    }

    /**
     * After 500 ms, shows the account-status notice once. The fragment must be added to a
     * MainActivity with no more popup and no after-login disclaimer showing, and the status object
     * must carry a popup message. The flag is cleared before showing, so later calls stay quiet.
     * The Handler binds to the calling thread's looper, so callers must run on a looper thread.
     */
    public void tryToPopupAccountStatus() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    if (!((MainActivity) activity).isMorePopShowing()) {
                        if (isAdded() && !AfterLoginDisclaimerManager.isShowingAfterLoginDisclaimerDialog() && AccountStatusDialogs.isNeedToShowAccountStatusDialog()) {
                            AccountStatusObject accountStatusObject = AccountStatusDialogs.getCurrentAccountStatusObject();
                            if (accountStatusObject != null && !TextUtils.isEmpty(accountStatusObject.getPopupMsg())) {
                                AccountStatusDialogs.setNeedToShowAccountStatusDialog(false);
                                AccountStatusDialogs.createNoticeBarDialog(activity, accountStatusObject).show();
                            }
                        }
                    }
                }
            }
        }, 500);
    }
}
