/*
 * Runs a buy/sell order ticket for one stock code, with a quote header, bid/ask ladders, a trade
 * list and a small chart above, and price and quantity entry through a custom keypad below. Quote
 * data comes from a polling request in sendRequest or from streamed items in _refresh. Both paths
 * pass each raw field map through updateStockInfo and setReturnData, which fill a display map and
 * shared state such as stockInfo, bidAskMap and transQueue; refreshQuoteFields then writes the
 * views. onCreate reads the arguments, and onCreateView runs initTicket, initViews and then
 * fillFromArguments, which needs what both create. A buy or sell tap runs validation, the confirm
 * dialog, the order request and finally updateNewOrder or updateModifyOrder.
 */
package trade.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart.BidAskField;
import app.chart.QuoteAnimations;

import app.core.StatusBarUtil;
import app.core.AppFacade;

import app.ipo.ListedIpoCache;

import app.futures.data.OrderBookMap;
import app.futures.data.OrderBookLevel;
import app.futures.data.BidAskPercent;
import app.quote.TransactionQueue;
import app.quote.TransQueueEntry;
import app.futures.data.AuctionSession;
import app.futures.data.AuctionIndicators;
import quote.QuoteItem;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import adapter.QuoteChartRightPanelAdapter;

import app.quote.DataRequests;
import app.request2.TradeQuoteRequests;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import app.sort.TradeMainFragment;
import app.sort.TradeRestorableFragment;

import app.stock.StockInfo;

import app.watchlist3.BidAskAdapter;
import app.watchlist3.StandardWatchlistAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.quote.parts.additional.QuoteCasPosView;
import com.dorravio.android.talrotia.screen.quote.parts.chart.QuoteDralaNixFrag;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.order_book.model.OrderTypeStruct;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.MyListViewItemNoMove2;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.marketquote.basefragments.QuoteIntegrate;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import logging.Logger2;

import orientation.OrientationChangeListener;

import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy/Sell fragment for quoted items
 */
public class OrderTicketFragment2 extends QuoteIntegrate implements OrderKeypad.KeypadCallback {

	/**
	 * Current stock code as a number. Zero or less means no code is loaded: sendRequest then stops
	 * early, and initViews neither fills the code field nor attaches the chart.
	 */
	public int stockCodeInt = 0;
	/**
	 * Order side, "B" for buy. The order methods send any other value as "S". It is set from the
	 * arguments and again by each BidAskClickListener just before validation and the confirm
	 * dialog.
	 */
	public String bidAsk = "B";
	/**
	 * Quantity and price taken from the arguments. While either is zero, the first quote that
	 * carries a nominal fills that field automatically in refreshQuoteFields. clearInputs sets
	 * both back to zero when the code changes.
	 */
	public int qty = 0;
	public double price = 0.0;
	/**
	 * When non-empty, the order type is fixed. fillFromArguments picks the index whose
	 * OrdTypeArraySuffix entry equals this value, greys out the type row and gives it no click
	 * listener.
	 */
	public String queueType = "";
	/**
	 * Reference number of the order being changed. It is passed to the confirm dialog and is the
	 * starting refNum in updateModifyOrder.
	 */
	public String refNo = "";

	public View rootView;
	public EditText priceEdit;
	public EditText limitPriceEdit;
	public EditText qtyEdit;
	public TransTextView totalMoneyView;
	public TransTextView lotMoneyView;
	public TransTextView timeView;
	public TransTextView noOfTradesView;
	public TransTextView changeView;
	public TransTextView nominalView;
	public TransTextView currencyView;
	public TransTextView closeView;
	public ImageView arrowView;
	public TransTextView closeTextView;
	public TransTextView highView;
	public TransTextView lowView;
	public TransTextView volumeView;
	public TransTextView orderTypeView;
	public TransTextView gtdView;
	public TransTextView orderPriceView;
	public TransTextView openView;
	public TransTextView turnoverView;
	public TextView searchCodeView;
	public TextView codeNameView;
	public TextView askButton;
	public TextView bidButton;
	public TransTextView bidView;
	public TransTextView askView;
	public TransTextView qtyMinusButton;
	public TransTextView qtyPlusButton;
	public TransTextView priceMinusButton;
	public TransTextView pricePlusButton;
	public TransTextView askPercentView;
	public TransTextView bidPercentView;
	public View quoteRight;
	public TextView vcmButton;
	public TextView posCasButton;
	public TextView vcmTimeView;
	public TextView vcmRefPriceView;
	public TextView bidAskRangeView;
	public QuoteCasPosView casPosView;
	public View vcmLineItem;
	public ImageView vcmCloseButton;
	public View askPercentBar;
	public View bidPercentBar;
	public View quoteContainer;
	public FrameLayout dralaNixLayout;
	/**
	 * Order type selector. Its position becomes orderTypeIndex, which isMarketOrder, validation,
	 * getSpinnerText and the confirm dialog all read.
	 */
	public SpinnerPopup orderTypeSpinner;
	/**
	 * Price source selector. Position 0 leaves the price to the user, and 1, 2 and 3 copy the
	 * nominal, bid or ask. refreshQuoteFields copies again on each update while 1, 2 or 3 stays
	 * selected, and any manual price action sets it back to 0.
	 */
	public SpinnerPopup orderPriceSpinner;
	/**
	 * Trigger condition selector. Position 0 means no condition; any other position maps by index
	 * to the OrdCriteriaArray_API entry that becomes condition.
	 */
	public SpinnerPopup limitOrderConditionSpinner;
	public QuoteChartRightPanelAdapter detailAdapter;
	/**
	 * Buy and sell ladders. Both read the shared bidAskMap, which setReturnData merges into and
	 * refreshQuoteFields hands back to them after each order book update.
	 */
	public BidAskAdapter buyLadder;
	public BidAskAdapter sellLadder;
	/**
	 * Small chart fragment. initViews creates it, but it is attached to small_chart_ly only once a
	 * code exists, and hasChart records that.
	 */
	public QuoteDralaNixFrag dralaNix;
	/**
	 * New order/Modify order confirm dialog
	 */
	public PlaceOrderConfirmDialog confirmDialog;
	/**
	 * Listing data for the current code when the cache holds it. While it is set, setReturnData
	 * measures change, percent and previous close against the listing price instead of the quote's
	 * own fields.
	 */
	public TalroTiaListedIpoData listedIpoData = null;

	/**
	 * Session value read once in initTicket. Only sendAPINewOrderRequest uses this copy; the other
	 * requests read LoginUtil again at send time.
	 */
	public String sessionId = null;
	/**
	 * Result code of the latest order reply. It is a field rather than a local because the dialog
	 * confirm listeners read it after the method that set it has returned.
	 */
	public String returnCode = "";
	/**
	 * Previous close as a number. It is -1 before any quote, and NaN when the source value is null
	 * or the listing price is empty. It is pushed to the trade list adapter and both ladders.
	 */
	public double prvClose = -1.0;
	/**
	 * Previous close text kept for QuoteUtils.getNominalText, which refreshQuoteFields calls
	 * whenever a nominal arrives.
	 */
	public String prevCloseText;
	/**
	 * API condition code and its trigger price. fillFromArguments restores only "UT" (position 1)
	 * and "DT" (position 2), and only when both strings are non-empty.
	 */
	public String condition = "";
	public String conditionPrice = "";
	//Remark text view in the quote
	public TransTextView remarkIpoView;
	public LinearLayout remarkLayout;
	/**
	 * Static, so the chart-or-queue choice is shared by every instance and kept when the fragment
	 * is recreated.
	 */
	public static boolean showChart;
	/**
	 * Saved args to restore the previous state if user alter in theme
	 */
	public static Bundle savedArgs;
	/**
	 * Two theme icons for the toggle. It shows the icon of the view the user would switch to, so
	 * the graph icon appears while the queue is shown.
	 */
	public ImageView quoteRightTypeView;
	public Drawable queueIcon;
	public Drawable graphIcon;

	/**
	 * Where the ticket was opened from. 2002 makes the confirm dialog a modify request, locks the
	 * code field, shows only the original side and finishes the activity after success. 0 and 2001
	 * choose which main fragment to switch to after a successful new order.
	 */
	public int sourceType = 0;// 0 from trade page
	/**
	 * Root content whose padding showKeypadFor shifts to lift the focused field above the keypad,
	 * and which closeKeyBoard and keyboardCallback reset to zero.
	 */
	public LinearLayout contentLayout;
	/**
	 * Lot size, spread type, currency and code of the loaded quote. The plus and minus buttons act
	 * only when its code matches stockCodeInt, so values left over from a previous code are not
	 * applied.
	 */
	public StockInfo stockInfo = new StockInfo();
	/**
	 * Lot selector popup anchored to lotMoneyView. requestMaxQty fills it from two separate async
	 * replies, one per side.
	 */
	public LotSizePopup lotSelector;
	/**
	 * Last change text, kept so that a later update carrying only the percent can still be shown
	 * after it.
	 */
	public String changeText = "";
	public MyScrollView scrollView;

	/**
	 * Created lazily in onResume or setUserVisibleHint. It is enabled only while the chart is
	 * shown and the ticket is visible, and disabled on pause or when hidden.
	 */
	public OrientationEventListener orientationListener;

	/**
	 * True once the chart fragment is attached. It guards chart data requests, close updates and
	 * streamed refreshes so none are sent to an unattached fragment.
	 */
	public boolean hasChart = false;

	/**
	 * Price format with grouping and three decimals, rounding half up, so 1234.5 becomes
	 * "1,234.500". getPrice also parses with it, which is why grouped input is accepted.
	 */
	public NumberFormat priceFormat = createDecimalFormat("#,###,##0.000");
	/**
	 * Quantity format with grouping and no decimals, so 2000 becomes "2,000". getQty and
	 * updateTotalMoney strip the commas again before parsing.
	 */
	public NumberFormat qtyFormat = new DecimalFormat("#,###,###");

