/*
 * Runs a US order ticket screen: it collects presets, shows live quote data for one code and turns
 * the user's price, quantity, side and condition into a new or modified order. Presets come from
 * the fragment arguments and then the static pendingArgs bundle, and are copied into the inputs
 * once the views exist. Quotes reach updateQuoteFields either from _refresh, after setReturnData
 * has turned raw fields into display strings, or from message 5555 in _refreshUI; while auto-fill
 * is on, these updates also write the price and quantity inputs. A side button runs validation,
 * then checkMarketThen fetches the trade status and builds a PlaceOrderConfirmDialog, whose
 * listener calls back through sendNewOrder or sendModifyOrder. Server replies go to updateNewOrder
 * or updateModifyOrder, which turn return codes into a result dialog and, on success, reset the
 * ticket or close the activity.
 */
package trade.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.quote.parts.chart.QuoteDralaNixFrag;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.us.UsMarketStatus;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.marketquote.basefragments.QuoteIntegrate;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import logging.Logger2;

import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart.QuoteAnimations;
import app.market.UsMarketStatusHelper;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.sort.MarketCodes;
import app.sort.TradeMainFragment;
import app.sort.TradeRestorableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import app.core.StatusBarUtil;
import app.core.AppFacade;
import app.stock.StockInfo;
import quote.QuoteItem;
import app.serverconfig.ServerConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for a single US order ticket. It also acts as the OrderKeypad callback, so keypad close
 * events and next-field keys arrive in keyboardCallback.
 */
public class UsTradeTicketFragment extends QuoteIntegrate implements OrderKeypad.KeypadCallback {
	
	private final String market = "US";
	public TextView nameText;
	private TransTextView currencyText;
	private ImageView arrowImage;
	private EditText priceEdit;
	private EditText limitPriceEdit;
	private TextView codeText;
	private TransTextView remarkTimeText;
	private TransTextView timeText;
	private TransTextView nominalText;
	private TransTextView changeText;
	private TransTextView highText;
	private TransTextView lowText;
	private TransTextView openText;
	private TransTextView closeText;
	private TransTextView volumeText;
	private TransTextView turnoverText;
	private TransTextView noOfTradesText;
	private TransTextView highLabel;
	private TransTextView lowLabel;
	private TransTextView closeLabel;
	private TransTextView volumeLabel;
	private TransTextView turnoverLabel;
	private TransTextView bidLabel;
	private TransTextView askLabel;
	private TransTextView bidPriceText;
	private TransTextView bidVolumeText;
	private TransTextView askPriceText;
	private TransTextView askVolumeText;
	private TransTextView chartRemarkText;
	private LinearLayout remarkLayout;
	private TransTextView qtyDownButton;
	private TransTextView priceDownButton;
	private TransTextView priceUpButton;
	private TransTextView qtyUpButton;
	private EditText qtyEdit;
	private TransTextView totalMoneyText;
	private TransTextView lotWithMoneyText;
	/**
	 * Index into gtdValues used when an order is built. It starts at 0 and this class never
	 * changes it, so the first entry of the sorted good-till list is the one sent.
	 */
	private int gtdIndex = 0;
	private FrameLayout dralaNixLayout;
	QuoteDralaNixFrag dralaNixFragment;
	private WebLinkDialog helpDialog = null;
	public String sessionId = null;
	/**
	 * Last return code parsed by updateNewOrder or updateModifyOrder. The result dialogs' confirm
	 * listeners read it only when the user taps, so it must still hold that reply's code at that
	 * point.
	 */
	public String returnCode = "";
	/**
	 * After initTradeTicket both arrays point to the same sorted array, and the order builders
	 * index gtdValues with gtdIndex.
	 */
	private String[] gtdDates = null;
	private String[] gtdValues = null;
	private TransTextView gtdLabel;
	private View ticketLayout;
	private View noTradeView;
	private SpinnerPopup conditionSpinner;
	
	public String stockCode = "";
	/**
	 * Order side. Every sender maps "B" to a buy and any other value, including the "A" set by the
	 * ask button, to "S".
	 */
	public String bidAsk = "B";
	/**
	 * Becomes true once the chart fragment has been attached to small_chart_ly. sendRequest and
	 * _refresh pass data to the chart only while it is true.
	 */
	private boolean chartShown = false;
	/**
	 * The 103 message branch splits this on spaces and uses the third token, when there is one, as
	 * the time zone suffix.
	 */
	public String quoteTime = "";
	/**
	 * Text of the last key 49 value. It colours bid and ask through getPriceColor and is passed to
	 * QuoteUtils.getNominalText.
	 */
	public String prevClose;
	
	private final StockInfo stockInfo = new StockInfo();
	/**
	 * All three price formats round half-up with grouping. Four decimals are used for amounts;
	 * three are used for prices below 1 and for parsing input; two are used for prices of 1 and
	 * above. For example, 0.1237 becomes "0.124" and 12.346 becomes "12.35".
	 */
	private final NumberFormat priceFormat4 = createPriceFormat("#,###,##0.0000");
	private final NumberFormat priceFormat3 = createPriceFormat("#,###,##0.000");
	private final NumberFormat priceFormat2 = createPriceFormat("#,###,##0.00");
	/**
	 * Groups thousands with no decimals, so 12500 shows as "12,500". getQty strips the commas
	 * again before parsing.
	 */
	private final NumberFormat qtyFormat = new DecimalFormat("#,###,###");

	/**
	 * Bound to the main looper, so market-status callbacks can touch views. showKeypad also uses
	 * it for its delayed padding step.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the server's transferRequest text between an RTN00221 reply and the user's answer. It
	 * goes back to "0" on cancel and on any other reply.
	 */
	public String transferRequest = "0";
	private SpinnerPopup priceTypeSpinner;
	private TextView bidButton;
	private TextView askButton;
	private LotSizePopup lotSelector;
	private LinearLayout rootLayout;
	private MyScrollView scrollView;
	private TransTextView priceTypeText;
	private TransTextView orderTypeText;
	/**
	 * Created lazily in initInputListeners. Every caller checks for null because it does not exist
	 * until then.
	 */
	private OrderKeypad keypad = null;
	private ImageView prePostArrow;
	private TransTextView prePostMarketText;
	private TransTextView prePostNominalText;
	private TransTextView prePostChangeText;
	private TransTextView prePostChangePreText;
	private TransTextView prePostHighText;
	private TransTextView prePostLowText;
	private TransTextView prePostOpenText;
	private TransTextView prePostVolumeText;
	private View rootView;
	private View usPrePostView;
	
	private View noOfLayout;
	public String queueType = "L";

	/**
	 * Presets taken from arguments, where zero means no preset. A non-zero presetPrice stops
	 * nominal quotes from overwriting the price field.
	 */
	private double presetPrice = 0;
	private int presetQty = 0;
	/**
	 * Static, so it outlives the fragment instance. configChangeByThemeSavaData fills it; onCreate
	 * reads it after the fragment arguments, so its values win, and then sets it to null.
	 */
	public static Bundle pendingArgs;
	/**
	 * Caller mode. With 2003 the ticket modifies an order: the code box and condition are locked,
	 * only one side button shows, and the dialog is built with setModify. With 0 or 2001 a
	 * successful new order switches the matching main fragment's menu.
	 */
	public int source = 0;
	private String refNo = "";
	/**
	 * Stays true until the first quote update that sees a known lot size. While it is true, key 34
	 * updates may write the nominal price into priceEdit and the lot size into qtyEdit.
	 */
	private boolean priceAutoFill = true;
	private String condition = "";
	private String conditionPrice = "";
	private String prevStockCode = "";
	private PlaceOrderConfirmDialog confirmDialog;
	/**
	 * Latest formatted key 40 value. It is kept so that a later update carrying only key 36 can
	 * still rebuild the change text with this prefix.
	 */
	private String changeValue = "";
	
	/**
	 * One instance per side button. It records the side and closes the keypad, then clears focus
	 * so the price field's lost-focus listener reformats the text before validation reads it.
	 */
	private class SideClickListener implements View.OnClickListener {
		private String side = "";

		SideClickListener(String side) {
			this.side = side;
		}


		@Override
		public void onClick(View v) {
			bidAsk = side;
			closeKeyBoard();
			View focusedView = rootView.findFocus();
			if (focusedView != null) {
				focusedView.clearFocus();
			}
			if (!validation()) {
				return;
			}
			// A dialog already on screen means a repeated tap, so nothing more is done.
			if (confirmDialog != null && confirmDialog.isShowing()) {
				return;
			}
			showConfirmDialog();
		}
	}
	
	public UsTradeTicketFragment() {
		super();
	}

	/**
	 * Copies the presets into the inputs after the views exist, then picks the condition entry.
	 * Entry 0 is chosen when either the condition or its price is empty, 1 for "UT" and 2 for
	 * "DT". Any other condition leaves the spinner where it was.
	 */
	private void applyPresetValues() {
		if (presetPrice != 0) {
			setTextAndCursor(priceEdit, formatPrice(presetPrice));
		}
		if (presetQty != 0) {
			setTextAndCursor(qtyEdit, qtyFormat.format(presetQty));
		}
		priceEdit.clearFocus();
		qtyEdit.clearFocus();

		//default
		if (TradeUtil.isEmpty(condition) || TradeUtil.isEmpty(conditionPrice)) {
			conditionSpinner.setSelect(0);
			return;
		}
		// The limit price is written exactly as passed in, without going through formatPrice.
		if ("UT".equals(condition)) {
			conditionSpinner.setSelect(1);
			limitPriceEdit.setText(conditionPrice);
		}
		if ("DT".equals(condition)) {
			conditionSpinner.setSelect(2);
			limitPriceEdit.setText(conditionPrice);
		}
	}