	/**
	 * Looks up and wires the quote part of the screen: the code field, header values, VCM and
	 * CAS/POS panels, the chart-or-queue toggle, the bid/ask bar, both ladders and the trade list.
	 * It must run before any quote arrives or clearInputs is called, since both use the adapters
	 * created here.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		// Sets the depth. When the flag is true, the ladders show one row each and the trade list
		// takes most of the height; when it is false, they show five rows and the list gets less
		// room.
		streamingLevel2 = !ConfigurationUtils.isHkQuoteStreamingLevel2();

		searchCodeView = rootView.findViewById(R.id.search_code);
		if (stockCodeInt > 0) {
			searchCodeView.setText(StringUtil.formatCode("" + stockCodeInt, 5));
		}
		// In modify mode the code field is styled as disabled and gets no click listener, so the
		// code cannot change. Elsewhere, a tap opens the code search for a trade, with the parent
		// fragment as the receiver.
		if (sourceType == 2002) {
			AuxiliaryUtil.setBackgroundDrawable(searchCodeView, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
		} else {
			searchCodeView.setOnClickListener(v -> new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity()).isTrade(true)
					.setType(0)
					.isFromQuoteOrRefresh(true)
					.setTitleText(AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order))
					.build(getParentFragment()));
		}
		codeNameView = rootView.findViewById(R.id.code_name);
		remarkLayout = rootView.findViewById(R.id.remark);
		// The remark row is hidden in isHkQuoteTypeSs mode. On the polling path, handleTime makes
		// it visible again when a refresh time arrives.
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			remarkLayout.setVisibility(View.GONE);
		}
		// Time
		timeView = rootView.findViewById(com.qualevik.fidosdklib.R.id.time);
		// Currency
		currencyView = rootView.findViewById(R.id.currency);
		nominalView = rootView.findViewById(R.id.nominal);
		arrowView = rootView.findViewById(R.id.arrow);
		changeView = rootView.findViewById(R.id.change);
		highView = rootView.findViewById(R.id.high);
		lowView = rootView.findViewById(R.id.low);
		openView = rootView.findViewById(R.id.open);
		closeView = rootView.findViewById(R.id.close);
		closeTextView = rootView.findViewById(R.id.close_text);
		volumeView = rootView.findViewById(R.id.volume);
		turnoverView = rootView.findViewById(R.id.turnover);
		noOfTradesView = rootView.findViewById(R.id.no_of);
		remarkIpoView = rootView.findViewById(R.id.remark_ipo);

		nominalView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a price copies it into the order price, and one lot into an empty
				// quantity, then sets the price source back to 0 so later quote updates do not
				// overwrite the choice. The bid and ask views and both ladders do the same.
				if (!TextUtils.isEmpty(nominalView.getText())) {
					setPriceWithLot(nominalView.getText());
					orderPriceSpinner.setSelect(0);
				}
			}
		});

		quoteRight = rootView.findViewById(R.id.quote_right);
		dralaNixLayout = rootView.findViewById(R.id.small_chart_ly);
		vcmButton = rootView.findViewById(R.id.vcm_btn);
		posCasButton = rootView.findViewById(R.id.pos_cas_btn);
		casPosView = rootView.findViewById(R.id.cas_pos_view);
		casPosView.setVisibility(View.GONE);
		vcmCloseButton = rootView.findViewById(R.id.vcm_close);
		vcmTimeView = rootView.findViewById(R.id.vcm_time);
		vcmRefPriceView = rootView.findViewById(R.id.vcm_ref_price);
		bidAskRangeView = rootView.findViewById(R.id.bid_ask_range);
		vcmLineItem = rootView.findViewById(R.id.vcm_line_item_ll);
		vcmLineItem.setVisibility(View.GONE);
		vcmButton.setVisibility(View.GONE);
		posCasButton.setVisibility(View.GONE);
		// The VCM and CAS/POS buttons toggle their panels. The isAdded check skips clicks that
		// land after the fragment has been detached.
		vcmButton.setOnClickListener(v -> {
			if (vcmLineItem != null && isAdded()) {
				vcmLineItem.setVisibility(vcmLineItem.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		vcmCloseButton.setOnClickListener(v -> {
			if (vcmLineItem != null && isAdded()) {
				vcmLineItem.setVisibility(View.GONE);
			}
		});

		posCasButton.setOnClickListener(view -> {
			if (casPosView != null && isAdded()) {
				casPosView.setVisibility(casPosView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// The close callback is a Kotlin function type, hence the Unit return value.
		casPosView.setOnCloseClickListener(() -> {
			if (casPosView != null && isAdded()) {
				casPosView.setVisibility(View.GONE);
			}
			return Unit.INSTANCE;
		});

		// Icons for switching between the queue and the chart
		TypedArray array = CommonUtils.context.obtainStyledAttributes(new int[]{
				R.attr.com_talrotia_icon_trade_queue,
				R.attr.com_talrotia_icon_trade_graph});
		// The drawables are read before recycle, which returns the TypedArray; it must not be read
		// after that call.
		queueIcon = array.getDrawable(0);
		graphIcon = array.getDrawable(1);
		array.recycle();
		quoteRightTypeView = rootView.findViewById(R.id.quote_right_type);
		quoteRightTypeView.setImageDrawable(!showChart ? graphIcon : queueIcon);
		quoteRightTypeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips the static flag, so the choice also applies to instances created later.
				// The orientation listener is switched along with it only while the ticket is
				// visible.
				showChart = !showChart;

				if (showChart) {
					quoteRight.setVisibility(View.GONE);
					dralaNixLayout.setVisibility(View.VISIBLE);
					if (isVisible && orientationListener != null) {
						orientationListener.enable();
					}
				} else {
					quoteRight.setVisibility(View.VISIBLE);
					dralaNixLayout.setVisibility(View.GONE);

					if (isVisible && orientationListener != null) {
						orientationListener.disable();
					}
				}
				quoteRightTypeView.setImageDrawable(!showChart ? graphIcon : queueIcon);
			}
		});
		quoteRightTypeView.setVisibility(View.VISIBLE);

		// Small chart
		if (showChart) {
			// The initial visibility follows the static flag, so a recreated ticket opens on the
			// same view the user last chose.
			quoteRight.setVisibility(View.GONE);
			dralaNixLayout.setVisibility(View.VISIBLE);
		} else {
			quoteRight.setVisibility(View.VISIBLE);
			dralaNixLayout.setVisibility(View.GONE);
		}

		AuxiliaryUtil.reSizeView(quoteRightTypeView, 24, 24);
		bidView = rootView.findViewById(R.id.bid);
		askView = rootView.findViewById(R.id.ask);

		bidView.setOnClickListener(view -> {
			if (!TextUtils.isEmpty(bidView.getText())) {
				setPriceWithLot(bidView.getText());
				orderPriceSpinner.setSelect(0);
			}
		});

		askView.setOnClickListener(view -> {
			if (!TextUtils.isEmpty(askView.getText())) {
				setPriceWithLot(askView.getText());
				orderPriceSpinner.setSelect(0);
			}
		});

		askPercentBar = rootView.findViewById(R.id.ask_percent_bar);
		bidPercentBar = rootView.findViewById(R.id.bid_percent_bar);

		bidPercentView = rootView.findViewById(R.id.bid_percent_txt);
		askPercentView = rootView.findViewById(R.id.ask_percent_txt);

		MyListViewItemNoMove buyLv = rootView.findViewById(R.id.buy_listview);
		MyListViewItemNoMove sellLv = rootView.findViewById(R.id.sell_listview);
		final View bidAskBar = rootView.findViewById(R.id.bidask_bar);
		MyListViewItemNoMove2 detailLv = rootView.findViewById(R.id.detail_listview);
		// Layout weights split the height between the bid/ask bar and the trade list: 1 to 7 when
		// streamingLevel2 is true, 5 to 3 otherwise.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, streamingLevel2 ? 1.0F : 5.0F);
		bidAskBar.setLayoutParams(params);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, streamingLevel2 ? 7.0F : 3.0F);
		detailLv.setLayoutParams(params2);
		//buy
		buyLadder = new StandardWatchlistAdapter(true, streamingLevel2 ? 1 : 5, buyLv, 11);
		// Selecting a ladder row behaves like tapping a price: it fills the price and one lot and
		// resets the price source to 0. Each adapter is built with true for the buy side and false
		// for the sell side.
		buyLadder.setOnItemClick(code -> {
			if (!StringUtil.isEmpty(code)) {
				setPriceWithLot(code);
				orderPriceSpinner.setSelect(0);
			}
		});
		buyLadder.setAShare(false);
		buyLv.setAdapter(buyLadder);

		//sell
		sellLadder = new StandardWatchlistAdapter(false, streamingLevel2 ? 1 : 5, sellLv, 11);
		sellLadder.setOnItemClick(code -> {
			if (!StringUtil.isEmpty(code)) {
				setPriceWithLot(code);
				orderPriceSpinner.setSelect(0);
			}
		});
		sellLadder.setAShare(false);
		sellLv.setAdapter(sellLadder);

		//detail
		detailAdapter = new QuoteChartRightPanelAdapter(CommonUtils.context, 11);
		detailAdapter.setmListView(detailLv);
		// The trade list's default row count follows the same depth rule: 8 rows when
		// streamingLevel2 is true, 3 otherwise.
		detailAdapter.setDefaultNum(streamingLevel2 ? 8 : 3);
		detailLv.setAdapter(detailAdapter);
		detailLv.setSwipe(swipe);
		quoteContainer = rootView.findViewById(R.id.my_ly);
		updateChartHeight();
		// The chart is created without a pull-to-refresh of its own. When no code is known yet,
		// attaching it is left to changeCode.
		dralaNix = QuoteDralaNixFrag.newInstance(true);
		dralaNix.setNeedPullToRefresh(false, null);

		if (stockCodeInt > 0) {
			AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, dralaNix);
			hasChart = true;
			// Loaded here for the starting code only; changeCode reloads it each time a new code
			// is chosen.
			listedIpoData = ListedIpoCache.getListedIpoData(String.valueOf(stockCodeInt));
		}
	}

	/**
	 * Wires the order entry part: the calculator link, scroll and tap handlers that close the
	 * keypad, the price, quantity and limit price fields, the lot selector, the three selectors
	 * and the help link, then the field listeners and plus/minus buttons. onCreateView calls it
	 * before initViews.
	 */
	public void initTicket() {
		rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
				StockViewHelper.startCommonAct(1014);
			}
		});
		scrollView = rootView.findViewById(R.id.scrollview);
		// Any scroll closes the keypad, because its padding offset was computed for the scroll
		// position at the moment it opened.
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				if (keypad != null && keypad.isShowing()) {
					closeKeyBoard();
				}
			}
		});
		// Pull-to-refresh is set up on the root before the refresh layout is handed to the scroll
		// view.
		initPullToRefresh(rootView);
		scrollView.setSwipe(swipe);
		rootView.findViewById(R.id.layout_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (keypad != null && keypad.isShowing()) {
					closeKeyBoard();
				}
			}
		});

		// Session value captured once for sendAPINewOrderRequest.
		sessionId = LoginUtil.getValue("sessionId");

		priceEdit = rootView.findViewById(R.id.EditTextPrice);
		qtyEdit = rootView.findViewById(R.id.EditTextQty);
		totalMoneyView = rootView.findViewById(R.id.total_money);
		lotMoneyView = rootView.findViewById(R.id.lot_with_money);
		lotSelector = new LotSizePopup(lotMoneyView);
		// Choosing a lot count writes that quantity, selects the field text by the
		// selectAllOnFocus rule and refreshes the total.
		lotSelector.setItemSelectChangeListener(new LotSizePopup.OnLotSelectListener() {
			@Override
			public void changeSelect(int position, String value) {
				setTextAndSelectEnd(qtyEdit, value);
				selectEditText();
				updateTotalMoney();
			}
		});
		// Opens only with a code loaded. The popup shows at once, and the buy and sell maximums
		// fill in as the two replies arrive.
		lotMoneyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (stockCodeInt != 0) {
					requestMaxQty("" + stockCodeInt);
					lotSelector.show();
				}
			}
		});
		// The limit price stays disabled until a trigger condition other than position 0 is
		// chosen.
		limitPriceEdit = rootView.findViewById(R.id.EditText_limitPrice);
		limitPriceEdit.setEnabled(false);
		// Plain text input type. The system keyboard is suppressed by hideSoftInput and by
		// FieldTouchListener, so the custom keypad handles entry instead.
		priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);

		orderTypeView = rootView.findViewById(R.id.tv_ordertype);
		orderTypeSpinner = new SpinnerPopup(rootView.findViewById(R.id.ordtype_LinearLayout));
		orderTypeSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {

			@Override
			public void changeSelect(int position, String value) {
				// A market order, whose order type code is "A", has no price. The field is cleared
				// and locked, both price steppers are disabled, the total shows "--" and an open
				// keypad is closed.
				orderTypeIndex = position;
				orderTypeView.setText(value);

				if (isMarketOrder()) {
					priceEdit.setText("");
					priceEdit.setEnabled(false);
					totalMoneyView.setText("--");
					pricePlusButton.setEnabled(false);
					priceMinusButton.setEnabled(false);
					if (keypad != null) {
						closeKeyBoard();
					}

				} else {
					priceEdit.setEnabled(true);
					pricePlusButton.setEnabled(true);
					priceMinusButton.setEnabled(true);
				}
			}
		});

		// Good-till dates come from the login values, URL-decoded, split on commas and sorted.
		// When that yields null, a single empty entry is used so that goodTillValues[gtdIndex] at
		// index 0 still exists.
		goodTillDates = parseGoodTillDates(LoginUtil.getValue("goodTillDates"));
		if (goodTillDates == null) {
			goodTillDates = new String[1];
			goodTillDates[0] = "";
		}
		goodTillValues = goodTillDates;

		bidButton = rootView.findViewById(R.id.bidButton);
		askButton = rootView.findViewById(R.id.askButton);

		gtdView = rootView.findViewById(R.id.sp_ordergtd);
		// The last argument is false in modify mode, and the arrow image next to the selector is
		// hidden to match.
		limitOrderConditionSpinner = new SpinnerPopup(getResources().getStringArray(R.array.OrdCriteriaArray), gtdView, sourceType != 2002);

		if (sourceType == 2002) {
			rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
		}

		limitOrderConditionSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {

			@Override
			public void changeSelect(int position, String value) {
				gtdView.setText(value);
				// When the fragment has no context, this returns after the label is set but before
				// condition changes.
				Context actContext = getContext();
				if (actContext == null) {
					return;
				}
				String[] ordCriteria_API = actContext.getResources().getStringArray(R.array.OrdCriteriaArray_API);
				// Position and API array are matched by index: position 1 takes the second
				// OrdCriteriaArray_API entry, and so on.
				condition = ordCriteria_API[position];

				// Position 0 clears and hides the limit price. Any other position shows it, makes
				// it editable outside modify mode, and gives the keypad the current nominal.
				if (position == 0) {
					// None
					limitPriceEdit.setText("");
					limitPriceEdit.setEnabled(false);
					limitPriceEdit.setVisibility(View.INVISIBLE);
				} else {
					if (keypad != null) {
						keypad.setNominal(TradeUtil.parseDouble(nominalView.getText(), 0d));
					}
					limitPriceEdit.setEnabled(sourceType != 2002);
					limitPriceEdit.setVisibility(View.VISIBLE);
				}
			}
		});

		orderPriceView = rootView.findViewById(R.id.sp_orderprice);
		// The price source row is hidden unless isHkQuoteTypeSs is true, although the selector is
		// still created and used by other code paths.
		if (!ConfigurationUtils.isHkQuoteTypeSs()) {
			rootView.findViewById(R.id.orderprice_ll).setVisibility(View.INVISIBLE);
		}
		orderPriceSpinner = new SpinnerPopup(getResources().getStringArray(
				R.array.order_price_array), orderPriceView, true);
		// Copies the chosen quote price into the order price at once. Empty quote views are
		// skipped, and position 0 leaves the price as it is.
		orderPriceSpinner.setItemSelectChangeListener((position, value) -> {
			orderPriceView.setText(value);

			switch (position) {
				case 1:
					if (null != nominalView && !TradeUtil.isEmpty(nominalView.getText()))
						setPriceWithLot(nominalView.getText());
					break;
				case 2:
					if (null != bidView && !TradeUtil.isEmpty(bidView.getText()))
						setPriceWithLot(bidView.getText());
					break;
				case 3:
					if (null != askView && !TradeUtil.isEmpty(askView.getText()))
						setPriceWithLot(askView.getText());
					break;

				default:

					break;
			}
		});
		orderPriceSpinner.setSelect(0);

		rootView.findViewById(R.id.img_question_mark).setOnClickListener(v -> {
			// A new help dialog is built only when none is showing, so repeated taps do not stack
			// dialogs.
			if (null == helpDialog || !helpDialog.isShowing()) {
				Context context = getContext();
				if (null != context) {
					helpDialog = WebLinkDialog.createDialog(context, 0);
					helpDialog.show();
				}
			}
		});

		AuxiliaryUtil.setTextSize(priceEdit, 16);
		AuxiliaryUtil.setTextSize(qtyEdit, 16);
		AuxiliaryUtil.setTextSize(bidButton, 16);
		AuxiliaryUtil.setTextSize(askButton, 16);
		// The steppers are bound last here; onResume binds them again.
		setupListeners();
		bindPlusMinusButtons();
	}

	/**
	 * Chooses which views act as plus and minus. When SettingHelper.buttonType is not 0, the two
	 * sides swap, so the "+" role moves to the view laid out as minus. onResume calls this again
	 * so a changed setting takes effect.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void bindPlusMinusButtons() {
		if (SettingHelper.buttonType == 0) {
			pricePlusButton = rootView.findViewById(R.id.Btn_PricePlus);
			priceMinusButton = rootView.findViewById(R.id.Btn_PriceMinus);
			qtyPlusButton = rootView.findViewById(R.id.Btn_QtyPlus);
			qtyMinusButton = rootView.findViewById(R.id.Btn_QtyMinus);
		} else {
			pricePlusButton = rootView.findViewById(R.id.Btn_PriceMinus);
			priceMinusButton = rootView.findViewById(R.id.Btn_PricePlus);
			qtyPlusButton = rootView.findViewById(R.id.Btn_QtyMinus);
			qtyMinusButton = rootView.findViewById(R.id.Btn_QtyPlus);
		}
		// The labels are set after the swap, so each view shows the sign of the role it now has;
		// an em dash serves as the minus sign.
		pricePlusButton.setText("+");
		priceMinusButton.setText("\u2014");
		qtyPlusButton.setText("+");
		qtyMinusButton.setText("\u2014");

		bindPriceUpButton();
		bindPriceDownButton();
		bindQtyUpButton();
		bindQtyDownButton();
	}

	/**
	 * When the focus to price/quantity is lost or gained, pop up the keyboard.
	 */
	private void setupListeners() {
		// The system keyboard is hidden for both fields. FieldTouchListener then opens the custom
		// keypad, type 1 for prices and type 2 for quantities.
		AuxiliaryUtil.hideSoftInput(priceEdit);
		AuxiliaryUtil.hideSoftInput(qtyEdit);
		priceEdit.setOnTouchListener(new FieldTouchListener(1));
		qtyEdit.setOnTouchListener(new FieldTouchListener(2));
		// The limit price gets a touch handler only outside modify mode, matching its disabled
		// state there.
		if (sourceType != 2002) {
			limitPriceEdit.setOnTouchListener(new FieldTouchListener(1));
		}
		// Created once and kept. This fragment is its callback for focus moves and total updates.
		if (keypad == null) {
			keypad = new OrderKeypad(getActivity(), false, false, this);
		}

		priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On blur the price is reformatted, so "12.3" becomes "12.300" and "1234.5"
				// becomes "1,234.500". For a market order it is cleared instead.
				if (!hasFocus) {
					String priceString = priceEdit.getText().toString();
					if (isMarketOrder()) {
						priceEdit.setText("");
					} else {
						if ("".equals(priceString)) {
							setTextAndSelectEnd(priceEdit, "");
						} else {
							setTextAndSelectEnd(priceEdit,
									priceFormat.format(getPrice(priceEdit)));
						}
					}
				} else {
					// Focusing the price sets the price source back to manual before the keypad
					// opens, so streamed quotes stop overwriting the typed value.
					if (!isMarketOrder()) {
						orderPriceSpinner.setSelect(0);
						showKeypadFor((EditText) v, 1);
						selectEditText();
					}
				}
			}
		});

		limitPriceEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				String limitPriceString = limitPriceEdit.getText().toString();
				if ("".equals(limitPriceString)) {
					limitPriceEdit.setText("");
				} else {
					// Same reformatting as the price, without the market order check, because the
					// limit price applies to any order type.
					limitPriceEdit.setText(priceFormat.format(getPrice(limitPriceEdit)));
				}
			} else {
				showKeypadFor((EditText) v, 1);
				selectEditText();
			}
		});

		qtyEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				showKeypadFor((EditText) v, 2);
				selectEditText();
			}
		});
		// In modify mode only the button for the original side is shown, so the side cannot be
		// changed.
		if (sourceType == 2002) {
			if ("B".equals(bidAsk)) {
				bidButton.setVisibility(View.VISIBLE);
				askButton.setVisibility(View.GONE);
			} else {
				bidButton.setVisibility(View.GONE);
				askButton.setVisibility(View.VISIBLE);
			}
		}
		bidButton.setOnClickListener(new BidAskClickListener("B"));
		askButton.setOnClickListener(new BidAskClickListener("A"));
		// Closes the system keyboard when the editor action fires. Returning false lets the
		// default action go on.
		qtyEdit.setOnEditorActionListener((v, actionId, event) -> {
			Activity activity = getActivity();
			if (null != activity) {
				InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
			}
			return false;
		});
	}

	/**
	 * BidAsk Data map structure for any changes
	 */
	public final Map<Integer, OrderBookLevel> bidAskMap = new HashMap<>();
	/**
	 * Trades held for the list, in ascending trade number. setReturnData appends new ones, and
	 * clearInputs empties it when the code changes.
	 */
	public final List<TransQueueEntry> transQueue = new ArrayList<>();

	/**
	 * Main-thread handler used for the delayed keypad layout step in showKeypadFor.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	public String[] goodTillDates;
	public String[] goodTillValues = null;
	/**
	 * Code of the last submitted order, used in the stock transfer prompt of updateNewOrder.
	 */
	public String orderStockCode = "";

	/** Keypad */
	public OrderKeypad keypad = null;
	/** Select orderType Index */
	public int orderTypeIndex = 0;
	/** Select gtd Index*/
	public int gtdIndex = 0;
	/**
	 * True until the first quote has filled one lot into the quantity. clearInputs sets it back,
	 * so each new code is filled once as well.
	 */
	public boolean firstLotFill = true;
	//CAS position status
	public String casStatus = "";
	public String posStatus = "";
	public String casDirection = "";
	public String casBalanceQty = "";
	public String bidPriceRange = "";
	public String askPriceRange = "";
	public String casStatusText = ""; //Including cas balance qty.
	public String bidRangeLow = "";
	public String bidRangeHigh = "";
	public String askRangeLow = "";
	public String askRangeHigh = "";
	public boolean streamingLevel2 = true;
	public WebLinkDialog helpDialog = null;
	public int previousCodeInt = 0;
	/**
	 * Transfer quantity from the last reply, "0" otherwise. It is reset when the user cancels the
	 * transfer prompt or when a reply carries any other code.
	 */
	public String transferRequest = "0";

	/**
	 * While the keypad is open, back closes it and is consumed instead of leaving the screen.
	 */
	@Override
	public boolean onBackPressed() {
		if (keypad != null && keypad.isShowing()) {
			closeKeyBoard();
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * Resets everything tied to the previous code: inputs, the autofill flag, lot and spread info,
	 * trades, order book, bars, the condition selector, CAS/POS values and listing data. It
	 * requires initViews to have run, because it uses the ladders and the trade list adapter.
	 * Order type and side are left unchanged.
	 */
	private void clearInputs() {
		firstLotFill = true;
		price = 0d;
		qty = 0;
		stockInfo.clear();
		transQueue.clear();
		detailAdapter.setList(transQueue);
		bidAskMap.clear();
		buyLadder.setBidAskMap(bidAskMap);
		sellLadder.setBidAskMap(bidAskMap);
		// Null sets both bar weights to 0 and blanks both percent labels.
		updateBidAskBar(null);
		priceEdit.setText("");
		limitPriceEdit.setText("");
		qtyEdit.setText("");
		totalMoneyView.setText("");
		limitOrderConditionSpinner.setSelect(0);
		casStatus = "";
		posStatus = "";
		casDirection = "";
		casBalanceQty = "";
		bidPriceRange = "";
		askPriceRange = "";
		casStatusText = "";
		bidRangeLow = "";
		bidRangeHigh = "";
		askRangeLow = "";
		askRangeHigh = "";
		listedIpoData = null;
	}

	/**
	 * Posts so the height is read after layout. The pixel height is converted to
	 * density-independent units and divided by the app resize factor, so 600 px at density 2 with
	 * factor 1 gives 300.
	 */
	private void updateChartHeight() {
		if (quoteContainer != null) {
			quoteContainer.post(() -> {
				float chartHeight = quoteContainer.getHeight() / AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize();
				if (dralaNix != null) {
					dralaNix.updateChartHeight((int) chartHeight);
				}
			});
		}
	}

	/**
	 * Half-up rounding instead of the DecimalFormat default of half-even, so 1.0625 with three
	 * decimals gives "1.063" rather than "1.062".
	 */
	private DecimalFormat createDecimalFormat(String pattern) {
		final DecimalFormat format = new DecimalFormat(pattern);
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindPriceDownButton() {
		// The steppers do nothing until the loaded quote matches the code. The price steps use
		// that code's spread type, and the source is set back to manual first so the next quote
		// does not undo the step.
		priceMinusButton.setOnClickListener(view -> {
			if (!isStockCodeMatch(stockCodeInt)) {
				return;
			}
			orderPriceSpinner.setSelect(0);

			double price = getPrice(priceEdit);
			double roundedNominal = TradeUtil.getPriceDown(stockInfo.getSpreadType(), price);
			setTextAndSelectEnd(priceEdit, priceFormat.format(roundedNominal));
		});

	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindPriceUpButton() {
		pricePlusButton.setOnClickListener(view -> {
			if (!isStockCodeMatch(stockCodeInt)) {
				return;
			}
			orderPriceSpinner.setSelect(0);
			double price = getPrice(priceEdit);
			double roundedNominal = TradeUtil.getPriceUp(stockInfo.getSpreadType(), price);
			setTextAndSelectEnd(priceEdit, priceFormat.format(roundedNominal));
		});

	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindQtyDownButton() {
		// Quantity steps move by the lot size. The result is reformatted with grouping, and
		// setTextAndSelectEnd refreshes the total.
		qtyMinusButton.setOnClickListener(view -> {
			if (!isStockCodeMatch(stockCodeInt)) {
				return;
			}
			int qty = TradeUtil.getQtyDown(getQty(), stockInfo.getLotSize());
			setTextAndSelectEnd(qtyEdit, qtyFormat.format(qty));
		});

	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindQtyUpButton() {
		qtyPlusButton.setOnClickListener(view -> {
			if (!isStockCodeMatch(stockCodeInt)) {
				return;
			}
			int qty = TradeUtil.getQtyUp(getQty(), stockInfo.getLotSize());
			setTextAndSelectEnd(qtyEdit, qtyFormat.format(qty));
		});

	}

	/** Whether the loaded stock info belongs to the given stock code */
	public final boolean isStockCodeMatch(int stockCodeInt) {
		// Compares numerically, so leading zeros do not matter: a stored "0005" matches 5. An
		// empty or unparsable stored code gives false.
		try {
			String stockCodeFromInfo = stockInfo.getStockCode();
			if (stockCodeFromInfo != null && stockCodeFromInfo.length() > 0
					&& Integer.parseInt(stockCodeFromInfo) == stockCodeInt) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An empty field counts as zero. NumberFormat.parse reads only the leading number, so "12.5x"
	 * gives 12.5; text that does not start with a number logs the ParseException and gives 0.
	 */
	public double getPrice(EditText priceEdit) {
		if (priceEdit == null) {
			return 0d;
		}
		String priceString = priceEdit.getText().toString();
		double price = 0d;
		try {
			if (priceString.equals("")) {
				priceString = "0.0";
			}
			price = priceFormat.parse(priceString).doubleValue();
		} catch (ParseException e) {
			Logger2.w(e, "getPrice failed");
		}
		return price;
	}

	/**
	 * Commas are removed before parsing, so "2,000" gives 2000. An empty field is also written
	 * back as "0", which refreshes the total, and unparsable text gives 0.
	 */
	public int getQty() {
		String qtyString = qtyEdit.getText().toString().replaceAll(",", "");
		if (qtyString.equals("")) {
			setTextAndSelectEnd(qtyEdit, "0");
		}
		return TradeUtil.parseToInt(qtyString, 0);
	}

	/**
	 * Label of the order type at orderTypeIndex, used as display text in the confirm dialog.
	 */
	public String getSpinnerText(int index) {
		OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, getActivity());
		return AuxiliaryUtil.getString(orderTypeStruct.getOderTypeStringId());
	}

	/**
	 * One instance per button. Each stores its side on the fragment before validation runs.
	 */
	public class BidAskClickListener implements View.OnClickListener {

		public String bidAsk;

		public BidAskClickListener(String bidAsk) {
			this.bidAsk = bidAsk;
		}

		@Override
		public void onClick(View v) {
			OrderTicketFragment2.this.bidAsk = bidAsk;
			closeKeyBoard();
			// Clearing focus runs the blur listeners, so the fields are reformatted before
			// validation and the dialog read them.
			View currentFocus = rootView.findFocus();
			if (currentFocus != null) {
				currentFocus.clearFocus();
			}
			if (!validation()) {
				return;
			}
			showConfirmDialog();
		}
	}

	/**
	 * class for price/qty edittext touch listener
	 */
	public class FieldTouchListener implements View.OnTouchListener {

		/**
		 * 1 opens the price keypad and resets the price source; 2 opens the quantity keypad.
		 */
		public int fieldType;

		public FieldTouchListener(int fieldType) {
			this.fieldType = fieldType;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Let the EditText handle the touch without showing the system keyboard
			int inType = ((EditText) v).getInputType();
			((EditText) v).setInputType(InputType.TYPE_NULL);
			((EditText) v).onTouchEvent(event);
			((EditText) v).setInputType(inType);
			// Focus is requested after the touch has been passed through with input disabled, so
			// the cursor moves without the system keyboard. Returning true consumes the event so
			// it is not handled twice.
			v.requestFocus();
			if (fieldType == 1) {
				orderPriceSpinner.setSelect(0);
			}
			showKeypadFor((EditText) v, fieldType);
			return true;
		}

	}

	/**
	 * Show the keypad under input, EditText scroll to top, screen can show all field
	 */
	private void showKeypadFor(EditText input, int keypadType) {
		// Does nothing without a keypad. Pull-to-refresh and the price source selector are blocked
		// while the keypad is open, and closeKeyBoard releases them.
		if (null != keypad) {
			if (swipe != null) {
				swipe.setPullable(false);
			}
			if (orderPriceSpinner != null) {
				orderPriceSpinner.setBlockClick(true);
			}

			// Space below the visible scroll area, measured before the keypad opens. For example,
			// content 1000, scroll view 800 and scroll offset 50 give 150.
			int keypadHeight = contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
			keypad.showKeyboard(input, keypadType, stockInfo.getSpreadType(), stockInfo.getLotSize());
			// The delay lets the keypad measure itself. Its height is then added (150 plus 400
			// gives 550), menuWidth is subtracted when the ticket was opened from the trade page,
			// and the content moves up by the result with matching bottom padding.
			handler.postDelayed(() -> {
				if (keypad != null && keypad.isShowing()) {
					int totalHeight = keypadHeight + keypad.getMeasuredHeight();
					totalHeight = (int) (sourceType == 0 ? totalHeight - CommonUtils.menuWidth : totalHeight);

					// Shift the content up so the focused field stays above the keypad
					contentLayout.setPadding(0, totalHeight * -1, 0, totalHeight);
				}
			}, 300L);
		}
	}

	/**
	 * Only the focused field is changed: it is fully selected, or the cursor goes to the end,
	 * depending on TradeUtil.selectAllOnFocus.
	 */
	private void selectEditText() {
		// At most one field is focused. When TradeUtil.selectAllOnFocus is set, its text is
		// selected so typing replaces it; otherwise the cursor goes to the end.
		if (TradeUtil.selectAllOnFocus) {
			if (null != qtyEdit && qtyEdit.isFocused()) {
				qtyEdit.selectAll();
			} else if (null != priceEdit && priceEdit.isFocused()) {
				priceEdit.selectAll();
			} else if (null != limitPriceEdit && limitPriceEdit.isFocused()) {
				limitPriceEdit.selectAll();
			}
		} else {
			if (null != qtyEdit && qtyEdit.isFocused()) {
				qtyEdit.setSelection(qtyEdit.getText().toString().length());
			} else if (null != priceEdit && priceEdit.isFocused()) {
				priceEdit.setSelection(priceEdit.getText().toString().length());
			} else if (null != limitPriceEdit && limitPriceEdit.isFocused()) {
				limitPriceEdit.setSelection(limitPriceEdit.getText().toString().length());
			}
		}
	}

	/**
	 * Closes the keypad and restores the layout
	 */
	public void closeKeyBoard() {
		// Undoes showKeypadFor. Every step is null-checked, so it can run before setup or while
		// the keypad is already closed.
		if (swipe != null) {
			swipe.setPullable(true);
		}
		if (null != keypad) {
			keypad.closeKeyBoard();
		}
		if (null != contentLayout) {
			contentLayout.setPadding(0, 0, 0, 0);
		}
		if (null != orderPriceSpinner) {
			orderPriceSpinner.setBlockClick(false);
		}
	}

	/**
	 * Set the textfield value with the specified input value
	 */
	private void setTextAndSelectEnd(EditText editText, String charSequence) {
		// Every programmatic change of price or quantity passes through here, which keeps the
		// total in step with both fields.
		int length = charSequence.length();
		editText.setText(charSequence);
		editText.setSelection(length, length);
		updateTotalMoney();
	}

	/**
	 * Called from the keypad; moves the focus on key 3 / key 1, or clears it when the keypad closes.
	 */
	@Override
	public void keyboardCallback(int key, boolean closed) {
		// Key 3 moves focus to price and key 1 to quantity. For a market order the price is
		// skipped and key 3 goes straight to quantity.
		if (!closed) {
			if (isMarketOrder()) {
				if (key == 3) {
					qtyEdit.requestFocus();
				}
			} else {
				if (key == 3) {
					priceEdit.requestFocus();
				} else if (key == 1) {
					qtyEdit.requestFocus();
				}
			}
		} else {
			// After the keypad closes, the offset is removed and focus is cleared, which triggers
			// the blur reformatting of the last field.
			if (keypad != null && !keypad.isShowing()) {
				if (contentLayout != null) {
					contentLayout.setPadding(0, 0, 0, 0);
				}
			}
			try {
				View currentFocus = rootView.findFocus();
				if (currentFocus != null) {
					currentFocus.clearFocus();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Whether the selected order type is a market order
	 */
	private boolean isMarketOrder() {
		// Only the order type whose code is "A" counts as a market order.
		OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, getActivity());
		String code = orderTypeStruct.getOderTypeCode();
		if ("A".equals(code)) {
			return true;
		}
		return false;
	}

	/**
	 * Multiplies the field values with commas removed, so "1,234.5" times "2,000" gives 2469000
	 * before TradeUtil formats it. Either field being empty clears the total, and a market order
	 * shows "--".
	 */
	private void updateTotalMoney() {
		if (priceEdit == null || qtyEdit == null || totalMoneyView == null) {
			return;
		}
		if (TextUtils.isEmpty(priceEdit.getText()) || TextUtils.isEmpty(qtyEdit.getText())) {
			totalMoneyView.setText("");
			return;
		}
		double price = TradeUtil.parseDouble(priceEdit.getText().toString().replace(",", ""), 0d);
		double lotSize = TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0d);
		String total = TradeUtil.getFormattedAmountMoney(price * lotSize);
		String currency = "";
		if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getCurrency())) {
			currency = stockInfo.getCurrency();
		}
		if (isMarketOrder()) {
			totalMoneyView.setText("--");
		} else {
			totalMoneyView.setText(currency + " " + total);
		}
	}

	/**
	 * Checks in order and stops at the first failure. A missing code returns false with no
	 * message; a non-positive price (skipped for market orders), a quantity TradeUtil rejects for
	 * the lot size, or an order type with an empty code each shows a toast.
	 */
	public boolean validation() {
		String stockCodeString = searchCodeView.getText().toString();
		if (stockCodeString.equals("")) {
			return false;
		}
		if (!isMarketOrder()) {
			double price = getPrice(priceEdit);
			if (price <= 0) {
				TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
				return false;
			}
		}
		if (!TradeUtil.isValidQty(getQty(), stockInfo.getLotSize())) {
			TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
			return false;
		}
		if (OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, getActivity()).getOderTypeCode().equals("")) {
			TradeUtil.showToast(AuxiliaryUtil.getString(R.string.RTN00202));
			return false;
		}
		return true;
	}

	/**
	 * Only keys present in the bundle overwrite fields, so onCreate can apply the arguments first
	 * and then savedArgs on top.
	 */
	private void readArguments(Bundle bundle) {
		if (bundle.containsKey("BID_ASK")) {
			bidAsk = bundle.getString("BID_ASK");
		}
		if (bundle.containsKey("STOCK_CODE")) {
			stockCodeInt = TradeUtil.parseToInt(bundle.getString("STOCK_CODE"));
		}
		if (bundle.containsKey("QTY")) {
			// A negative quantity becomes 0 and a non-positive price becomes 0, which leaves the
			// field free for autofill.
			qty = Math.max(bundle.getInt("QTY"), 0);
		}
		if (bundle.containsKey("PRICE")) {
			price = bundle.getDouble("PRICE") > 0 ? bundle.getDouble("PRICE") : 0d;
		}
		if (bundle.containsKey("QUEUE_TYPE")) {
			queueType = bundle.getString("QUEUE_TYPE");
		}
		if (bundle.containsKey("REF_NO")) {
			refNo = bundle.getString("REF_NO");
		}
		if (bundle.containsKey("SRC")) {
			if (StockViewHelper.tradeBundle != null) {
				Logger2.i("MainUtil.tradeBundle HK = %s", bundle.getInt("SRC"));
			}
			sourceType = bundle.getInt("SRC");
		}
		if (bundle.containsKey("Condition")) {
			condition = bundle.getString("Condition");
		}
		if (bundle.containsKey("ConditionPrice")) {
			conditionPrice = bundle.getString("ConditionPrice");
		}
	}

	/**
	 * initTicket and initViews both run before fillFromArguments, which uses the selectors, the
	 * fields and their listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_hk, container, false);
		contentLayout = rootView.findViewById(R.id.layout_ll);
		initTicket();
		initViews();
		fillFromArguments();
		return rootView;
	}

	/**
	 * Writes the argument price and quantity into the fields. A zero value is left empty so the
	 * first quote can fill it.
	 */
	private void fillFromArguments() {
		if (price != 0) {
			setTextAndSelectEnd(priceEdit, priceFormat.format(price));

		}
		if (qty != 0) {
			setTextAndSelectEnd(qtyEdit, qtyFormat.format(qty));
		}
		if (!"".equals(queueType)) {
			rootView.findViewById(R.id.type_img).setVisibility(View.GONE);
			AuxiliaryUtil.setBackgroundDrawable(
					rootView.findViewById(R.id.ordtype_LinearLayout),
					AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
			String[] orderType_suffix = AuxiliaryUtil
					.getArray(R.array.OrdTypeArraySuffix);
			// The last suffix equal to queueType wins. With no match, orderTypeIndex keeps its
			// current value.
			for (int i = 0; i < orderType_suffix.length; i++) {
				if (queueType.equals(orderType_suffix[i])) {
					orderTypeIndex = i;
				}
			}
		} else {
			rootView.findViewById(R.id.type_img).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (orderTypeSpinner != null && !orderTypeSpinner.isShowing()) {
						orderTypeSpinner.show();
					}
				}
			});
		}
		// Applies the chosen order type to the selector in both cases.
		orderTypeSpinner.setSelect(orderTypeIndex);
		priceEdit.clearFocus();
		qtyEdit.clearFocus();

		// A condition is restored only when both the code and its price are present. "UT" selects
		// position 1 and "DT" position 2; any other code leaves the position unchanged.
		if (!TradeUtil.isEmpty(condition) && !TradeUtil.isEmpty(conditionPrice)) {
			if ("UT".equals(condition)) {
				limitOrderConditionSpinner.setSelect(1);
				limitPriceEdit.setText(conditionPrice);
			}
			if ("DT".equals(condition)) {
				limitOrderConditionSpinner.setSelect(2);
				limitPriceEdit.setText(conditionPrice);
			}
		} else {
			limitOrderConditionSpinner.setSelect(0);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != keypad && keypad.isShowing()) {
			keypad.dismiss();
		}
		if (null != confirmDialog && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Created lazily, here or in setUserVisibleHint, with the global context.
		if (orientationListener == null) {
			orientationListener = new OrientationChangeListener(AuxiliaryUtil.getGlobalContext());
		}
		if (isVisible && showChart) {
			orientationListener.enable();
		}
		// Binding again picks up a buttonType change made while the ticket was paused.
		bindPlusMinusButtons();
		updateChartHeight();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (isVisible && orientationListener != null) {
			orientationListener.disable();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		if (null != extras) {
			readArguments(extras);
		}
		// savedArgs, written by configChangeByThemeSavaData, is applied after the arguments so its
		// values win. It is then cleared so it is used only once.
		if (savedArgs != null) {
			readArguments(savedArgs);
			savedArgs = null;
		}
	}

	/**
	 * An empty code is ignored. Inputs are cleared only when the number actually changes, so
	 * choosing the same code keeps them; the listing data and the code text are refreshed either
	 * way.
	 */
	public void changeCode(String code) {
		if (!StringUtil.isEmpty(code)) {
			previousCodeInt = this.stockCodeInt;
			this.stockCodeInt = TradeUtil.parseToInt(code);
			if (previousCodeInt != this.stockCodeInt) {
				clearInputs();
			}
			listedIpoData = ListedIpoCache.getListedIpoData(String.valueOf(this.stockCodeInt));
			searchCodeView.setText(StringUtil.formatCode(code, 5));
			// A pending restore bundle is replaced with the new code and source, so a recreate
			// opens on this code.
			if (savedArgs != null) {
				savedArgs = new Bundle();
				savedArgs.putString("STOCK_CODE", searchCodeView.getText().toString());
				savedArgs.putInt("SRC", sourceType);
			}
			// The chart is attached the first time any code is chosen.
			if (!hasChart) {
				AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, dralaNix);
				hasChart = true;
			}

		}
	}

	/**
	 * Saves the current inputs into the static savedArgs before a theme change recreates the
	 * fragment; onCreate reads them back. The condition price is stored as the text of a double,
	 * such as "12.5", or "0.0" when the field is empty.
	 */
	@Override
	public void configChangeByThemeSavaData() {
		savedArgs = new Bundle();
		savedArgs.putString("STOCK_CODE", searchCodeView.getText().toString());
		savedArgs.putString("BID_ASK", bidAsk);
		savedArgs.putInt("QTY", getQty());
		savedArgs.putDouble("PRICE", getPrice(priceEdit));
		savedArgs.putInt("SRC", sourceType);
		savedArgs.putString("REF_NO", refNo);
		savedArgs.putString("QUEUE_TYPE", queueType);
		savedArgs.putString("Condition", condition);
		savedArgs.putString("ConditionPrice", "" + getPrice(limitPriceEdit));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			closeKeyBoard();
		} else {
			CommonUtils.hideSideBar();
		}
		// Refresh visibility is set only when both this ticket and its parent are visible.
		if (getParentFragment() != null && getParentFragment().getUserVisibleHint() && isVisibleToUser) {

			setRefreshVisibility(!ConfigurationUtils.isHkQuoteTypeSs());
		}
		if (orientationListener == null) {
			orientationListener = new OrientationChangeListener(AuxiliaryUtil.getGlobalContext());
		}
		if (isVisibleToUser) {
			// Publishes the current code, or an empty string when none is loaded.
			StockViewHelper.currentStockCode = stockCodeInt > 0 ? "" + stockCodeInt : "";
			if (showChart) {
				orientationListener.enable();
			}
		} else {
			orientationListener.disable();
		}
	}

	/**
	 * Drops the current requests and sends them again as a non-start request.
	 */
	@Override
	public void forceRefresh() {
		super.forceRefresh();
		removeRequest();
		sendRequest(false);
	}

	/**
	 * Copies the lot size (key 84), spread type (key 201) and currency (key 85) from the quote.
	 * Unparsable numbers become 0, and a lot size of 0 turns off the lot-based fills. A non-empty
	 * currency gets a trailing space.
	 */
	public void updateStockInfo(String code, Map<String, Object> valueMap) {
		if (stockInfo != null) {
			stockInfo.setStockCode(code);
			if (valueMap.containsKey("84")) {
				stockInfo.setLotSize(StringUtil.parseToInt("" + valueMap.get("84"), 0));
			}
			if (valueMap.containsKey("201")) {
				stockInfo.setSpreadType(StringUtil.parseToInt("" + valueMap.get("201"), 0));
			}
			if (valueMap.containsKey("85")) {
				String currency = QuoteUtils.getCurrencyFromMap(valueMap, "85");
				if (!TextUtils.isEmpty(currency)) {
					currency = currency + " ";
				}
				stockInfo.setCurrency(currency);
			}
		}
	}

	public void setBundleFromSrc(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Skips the price while the order type selector is at position 3. With a known lot size, an
	 * empty or zero quantity becomes one lot, for example "500" for a lot of 500.
	 */
	public void setPriceWithLot(String price) {
		if (orderTypeSpinner.getSelectedItemPosition() != 3 && priceEdit != null && !TextUtils.isEmpty(price)) {
			setTextAndSelectEnd(priceEdit, price);
		}
		if (stockInfo != null && stockInfo.getLotSize() != 0) {
			if (qtyEdit != null && 0.0 == TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0d)) {
				setTextAndSelectEnd(qtyEdit, qtyFormat.format(stockInfo.getLotSize()));
				if (orderTypeSpinner.getSelectedItemPosition() != 3) {
					updateTotalMoney();
				}
			}
		}
	}

	/**
	 * In isHkQuoteTypeSs mode the streamed subscription is removed as well. The code and field
	 * lists are emptied in either mode.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			TradeQuoteRequests.removeTradeQuote(codes);
		}
		codes.clear();
		fieldList.clear();
	}

	/**
	 * Turns one raw field map into display-ready values in returnDataMap, under the same keys, and
	 * updates fragment state along the way: price ranges, CAS/POS values, prvClose, ladder spread
	 * types, the trade list and the order book. Several maps can be merged into one returnDataMap
	 * before refreshQuoteFields reads it.
	 */
	public void setReturnData(Map<String, Object> valueMap, Map<String, Object> returnDataMap) {
		if (valueMap.containsKey("2") || valueMap.containsKey("3") || valueMap.containsKey("4")) {
			if (valueMap.containsKey("2")) {
				returnDataMap.put("2", valueMap.get("2"));
			}
			if (valueMap.containsKey("3")) {
				returnDataMap.put("3", valueMap.get("3"));
			}
			if (valueMap.containsKey("4")) {
				returnDataMap.put("4", valueMap.get("4"));
			}
		}
		if (valueMap.containsKey("84")) {
			returnDataMap.put("84", valueMap.get("84"));
		}
		if (valueMap.containsKey("85")) {
			returnDataMap.put("85", QuoteUtils.getCurrencyFromMap(valueMap, "85"));
		}

		if (valueMap.containsKey("34")) {
			// With listing data, change is the formatted nominal minus the listing price, and
			// percent is change divided by the listing price times 100. For example, 12.5 against
			// 10 gives 2.5 and 25. A parse failure leaves a value null, and it is skipped.
			String fValue34 = StringUtil.formatStockNominal(valueMap.get("34"), 3);
			returnDataMap.put("34", fValue34);
			// For a listed IPO the change is measured against the listing price
			if (!TextUtils.isEmpty(fValue34) && listedIpoData != null) {
				String listPriceText = listedIpoData.getListPrice();
				Double change = null;
				Double changePer = null;
				if (!TextUtils.isEmpty(listPriceText)) {
					try {
						change = StringUtil.parseDouble(fValue34) - StringUtil.parseDouble(listPriceText);
					} catch (Exception e) {
					}
					try {
						if (change != null) {
							changePer = change / StringUtil.parseDouble(listPriceText) * 100;
						} else {
							throw new Exception("Failed to calculate change");
						}
					} catch (Exception e) {
					}
					if (change != null && !Double.isNaN(change)) {
						returnDataMap.put("40", StringUtil.formateChg(change, 3, true));
					}
					if (changePer != null && !Double.isNaN(changePer)) {
						returnDataMap.put("36", StringUtil.formatChgPer(changePer, 2, true));
					}
				}
			}
		}
		// Without listing data, the quote's own change and percent are used instead.
		if (valueMap.containsKey("40") && listedIpoData == null) {
			returnDataMap.put("40", StringUtil.formateChg(valueMap.get("40"), 3, true));
		}
		if (valueMap.containsKey("36") && listedIpoData == null) {
			returnDataMap.put("36", StringUtil.formatChgPer(valueMap.get("36"), 2, true));
		}
		if (valueMap.containsKey("41")) {
			returnDataMap.put("41", StringUtil.formatStockNominal(valueMap.get("41"), 3));
		}
		if (valueMap.containsKey("42")) {
			returnDataMap.put("42", StringUtil.formatStockNominal(valueMap.get("42"), 3));
		}
		if (valueMap.containsKey("54")) {
			returnDataMap.put("54", StringUtil.formatStockNominal(valueMap.get("54"), 3));
		}
		// With listing data, the listing price replaces the previous close. An empty listing price
		// sets prvClose to NaN and puts no value.
		if (listedIpoData != null) {
			String listPrice = listedIpoData.getListPrice();
			if (!TextUtils.isEmpty(listPrice)) {
				prvClose = StringUtil.parseDouble(listPrice);
				returnDataMap.put("49", StringUtil.formatStockNominal(prvClose, 3));
			} else {
				prvClose = Double.NaN;
			}
			if (detailAdapter != null) {
				detailAdapter.setPrvClose(prvClose);
			}
		} else if (valueMap.containsKey("49")) {
			prvClose = valueMap.get("49") == null ? Double.NaN : StringUtil.parseDouble(valueMap.get("49").toString());
			returnDataMap.put("49", StringUtil.formatStockNominal(valueMap.get("49"), 3));
			if (detailAdapter != null) {
				detailAdapter.setPrvClose(prvClose);
			}
		}
		if (valueMap.containsKey("37")) {
			// These fields are cast to Long before KBM formatting; null gives an empty string.
			returnDataMap.put("37", valueMap.get("37") == null ? "" : StringUtil.formatToKBM((Long) valueMap.get("37"), 2));
		}
		if (valueMap.containsKey("38")) {
			returnDataMap.put("38", valueMap.get("38") == null ? "" : StringUtil.formatToKBM((Long) valueMap.get("38"), 2));
		}
		if (valueMap.containsKey("39")) {
			returnDataMap.put("39", valueMap.get("39") == null ? "" : valueMap.get("39").toString());
		}
		if (valueMap.containsKey("286")) {
			returnDataMap.put("286", valueMap.get("286") == null ? "" : valueMap.get("286").toString());
		}
		if (valueMap.containsKey("422")) {
			returnDataMap.put("422", valueMap.get("422"));
		}
		if (valueMap.containsKey("424")) {
			returnDataMap.put("424", valueMap.get("424") == null ? "" : StringUtil.formatRoundNumber(valueMap.get("424"), 3));
		}
		if (valueMap.containsKey("426")) {
			bidPriceRange = valueMap.get("426") == null ? "" : StringUtil.formatRoundNumber(valueMap.get("426"), 3);
			returnDataMap.put("426", bidPriceRange);
		}
		if (valueMap.containsKey("425")) {
			askPriceRange = valueMap.get("425") == null ? "" : StringUtil.formatRoundNumber(valueMap.get("425"), 3);
			returnDataMap.put("425", askPriceRange);
		}
		if (valueMap.containsKey("427")) {
			returnDataMap.put("427", valueMap.get("427"));
		}
		if (valueMap.containsKey("435")) {
			casStatus = QuoteUtils.getStringFromMap(valueMap, "435");
			returnDataMap.put("435", casStatus);
		}
		if (valueMap.containsKey("428")) {
			try {
				// A null or negative value is shown as empty. Parse errors are swallowed, and the
				// field is then left out.
				double bdValue = valueMap.get("428") == null ? -1.0 : Double.valueOf(valueMap.get("428").toString());
				returnDataMap.put("428", bdValue < 0.0 ? "" : StringUtil.formatToKBM(String.valueOf(valueMap.get("428")), 2));
			} catch (Exception e) {
			}
		}
		if (valueMap.containsKey("525")) {
			returnDataMap.put("525", valueMap.get("525"));
		}
		if (valueMap.containsKey("526")) {
			returnDataMap.put("526", valueMap.get("526") == null ? "" : StringUtil.formatRoundNumber(valueMap.get("526"), 3));
		}
		if (valueMap.containsKey("527")) {
			bidRangeHigh = valueMap.get("527") == null ? "" : StringUtil.formatRoundNumber(valueMap.get("527"), 3);
			returnDataMap.put("527", bidRangeHigh);
		}
		if (valueMap.containsKey("528")) {
			bidRangeLow = valueMap.get("528") == null ? "" : StringUtil.formatRoundNumber(valueMap.get("528"), 3);
			returnDataMap.put("528", bidRangeLow);
		}
		if (valueMap.containsKey("529")) {
			askRangeHigh = valueMap.get("529") == null ? "" : StringUtil.formatRoundNumber(valueMap.get("529"), 3);
			returnDataMap.put("529", askRangeHigh);
		}
		if (valueMap.containsKey("530")) {
			askRangeLow = valueMap.get("530") == null ? "" : StringUtil.formatRoundNumber(valueMap.get("530"), 3);
			returnDataMap.put("530", askRangeLow);
		}
		if (valueMap.containsKey("87") && valueMap.get("87") != null && valueMap.get("87") instanceof BidAskPercent) {
			returnDataMap.put("87", (BidAskPercent) valueMap.get("87"));
		}

		// The spread type goes to both ladders as a string; null becomes "0".
		if (valueMap.containsKey("201")) {
			String spreadType = valueMap.get("201") == null ? "0" : (String) valueMap.get("201");
			buyLadder.setStockSpreadType(spreadType);
			sellLadder.setStockSpreadType(spreadType);
		}
		// Takes the trade queue from "82S1" when that key is present, otherwise from "161".
		if (valueMap.containsKey("82S1") || valueMap.containsKey("161")) {
			String returnCode = "82S1";
			if (valueMap.containsKey("82S1") && valueMap.containsKey("161")) {
				returnCode = "82S1";
			} else if (valueMap.containsKey("161")) {
				returnCode = "161";
			}

			try {
				if (valueMap.get(returnCode) != null && valueMap.get(returnCode) instanceof TransactionQueue) {
					TransactionQueue transactionQueue = (TransactionQueue) valueMap.get(returnCode);
					if (transactionQueue != null && transactionQueue.getTransQueueStruct() != null) {
						Vector<TransQueueEntry> transQueueStructList = transactionQueue.getTransQueueStruct();
						if (transQueueStructList != null) {
							TransQueueEntry baseItem = null;
							if (!transQueue.isEmpty()) {
								baseItem = transQueue.get(transQueue.size() - 1);
							}
							// Append only the records newer than the last one already held
							if (baseItem != null && StringUtil.parseToInt(baseItem.getTransNo()) >= StringUtil.parseToInt(transQueueStructList.get(0).getTransNo())) {
								// This branch runs when the held list already reaches past the
								// first incoming trade number. The incoming batch is walked from
								// its end, only numbers above the last held one are kept, and they
								// are appended in ascending order. For example, with trades held
								// up to 105 and 103 to 108 incoming, it collects 108, 107, 106,
								// stops at 105 and appends 106, 107, 108. Otherwise, as on the
								// first batch, the whole batch is appended.
								List<TransQueueEntry> tmpList = new ArrayList<>();
								for (int i = transQueueStructList.size() - 1; i >= 0; i--) {
									if (StringUtil.parseToInt(transQueueStructList.get(i).getTransNo()) > StringUtil.parseToInt(baseItem.getTransNo())) {
										tmpList.add(transQueueStructList.get(i));
									} else {
										break;
									}
								}
								for (int i = tmpList.size() - 1; i >= 0; i--) {
									transQueue.add(tmpList.get(i));
								}
							} else {
								transQueue.addAll(transQueueStructList);
							}
							// The newest trade is flagged only when earlier trades existed, so the
							// very first batch gets no flag.
							if (null != baseItem && !transQueue.isEmpty()) {
								transQueue.get(transQueue.size() - 1).setLasted(true);
							}
						}
					}
				}
				// The shared list itself is passed on, not a copy.
				returnDataMap.put(returnCode, transQueue);
			} catch (Exception e) {
				Logger2.w(e, "setReturnData returnCode %s failed", returnCode);
			}
		}
		if (valueMap.containsKey("53")) {
			returnDataMap.put("53", StringUtil.formatStockNominal(valueMap.get("53"), 3));
			// Bid and ask are cast to Double; null gives -1 as the ladder's reference price.
			Double bid = (Double) valueMap.get("53");
			double bidPrice = bid == null ? -1 : bid;
			buyLadder.setOriginalPrice(bidPrice);
		}
		if (valueMap.containsKey("52")) {
			returnDataMap.put("52", StringUtil.formatStockNominal(valueMap.get("52"), 3));
			Double ask = (Double) valueMap.get("52");
			double askPrice = ask == null ? -1 : ask;
			sellLadder.setOriginalPrice(askPrice);
		}
		if (valueMap.containsKey(BidAskField.getBidAsk()) && valueMap.get(BidAskField.getBidAsk()) != null
				&& valueMap.get(BidAskField.getBidAsk()) instanceof OrderBookMap) {
			OrderBookMap bidAskData = (OrderBookMap) valueMap.get(BidAskField.getBidAsk());
			// Levels 0 to 4 that are present are merged into bidAskMap. The empty string put
			// afterwards only marks that the order book changed.
			for (int i = 0; i < 5; i++) {
				if (bidAskData.containKey(i)) {
					updateBidAskEntry(i, bidAskData.getStruct(i), bidAskMap);
				}
			}
			returnDataMap.put(BidAskField.getBidAsk(), "");
		}
		if (valueMap.containsKey("84")) {
			returnDataMap.put("84", valueMap.get("84"));
		}
		if (valueMap.containsKey("1")) {
			returnDataMap.put("1", valueMap.get("1"));
		}
	}

	/**
	 * Merges the non-null values of an incoming bid/ask level into the stored one.
	 */
	private void updateBidAskEntry(int index, OrderBookLevel entry, Map<Integer, OrderBookLevel> map) {
		// Partial updates: only non-null fields of the incoming level overwrite the stored one, so
		// values the update leaves out keep their earlier contents. A new index stores the
		// incoming object as-is, or an empty OrderBookLevel when it is null.
		OrderBookLevel existing = map.get(index);
		if (existing != null) {
			if (entry.getAskNumber() != null) {
				existing.setAskNumber(entry.getAskNumber());
			}
			if (entry.getBidNumber() != null) {
				existing.setBidNumber(entry.getBidNumber());
			}
			if (entry.getAskPrice() != null) {
				existing.setAskPrice(entry.getAskPrice());
			}
			if (entry.getBidPrice() != null) {
				existing.setBidPrice(entry.getBidPrice());
			}
			if (entry.getAskVolume() != null) {
				existing.setAskVolume(entry.getAskVolume());
			}
			if (entry.getBidVolume() != null) {
				existing.setBidVolume(entry.getBidVolume());
			}
			return;
		}
		map.put(index, entry == null ? new OrderBookLevel() : entry);
	}

	/**
	 * Counts as all-streaming exactly when isHkQuoteTypeSs is true.
	 */
	@Override
	public boolean isAllStreaming() {
		return ConfigurationUtils.isHkQuoteTypeSs();
	}

	/**
	 * Clears earlier requests and registers the single current code. In isHkQuoteTypeSs mode the
	 * trade quote subscription is sent only when isStart is false; otherwise a polling request is
	 * made, and its callback merges every struct into one map. The chart request is sent on either
	 * path.
	 */
	@Override
	public void sendRequest(boolean isStart) {
		if (stockCodeInt <= 0) {
			setLoadingVisibility(false);
			return;
		}
		String code = String.valueOf(stockCodeInt);
		removeRequest();
		codes.add(code);
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			if (!isStart) {
				TradeQuoteRequests.requestTradeQuote(codes);
			}
		} else {
			DataRequests.requestHKTradeStock(new RefreshContentLibFragment.RefreshCallback() {

				@Override
				public void handleQuoteData(QuoteQueue quotes) {
					if (quotes.size() > 0) {
						Map<String, Object> valueMap;
						Map<String, Object> returnDataMap = new HashMap<>();
						for (QuoteStruct struct : quotes.getQueue()) {
							valueMap = struct.getFieldValueMap();
							if (dralaNix != null && hasChart && valueMap.containsKey("49")) {
								dralaNix.handleClose(struct.getCode(), valueMap);
							}
							updateStockInfo(code, valueMap);
							setReturnData(struct.getFieldValueMap(), returnDataMap);
						}
						// The posted runnable gets its own copy of the map.
						final Map<String, Object> cloneReturnDataMap = new HashMap<>(returnDataMap);
						if (returnDataMap.size() > 0) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									refreshQuoteFields(cloneReturnDataMap);
								}
							});
						}
					}
				}

				@Override
				public void errorResponse() {

				}

				@Override
				public void handleTime(final String[] params) {
					// A refresh time from the polling path shows the remark row again, even where
					// isHkQuoteTypeSs had hidden it.
					remarkLayout.setVisibility(View.VISIBLE);
					timeView.setText(QuoteUtils.getAllRefreshTime(params, "HK"));
				}
			}, QuoteUtils.convertToString(codes));
		}
		/* 图表 */
		if (dralaNix != null && hasChart) {
			Context context = getContext();
			if (context != null) {
				dralaNix.requestChartData(context, "" + stockCodeInt, ChartCommand.ReqTypeOfChart.Stock);
			}
		}
	}

	/**
	 * Streamed items for codes other than the current one are ignored. The map is cumulative
	 * across structs, so each refreshQuoteFields call sees every field gathered so far.
	 */
	@Override
	public void _refresh(List<QuoteItem> items) {
		HashMap<String, Object> returnDataMap = new HashMap<>();
		for (QuoteItem item : items) {
			if (item instanceof QuoteQueue) {
				for (QuoteStruct struct : ((QuoteQueue) item).getQueue()) {
					Map<String, Object> valueMap = struct.getFieldValueMap();
					String currentCode = struct.getCode();
					if (codes.contains(currentCode)) {
						updateStockInfo(currentCode, valueMap);
						setReturnData(valueMap, returnDataMap);
						if (dralaNix != null && hasChart) {
							dralaNix._refresh(items);
						}
						if (dralaNix != null && hasChart && valueMap.containsKey("49")) {
							dralaNix.handleClose(struct.getCode(), valueMap);
						}
						refreshQuoteFields(returnDataMap);
					}
				}
			}
		}
	}

	/**
	 * Returns while a dialog is already showing, so a second tap cannot open another. Every
	 * display and API value is built from the current fields; an exception is logged and no dialog
	 * appears.
	 */
	private void showConfirmDialog() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		TradeUtil.dismissProgressDialog();
		final Activity activity = getActivity();
		if (activity != null) {
			try {
				String bidAsk_API = !bidAsk.equals("B") ? "S" : "B";
				OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, getActivity());
				String orderType_api = orderTypeStruct.getOderTypeCode();
				String displayCode = null;
				if (searchCodeView != null) {
					displayCode = searchCodeView.getText().toString();
				}
				String displayName = null;
				if (codeNameView != null) {
					displayName = codeNameView.getText().toString();
				}
				// At its starting value, gtdIndex reads the first date, which is the empty entry
				// when no dates were found.
				String goodTillDate = goodTillValues[gtdIndex];
				double price = getPrice(priceEdit);
				int qty = getQty();
				String totalMoney = null;
				// Market orders show no amount.
				if (!isMarketOrder()) {
					totalMoney = TradeUtil.getFormattedAmountMoney(qty * price);
				}
				String fLimitPrice = "";
				String fDisplayCondition = "";
				if (limitOrderConditionSpinner != null && limitPriceEdit != null) {
					if (limitOrderConditionSpinner.getSelectedItemPosition() != 0) {
						try {
							fLimitPrice = getResources().getStringArray(R.array.OrdCriteriaArray_API)[limitOrderConditionSpinner.getSelectedItemPosition()];
							fDisplayCondition = "" + getPrice(limitPriceEdit);
						} catch (Exception e) {
							Logger2.w(e, "displayConfirmDialog get condition failed");
						}
					}
				}
				// The condition text adds the comparison for the chosen position, for example
				// "label >= 12.500" for position 1 and "<=" for any other non-zero position.
				String displayCondition;
				if (limitOrderConditionSpinner != null) {
					if (limitOrderConditionSpinner.getSelectedItemPosition() == 0) {
						displayCondition = limitOrderConditionSpinner.getSelectedItem();
					} else {
						displayCondition = limitOrderConditionSpinner.getSelectedItem() + (limitOrderConditionSpinner.getSelectedItemPosition() == 1 ? " >= " : " <= ") + priceFormat.format(getPrice(limitPriceEdit));
					}
				} else {
					displayCondition = activity.getResources().getStringArray(R.array.OrdCriteriaArray)[0];
				}
				confirmDialog = new PlaceOrderConfirmDialog.Builder(activity)
						.setActionListener(new PlaceOrderConfirmDialog.OrderActionListener() {
							@Override
							public void onSubmitNewOrder(String confirmBidAsk, String confirmCode, String confirmOrderType, double confirmPrice, int confirmQty, String confirmGoodTillDate, String confirmExchangeCode, String confirmCondition, String confirmConditionPrice) {
								// The request uses the values returned by the dialog, not the
								// current fields, so edits made after the dialog opened are not
								// sent.
								TradeOrderRequests.clickNewOrderButtonHandle();
								TradeUtil.showProgressDialog();
								orderStockCode = confirmCode;
								sendNewOrderApi(confirmBidAsk, confirmCode, confirmOrderType, confirmPrice, confirmQty, confirmGoodTillDate, confirmExchangeCode, confirmCondition, confirmConditionPrice);
								if (confirmDialog != null) {
									confirmDialog.dismiss();
								}
							}

							@Override
							public void onSubmitModifyOrder(String refNum, String displayModCode, double priceModVal, int qtyModVal) {
								TradeOrderRequests.clickNewOrderButtonHandle();
								TradeUtil.showProgressDialog();
								sendAPIModifyOrderRequest(refNum, displayModCode, priceModVal, qtyModVal);
								if (confirmDialog != null) {
									confirmDialog.dismiss();
								}
							}

							@Override
							public void onBack() {
								if (confirmDialog != null) {
									confirmDialog.dismiss();
								}
							}
						})
						.setModify(sourceType == 2002)
						.setExchangeCode("HKEX")
						.setModifyRefNumber(refNo)
						.setOrderType(orderType_api)
						.setDisplayOrderType(getSpinnerText(orderTypeIndex))
						.setBidAsk(bidAsk_API)
						.setCode(displayCode)
						.setDisplayCode(displayCode)
						.setName(displayName)
						.setCurrency(stockInfo.getCurrency())
						.setPrice(price)
						.setDisplayPrice(priceFormat.format(price))
						.setQuantity(qty)
						.setDisplayQuantity(qtyFormat.format(qty))
						.setCondition(fLimitPrice)
						.setTriggerPrice(fDisplayCondition)
						.setDisplayCondition(displayCondition)
						.setGoodTilDate(goodTillDate)
						.setDisplayAmount(totalMoney)
						.build();
				// The status bar color is set before the dialog is shown.
				StatusBarUtil.setDialogColor(confirmDialog);
				confirmDialog.show();
			} catch (Exception e) {
				Logger2.w(e, "displayConfirmDialog failed");
			}
		}
	}

	/**
	 * Asks for the maximum buy and sell quantities at the current price, with commas removed. Each
	 * reply sets its side only when max_qty parses above 0 and a lot size is known; a malformed
	 * reply counts as 0.
	 */
	private void requestMaxQty(String stockCode) {
		// Old values are cleared first so that the previous code or price does not show while the
		// replies are pending.
		lotSelector.clearData();
		String orderPrice = priceEdit.getText().toString().replace(",", "");
		// Buy
		TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				double bMaxQty;
				try {
					JSONObject json = new JSONObject(response);
					bMaxQty = TradeUtil.parseDouble(json.optString("max_qty"), 0d);
				} catch (JSONException e) {
					e.printStackTrace();
					bMaxQty = 0d;
				}
				if (bMaxQty > 0) {
					if (stockInfo != null && stockInfo.getLotSize() != 0) {
						lotSelector.setData(bMaxQty, stockInfo.getLotSize(), true);
					}
				}
			}
		}, null, LoginUtil.getValue("sessionId"), "B", "HKEX", stockCode, orderPrice, "");
		// Sell
		TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				double sMaxQty;
				try {
					JSONObject json = new JSONObject(response);
					sMaxQty = TradeUtil.parseDouble(json.optString("max_qty"), 0d);
				} catch (JSONException e) {
					e.printStackTrace();
					sMaxQty = 0d;
				}
				if (sMaxQty > 0) {
					if (stockInfo != null && stockInfo.getLotSize() != 0) {
						lotSelector.setData(sMaxQty, stockInfo.getLotSize(), false);
					}
				}
			}
		}, null, LoginUtil.getValue("sessionId"), "S", "HKEX", stockCode, orderPrice, "");
	}

	/**
	 * If decoding fails, the raw text is kept. The comparator gives plain string order, so "b,a"
	 * becomes ["a", "b"]; dates sort by time only if their text does.
	 */
	private String[] parseGoodTillDates(String value) {
		try {
			value = URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] dates = value.split(",");
		Arrays.sort(dates, new Comparator<String>() {
			@Override
			public int compare(String first, String second) {
				return first.compareTo(second);
			}
		});
		return dates;
	}

	private void sendNewOrderApi(String newBidAsk, String newCode, String newOrderType, double newPrice, int newQty,
								 String newGoodTillDate, String newExchangeCode, String newCondition,
								 String newConditionPrice) {
		TradeOrderRequests.sendAPINewOrder(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				updateNewOrder(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				TradeUtil.showNetErrorMsg();
			}
		}, LoginUtil.getValue("sessionId"), newBidAsk, newCode, newOrderType, newPrice, newQty, newGoodTillDate,
				newExchangeCode, newCondition, newConditionPrice);
	}

	/**
	 * A null reference number is sent as an empty string.
	 */
	private void sendAPIModifyOrderRequest(String refNumber, String code, double price, int qty) {
		TradeOrderRequests.sendAPIModifyOrder(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				updateModifyOrder(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TradeUtil.showNetErrorMsg();
			}
		}, LoginUtil.getValue("sessionId"), refNumber == null ? "" : refNumber, code, price, qty);
	}

	/**
	 * Parses a new order reply into returnCode, refNum, error text and transfer data, then shows a
	 * result dialog. A reply that TradeUtil marks as an ignorable frequency message is replaced by
	 * an error code reply. Parsing starts from the default code, and the literal reply "RTN00001"
	 * skips parsing.
	 */
	public void updateNewOrder(String response) {
		if (TradeUtil.isIgnoreFreqMsg(response)) {
			response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
		}
		Resources res = AuxiliaryUtil.getGlobalResources();
		returnCode = "RTN00001";
		String errorMsg = "";
		String dtdcStockCode = "";
		String refNum = "";
		if (!response.equals("RTN00001")) {
			if (TradeUtil.isJSON(response)) {
				Map<String, String> returnObj = TradeUtil.getJSONData(response);
				// A JSON returnCode counts only together with refNum; without it the code becomes
				// "RTN00002". A non-JSON reply is split by TradeUtil: one part is the code, two
				// parts are code and reference, and any other count gives "RTN00002".
				if (returnObj.containsKey("returnCode")) {
					if (returnObj.containsKey("refNum")) {
						returnCode = (String) returnObj.get("returnCode");
						refNum = (String) returnObj.get("refNum");
					} else {
						returnCode = "RTN00002";
					}
					if (returnObj.containsKey("dtdcStockCode")) {
						dtdcStockCode = (String) returnObj.get("dtdcStockCode");
					}
					if (returnObj.containsKey("transferRequest")) {
						transferRequest = (String) returnObj.get("transferRequest");
					}
				} else if (returnObj.containsKey("errorCode")) {
					returnCode = (String) returnObj.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
				if (returnObj.containsKey("errorMessage")) {
					errorMsg = (String) returnObj.get("errorMessage");
				}
			} else {
				String[] parts = TradeUtil.getDELIMData(response);
				if (parts.length == 1) {
					returnCode = parts[0];
				} else if (parts.length == 2) {
					returnCode = parts[0];
					refNum = parts[1];
				} else {
					returnCode = "RTN00002";
				}
			}
		}
		// Stock transfer has to be agreed to before the order can be placed
		if (returnCode.equals("RTN00221")) {
			// Trailing zeros and then a trailing dot are removed from a decimal transfer quantity, e.g.
			// "1500.000" becomes "1500" and "1200.50" becomes "1200.5". The placeholder words in
			// the prompt text are then replaced with the values.
			String subStock = transferRequest.contains(".")
					? transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "") : transferRequest;
			response = res.getString(R.string.dtdcagree_prompt_msg);
			response = response.replace("transferRequest", subStock);
			response = response.replace("dtdcStockCode", dtdcStockCode);
			response = response.replace("stockCode", TradeUtil.formatCode(orderStockCode, 5));
			response = response.replaceAll("/", " ");
			// Confirming sends a fresh order built from the current fields through
			// sendAPINewOrderRequest; cancelling resets transferRequest. The method returns after
			// this, so no result dialog follows.
			TradeMsgDialog remaindialog = new TradeMsgDialog(1);
			remaindialog.setTitle(AuxiliaryUtil.getString(R.string.stock_transfer));
			TradeUtil.dismissProgressDialog();
			remaindialog.showMsg(response);
			remaindialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

				@Override
				public void doConfirm() {
					TradeOrderRequests.clickNewOrderButtonHandle();
					TradeUtil.showProgressDialog();
					sendAPINewOrderRequest();
				}
			});
			remaindialog.setCancelListener(new TradeMsgDialog.CancelListener() {
				@Override
				public void doCancel() {
					transferRequest = "0";
				}
			});
			return;
		} else {
			transferRequest = "0";
		}
		String hd_msg;
		String msg = "";
		// "RTN00000" is shown as success. Any other code shows the reply's error text, or the
		// mapped text for the code when the error text is empty.
		if (returnCode.equals("RTN00000")) {
			hd_msg = res.getText(R.string.new_order_success).toString();
		} else {
			hd_msg = res.getText(R.string.new_order_remind).toString();
			Logger2.w("updateNewOrder errorMsg %s", response);
			String unicodeMsg;
			try {
				unicodeMsg = TradeUtil.turnUnicode(errorMsg);
			} catch (Exception e) {
				unicodeMsg = errorMsg;
			}
			if (TradeUtil.isEmpty(errorMsg)) {
				msg = TalroTiaGatewayReturnCodeMapping.getString(res, returnCode);
			} else {
				msg = unicodeMsg;
			}
			msg = TradeUtil.turnNewline(msg);
		}

		// The reference number is appended whenever one was returned, whether or not the order
		// succeeded.
		if (!refNum.equals("")) {
			msg += res.getText(R.string.OrdTicket_RefNo) + " : " + refNum;
		}

		TradeMsgDialog new_orders = new TradeMsgDialog(0);
		new_orders.setTitle(hd_msg);
		TradeUtil.dismissProgressDialog();
		new_orders.showMsg(msg);
		new_orders.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

			@Override
			public void doConfirm() {
				// On confirm, "RTN00003" logs out. "RTN00000" clears the ticket and then either
				// switches the main fragment to menu 2 (source 0 or 2001) or closes the activity
				// (source 2002).
				if (returnCode.equals("RTN00003")) {
					AppFacade.goToLogout();
				}
				if (returnCode.equals("RTN00000")) {
					clearInputs();
					orderPriceSpinner.setSelect(0);
					selectEditText();
					switch (sourceType) {
					case 0://from trade
						BaseLibFragment currentFragment = CommonUtils.mainFragment;
						if (currentFragment instanceof TradeMainFragment) {
							currentFragment.changeMenu(2);
							((TradeMainFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
						}
						break;
					case 2001:
						currentFragment = CommonUtils.mainFragment;
						if (currentFragment instanceof TradeRestorableFragment) {
							currentFragment.changeMenu(2);
							((TradeRestorableFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
						}
						break;
					case 2002:
						if (getActivity() != null) {
							getActivity().finish();
						}
						break;
					default:
						break;
					}
				}
			}
		});

	}

	/**
	 * Uses the same reply parsing as updateNewOrder, with these differences: refNum starts as
	 * refNo, a non-JSON reply takes its first two parts, the reference is appended only on
	 * success, "RTN00003" shows the session expired message instead of a dialog, and success
	 * closes the activity after confirm.
	 */
	public void updateModifyOrder(String response) {
		if (TradeUtil.isIgnoreFreqMsg(response)) {
			response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
		}
		Resources res = rootView.getResources();
		String errorMsg = "";
		returnCode = "RTN00001";
		String refNum = refNo;

		if (!response.equals("RTN00001")) {
			if (TradeUtil.isJSON(response)) {

				Map<String, String> returnObj = TradeUtil.getJSONData(response);
				if (returnObj.containsKey("returnCode")) {
					if (returnObj.containsKey("refNum")) {
						returnCode = (String) returnObj.get("returnCode");
						refNum = (String) returnObj.get("refNum");
					} else {
						returnCode = "RTN00002";
					}
				} else if (returnObj.containsKey("errorCode")) {
					returnCode = (String) returnObj.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
				if (returnObj.containsKey("errorMessage")) {
					errorMsg = (String) returnObj.get("errorMessage");
				}
			} else {
				String[] parts = TradeUtil.getDELIMData(response);
				if (parts.length == 1) {
					returnCode = parts[0];
				} else {
					returnCode = parts[0];
					refNum = parts[1];
				}
			}
		}
		String displayMsg = "";
		String hd_displayMsg;
		if (returnCode.equals("RTN00000")) {
			hd_displayMsg = res.getText(R.string.modOrd_change_success).toString();
		} else {
			hd_displayMsg = res.getText(R.string.modOrd_change_fail).toString();
			try {
				displayMsg = TradeUtil.turnUnicode(errorMsg);
			} catch (Exception e) {
				displayMsg = errorMsg;
			}
			if (TradeUtil.isEmpty(errorMsg)) {
				displayMsg = TalroTiaGatewayReturnCodeMapping.getString(res, returnCode);
			}
		}
		if ((refNum != null) && returnCode.equals("RTN00000")) {
			displayMsg += res.getText(R.string.OrdTicket_RefNo) + ": " + refNum;
		}
		if (returnCode.equals("RTN00003")) {
			TradeUtil.showSessionExpiredMsg();
		} else {
			TradeMsgDialog new_orders = new TradeMsgDialog(0);
			new_orders.setTitle(hd_displayMsg);
			TradeUtil.dismissProgressDialog();

			new_orders.showMsg(displayMsg);

			new_orders.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

				@Override
				public void doConfirm() {
					if (returnCode.equals("RTN00000")) {
						Activity act = getActivity();
						if (act != null) {
							act.finish();
						}
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the order from the current fields and the session value read in initTicket; the
	 * transfer prompt calls it. The code is also stored in orderStockCode for any later prompt.
	 */
	public void sendAPINewOrderRequest() {
		orderStockCode = searchCodeView.getText().toString();
		String bidAsk_API = !bidAsk.equals("B") ? "S" : "B";
		OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, getActivity());
		String orderType_api = orderTypeStruct.getOderTypeCode();
		String goodTillDate = goodTillValues[gtdIndex];
		String fLimitPrice = "";
		String fDisplayCondition = "";
		if (limitOrderConditionSpinner != null && limitPriceEdit != null) {
			if (limitOrderConditionSpinner.getSelectedItemPosition() != 0) {
				try {
					fLimitPrice = getResources().getStringArray(R.array.OrdCriteriaArray_API)[limitOrderConditionSpinner.getSelectedItemPosition()];
					fDisplayCondition = "" + getPrice(limitPriceEdit);
				} catch (Exception e) {
					Logger2.w(e, "sendAPINewOrderRequest get condition failed");
					fLimitPrice = "";
					fDisplayCondition = "";
				}
			}
		}
		TradeOrderRequests.sendAPINewOrder(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				updateNewOrder(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				TradeUtil.showNetErrorMsg();
			}
		}, sessionId, bidAsk_API, searchCodeView.getText().toString(), orderType_api, getPrice(priceEdit), getQty(), goodTillDate, "HKEX", fLimitPrice, fDisplayCondition);
	}

	/**
	 * Recomputes the total when called through this override.
	 */
	@Override
	public void calTotalMoNey() {
		updateTotalMoney();
	}

	/**
	 * The percentages become layout weights, so bid 0.6 and ask 0.4 split the bar 60 to 40 and
	 * show " 60%" and "40% ". Null clears both, and when neither value is above 0 the labels are
	 * left blank.
	 */
	private void updateBidAskBar(BidAskPercent bidAskPer) {
		float bidPer;
		float askPer;
		if (bidAskPer != null) {
			bidPer = bidAskPer.getBidPer().floatValue();
			askPer = bidAskPer.getAskPer().floatValue();
		} else {
			bidPer = 0f;
			askPer = 0f;
		}
		bidPercentBar.setLayoutParams(
				new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, bidPer));
		askPercentBar.setLayoutParams(
				new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, askPer));
		if (!(bidPer > 0) && !(askPer > 0)) {
			askPercentView.setText(" ");
			bidPercentView.setText(" ");
		} else {
			NumberFormat numberFormat = new DecimalFormat("0%");
			String bidText = numberFormat.format(bidPer);
			String askText = numberFormat.format(askPer);
			bidPercentView.setText(" " + bidText);
			askPercentView.setText(askText + " ");
		}
	}

	/**
	 * Writes returnDataMap into the views. Order matters in places: the previous close is handled
	 * before the nominal so getNominalText has it, and the nominal fills price and lot only for
	 * the first quote of a code. It ends by showing or hiding the VCM and CAS/POS panels from the
	 * stored status.
	 */
	private void refreshQuoteFields(Map<String, Object> returnDataMap) {
		completeRefresh();
		setLoadingVisibility(false);
		if (returnDataMap.containsKey("2") || returnDataMap.containsKey("3")
				|| returnDataMap.containsKey("4")) {
			String code = CommonUtils.processCodeName(returnDataMap.get("2"),
					returnDataMap.get("3"), returnDataMap.get("4"));
			codeNameView.setText(code);
		}
		if (returnDataMap.containsKey("85")) {
			String currency = returnDataMap.get("85").toString();
			if (stockInfo != null) {
				stockInfo.setCurrency(currency);
			}
			currencyView.setText(currency);
		}

		if (remarkIpoView != null) {
			remarkIpoView.setVisibility(listedIpoData != null ? View.VISIBLE : View.GONE);
		}
		if (closeTextView != null) {
			closeTextView.setText(listedIpoData != null ? AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_short_ipo) : AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_short));
		}
		if (returnDataMap.containsKey("49")) {
			this.prevCloseText = returnDataMap.get("49").toString();
			closeView.setText(returnDataMap.get("49") == null ? "" : returnDataMap.get("49").toString());
		}
		if (returnDataMap.containsKey("34")) {
			String nominal = returnDataMap.get("34").toString();
			if (QuoteAnimations.checkNeedAnimation(nominalView.getText(), nominal))
				QuoteAnimations.startStreamingFieldAnimation(nominalView);
			nominalView.setText(QuoteUtils.getNominalText(nominal, prevCloseText));
			if (!TextUtils.isEmpty(QuoteUtils.getNominalText(nominal, prevCloseText))) {
				// Autofills the price only while it is 0 and no lot has been filled yet, and never
				// for a market order.
				if (price == 0d && firstLotFill) {
					if (!isMarketOrder())
						setTextAndSelectEnd(priceEdit, QuoteUtils.getNominalText(nominal, prevCloseText));
					if (keypad != null)
						keypad.setNominal(TradeUtil.parseDouble(nominalView.getText(), 0d));
				}
			}

			if (stockInfo != null && stockInfo.getLotSize() != 0) {
				// Clearing firstLotFill here means price and quantity are autofilled once per
				// code.
				if (qty == 0 && firstLotFill) {
					firstLotFill = false;
					setTextAndSelectEnd(qtyEdit, qtyFormat.format(stockInfo.getLotSize()));
				}
				if (!isMarketOrder())
					updateTotalMoney();
				else
					totalMoneyView.setText("--");
			}
			Object[] arr;
			if (returnDataMap.containsKey("40")) {
				changeText = returnDataMap.get("40").toString();
				String changePer = "";
				if (returnDataMap.containsKey("36"))
					changePer = returnDataMap.get("36").toString();
				String change = changeText;
				if (!TextUtils.isEmpty(changePer)) {
					change += changePer;
				}
				if (changeView != null)
					changeView.setText(change);
				arr = StockViewHelper.getCurrentColorArrowInt(CommonUtils.currentActivity,
						changeText);
				if (nominalView != null)
					nominalView.setTextColor((Integer) arr[0]);
				if (changeView != null)
					changeView.setTextColor((Integer) arr[0]);
				if (arrowView != null) {
					CommonUtils.reSizeView(arrowView, LinearLayout.LayoutParams.WRAP_CONTENT,
							8);
					arrowView.setImageDrawable((Drawable) arr[1]);
					arrowView.setVisibility((Integer) arr[2]);
				}
			}
			// Price source 1 follows the nominal on every update.
			if (orderPriceSpinner.getSelectedItemPosition() == 1) {
				setPriceWithLot(nominalView.getText());
			}
		}
		if (returnDataMap.containsKey("41")) {
			highView.setText(returnDataMap.get("41").toString());
		}
		if (returnDataMap.containsKey("42")) {
			lowView.setText(returnDataMap.get("42").toString());
		}
		// A percent that arrives on its own is appended to the last changeText.
		if (returnDataMap.containsKey("36")) {
			String percent = returnDataMap.get("36").toString();
			String change = changeText;
			if (!TextUtils.isEmpty(percent))
				change += percent;
			if (changeView != null)
				changeView.setText(change);
		}
		if (returnDataMap.containsKey("54")) {
			openView.setText(returnDataMap.get("54").toString());
		}
		if (returnDataMap.containsKey("37")) {
			turnoverView.setText(returnDataMap.get("37").toString());
		}
		if (returnDataMap.containsKey("38")) {
			volumeView.setText(returnDataMap.get("38").toString());
		}
		if (returnDataMap.containsKey("39")) {
			noOfTradesView.setText(returnDataMap.get("39").toString());
		}
		if (returnDataMap.containsKey("87") && returnDataMap.get("87") != null && returnDataMap.get("87") instanceof BidAskPercent) {
			updateBidAskBar((BidAskPercent) returnDataMap.get("87"));
		}
		if (returnDataMap.containsKey("53")) {
			bidView.setText(returnDataMap.get("53").toString());
			if (orderPriceSpinner.getSelectedItemPosition() == 2) {
				setPriceWithLot(bidView.getText());
			}
		}
		if (returnDataMap.containsKey("52")) {
			askView.setText(returnDataMap.get("52").toString());
			if (orderPriceSpinner.getSelectedItemPosition() == 3) {
				setPriceWithLot(askView.getText());
			}
		}
		// The ladders receive prvClose after setReturnData has set it.
		if (returnDataMap.containsKey("49")) {
			this.prevCloseText = returnDataMap.get("49").toString();
			closeView.setText(returnDataMap.get("49") == null ? "" : returnDataMap.get("49").toString());
			if (null != buyLadder) {
				buyLadder.setPrvClose(prvClose);
			}
			if (null != sellLadder) {
				sellLadder.setPrvClose(prvClose);
			}
		}
		if (returnDataMap.containsKey(BidAskField.getBidAsk())) {
			if (null != buyLadder) {
				buyLadder.setBidAskMap(bidAskMap);
			}
			if (null != sellLadder) {
				sellLadder.setBidAskMap(bidAskMap);
			}
		}
		if (returnDataMap.containsKey("82S1") || returnDataMap.containsKey("161")) {
			detailAdapter.setList(transQueue);
		}
		// A VCM panel is offered only when the last auction record is an indicator; otherwise both
		// the button and the panel are hidden.
		if (returnDataMap.containsKey("422")) {
			AuctionIndicators quoteRecords = (AuctionIndicators) returnDataMap.get("422");
			if (quoteRecords != null) {
				if (quoteRecords.getAllRecord() != null && !quoteRecords.getAllRecord().isEmpty()
						&& ((AuctionSession) quoteRecords.getAllRecord().get(quoteRecords.getAllRecord().size() - 1)).isIndicator()) {
					vcmButton.setVisibility(View.VISIBLE);
					AuctionSession record = (AuctionSession) quoteRecords.getAllRecord().get(quoteRecords.getAllRecord().size() - 1);
					vcmTimeView.setText(CommonUtils.getLow_High(record.getStartTime(), record.getEndTime()));
					vcmRefPriceView.setText(record.getRefPrice());
					bidAskRangeView.setText(CommonUtils.getLow_HighCASPOS(record.getLowPrice(), record.getUpperPrice()));
				} else {
					vcmButton.setVisibility(View.GONE);
					vcmLineItem.setVisibility(View.GONE);
				}
			} else {
				vcmButton.setVisibility(View.GONE);
				vcmLineItem.setVisibility(View.GONE);
			}
		}

		if (returnDataMap.containsKey("435")) {
			try {
				casStatus = String.valueOf(returnDataMap.get("435"));
			} catch (Exception e) {
				Logger2.w(e, "setQuoteData error CAS_STATUS = %s", returnDataMap.get("435"));
			}
		}

		// A non-empty CAS status shows the CAS/POS button. Status "1" shows the direction and the
		// balance on a second line; any other status shows "- -".
		if (!StringUtil.isEmpty(casStatus)) {
			if (casPosView != null) {
				casPosView.setTitles(R.string.com_talrotia_fid_down, R.string.com_talrotia_fid_up);
			}
			if (returnDataMap.containsKey("424") && returnDataMap.get("424") != null) {
				if (casPosView != null) casPosView.setReferencePrice(StringUtil.formatStockNominal(returnDataMap.get("424").toString(), 3));
			}
			if (returnDataMap.containsKey("426") || returnDataMap.containsKey("425")) {
				if (returnDataMap.containsKey("425"))
					askPriceRange = StringUtil.formatStockNominal(returnDataMap.get("425"), 3);
				if (returnDataMap.containsKey("426"))
					bidPriceRange = StringUtil.formatStockNominal(returnDataMap.get("426"), 3);
				if (casPosView != null) {
					casPosView.setBidPriceRange(TextUtils.isEmpty(bidPriceRange) ? "--" : bidPriceRange);
					casPosView.setAskPriceRange(TextUtils.isEmpty(askPriceRange) ? "--" : askPriceRange);
				}
			}
			if (returnDataMap.containsKey("427")) {
				Logger2.i("setQuoteData valueMap.get(F.CAS_DIRECTION) = %s", returnDataMap.get("427"));
				casDirection = returnDataMap.get("427") != null ? returnDataMap.get("427").toString() : "";
			}

			if (!TextUtils.isEmpty(casDirection)) {
				if ("N".equals(casDirection)) {
					casStatusText = CommonUtils.getString(R.string.com_talrotia_fid_imbal_n2);
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
				} else if ("B".equals(casDirection)) {
					casStatusText = CommonUtils.getString(R.string.com_talrotia_fid_imbal_b2);
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_bid));
				} else if ("S".equals(casDirection)) {
					casStatusText = CommonUtils.getString(R.string.com_talrotia_fid_imbal_s2);
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_ask));
				} else {
					casStatusText = "- -";
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
				}
			}

			if ("1".equals(casStatus)) {
				posCasButton.setVisibility(View.VISIBLE);
				vcmButton.setVisibility(View.GONE);
				vcmLineItem.setVisibility(View.GONE);
				if (returnDataMap.containsKey("428")) {
					casBalanceQty = returnDataMap.get("428") != null ? returnDataMap.get("428").toString() : "";
				}
				if (!TextUtils.isEmpty(casBalanceQty)) {
					Logger2.i("setQuoteData valueMap.get(F.CAS_BALANCEQTY) = %s", returnDataMap.get("428"));
					casStatusText = casStatusText + "\n" + casBalanceQty;
				}
				if (TextUtils.isEmpty(casStatusText)) {
					casStatusText = "- -";
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
				}
				if (casPosView != null) casPosView.setCurrentStatus(casStatusText);

			} else {
				posCasButton.setVisibility(View.VISIBLE);
				if (casPosView != null) {
					casPosView.setCurrentStatus("- -");
					casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
				}
			}
		}

		if (returnDataMap.containsKey("525")) {
			try {
				posStatus = returnDataMap.get("525").toString();
			} catch (Exception e) {
				Logger2.w("setQuoteData error D_POSStatus = %s", returnDataMap.get("525"));
			}
		}
		// POS status "1" fills the same view, shows its button and hides the VCM panel.
		if ("1".equals(posStatus)) {
			if (casPosView != null) casPosView.setTitles(R.string.com_talrotia_fid_down, R.string.com_talrotia_fid_up);
			if (returnDataMap.containsKey("526") && returnDataMap.get("526") != null) {
				if (casPosView != null) casPosView.setReferencePrice(StringUtil.formatStockNominal(returnDataMap.get("526").toString(), 3));
			}

			if (returnDataMap.containsKey("527")) {
				bidRangeHigh = StringUtil.formatStockNominal(returnDataMap.get("527"), 3);
			}
			if (returnDataMap.containsKey("528")) {
				bidRangeLow = StringUtil.formatStockNominal(returnDataMap.get("528"), 3);
			}
			if (returnDataMap.containsKey("529")) {
				askRangeHigh = StringUtil.formatStockNominal(returnDataMap.get("529"), 3);
			}
			if (returnDataMap.containsKey("530")) {
				askRangeLow = StringUtil.formatStockNominal(returnDataMap.get("530"), 3);
			}

			// With no bid high and no ask low, single values are shown; otherwise low-to-high
			// ranges appear under buy and sell titles.
			if (TextUtils.isEmpty(bidRangeHigh) && TextUtils.isEmpty(askRangeLow)) {
				if (casPosView != null) {
					casPosView.setBidPriceRange(TextUtils.isEmpty(bidRangeLow) ? "--" : bidRangeLow);
					casPosView.setAskPriceRange(TextUtils.isEmpty(askRangeHigh) ? "--" : askRangeHigh);
				}
			} else {
				if (casPosView != null) {
					casPosView.setTitles(R.string.com_talrotia_chart_summary_buy, R.string.com_talrotia_chart_summary_sell);
					casPosView.setBidPriceRange(CommonUtils.getLow_HighCASPOS(bidRangeLow, bidRangeHigh));
					casPosView.setAskPriceRange(CommonUtils.getLow_HighCASPOS(askRangeLow, askRangeHigh));
				}
			}
			if (returnDataMap.containsKey("427")) {
				casDirection = returnDataMap.get("427") != null ? returnDataMap.get("427").toString() : "";
			}
			if (!TextUtils.isEmpty(casDirection)) {
				if ("N".equals(casDirection)) {
					casStatusText = CommonUtils.getString(R.string.com_talrotia_fid_imbal_n2);
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
				} else if ("B".equals(casDirection)) {
					casStatusText = CommonUtils.getString(R.string.com_talrotia_fid_imbal_b2);
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_bid));
				} else if ("S".equals(casDirection)) {
					casStatusText = CommonUtils.getString(R.string.com_talrotia_fid_imbal_s2);
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_ask));
				} else {
					casStatusText = "- -";
					if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
				}
			}

			if (returnDataMap.containsKey("428")) {
				casBalanceQty = returnDataMap.get("428") != null ? returnDataMap.get("428").toString() : "";
			}
			posCasButton.setVisibility(View.VISIBLE);
			vcmButton.setVisibility(View.GONE);
			vcmLineItem.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(casBalanceQty)) {
				casStatusText = casStatusText + "\n" + casBalanceQty;
			}
			if (TextUtils.isEmpty(casStatusText)) {
				casStatusText = "- -";
				if (casPosView != null) casPosView.setCurrentStatusTextColor(AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
			}
			if (casPosView != null) casPosView.setCurrentStatus(casStatusText);
		}

		// With neither a CAS status nor an active POS status, the view and its button are hidden.
		if (StringUtil.isEmpty(casStatus) && !"1".equals(posStatus)) {
			if (casPosView != null) casPosView.setVisibility(View.GONE);
			if (posCasButton != null) posCasButton.setVisibility(View.GONE);
		}
	}

}