	/**
	 * With MarketCodes.enabled the whole text is selected, so typing replaces it. Otherwise the
	 * cursor goes to the end.
	 */
	private void selectFocusedText() {
		// Only one field is handled: the checks run quantity, then price, then limit price, and
		// the first focused field wins.
		if (MarketCodes.enabled) {
			if(qtyEdit!=null&&qtyEdit.isFocused())
				qtyEdit.selectAll();
			else if(priceEdit!=null&&priceEdit.isFocused())
				priceEdit.selectAll();
			else if(limitPriceEdit!=null&&limitPriceEdit.isFocused())
				limitPriceEdit.selectAll();
		}
		else {
			if (qtyEdit != null && qtyEdit.isFocused()) {
				qtyEdit.setSelection(qtyEdit.getText().toString().length());
			} else if (priceEdit != null && priceEdit.isFocused()) {
				priceEdit.setSelection(priceEdit.getText().toString().length());
			} else if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
				limitPriceEdit.setSelection(limitPriceEdit.getText().toString().length());
			}
		}
	}

	/**
	 * Moves the caret to the end of the new text and recomputes the total, so every write made by
	 * code also keeps the total in step.
	 */
	private void setTextAndCursor(EditText v, String text) {
		int len = text.length();
		v.setText(text);
		v.setSelection(len, len);
		updateTotalMoney();
	}

	/**
	 * The total is the parsed quantity times the parsed price, prefixed with stockInfo's currency
	 * text and shown with four decimals. For example, quantity 250 and price 12.50 give the prefix
	 * followed by "3,125.0000". If either field is empty the total is blanked rather than shown as
	 * zero.
	 */
	private void updateTotalMoney() {
		if (priceEdit == null || qtyEdit == null || totalMoneyText == null) {
			return;
		}
		if (TextUtils.isEmpty(priceEdit.getText()) || TextUtils.isEmpty(qtyEdit.getText())) {
			totalMoneyText.setText("");
			return;
		}
		int qty = getQty();
		double price = getPrice(priceEdit);
		double totalMoney = qty * price;
		totalMoneyText.setText(stockInfo.getCurrency() + formatAmount(totalMoney));
	}

	/**
	 * Override that only delegates to updateTotalMoney.
	 */
	@Override
	public void calTotalMoNey() {
		updateTotalMoney();
	}

	/**
	 * Opens the custom keypad over target in the given mode; callers pass 1 for price fields and 2
	 * for quantity. While the keypad is up, pull-to-refresh and the price type spinner are
	 * blocked, and after 300 ms rootLayout is padded so the field stays above the keypad.
	 */
	private void showKeypad(EditText target, int mode) {
		if (keypad != null) {
			if(swipe!=null)
				swipe.setPullable(false);
			if(priceTypeSpinner!=null)
				priceTypeSpinner.setBlockClick(true);
			// Measured before the keypad opens: the height of rootLayout below the scroll view's
			// visible area, minus how far the scroll view has scrolled.
			final int bottomHeight = (rootLayout.getHeight() - scrollView.getHeight()) - scrollView.getScrollY();
			keypad.showKeyboard(target, mode, 1, stockInfo.getLotSize());
			// The keypad's height is read 300 ms later, after it has had a layout pass. If the
			// keypad was closed by then, the padding is left unchanged.
			uiHandler.postDelayed(() -> {
				if (keypad != null && keypad.isShowing()) {
					int keypadHeight = keypad.getMeasuredHeight();
					float scrollBottomPadding;
					// the main trade tab leaves room for the bottom menu bar
					if (source == 0) {
						scrollBottomPadding = keypadHeight + bottomHeight - CommonUtils.menuWidth;
					} else {
						scrollBottomPadding = keypadHeight + bottomHeight;
					}
					// A negative top padding matched by an equal bottom padding shifts the content
					// up. For example, a 600 px keypad with bottomHeight 40 and source 1 gives
					// -640 at the top and 640 at the bottom. Both closeKeyBoard and
					// keyboardCallback put the padding back to zero.
					rootLayout.setPadding(0, ((int) scrollBottomPadding) * -1,
							0, (int) scrollBottomPadding);
				}
			}, 300);
		}
	}

	/**
	 * Posted, so the height is read after layout. The pixel height is divided by density and then
	 * by the resize factor; for example, 480 px at density 3 and resize 1 gives 160.
	 */
	private void refreshDralaNix() {
		if (dralaNixLayout != null) {
			dralaNixLayout.post(() -> {
				int height = (int) ((dralaNixLayout.getHeight() /
						AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize()));
				if (dralaNixFragment != null) {
					dralaNixFragment.updateChartHeight(height);
				}
			});
		}
	}

	/**
	 * Runs when changeCode receives a different code. It drops the presets and turns auto-fill
	 * back on, so the next quote fills in the new stock's nominal price and lot size.
	 */
	private void resetForNewStock() {
		priceAutoFill = true;
		presetPrice = 0;
		presetQty = 0;
		stockInfo.clear();
		priceEdit.setText("");
		limitPriceEdit.setText("");
		qtyEdit.setText("");
		totalMoneyText.setText("");
		conditionSpinner.setSelect(0);
	}

	private DecimalFormat createPriceFormat(String pattern) {
		DecimalFormat formatter = new DecimalFormat(pattern);
		formatter.setRoundingMode(RoundingMode.HALF_UP);
		return formatter;
	}

	/**
	 * Shows the order confirmation only after checkMarketThen reports the market state. The remark
	 * it passes is empty in regular hours or after an error, and a pre/post-market notice
	 * otherwise. All values are read from the views inside the callback, so edits made while the
	 * status request is pending are included.
	 */
	private void showConfirmDialog() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		TradeUtil.dismissProgressDialog();
		Activity ctx = getActivity();
		if (ctx == null) return;

		checkMarketThen(remark -> {
			// A second tap while the check was pending finds the first tap's dialog open.
			if (confirmDialog != null && confirmDialog.isShowing()) return Unit.INSTANCE;
			try {
				// Any side other than "B" is sent as a sell.
				String side = !bidAsk.equals("B") ?
						"S" : "B";

				String orderType = ctx.getString(R.string.order_type_L);

				String code = TradeUtil.getUSIBCode(stockCode);
				String displayCode = null;
				if (codeText != null)
					displayCode = codeText.getText().toString();

				String name = null;
				if (nameText != null)
					name = nameText.getText().toString();
				String goodTilDate = gtdValues[gtdIndex];
				// The price that is sent comes from the raw text with the commas removed, while
				// the displayed copy goes through formatPrice. For example, "0.1234" is sent as
				// 0.1234 but shown as "0.123".
				double price = getPriceNoFormat(priceEdit);
				int qty = getQty();
				double total = qty * price;
				String totalMoney = formatAmount(total);
				String rCondition = "";
				String triDiggerPrice = "";
				// Condition position 0 means no condition. Any other position takes the API code
				// at the same index of OrdCriteriaArray_API, and the trigger is the limit field
				// parsed to a double and turned into text.
				if (conditionSpinner != null && limitPriceEdit != null && conditionSpinner.getSelectedItemPosition() != 0) {
					try {
						rCondition = getResources().getStringArray(R.array.OrdCriteriaArray_API)[conditionSpinner.getSelectedItemPosition()];
						triDiggerPrice = "" + getPrice(limitPriceEdit);
					} catch (Exception e) {
						Logger2.w(e, "requestTradeStatus failed");
					}
				}

				// Position 1 is shown with ">=" and every other non-zero position with "<=", each
				// followed by the formatted limit price.
				String displayCondition;
				if (conditionSpinner != null) {
					if (conditionSpinner.getSelectedItemPosition() == 0) {
						displayCondition = conditionSpinner.getSelectedItem();
					} else {
						displayCondition = conditionSpinner.getSelectedItem() + (conditionSpinner.getSelectedItemPosition() == 1 ? " >= " : " <= ") +
								formatPrice(getPrice(limitPriceEdit));
					}
				} else {
					displayCondition = ctx.getResources().getStringArray(R.array.OrdCriteriaArray)[0];
				}

				// The dialog's listener holds this fragment and reaches back through the static
				// helpers below to send the order. Modify mode uses source 2003 and carries refNo.
				confirmDialog = new PlaceOrderConfirmDialog.Builder(ctx)
						.setActionListener(new OrderDialogListener(this))
						.setModify(source == 2003)
						.setExchangeCode(market)
						.setModifyRefNumber(refNo)
						.setOrderType("PL")
						.setDisplayOrderType(orderType)
						.setBidAsk(side)
						.setCode(code)
						.setDisplayCode(displayCode)
						.setName(name)
						.setCurrency(stockInfo.getCurrency())
						.setPrice(price)
						.setDisplayPrice(formatPrice(price))
						.setQuantity(qty)
						.setDisplayQuantity(qtyFormat.format(qty))
						.setCondition(rCondition)
						.setTriggerPrice(triDiggerPrice)
						.setDisplayCondition(displayCondition)
						.setGoodTilDate(goodTilDate)
						.setDisplayAmount(totalMoney)
						.setRemark(remark)
						.build();
				StatusBarUtil.setDialogColor(confirmDialog);
				confirmDialog.show();
			} catch (Exception e) {
				Logger2.w(e, "displayConfirmDialog failed");
			}
			// Unit.INSTANCE is the return value the Kotlin Function1 expects.
			return Unit.INSTANCE;
		});
	}

	/**
	 * Clears the lot popup, then sends two max-quantity requests for the same code and price, one
	 * as "B" and one as "S". Each positive max_qty fills the popup, the buy reply with true and
	 * the sell reply with false. The replies may arrive in either order, and a missing or
	 * unparsable max_qty counts as 0 and leaves the popup untouched.
	 */
	private void requestMaxQty(final String code) {
		lotSelector.clearData();
		String price = priceEdit.getText().toString().replace(",", "");
		TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				double qty = 0;
				try {
					JSONObject jsonObject = new JSONObject(response);
					qty = TradeUtil.parseDouble(jsonObject.optString("max_qty"),0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (qty > 0) {
					if(stockInfo!=null&&stockInfo.getLotSize()!=0)
						lotSelector.setData(qty,stockInfo.getLotSize(),true);
				}
			}
		}, null, LoginUtil.getValue("sessionId"),
				"B", "US", TradeUtil.getUSIBCode(code),
				price, "");

		TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				double qty = 0;
				try {
					JSONObject jsonObject = new JSONObject(response);
					qty = TradeUtil.parseDouble(jsonObject.optString("max_qty"),0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (qty > 0) {
					if(stockInfo!=null&&stockInfo.getLotSize()!=0)
						lotSelector.setData(qty,stockInfo.getLotSize(),false);
				}
			}
		}, null, LoginUtil.getValue("sessionId"),
				"S", "US",
				TradeUtil.getUSIBCode(code), price, "");
	}

	/**
	 * Returns the up colour when str parses above value, the down colour when below, and -1 when
	 * they are equal, when str is empty or when value is -1. For example, a bid of 10.5 against a
	 * close of 10.2 gets the up colour.
	 */
	private static int getPriceColor(String str, double value) {
		int color = -1;
		if (!TextUtils.isEmpty(str) && value != -1) {
			double doubleValue = (StringUtil.parseDouble(str));
			if (doubleValue > value) {
				color = CommonUtils.getColorByUpDown(true);
			} else if (doubleValue < value) {
				color = CommonUtils.getColorByUpDown(false);
			}
		}
		return color;
	}

	/**
	 * URL-decodes the comma-separated list, keeping the raw text if decoding throws, then splits
	 * it and sorts it as strings. "b,a,c" gives [a, b, c], and an empty input gives a single empty
	 * entry.
	 */
	private String[] splitGoodTillDates(String goodTillDates) {
		try {
			goodTillDates = URLDecoder.decode(goodTillDates, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String[] temp = goodTillDates.split(",");
		Arrays.sort(temp, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		return temp;
	}

	/**
	 * Sets source directly; readArguments replaces it later in onCreate if the arguments carry
	 * SRC.
	 */
	public void setBundleFromSrc(int bundleFromSrc) {
		this.source = bundleFromSrc;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initInputListeners() {
		AuxiliaryUtil.hideSoftInput(priceEdit);
		AuxiliaryUtil.hideSoftInput(qtyEdit);
		priceEdit.setOnTouchListener(new FieldTouchListener(1));
		qtyEdit.setOnTouchListener(new FieldTouchListener(2));
		limitPriceEdit.setOnTouchListener(new FieldTouchListener(1));
		if(keypad == null) {
			// Created only when absent, so a view rebuilt for the same fragment keeps the existing
			// keypad.
			keypad = new OrderKeypad(getActivity(), false, true, this);
			keypad.setShowQtySpinner(false);
		}

		// On losing focus a non-empty price is rewritten through formatPrice, so "12.3" becomes
		// "12.30" and "0.5" becomes "0.500". On gaining focus the price type goes back to position
		// 0, so quotes stop overwriting a typed price.
		priceEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				if ("".equals(priceEdit.getText().toString())) {
					priceEdit.setText("");
				} else {
					setTextAndCursor(priceEdit, formatPrice(getPrice(priceEdit)));
				}
			} else {
				priceTypeSpinner.setSelect(0);
				showKeypad((EditText) v, 1);
				selectFocusedText();
			}
		});
		// Unlike the price field, an empty limit price becomes "0" when focus is lost, and
		// focusing this field does not reset the price type.
		limitPriceEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				if ("".equals(limitPriceEdit.getText().toString())) {
					limitPriceEdit.setText("0");
				} else {
					limitPriceEdit.setText(formatPrice(getlimitPrice()));
				}
			} else {
				showKeypad((EditText) v, 1);
				selectFocusedText();
			}
		});
		// Quantity is not reformatted when focus is lost; grouping commas appear only when code
		// writes the field.
		qtyEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				showKeypad((EditText) v, 2);
				selectFocusedText();
			}
		});

		// In modify mode only the button for the original side stays visible, so the side cannot
		// be changed.
		if (source == 2003) {
			if ("B".equals(bidAsk)) {
				bidButton.setVisibility(View.VISIBLE);
				askButton.setVisibility(View.GONE);
			} else {
				bidButton.setVisibility(View.GONE);
				askButton.setVisibility(View.VISIBLE);
			}
		}

		bidButton.setOnClickListener(new SideClickListener("B"));
		askButton.setOnClickListener(new SideClickListener("A"));

		// Hides the system soft keyboard on any editor action. Returning false lets the default
		// action run as well.
		qtyEdit.setOnEditorActionListener((v, actionId, event) -> {
			Activity activity = getActivity();
			if (activity != null) {
				final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
			}
			return false;
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindPriceDown() {
		priceDownButton.setOnClickListener(v -> {
			if (StringUtil.isEmpty(stockCode))
				return;
			priceTypeSpinner.setSelect(0);
			double price = getPrice(priceEdit);
			price = TradeUtil.getUSPriceDown(price);
			setTextAndCursor(priceEdit, formatPrice(price));
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindPriceUp() {
		priceUpButton.setOnClickListener(v -> {
			if (StringUtil.isEmpty(stockCode))
				return;
			priceTypeSpinner.setSelect(0);
			double price = getPrice(priceEdit);
			price = TradeUtil.getUSPriceUp(price);

			setTextAndCursor(priceEdit, formatPrice(price));
		});
	}

	// Reached by the confirmation listener (OrderDialogListener) and the quote listener
	static PlaceOrderConfirmDialog getConfirmDialog(UsTradeTicketFragment fragment) {
		return fragment.confirmDialog;
	}

	static boolean isChartShown(UsTradeTicketFragment fragment) {
		return fragment.chartShown;
	}

	/**
	 * Static bridges that let helper classes start requests without access to the private senders.
	 */
	static void sendModifyOrder(UsTradeTicketFragment fragment, String refNumber, String side, double price, int qty) {
		fragment.sendAPIModifyOrderRequest(refNumber, side, price, qty);
	}

	static void sendNewOrder(UsTradeTicketFragment fragment, String side, String code, String orderType, double price, int qty,
							 String gtd, String exchCode, String eTrigger, String nLimitAdjust) {
		fragment.sendNewOrderApi(side, code, orderType, price, qty, gtd, exchCode, eTrigger, nLimitAdjust);
	}

	/**
	 * A null ref number is sent as an empty string. The reply goes to updateModifyOrder, and a
	 * network failure shows the generic error message.
	 */
	private void sendAPIModifyOrderRequest(String refNumber, String side, double price, int qty) {
		TradeOrderRequests.sendAPIModifyOrder(response -> updateModifyOrder(response),
				error -> TradeUtil.showNetErrorMsg(), LoginUtil.getValue("sessionId"),
				refNumber == null ? "" : refNumber, side, price, qty);
	}

	/**
	 * Parses a modify reply, which may be JSON or a delimited string. returnCode starts as
	 * RTN00001 and refNum starts as this ticket's refNo. JSON that has a returnCode but no refNum
	 * counts as RTN00002, and so does JSON with neither returnCode nor errorCode. A delimited
	 * reply gives the code first and, when present, the ref number second. RTN00003 shows the
	 * session-expired message instead of a result dialog.
	 */
	public void updateModifyOrder(String result) {
		// Replies that TradeUtil marks to be ignored become an RTN00001 error with an empty
		// message, so they end in the failure dialog with the mapped text.
		if (TradeUtil.isIgnoreFreqMsg(result)) {
			result = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
		}
		Resources resource = rootView.getResources();
		Map<String, String> map;
		returnCode = "RTN00001";
		String refNum = refNo;
		String errorMessage = "";

		// A bare "RTN00001" reply skips parsing and keeps the default code.
		if (!result.equals("RTN00001")) {
			if (TradeUtil.isJSON(result)) {
				map = TradeUtil.getJSONData(result);
				if (map.containsKey("returnCode")) {
					if (map.containsKey("refNum")) {
						returnCode = (String) map.get("returnCode");
						refNum = (String) map.get("refNum");
					} else {
						returnCode = "RTN00002";
					}
				} else {
					if (map.containsKey("errorCode")) {
						returnCode = (String) map.get("errorCode");
					} else {
						returnCode = "RTN00002";
					}
				}

				if (map.containsKey("errorMessage")) {
					errorMessage = (String) map.get("errorMessage");
				}
			} else {
				String[] returnArray = TradeUtil.getDELIMData(result);
				if (returnArray.length == 1) {
					returnCode = returnArray[0];
				} else {
					returnCode = returnArray[0];
					refNum = returnArray[1];
				}
			}
		}
		String msg;
		String title;
		if (returnCode.equals("RTN00000")) {
			title = resource.getText(R.string.modOrd_change_success).toString();
			msg = "";
		} else {
			title = resource.getText(R.string.modOrd_change_fail).toString();
			msg = errorMessage;
			try {
				msg = TradeUtil.turnUnicode(errorMessage);
			} catch (Exception e) {
			}

			// An empty decoded message falls back to the text mapped from the return code.
			if (TradeUtil.isEmpty(msg)) {
				msg = TalroTiaGatewayReturnCodeMapping.getString(resource, returnCode);
			}
		}

		// On success the message contains only the reference line, for example the RefNo label, ":
		// " and the number.
		if (refNum != null && returnCode.equals("RTN00000"))
			msg += resource.getText(R.string.OrdTicket_RefNo) + ": " + refNum;

		if (returnCode.equals("RTN00003")) {
			TradeUtil.showSessionExpiredMsg();
		} else {
			TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0);
			tradeMsgDialog.setTitle(title);
			TradeUtil.dismissProgressDialog();
			tradeMsgDialog.showMsg(msg);
			tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
				@Override
				public void doConfirm() {
					// Only a successful modification closes the hosting activity when the user
					// confirms.
					if (returnCode.equals("RTN00000")) {
						Activity activity = getActivity();
						if (activity != null) activity.finish();
					}
				}
			});
		}
	}


	@SuppressLint("ClickableViewAccessibility")
	private void bindQtyDown() {
		qtyDownButton.setOnClickListener(v -> {
			if (StringUtil.isEmpty(stockCode))
				return;
			int qty = getQty();
			qty = TradeUtil.getQtyDown(qty, stockInfo.getLotSize());
			setTextAndCursor(qtyEdit, qtyFormat.format(qty));
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindQtyUp() {
		qtyUpButton.setOnClickListener(v -> {
			if (StringUtil.isEmpty(stockCode))
				return;
			int qty = getQty();
			qty = TradeUtil.getQtyUp(qty, stockInfo.getLotSize());
			setTextAndCursor(qtyEdit, qtyFormat.format(qty));
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initQuoteViews() {
		codeText = rootView.findViewById(R.id.search_code);

		TextView remark = rootView.findViewById(R.id.remark_us);
		AuxiliaryUtil.setTextSize(remark, 14);
		if (!StringUtil.isEmpty(stockCode))
			codeText.setText(TradeUtil.getUSIBCode(stockCode));

		if (source == 2003) {
			AuxiliaryUtil.setBackgroundDrawable(codeText, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
		} else {
			codeText.setOnClickListener(v -> {
				new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
						.isTrade(true).setType(1).isFromQuoteOrRefresh(true)
						.setTitleText(AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order))
						.build(getParentFragment());
			});
		}

		nameText = rootView.findViewById(R.id.code_name);
		remarkTimeText = rootView.findViewById(R.id.remark_time);
		timeText = rootView.findViewById(com.qualevik.fidosdklib.R.id.time);
		remarkLayout = rootView.findViewById(R.id.remark);
		chartRemarkText = rootView.findViewById(R.id.chart_remark);

		currencyText = rootView.findViewById(R.id.currency);
		nominalText = rootView.findViewById(R.id.nominal);
		nominalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TradeUtil.isEmpty(nominalText.getText())) {
					setPriceWithLot(nominalText.getText());
					priceTypeSpinner.setSelect(0);
				}
			}
		});
		arrowImage = rootView.findViewById(R.id.arrow);
		changeText = rootView.findViewById(R.id.change);
		highText = rootView.findViewById(R.id.high);
		lowText = rootView.findViewById(R.id.low);
		openText = rootView.findViewById(R.id.open);
		closeText = rootView.findViewById(R.id.close);
		volumeText = rootView.findViewById(R.id.volume);
		turnoverText = rootView.findViewById(R.id.turnover);
		noOfTradesText = rootView.findViewById(R.id.no_of);
		noOfLayout = rootView.findViewById(R.id.no_of_ll);
		// The trade count row and the turnover row start hidden, although updateQuoteFields still
		// writes the trade count text.
		noOfLayout.setVisibility(View.GONE);
		highLabel = rootView.findViewById(R.id.high_text);
		lowLabel = rootView.findViewById(R.id.low_text);
		closeLabel = rootView.findViewById(R.id.close_text);
		volumeLabel = rootView.findViewById(R.id.volume_text);
		rootView.findViewById(R.id.turnover_ll).setVisibility(View.GONE);
		turnoverLabel = rootView.findViewById(R.id.turnover_text);
		bidLabel = rootView.findViewById(R.id.bid_text);
		askLabel = rootView.findViewById(R.id.ask_text);
		bidPriceText = rootView.findViewById(R.id.bid_price);
		bidPriceText.setOnClickListener(v -> {
			if (!TradeUtil.isEmpty(bidPriceText.getText())) {
				setPriceWithLot(bidPriceText.getText());
				priceTypeSpinner.setSelect(0);
			}
		});
		bidVolumeText = rootView.findViewById(R.id.bid_volume);
		askPriceText = rootView.findViewById(R.id.ask_price);
		askPriceText.setOnClickListener(v -> {
			if (!TradeUtil.isEmpty(askPriceText.getText())) {
				setPriceWithLot(askPriceText.getText());
				priceTypeSpinner.setSelect(0);
			}
		});
		askVolumeText = rootView.findViewById(R.id.ask_volume);

		// The posted height read runs after this method returns, by which time dralaNixFragment
		// has been created below.
		dralaNixLayout = rootView.findViewById(R.id.small_chart_ly);
		dralaNixLayout.setVisibility(View.VISIBLE);
		refreshDralaNix();

		dralaNixFragment = QuoteDralaNixFrag.newInstance(true);
		dralaNixFragment.setNeedPullToRefresh(false, null);
		if (!StringUtil.isEmpty(stockCode)) {
			chartShown = true;
			AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, dralaNixFragment);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initPriceQtyButtons() {
		if (SettingHelper.buttonType == 0) {
			priceUpButton = rootView.findViewById(R.id.Btn_PricePlus);
			priceDownButton = rootView.findViewById(R.id.Btn_PriceMinus);
			qtyUpButton = rootView.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton = rootView.findViewById(R.id.Btn_QtyMinus);
		} else {
			priceUpButton = rootView.findViewById(R.id.Btn_PriceMinus);
			priceDownButton = rootView.findViewById(R.id.Btn_PricePlus);
			qtyUpButton = rootView.findViewById(R.id.Btn_QtyMinus);
			qtyDownButton = rootView.findViewById(R.id.Btn_QtyPlus);
		}

		priceUpButton.setText("+");
		priceDownButton.setText("—");
		qtyUpButton.setText("+");
		qtyDownButton.setText("—");

		bindPriceUp();
		bindPriceDown();
		bindQtyUp();
		bindQtyDown();
	}

	/**
	 * Copies only the keys that are present, so absent keys keep their earlier values. onCreate
	 * calls it first for the arguments and then for pendingArgs. A code without the "US." prefix
	 * gets one, so "ABC" becomes "US.ABC". A negative QTY or a non-positive PRICE is stored as 0,
	 * meaning no preset.
	 */
	private void readArguments(Bundle args) {
		if (args.containsKey("BID_ASK")) {
			bidAsk = args.getString("BID_ASK");
		}
		if (args.containsKey("STOCK_CODE")) {
			String code = args.getString("STOCK_CODE");
			if (!StringUtil.isEmpty(code)) {
				stockCode = code;
				if (!stockCode.startsWith("US.")) {
					stockCode = "US." + stockCode;
				}
			}
		}

		if (args.containsKey("QTY")) {
			presetQty = Math.max(args.getInt("QTY"), 0);
		}
		if (args.containsKey("PRICE")) {
			presetPrice = args.getDouble("PRICE") > 0 ? args.getDouble("PRICE") : 0;
		}
		if (args.containsKey("QUEUE_TYPE")) {
			queueType = args.getString("QUEUE_TYPE");
		}

		if (args.containsKey("REF_NO")) {
			refNo = args.getString("REF_NO");
		}


		if (args.containsKey("SRC")) {
			source = args.getInt("SRC");
		}
		if (args.containsKey("Condition")) {
			condition = args.getString("Condition");
		}
		if (args.containsKey("ConditionPrice")) {
			conditionPrice = args.getString("ConditionPrice");
		}
	}

	/**
	 * Sends the values chosen in the confirm dialog, reading the session from LoginUtil at call
	 * time. The reply goes to updateNewOrder and a network error shows the generic message.
	 */
	private void sendNewOrderApi(String side, String code, String orderType, double price, int qty, String gtd, String exchCode, String eTrigger, String nLimitAdjust) {
		TradeOrderRequests.sendAPINewOrder(response -> updateNewOrder(response),
				error -> TradeUtil.showNetErrorMsg(), LoginUtil.getValue("sessionId"),
				side, code, orderType, price, qty, gtd, exchCode, eTrigger, nLimitAdjust);
	}

	/**
	 * Writes one formatted quote map into the panel, touching only keys that are present, so
	 * partial streaming updates leave other fields as they were. Key 34 drives the nominal text
	 * and, while auto-fill is on, the price and quantity inputs. The bid and ask keys also refresh
	 * the price when the price type selects them. The pre/post block reads a separate key set for
	 * pre-market or post-market and does nothing in any other state.
	 */
	public final void updateQuoteFields(Map<String, Object> dataMap, UsMarketStatus marketStatus) {
		// Any quote arrival hides the loading indicator, even one with none of the known keys.
		setLoadingVisibility(false);

		if (dataMap.containsKey("4")) {
			if (nameText != null) {
				nameText.setText(dataMap.get("4") == null ? "" : "" + dataMap.get("4"));
			}
		}
		if (dataMap.containsKey("85")) {
			if (currencyText != null) {
				currencyText.setText("" + dataMap.get("85"));

			}
		}
		if (dataMap.containsKey("54")) {
			if (openText != null) {
				openText.setText("" + dataMap.get("54"));

			}
		}
		if (dataMap.containsKey("39")) {
			if (noOfTradesText != null) {
				noOfTradesText.setText("" + dataMap.get("39"));
			}
		}
		if (dataMap.containsKey("49")) {
			// prevClose is stored before key 34 is handled because getNominalText takes it as an
			// input.
			prevClose = "" + dataMap.get("49");
			if (closeText != null) {
				closeText.setText(dataMap.get("49") == null ? "" : dataMap.get("49").toString());
			}
		}

		if (dataMap.containsKey("34")) {
			String st = "" + dataMap.get("34");
			// The old nominal text must be compared with the new value before nominalText is
			// overwritten, or the animation check would see equal values.
			if(QuoteAnimations.checkNeedAnimation(nominalText!=null?nominalText.getText():null,st)){
				QuoteAnimations.startStreamingFieldAnimation(nominalText);
			}
			if (nominalText != null) {
				nominalText.setText(QuoteUtils.getNominalText(st, prevClose));
			}
			if (priceEdit != null) {
				// The nominal price is copied into the price field only while there is no preset
				// price and priceAutoFill is set. That flag is cleared in the quantity block below
				// once a lot size is known, so later nominal updates do not refill the price.
				if(!TextUtils.isEmpty(QuoteUtils.getNominalText(st, prevClose))&&presetPrice==0&&priceAutoFill){
					// The keypad receives the nominal as a number, or 0 when the text does not
					// parse.
					if(keypad!=null)
						keypad.setNominal(TradeUtil.parseDouble(nominalText!=null?nominalText.getText():null,0));
					setTextAndCursor(priceEdit, QuoteUtils.getNominalText(st, prevClose));
				}
			}
			// An empty nominal also clears the close text.
			if (TextUtils.isEmpty(st)) {
				if (closeText != null) {
					if (!TextUtils.isEmpty(closeText.getText())) {
						closeText.setText("");
					}
				}
			}
			// Once a lot size is known, auto-fill ends. With no preset quantity, the first such
			// update writes one lot into qtyEdit; with a preset quantity, auto-fill is simply
			// switched off. After this, nominal updates no longer write the price.
			if (stockInfo != null) {
				if (stockInfo.getLotSize() != 0) {
					if (presetQty == 0) {
						if (priceAutoFill ) {
							priceAutoFill = false;
							setTextAndCursor(qtyEdit, "" + stockInfo.getLotSize());
						}
					} else {
						priceAutoFill = false;
					}
					updateTotalMoney();
				}
			}


			// The change text is key 40 followed directly by key 36 when that key is present. The
			// colour, arrow drawable and arrow visibility come from StockViewHelper's array, based
			// on the change value alone.
			if (dataMap.containsKey("40")) {
				changeValue = "" + dataMap.get("40");
				String pencent = "";
				if (dataMap.containsKey("36")) {
					pencent = dataMap.get("36").toString();
				}
				String change;
				if (TextUtils.isEmpty(pencent)) {
					change = changeValue;
				} else {
					change = String.format("%s%s", changeValue, pencent);
				}
				if (changeText != null) {
					changeText.setText(change);
				}
				Object[] objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, changeValue);
				if (nominalText != null) {
					nominalText.setTextColor((int) objs[0]);
				}
				if (changeText != null) {
					changeText.setTextColor((int) objs[0]);
				}
				if (arrowImage != null) {
					CommonUtils.reSizeView(arrowImage, LinearLayout.LayoutParams.WRAP_CONTENT, 8);
					arrowImage.setImageDrawable((Drawable) objs[1]);
					arrowImage.setVisibility((int) objs[2]);
				}
			}
			// With price type 1 selected, the price follows every nominal update.
			if (priceTypeSpinner.getSelectedItemPosition() == 1) {
				setPriceWithLot(nominalText.getText());
			}
		}
		if (dataMap.containsKey("41")) {
			if (highText != null) {
				highText.setText("" + dataMap.get("41"));
			}
		}
		if (dataMap.containsKey("42")) {
			if (lowText != null) {
				lowText.setText("" + dataMap.get("42"));
			}
		}

		// Key 36 can arrive without key 34, so the change text is rebuilt here from the stored
		// changeValue.
		if (dataMap.containsKey("36")) {
			String value = "" + dataMap.get("36");
			String value2;
			if (TextUtils.isEmpty(value)) {
				value2 = changeValue;
			} else {
				value2 = String.format("%s%s", changeValue, value);
			}
			if (changeText != null)
				changeText.setText(value2);
		}

		if (dataMap.containsKey("49")) {
			prevClose = "" + dataMap.get("49");
			if (closeText != null) {
				closeText.setText("" + dataMap.get("49"));
			}
		}


		if (dataMap.containsKey("38")) {
			if (volumeText != null) {
				volumeText.setText("" + dataMap.get("38"));
			}
		}

		// With price type 2 the price follows the bid and with type 3 it follows the ask. Both are
		// coloured against prevClose.
		if (dataMap.containsKey("53")) {
			String value = "" + dataMap.get("53");
			if (bidPriceText != null) {
				bidPriceText.setText(value);
				if (priceTypeSpinner.getSelectedItemPosition() == 2) {
					setPriceWithLot(bidPriceText.getText());
				}
			}
			if (bidPriceText != null) {
				bidPriceText.setTextColor(getPriceColor(value, StringUtil.parseDouble(prevClose)));
			}
		}

		if (dataMap.containsKey("52")) {
			String value = "" + dataMap.get("52");
			if (askPriceText != null) {
				askPriceText.setText(value);
				if (priceTypeSpinner.getSelectedItemPosition() == 3) {
					setPriceWithLot(askPriceText.getText());
				}
			}
			if (askPriceText != null) {
				askPriceText.setTextColor(getPriceColor(value, StringUtil.parseDouble(prevClose)));
			}
		}

		{
			// Pre-market and post-market feed the same views from separate key sets. In each state
			// the change key also colours the nominal, change and percent views and sets the
			// arrow.
			if (marketStatus.isPreMarket()) {
				if (prePostVolumeText != null) {
					if (dataMap.containsKey("467")) {
						prePostVolumeText.setText(dataMap.get("467").toString());
					}
				}
				if (prePostNominalText != null) {
					if (dataMap.containsKey("477")) {
						prePostNominalText.setText(dataMap.get("477").toString());
					}
				}
				if (prePostOpenText != null) {
					if (dataMap.containsKey("473")) {
						prePostOpenText.setText(dataMap.get("473").toString());
					}
				}
				if (prePostHighText != null) {
					if (dataMap.containsKey("474")) {
						prePostHighText.setText(dataMap.get("474").toString());
					}
				}
				if (prePostLowText != null) {
					if (dataMap.containsKey("475")) {
						prePostLowText.setText(dataMap.get("475").toString());
					}
				}
				if (prePostChangeText != null) {
					if (dataMap.containsKey("478")) {
						String value = dataMap.get("478").toString();
						prePostChangeText.setText(value);
						Object[] objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, value);
						prePostNominalText.setTextColor((int) objs[0]);
						prePostChangeText.setTextColor((int) objs[0]);
						prePostChangePreText.setTextColor((int) objs[0]);
						CommonUtils.reSizeView(prePostArrow, LinearLayout.LayoutParams.WRAP_CONTENT, 13);
						prePostArrow.setImageDrawable((Drawable) objs[1]);
						prePostArrow.setVisibility((int) objs[2]);
					}
				}
				if (prePostChangePreText != null) {
					if (dataMap.containsKey("479")) {
						prePostChangePreText.setText(dataMap.get("479").toString());
					}
				}
				if (prePostMarketText != null) {
					if (dataMap.containsKey("302") && dataMap.get("302") != null) {
						prePostMarketText.setText(dataMap.get("302").toString());
					}
				}
			} else if (marketStatus.isPostMarket()) {
				if (prePostVolumeText != null) {
					if (dataMap.containsKey("468")) {
						prePostVolumeText.setText(dataMap.get("468").toString());
					}
				}
				if (prePostNominalText != null) {
					if (dataMap.containsKey("494")) {
						prePostNominalText.setText(dataMap.get("494").toString());
					}
				}
				if (prePostOpenText != null) {
					if (dataMap.containsKey("490")) {
						prePostOpenText.setText(dataMap.get("490").toString());
					}
				}
				if (prePostHighText != null) {
					if (dataMap.containsKey("491")) {
						prePostHighText.setText(dataMap.get("491").toString());
					}
				}
				if (prePostLowText != null) {
					if (dataMap.containsKey("492")) {
						prePostLowText.setText(dataMap.get("492").toString());
					}
				}
				if (prePostChangeText != null) {
					if (dataMap.containsKey("495")) {
						String value = dataMap.get("495").toString();
						prePostChangeText.setText(value);
						Object[] objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, value);
						prePostNominalText.setTextColor((int) objs[0]);
						prePostChangeText.setTextColor((int) objs[0]);
						prePostChangePreText.setTextColor((int) objs[0]);
						CommonUtils.reSizeView(prePostArrow, LinearLayout.LayoutParams.WRAP_CONTENT, 13);
						prePostArrow.setImageDrawable((Drawable) objs[1]);
						prePostArrow.setVisibility((int) objs[2]);
					}
				}
				if (prePostChangePreText != null) {
					if (dataMap.containsKey("496")) {
						prePostChangePreText.setText(dataMap.get("496").toString());
					}
				}
				if (prePostMarketText != null) {
					if (dataMap.containsKey("302") && dataMap.get("302") != null) {
						prePostMarketText.setText(dataMap.get("302").toString());
					}
				}
			}
		}
	}

	/**
	 * Blanks only the pre/post-market views and hides their arrow. sendRequest calls it before
	 * each request so that values from the previous code do not linger.
	 */
	public final void clearQuoteFields() {
		if (prePostMarketText != null) {
			prePostMarketText.setText("");
		}
		if (prePostNominalText != null) {
			prePostNominalText.setText("");
		}
		if (prePostChangeText != null) {
			prePostChangeText.setText("");
		}
		if (prePostChangePreText != null) {
			prePostChangePreText.setText("");
		}
		if (prePostHighText != null) {
			prePostHighText.setText("");
		}
		if (prePostLowText != null) {
			prePostLowText.setText("");
		}
		if (prePostOpenText != null) {
			prePostOpenText.setText("");
		}
		if (prePostVolumeText != null) {
			prePostVolumeText.setText("");
		}
		if (prePostArrow != null) {
			prePostArrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Switches the ticket to a new code, adding "US." when missing. Inputs are reset only when the
	 * code actually changes, so choosing the same code keeps what was typed. pendingArgs is
	 * replaced with just the code and source only when it was already non-null, and the chart is
	 * attached on the first code.
	 */
	public void changeCode(String stockCode) {
		if (!StringUtil.isEmpty(stockCode)) {
			String code = stockCode;
			if (!code.startsWith("US.")) {
				code = "US." + code;
			}
			prevStockCode = this.stockCode;
			this.stockCode = code;
			if (!prevStockCode.equals(this.stockCode)) {
				resetForNewStock();
			}
			codeText.setText(TradeUtil.getUSIBCode(this.stockCode));
			if (pendingArgs != null) {
				pendingArgs = new Bundle();
				pendingArgs.putString("STOCK_CODE", this.stockCode);
				pendingArgs.putInt("SRC", source);
			}
			if (!chartShown) {
				chartShown = true;
				AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, dralaNixFragment);
			}
		}
	}

	/**
	 * Inflates the pre/post-market stub when it is found and caches its views for
	 * updateQuoteFields. The panel starts hidden, and the 103 message decides whether it shows.
	 */
	public void initUsPrePost() {
		if (rootView != null) {
			usPrePostView = rootView.findViewById(R.id.us_pre_post_stub);
			if (usPrePostView != null) {
				usPrePostView = ((ViewStub) rootView.findViewById(R.id.us_pre_post_stub)).inflate();
				usPrePostView.setVisibility(View.GONE);

				prePostArrow = usPrePostView.findViewById(R.id.usprepost_arrow);
				prePostMarketText = usPrePostView.findViewById(R.id.usprepost_market);
				prePostNominalText = usPrePostView.findViewById(R.id.usprepost_nominal);
				prePostChangeText = usPrePostView.findViewById(R.id.usprepost_change);
				prePostChangePreText = usPrePostView.findViewById(R.id.usprepost_changepre);
				prePostHighText = usPrePostView.findViewById(R.id.usprepost_high);
				prePostLowText = usPrePostView.findViewById(R.id.usprepost_low);
				prePostOpenText = usPrePostView.findViewById(R.id.usprepost_open);
				prePostVolumeText = usPrePostView.findViewById(R.id.usprepost_volume);
			}
		}
	}

	/**
	 * Streaming mode follows the US quote type setting.
	 */
	@Override
	public boolean isAllStreaming() {
		return ConfigurationUtils.isUSQuoteTypeSs();
	}

	/**
	 * Unsubscribes the codes only in streaming mode, but empties codes and fieldList in every
	 * mode.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		if (ConfigurationUtils.isUSQuoteTypeSs()) {
			QuoteRequests.removeUSTradeQuote(codes);
		}
		codes.clear();
		fieldList.clear();
	}

	/**
	 * With no code it only hides the loading indicator. Otherwise it resizes the chart, sets codes
	 * to just stockCode, asks an attached chart for data and clears the pre/post views. In
	 * streaming mode the first request subscribes nothing, and later ones add "US" so the market
	 * status arrives alongside. In the other mode one request goes out for "<code>,US", with
	 * QuoteListener handling the reply.
	 */
	@Override
	public void sendRequest(boolean firstRequest) {
		if (StringUtil.isEmpty(stockCode)) {
			setLoadingVisibility(false);
			return;

		}
		mHandler.post(() -> refreshDralaNix());
		codes.clear();
		codes.add(stockCode);
		if (dralaNixFragment != null && chartShown) {
			Context activity = getContext();
			if (activity != null) {
				dralaNixFragment.requestChartData(activity, stockCode + "", ChartCommand.ReqTypeOfChart.Stock);
			}
		}
		clearQuoteFields();
		if (ConfigurationUtils.isUSQuoteTypeSs()) {
			if (!firstRequest) {
				codes.add("US");
				QuoteRequests.requestUSTradeQuote(codes);
			}
		} else {
			DataRequests.requestUSTradeQuote(new QuoteListener(this), QuoteUtils.convertToString(codes) + ",US");
		}
	}

	/**
	 * Message 5555 carries a formatted quote map: it is applied, and an empty quantity is filled
	 * with one lot. Message 103 updates the delay notice, the pre/post panel and the status and
	 * time line.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case 5555:
				completeRefresh();
				setLoadingVisibility(false);
				updateQuoteFields((HashMap<String, Object>) msg.obj, UsMarketStatusHelper.getUsMarketStatus());
				if (stockInfo != null) {
					if (stockInfo.getLotSize() != 0) {
						if (qtyEdit != null) {
							// The lot size is written only when there is no preset quantity and
							// the field is empty, so a typed quantity is not overwritten here.
							if (presetQty == 0&&TradeUtil.isEmpty(qtyEdit.getText().toString())) {
								qtyEdit.setText(qtyFormat.format(stockInfo.getLotSize()));
							}
							updateTotalMoney();
						}
					}
				}
				break;
			case 103:
				remarkTimeText.setVisibility(View.VISIBLE);
				if (ConfigurationUtils.isUSQuoteTypeDL()) {
					remarkTimeText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_dl15));
				} else if (ConfigurationUtils.isUSQuoteTypeRT()) {
					remarkTimeText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_realtime));
				} else {
					remarkTimeText.setVisibility(View.GONE);
				}
				if (usPrePostView != null) {
					// The panel shows in the overnight, pre-market and post-market states.
					// Overnight is checked first for the label, so it wins if pre-market also
					// reports true.
					usPrePostView.setVisibility((UsMarketStatusHelper.isOvernightOrPreMarket() || UsMarketStatusHelper.isPostMarket()) ? View.VISIBLE : View.GONE);
					if (prePostMarketText != null) {
						if (UsMarketStatusHelper.isOvernightMarket())
							prePostMarketText.setText(AuxiliaryUtil.getString(R.string.us_overnight));
						else if (UsMarketStatusHelper.isPreMarket())
							prePostMarketText.setText(AuxiliaryUtil.getString(R.string.us_pre));
						else if (UsMarketStatusHelper.isPostMarket())
							prePostMarketText.setText(AuxiliaryUtil.getString(R.string.us_post));
					}
					LinearLayout rootview = usPrePostView.findViewById(R.id.rootview);
					ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams) rootview.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);
					rootview.setLayoutParams(layoutParams);
					rootview.setPaddingRelative(0, 0, 0, 0);
				}
				timeText.setVisibility(View.VISIBLE);
				String tzd = "";
				// For a quoteTime of "a b Z", "Z" becomes the suffix; with fewer than three tokens
				// the suffix is empty.
				if (!TextUtils.isEmpty(quoteTime)) {
					String[] timeParts = quoteTime.split(" ");
					if (timeParts.length > 2) {
						tzd = timeParts[2];
					}
				}
				String time=UsMarketStatusHelper.getUsMarketStatusString() + " " +
						QuoteUtils.formatTime4(quoteTime) + " " + tzd;
				timeText.setText(time);
				remarkLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void _refresh(List<QuoteItem> quoteList) {
		HashMap<String, Object> resultMap = new HashMap<>();
		for (QuoteItem qItem : quoteList) {
			if (qItem instanceof QuoteQueue) {
				for (QuoteStruct q : ((QuoteQueue) qItem).getQueue()) {
					if ("US".equals(q.getCode())) {
						if (q.getFieldValueMap().containsKey("302")) {
							UsMarketStatusHelper.setUsMarketStatus(QuoteUtils.getStringFromMap(q.getFieldValueMap(), "302"));
							this.mHandler.sendEmptyMessage(103);
						}
					} else {
						Map<String, Object> map = q.getFieldValueMap();
						String code = q.getCode();
						if (codes.contains(code)) {
							updateStockInfo(code, map);
							setReturnData(map, resultMap);

							if (dralaNixFragment != null && chartShown) {
								dralaNixFragment._refresh(quoteList);
							}
							if (dralaNixFragment != null && chartShown) {
								if (map.containsKey("49")) {
									dralaNixFragment.handleClose(q.getCode(), map);
								}
							}
							updateQuoteFields(resultMap, UsMarketStatusHelper.getUsMarketStatus());
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the lot size to 1 on every update. When key 85 is present, the currency gets a trailing
	 * space so it can prefix amounts directly; "USD" becomes "USD ", and an empty currency stays
	 * empty.
	 */
	public void updateStockInfo(String code, Map<String, Object> dataMap) {
		if (stockInfo != null) {
			stockInfo.setStockCode(code);
			stockInfo.setLotSize(1);
			if (dataMap.containsKey("85")) {
				String currency = QuoteUtils.getCurrencyFromMap(dataMap, "85");
				if (!TextUtils.isEmpty(currency)) {
					currency += " ";
				}
				stockInfo.setCurrency(currency);
			}
		}
	}

	/**
	 * Turns raw fields into display strings under the same keys. Prices go through
	 * formatUsQuotePrice, changes through formatUsQuoteChg, percentages through formatChgPer with
	 * 2 digits, and volumes through formatToKBMVolume or formatToKBM with 2 digits. Keys 467, 468
	 * and 38 are cast to Long, so the feed must supply them as Long; a null key 38 becomes empty.
	 */
	public void setReturnData(Map<String, Object> dataMap, Map<String, Object> retMap) {

		if (dataMap.containsKey("467")) {
			retMap.put("467", StringUtil.formatToKBMVolume((Long) dataMap.get("467"), 2));
		}
		if (dataMap.containsKey("477")) {
			retMap.put("477", QuoteUtils.formatUsQuotePrice(dataMap.get("477")));
		}
		if (dataMap.containsKey("478")) {
			retMap.put("478", QuoteUtils.formatUsQuoteChg(dataMap.get("478")));
		}
		if (dataMap.containsKey("479")) {
			retMap.put("479", StringUtil.formatChgPer(dataMap.get("479"), 2, true));
		}
		if (dataMap.containsKey("474")) {
			retMap.put("474", QuoteUtils.formatUsQuotePrice(dataMap.get("474")));
		}
		if (dataMap.containsKey("475")) {
			retMap.put("475", QuoteUtils.formatUsQuotePrice(dataMap.get("475")));
		}
		if (dataMap.containsKey("473")) {
			retMap.put("473", QuoteUtils.formatUsQuotePrice(dataMap.get("473")));
		}

		if (dataMap.containsKey("468")) {
			retMap.put("468", StringUtil.formatToKBMVolume((Long) dataMap.get("468"), 2));
		}
		if (dataMap.containsKey("494")) {
			retMap.put("494", QuoteUtils.formatUsQuotePrice(dataMap.get("494")));
		}

		if (dataMap.containsKey("495")) {
			retMap.put("495", QuoteUtils.formatUsQuoteChg(dataMap.get("495")));
		}

		if (dataMap.containsKey("496")) {
			retMap.put("496", StringUtil.formatChgPer(dataMap.get("496"), 2, true));
		}
		if (dataMap.containsKey("491")) {
			retMap.put("491", QuoteUtils.formatUsQuotePrice(dataMap.get("491")));
		}
		if (dataMap.containsKey("492")) {
			retMap.put("492", QuoteUtils.formatUsQuotePrice(dataMap.get("492")));
		}
		if (dataMap.containsKey("490")) {
			retMap.put("490", QuoteUtils.formatUsQuotePrice(dataMap.get("490")));
		}
		if (dataMap.containsKey("4")) {
			retMap.put("4", dataMap.get("4"));
		}
		if (dataMap.containsKey("85")) {
			String currency = QuoteUtils.getCurrencyFromMap(dataMap, "85");
			if (!TextUtils.isEmpty(currency)) {
				currency += " ";
			}
			retMap.put("85", currency);
		}
		if (dataMap.containsKey("34")) {
			retMap.put("34", QuoteUtils.formatUsQuotePrice(dataMap.get("34")));
		}
		if (dataMap.containsKey("40")) {
			retMap.put("40", QuoteUtils.formatUsQuoteChg(dataMap.get("40")));
		}
		if (dataMap.containsKey("36")) {
			retMap.put("36", StringUtil.formatChgPer(dataMap.get("36"), 2, true));
		}
		if (dataMap.containsKey("41")) {
			retMap.put("41", QuoteUtils.formatUsQuotePrice(dataMap.get("41")));
		}
		if (dataMap.containsKey("42")) {
			retMap.put("42", QuoteUtils.formatUsQuotePrice(dataMap.get("42")));
		}
		if (dataMap.containsKey("54")) {
			retMap.put("54", QuoteUtils.formatUsQuotePrice(dataMap.get("54")));
		}
		if (dataMap.containsKey("49")) {
			retMap.put("49", QuoteUtils.formatUsQuotePrice(dataMap.get("49")));
		}
		if (dataMap.containsKey("38")) {
			retMap.put("38", dataMap.get("38") == null ? "" : StringUtil.formatToKBM(((Long) dataMap.get("38")), 2));
		}
		if (dataMap.containsKey("53")) {
			retMap.put("53", QuoteUtils.formatUsQuotePrice(dataMap.get("53")));
		}
		if (dataMap.containsKey("52")) {
			retMap.put("52", QuoteUtils.formatUsQuotePrice(dataMap.get("52")));
		}
	}

	/**
	 * Parses with priceFormat3, which accepts grouping commas and stops at the first character it
	 * cannot use. "1,234.5678" gives 1234.5678 and "12x" gives 12. Empty text counts as 0, and
	 * text with no leading number logs a warning and returns 0.
	 */
	public double getlimitPrice() {
		String limitPriceStr = limitPriceEdit.getText().toString();
		if (limitPriceStr.equals("")) {
			limitPriceStr = "0.000";
		}
		try {
			return priceFormat3.parse(limitPriceStr).doubleValue();

		} catch (ParseException e) {
			Logger2.w(e, "getlimitPrice failed");
			return 0;
		}
	}

	/**
	 * Saves the ticket into the static pendingArgs so the next onCreate restores it. Prices are
	 * stored parsed, so an empty price becomes 0.0 and is then treated as no preset, and the
	 * condition price is stored as text such as "0.0" even with no condition chosen. The getQty
	 * call writes "0" into an empty quantity field.
	 */
	@Override
	public void configChangeByThemeSavaData() {
		pendingArgs = new Bundle();
		pendingArgs.putString("STOCK_CODE", stockCode);
		pendingArgs.putString("BID_ASK", bidAsk);
		pendingArgs.putInt("QTY", getQty());
		pendingArgs.putDouble("PRICE", getPrice(priceEdit));
		pendingArgs.putInt("SRC", source);
		pendingArgs.putString("REF_NO", refNo);
		pendingArgs.putString("QUEUE_TYPE", queueType);
		pendingArgs.putString("Condition", condition);
		pendingArgs.putString("ConditionPrice", "" + getPrice(limitPriceEdit));
	}

	/**
	 * Unsubscribes and then requests again with firstRequest false, so in streaming mode this path
	 * does subscribe.
	 */
	@Override
	public void forceRefresh() {
		super.forceRefresh();
		removeRequest();
		sendRequest(false);
	}

	/**
	 * Clears price, quantity and total but leaves the spinners and the condition alone; the price
	 * type spinner calls it when its chosen source price is empty.
	 */
	public final void clearInputFields() {
		priceEdit.setText("");
		qtyEdit.setText("");
		totalMoneyText.setText("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			readArguments(bundle);
		}

		// Read after the arguments so the saved values override them. Setting it to null keeps
		// them from being applied to the next ticket.
		if (pendingArgs != null) {
			readArguments(pendingArgs);
			pendingArgs = null;
		}
	}

	/**
	 * Order matters: initTradeTicket creates the inputs and spinners that initQuoteViews' tap
	 * handlers and applyPresetValues use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_us, container, false);
		rootLayout = rootView.findViewById(R.id.layout_ll);
		initTradeTicket();
		initQuoteViews();
		applyPresetValues();
		initUsPrePost();
		return rootView;
	}

	/**
	 * Closes the keypad and any open confirmation dialog so they do not outlive the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (keypad != null && keypad.isShowing()) {
			keypad.dismiss();
		}
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Rebinds the step buttons so a changed button-order setting applies, reapplies the selection
	 * rule to the focused field and resizes the chart.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initPriceQtyButtons();
		selectFocusedText();
		refreshDralaNix();
	}

	/**
	 * Finds the ticket views and wires the calculator link, scroll-to-close and tap-to-close for
	 * the keypad, pull-to-refresh, the lot popup, the price type and condition spinners and the
	 * help dialog, then the input listeners and step buttons. It needs rootView and must run
	 * before anything that reads priceEdit, qtyEdit or the spinners.
	 */
	public void initTradeTicket() {
		rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockViewHelper.commonActTitle=CommonUtils.getString(R.string.trade_portfolio_comm_cal);
				StockViewHelper.startCommonAct(1014);
			}
		});

		scrollView = rootView.findViewById(R.id.scrollview);
		// Any scroll closes the keypad, which also resets rootLayout's padding.
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int position) {
				if (keypad != null && keypad.isShowing()) {
					closeKeyBoard();
				}
			}
		});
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

		sessionId = LoginUtil.getValue("sessionId");
		priceEdit = rootView.findViewById(R.id.EditTextPrice);
		qtyEdit = rootView.findViewById(R.id.EditTextQty);
		totalMoneyText = rootView.findViewById(R.id.total_money);
		lotWithMoneyText = rootView.findViewById(R.id.lot_with_money);
		lotSelector = new LotSizePopup(lotWithMoneyText);

		// Choosing a lot entry writes its text into qtyEdit, reapplies the selection rule and
		// recomputes the total.
		lotSelector.setItemSelectChangeListener(new LotSizePopup.OnLotSelectListener() {
			@Override
			public void changeSelect(int position, String value) {
				qtyEdit.setText(value);
				selectFocusedText();
				updateTotalMoney();
			}
		});
		// Each tap fetches the buy and sell maximums again before showing the popup, so the popup
		// opens with cleared data and fills in as the replies arrive.
		lotWithMoneyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(stockCode)) {
					requestMaxQty(stockCode);
					lotSelector.show();
				}
			}
		});
		// The limit field stays disabled until a non-zero condition is chosen. All three inputs
		// get a plain text input type, and their digits come from the custom keypad.
		limitPriceEdit = rootView.findViewById(R.id.EditText_limitPrice);
		limitPriceEdit.setEnabled(false);
		priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);


		orderTypeText = rootView.findViewById(R.id.tv_ordertype);
		orderTypeText.setText(AuxiliaryUtil.getString(R.string.order_type_L));
		AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));

		// An empty goodTillDates value still yields one empty entry, so gtdValues[0] can be read.
		gtdDates = splitGoodTillDates(LoginUtil.getValue("goodTillDates"));
		if (gtdDates == null) {
			gtdDates = new String[1];
			gtdDates[0] = "";
			gtdValues = gtdDates;
		} else {
			gtdValues = gtdDates;
		}

		bidButton = rootView.findViewById(R.id.bidButton);
		askButton = rootView.findViewById(R.id.askButton);

		priceTypeText = rootView.findViewById(R.id.sp_orderprice);
		// Positions 1, 2 and 3 copy the nominal, bid or ask into the price, or clear the price,
		// quantity and total when that source is empty. Position 0 changes only the label and
		// leaves the typed price alone.
		priceTypeSpinner = new SpinnerPopup(getResources().getStringArray(R.array.order_price_array), priceTypeText, true);
		priceTypeSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {
			@Override
			public void changeSelect(int position, String value) {
				priceTypeText.setText(value);
				switch (position) {
					case 1:
						if (nominalText != null && !TradeUtil.isEmpty(nominalText.getText())) {
							setPriceWithLot(nominalText.getText());
						} else {
							clearInputFields();
						}
						break;
					case 2:
						if (bidPriceText != null && !TradeUtil.isEmpty(bidPriceText.getText())) {
							setPriceWithLot(bidPriceText.getText());
						} else {
							clearInputFields();
						}
						break;

					case 3:
						if (askPriceText != null && !TradeUtil.isEmpty(askPriceText.getText())) {
							setPriceWithLot(askPriceText.getText());
						} else {
							clearInputFields();
						}
						break;

					default:
						break;
				}
			}
		});
		// Starting at 0 means quotes do not drive the price until the user picks a source.
		priceTypeSpinner.setSelect(0);
		gtdLabel = rootView.findViewById(R.id.sp_ordergtd);
		// The spinner is clickable only when source is not 2003, and in that mode its arrow icon
		// is hidden as well.
		conditionSpinner = new SpinnerPopup(getResources().getStringArray(R.array.OrdCriteriaArray), gtdLabel, source == 2003 ? false : true);
		if (source == 2003) {
			rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
		}
		// Keeps condition in step with the API code at the chosen position. Position 0 clears,
		// disables and hides the limit field. Other positions show it, enable it except in modify
		// mode, and pass the nominal to the keypad.
		conditionSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {
			@Override
			public void changeSelect(int position, String value) {
				String[] maping = getResources().getStringArray(R.array.OrdCriteriaArray_API);
				condition = maping[position];
				gtdLabel.setText(value);
				if (position == 0) {
					limitPriceEdit.setText("");
					limitPriceEdit.setEnabled(false);
					limitPriceEdit.setVisibility(View.INVISIBLE);
				} else {
					if (keypad != null)
						keypad.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0));
					limitPriceEdit.setEnabled(source != 2003);
					limitPriceEdit.setVisibility(View.VISIBLE);
				}
			}
		});

		// A new help dialog is created only when none is showing, so repeated taps do not stack
		// dialogs.
		rootView.findViewById(R.id.img_question_mark).setOnClickListener(v -> {
			if (helpDialog == null || !helpDialog.isShowing()) {
				Context ctx = getContext();
				if (ctx != null) {
					helpDialog = WebLinkDialog.createDialog(ctx, 1);
					helpDialog.show();
				}
			}
		});
		AuxiliaryUtil.setTextSize(priceEdit, 16);
		AuxiliaryUtil.setTextSize(qtyEdit, 16);
		AuxiliaryUtil.setTextSize(bidButton, 16);
		AuxiliaryUtil.setTextSize(askButton, 16);

		initInputListeners();

		initPriceQtyButtons();
		noTradeView = rootView.findViewById(R.id.no_trade);
		ticketLayout = rootView.findViewById(R.id.ticket_ll);
		// Posted so the ticket layout has been measured; the no-trade view's layout params are
		// then given the ticket's height.
		ticketLayout.post(() -> {
			ViewGroup.LayoutParams lp = noTradeView.getLayoutParams();
			lp.height = ticketLayout.getHeight();
		});
	}

	/**
	 * Back first closes the keypad and consumes the event; only when the keypad is hidden does the
	 * parent handle it.
	 */
	@Override
	public boolean onBackPressed() {
		if (keypad != null && keypad.isShowing()) {
			closeKeyBoard();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	/**
	 * With b true, the padding is reset if the keypad is no longer showing, and focus is cleared,
	 * which runs the price and limit fields' lost-focus formatting. With b false, key 3 moves
	 * focus to the price and key 1 to the quantity; other keys do nothing.
	 */
	@Override
	public void keyboardCallback(int key, boolean b) {
		if (b) {
			if (keypad != null && !keypad.isShowing() && rootLayout != null) {
				rootLayout.setPadding(0, 0, 0, 0);
			}
			try {
				View focus = rootView.findFocus();
				if (focus != null) {
					focus.clearFocus();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (key == 3) {
				priceEdit.requestFocus();
			} else if (key == 1) {
				qtyEdit.requestFocus();
			}
		}
	}

	/**
	 * Hiding the page closes the keypad. Showing it, while the parent is also visible, enables
	 * manual refresh only outside streaming mode; it then records the current code in
	 * StockViewHelper and hides the side bar.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		if (!isVisibleToUser) {
			closeKeyBoard();
		}
		if (isVisibleToUser) {
			if (getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
				setRefreshVisibility(!ConfigurationUtils.isUSQuoteTypeSs());
			}
			StockViewHelper.currentStockCode = stockCode;
			CommonUtils.hideSideBar();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Undoes what showKeypad set: pull-to-refresh, the keypad, the root padding and the price type
	 * spinner's click block. Each step checks for null, so it can run before the views exist.
	 */
	public void closeKeyBoard() {
		if(swipe!=null)
			swipe.setPullable(true);
		if (keypad != null) {
			keypad.closeKeyBoard();
		}
		if (rootLayout != null) {
			rootLayout.setPadding(0, 0, 0, 0);
		}
		if(priceTypeSpinner!=null)
			priceTypeSpinner.setBlockClick(false);
	}

	/**
	 * Checks in order that a code is chosen, failing silently if not, then that the price parses
	 * above zero and that the quantity is above zero. Each of the last two failures shows a toast.
	 * getQty writes "0" into an empty quantity field along the way.
	 */
	public boolean validation() {
		if (stockCode.equals("")) {
			return false;
		}

		double price = getPrice(priceEdit);
		if (price <= 0) {
			TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
			return false;
		}

		int qty = getQty();
		if (qty <= 0) {
			TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
			return false;
		}

		return true;
	}

	/**
	 * Null or empty input gives 0. Otherwise priceFormat3 parses the text, accepting grouping
	 * commas and any trailing characters, so "1,234.5" returns 1234.5. Text with no leading number
	 * returns 0.
	 */
	public double getPrice(EditText editText) {
		if (editText == null) return 0;
		String priceStr = editText.getText().toString();
		if (TradeUtil.isEmpty(priceStr)) priceStr = "0.000";
		try {
			return priceFormat3.parse(priceStr).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Strips commas and uses Double.valueOf, so any stray character makes it return 0. "12x" gives
	 * 0 here but 12 from getPrice.
	 */
	public double getPriceNoFormat(EditText editText) {
		if (editText == null) return 0;
		String priceStr = editText.getText().toString();
		if (TradeUtil.isEmpty(priceStr)) priceStr = "0.000";
		try {
			return Double.valueOf(priceStr.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}


	/**
	 * Removes commas before Integer.valueOf, so "12,500" gives 12500. Empty text is written back
	 * as "0" and returns 0. Decimals or values beyond the int range fail and also return 0.
	 */
	public int getQty() {
		String qtyStr = qtyEdit.getText().toString().replaceAll(",", "");
		if (qtyStr.equals("")) {
			qtyEdit.setText("0");
			qtyStr = "0";
		}
		try {
			return Integer.valueOf(qtyStr);
		} catch (Exception e) {
			Logger2.w(e, "getQty failed");
			return 0;
		}
	}

	/**
	 * Builds a new order straight from the current inputs instead of from the confirm dialog; the
	 * transfer prompt's confirm runs it after an RTN00221 reply. The order type is fixed to "PL"
	 * and the exchange to "US". It sends the sessionId captured in initTradeTicket, and a failure
	 * while reading the condition falls back to no trigger.
	 */
	public void sendAPINewOrderRequest() {
		String side = !bidAsk.equals("B") ?
				"S" : "B";

		String goodTilDate = gtdValues[gtdIndex];
		String eTrigger = "";
		String nLimitAdjust = "";
		if (conditionSpinner != null && limitPriceEdit != null && conditionSpinner.getSelectedItemPosition() != 0) {
			try {
				eTrigger = getResources().getStringArray(R.array.OrdCriteriaArray_API)[conditionSpinner.getSelectedItemPosition()];
				nLimitAdjust = "" + getPrice(limitPriceEdit);
			} catch (Exception e) {
				Logger2.w(e, "sendAPINewOrderRequest failed");
				eTrigger = "";
				nLimitAdjust = "";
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
		}, sessionId,
				side, TradeUtil.getUSIBCode(stockCode), "PL", getPriceNoFormat(priceEdit),
				getQty(), goodTilDate, "US", eTrigger, nLimitAdjust);
	}

	/**
	 * Parses a new-order reply like updateModifyOrder, except that refNum starts empty, JSON
	 * success replies may also carry dtdcStockCode and transferRequest, and a delimited reply with
	 * more than two parts counts as RTN00002. RTN00221 opens a two-button transfer prompt. Every
	 * other code shows a one-button result dialog, whose confirm logs out on RTN00003 and resets
	 * the ticket on RTN00000.
	 */
	public void updateNewOrder(String result) {
		if (TradeUtil.isIgnoreFreqMsg(result)) {
			result = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
		}
		Resources resource = AuxiliaryUtil.getGlobalResources();
		Map<String, String> map;
		returnCode = "RTN00001";
		String refNum = "";
		String errorMessage = "";
		String dtdcStockCode = "";

		if (!result.equals("RTN00001")) {
			if (TradeUtil.isJSON(result)) {
				map = TradeUtil.getJSONData(result);
				if (map.containsKey("returnCode")) {
					if (map.containsKey("refNum")) {
						returnCode = (String) map.get("returnCode");
						refNum = (String) map.get("refNum");
					} else {
						returnCode = "RTN00002";
					}
					if (map.containsKey("dtdcStockCode")) {
						dtdcStockCode = (String) map.get("dtdcStockCode");
					}
					if (map.containsKey("transferRequest")) {
						transferRequest = (String) map.get("transferRequest");
					}
				} else if (map.containsKey("errorCode")) {
					returnCode = (String) map.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
				if (map.containsKey("errorMessage")) {
					errorMessage = (String) map.get("errorMessage");
				}
			} else {
				String[] returnArray = TradeUtil.getDELIMData(result);
				if (returnArray.length == 1) {
					returnCode = returnArray[0];
				} else if (returnArray.length == 2) {
					returnCode = returnArray[0];
					refNum = returnArray[1];
				} else {
					returnCode = "RTN00002";
				}
			}
		}
		if (returnCode.equals("RTN00221")) {
			// stock must be transferred before it can be sold; ask the user to confirm
			String transferLots = transferRequest.contains(".") ? transferRequest.replaceAll("0+$", "") : transferRequest;
			transferLots = transferLots.replaceAll("[.]$", "");
			// The template's placeholder words are replaced literally, stockCode is inserted with
			// its "US." prefix, and every slash becomes a space.
			String value = resource.getString(R.string.dtdcagree_prompt_msg).
					replace("transferRequest", transferLots).replace("dtdcStockCode", dtdcStockCode).
					replace("stockCode", stockCode).replaceAll("/", " ");
			TradeMsgDialog tradeDTDCDialog = new TradeMsgDialog(1);
			tradeDTDCDialog.setTitle(AuxiliaryUtil.getString(R.string.stock_transfer));
			TradeUtil.dismissProgressDialog();
			tradeDTDCDialog.showMsg(value);
			tradeDTDCDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
				@Override
				public void doConfirm() { // 确认发新单
					TradeOrderRequests.clickNewOrderButtonHandle();
					TradeUtil.showProgressDialog(); // 显示进度条
					sendAPINewOrderRequest();
				}
			});
			tradeDTDCDialog.setCancelListener(new TradeMsgDialog.CancelListener() {
				@Override
				public void doCancel() {
					transferRequest = "0";

				}
			});
		} else {
			// Any code other than RTN00221 clears the pending transfer amount.
			transferRequest = "0";
			String title;
			String msg = "";

			if (returnCode.equals("RTN00000")) {
				title = resource.getText(R.string.new_order_success).toString();
			} else {
				title = resource.getText(R.string.new_order_remind).toString();
				Logger2.w("errorMsg %s", result);
				try {
					errorMessage = TradeUtil.turnUnicode(errorMessage);
				} catch (Exception e) {
				}

				if (TradeUtil.isEmpty(errorMessage)) {
					msg = TalroTiaGatewayReturnCodeMapping.getString(resource, returnCode);
				} else {
					msg = errorMessage;
				}
				msg = TradeUtil.turnNewline(msg);
			}

			// On success the message is only the reference line. On failure the reference line is
			// appended straight after the error text with no separator.
			if (!refNum.equals("")) {
				msg += resource.getText(R.string.OrdTicket_RefNo) + " : " + refNum;
			}

			TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0);
			tradeMsgDialog.setTitle(title);
			TradeUtil.dismissProgressDialog();
			tradeMsgDialog.showMsg(msg);
			tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
				@Override
				public void doConfirm() {
					if (returnCode.equals("RTN00003")) {// 如果session过期， 回到登录界面
						AppFacade.goToLogout();
					}

					// A successful order clears the inputs and presets and turns auto-fill back
					// on, so the next quote refills the price and quantity. Then, depending on
					// source, the matching main fragment switches to menu 2 and flags today's
					// orders, or the activity closes.
					if (returnCode.equals("RTN00000")) {
						priceEdit.setText("");
						qtyEdit.setText("");
						totalMoneyText.setText("");
						priceAutoFill = true;
						presetPrice = 0;
						presetQty = 0;
						priceTypeSpinner.setSelect(0);
						conditionSpinner.setSelect(0);
						selectFocusedText();

						if (source == 0) {
							BaseLibFragment fragment = CommonUtils.mainFragment;
							if (fragment instanceof TradeMainFragment) {
								fragment.changeMenu(2);
								((TradeMainFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
							}
						}
						if (source == 2003) {
							Activity activity = getActivity();
							if (activity != null) activity.finish();
						}
						if (source == 2001) {
							BaseLibFragment fragment = CommonUtils.mainFragment;
							if (fragment instanceof TradeRestorableFragment) {
								fragment.changeMenu(2);
								((TradeRestorableFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
							}
						}
					}

				}
			});
		}
	}

	/**
	 * Uses three decimals below 1 and two from 1 upward, both half-up with grouping. 0.9996
	 * becomes "1.000" and 1234.567 becomes "1,234.57".
	 */
	public final String formatPrice(double price) {
		NumberFormat formatter;
		if (price < 1) {
			formatter = priceFormat3;
		} else {
			formatter = priceFormat2;
		}
		return formatter.format(price);
	}

	/**
	 * Always four decimals with grouping, so 3125 becomes "3,125.0000".
	 */
	public final String formatAmount(double price) {
		NumberFormat formatter = priceFormat4;
		return formatter.format(price);
	}

	/**
	 * Lets a tap move the caret without opening the system keyboard: the input type is TYPE_NULL
	 * only while the default touch handling runs, then restored. It then focuses the field, resets
	 * the price type for mode 1 fields and opens the custom keypad. Returning true stops the view
	 * from running onTouchEvent a second time.
	 */
	class FieldTouchListener implements View.OnTouchListener {
		private int mode;

		FieldTouchListener(int mode) {
			this.mode = mode;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText textCtrl = (EditText) v;
			int inInputType = textCtrl.getInputType();
			textCtrl.setInputType(InputType.TYPE_NULL);
			textCtrl.onTouchEvent(event);
			textCtrl.setInputType(inInputType);
			v.requestFocus();
			if (mode == 1) {
				priceTypeSpinner.setSelect(0);
			}
			showKeypad((EditText) v, mode);

			return true;
		}

	}

	/**
	 * Writes a non-empty price, then fills one lot when the quantity parses to 0, which includes
	 * an empty field. Tapping a bid of "10.50" with an empty quantity and lot size 1 gives price
	 * 10.50 and quantity 1.
	 */
	public void setPriceWithLot(String price) {
		if (priceEdit != null && !TextUtils.isEmpty(price)) {
			setTextAndCursor(priceEdit, price);
		}
		if (qtyEdit != null && 0 == TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0)) {
			qtyEdit.setText(qtyFormat.format(stockInfo.getLotSize()));
			updateTotalMoney();
		}
	}

	/**
	 * Asks for the current trade status and runs block on the main thread from either callback. It
	 * passes "" on error or in regular hours. In pre-market or post-market it passes one of two
	 * remarks, chosen by ServerConfig.isShowUSOrderPrePostRemark.
	 */
	public final void checkMarketThen(Function1<String, Unit> block) {
		UsMarketStatusHelper.sendTradeStatusSpecific(new UsMarketStatusHelper.MarketStatusCallback() {
			@Override
			public void onError() {
				uiHandler.post(() -> block.invoke(""));
			}

			@Override
			public void onSuccess(UsMarketStatus tradeStatus) {
				uiHandler.post(() -> {
					if (!tradeStatus.isPreMarket() && !tradeStatus.isPostMarket()) {
						block.invoke("");
						return;
					}
					boolean showRemarkDisabled = ServerConfig.isShowUSOrderPrePostRemark();
					String message = showRemarkDisabled
							? AuxiliaryUtil.getString(R.string.us_order_allow_prepost_remark)
							: AuxiliaryUtil.getString(R.string.us_order_core_remark);
					block.invoke(message);
				});
			}
		});
	}
}
