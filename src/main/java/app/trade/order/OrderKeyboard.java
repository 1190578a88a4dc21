/*
 * An on-screen numeric keypad in a full-width PopupWindow at the bottom of the current activity,
 * editing whichever EditText the last showKeyboard call bound, in price mode (1) or quantity mode
 * (2). showKeyboard stores the field, mode and lot size, shows the popup if hidden, and sets up
 * the extra key and the optional range row; onClick then edits the text at the cursor and regroups
 * it with thousands separators. Tapping the range row opens a SpinnerDialog of values stepped down
 * and up from the current entry by TradeUtil's tick and lot rules, and a pick is written back into
 * the field. Every edit, pick, confirm and dismissal calls Callback2.calTotalMoNey, and the static
 * number formats are shared by all instances.
 */
package app.trade.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.trade.SpinnerDialog;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import logging.Logger;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderKeyboard implements View.OnClickListener
{
	//两位小数，用于美股价格不低于1的区间
	private static final NumberFormat priceFormat = createFormat("#,###,##0.00");
	//三位小数，用于美股价格小于1的区间及港股价格
	private static final NumberFormat preciseFormat = createFormat("#,###,##0.000");
	//无小数点的整形
	private static final NumberFormat wholeFormat = createFormat("#,###,##0");
	//只有张数
	private static final NumberFormat qtyFormat = new DecimalFormat("#,###,###");

	//键盘模式,
	//0:关闭
	//1:价格框
	//2:张数框
	private int mode = 0, lotSize = 0;
	/**
	 * Fallback price for the range list when the field is empty or cannot be parsed; stays 0 until
	 * setNominal is called.
	 */
	private double nominal = 0;

	/**
	 * Bound by showKeyboard together with mode, so while mode is still 0 onClick returns before
	 * touching it.
	 */
	private EditText targetEdit;
	/**
	 * Created once by initKeyboard in the constructor and reused for every field the keypad is
	 * shown for.
	 */
	private PopupWindow popup;
	private View keyboardView;
	/**
	 * The extra key; its label is ".", "000" or "00" depending on mode, and onClick inserts
	 * whatever label it currently shows.
	 */
	private Button dotButton;
	/**
	 * Both hints are built lazily by getHintText on first use and then cached for this instance.
	 */
	private String qtyHint = null;
	private String priceHint = null;

	/**
	 * These flags pick the price grid and format in showValueList; the US flag is checked first,
	 * so it wins if both are set.
	 */
	private final boolean isASharePrice;
	private final boolean isUsMarket;
	private final Callback2 callback;

	private final Context context;

	//是否显示价格区间
	private boolean showPriceSpinner = true;
	private boolean showQyLimited = true;
	/**
	 * The row that opens the value list; tvKey inside it shows the hint text.
	 */
	private LinearLayout tableRowSpinner;
	private TextView tvKey;
	/**
	 * Takes effect at the next showKeyboard call, which is where the row's visibility is set.
	 */
	public void setShowPriceSpinner(boolean show){
		showPriceSpinner = show;
	}

	/**
	 * 控制张数区间
	 */
	public void setShowQtySpinner(boolean isShow){
		showQyLimited = isShow;
	}

	/**
	 * Strips grouping commas and parses an int; an empty field is rewritten to "0" first, and
	 * anything Integer.valueOf rejects, such as "3000000000" (beyond int range), is logged and
	 * read as 0.
	 */
	protected int getQty()
	{
		String tmp = targetEdit.getText().toString().replaceAll(",", "");
		if (tmp.equals(""))
		{
			targetEdit.setText("0");
			tmp = "0";
		}
		try
		{
			return Integer.valueOf(tmp);
		}
		catch (Exception e)
		{
			Logger.w(e, "getQty failed");
		}
		return 0;
	}

	/**
	 * HALF_UP replaces DecimalFormat's default HALF_EVEN, so 0.125 with two decimals shows as 0.13
	 * rather than 0.12.
	 */
	private static DecimalFormat createFormat (String pattern){
		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		return decimalFormat;
	}

	/**
	 * Inflates the keypad eagerly so the popup and its views exist before any showKeyboard call.
	 */
	public OrderKeyboard (Context context, boolean isASharePrice, boolean usMarket, Callback2 callback)
	{
		this.context = context;
		this.isASharePrice = isASharePrice;
		this.isUsMarket = usMarket;
		this.callback = callback;
		initKeyboard();
	}

	/**
	 * Besides returning the hint, relabels the extra key for the mode; the 50 in the hint matches
	 * the step count used in showValueList, and any other mode yields an empty string.
	 */
	private String getHintText ()
	{
		int count = 50; //价格区间往上和往下扩展的格数
		if (mode == 1)
		{
			dotButton.setText(".");
			if (priceHint == null) priceHint = String.format(Locale.CHINA, "%s %d %s", context.getResources().getString(R.string.orderSpinnerValue_left), count, context.getResources().getString(R.string.orderSpinnerValue_price_right));
			return priceHint;
		}
		else if (mode == 2)
		{
			dotButton.setText("000");
			if (qtyHint == null) qtyHint = String.format(Locale.CHINA, "%s %d %s", context.getResources().getString(R.string.orderSpinnerValue_left), count, context.getResources().getString(R.string.orderSpinnerValue_qty_right));
			return qtyHint;
		}

		return "";
	}

	/**
	 * Builds an ascending list with the current value at index position, up to 50 steps below and
	 * 50 above, then reverses it so the dialog lists the highest value first.
	 */
	private void showValueList (EditText edittext, int lastTradePrice, double low, int precision)
	{
		// Changes the shared static format, so every later use of preciseFormat in any instance
		// also truncates.
		preciseFormat.setRoundingMode(RoundingMode.DOWN);

		List<String> valuesList = new ArrayList<>();
		String text = edittext.getText().toString();
		int count = 50;//价格区间往上和往下扩展的格数
		String title = "";
		int position = 0;
		if (mode == 2){ //显示张数
			int qty = 0;
			// With lotSize 0 the list is only "0" and position stays 0.
			if (lotSize != 0) {
				if (!"".equals(text)) {
					//解析失败时改用parseToInt
					try {
						qty = qtyFormat.parse(text).intValue();
					} catch (ParseException e) {
						qty = StringUtil.parseToInt(text, 0);
					}
				}

				// Snaps the typed quantity onto the lot grid before stepping from it.
				if (!TradeUtil.isValidQty(qty, lotSize)) qty = TradeUtil.getQtyUp(qty, lotSize);
				valuesList.add(0, qtyFormat.format(qty));
				int tempQty = qty;

				// The downward walk stops at the first non-positive quantity, so fewer than 50
				// lower entries may appear; the upward walk has no such stop.
				for (int i = 0; i < count; i++) {
					tempQty = TradeUtil.getQtyDown(tempQty, lotSize);
					if (tempQty > 0) {
						valuesList.add(0, qtyFormat.format(tempQty));
					} else break;
				}
				// Index of the starting value once the lower entries have been prepended in front
				// of it.
				position = valuesList.size() - 1;
				tempQty = qty;
				for (int i = 0; i < count; i++) {
					tempQty = TradeUtil.getQtyUp(tempQty, lotSize);
					valuesList.add(qtyFormat.format(tempQty));
				}
			} else {
				//当lotSize等于0的时候，起始与最后都是0而且也只显示0
				valuesList.add("0");
			}
			title = AuxiliaryUtil.getString(R.string.OrdTicket_Qty);
		}
		else if (mode == 1){//显示价格
			// -1 means no last trade price is known; the list then holds just "0".
			if( lastTradePrice == -1){
				//取不到最近成交价时候，只显示0
				valuesList.add("0");
			}else {//拿到最近成交价
				// Digit count comes from precision and the format truncates, so A-share prices are
				// never rounded up.
				DecimalFormat df = new DecimalFormat(StringUtil.createDecimalFormatString(precision));
				df.setRoundingMode(RoundingMode.DOWN);

				double tempPrice;
				if (!"".equals(text)) {
					try {
						//文本框里的价格数
						if (isUsMarket) {
							// The plain numeric value decides between the three-decimal and
							// two-decimal grouped formats for parsing.
							double curPrice = TradeUtil.parseDouble(text, 0.0);
							tempPrice = (curPrice < 1 ? preciseFormat.parse(text) : priceFormat.parse(text)).doubleValue();
						} else if (isASharePrice) {
							tempPrice = df.parse(text).doubleValue();
						} else {
							tempPrice = preciseFormat.parse(text).doubleValue();
						}
					} catch (ParseException e) {
						// Text that the grouped format cannot parse is read as a plain number, or as nominal if it is not one.
						tempPrice = TradeUtil.parseDouble(text, nominal);
					}
				} else {
					tempPrice = nominal;
				}

				if (isASharePrice || isUsMarket) {
					if (isUsMarket) {
						// Keeps the US starting price at or above 0.001 so downward steps begin
						// from a positive value.
						if (tempPrice < 0.001) {
							tempPrice = 0.001;
						}

						//美股价格小于1时保留三位小数，否则两位
						String v = (tempPrice < 1 ? preciseFormat.format(tempPrice) : priceFormat.format(tempPrice));
						valuesList.add(0, v);
					} else {
						// Clamps to the lower limit; bindSpinner passes 0.01 when no limit was
						// supplied.
						if (tempPrice < low) {
							tempPrice = low;//不能低于最低限
						}
						valuesList.add(0, df.format(tempPrice));
					}
				} else {//港股
					//港股保留小数点后3位
					if (!TradeUtil.isValidPrice(lastTradePrice, tempPrice))
						tempPrice = TradeUtil.getPriceUp(lastTradePrice, tempPrice);
					valuesList.add(0, preciseFormat.format(tempPrice));
				}
				double temp = tempPrice;
				for (int i = 0; i < count; i++) {
					if (isUsMarket) {
						temp = TradeUtil.getUSPriceDown(temp);
						String v = (temp < 1 ? preciseFormat.format(temp) : priceFormat.format(temp));
						// Downward steps that format to a value already listed, such as repeats at
						// a floor, are skipped, so the lower side can hold fewer than 50 entries.
						if (!valuesList.contains(v)) {
							valuesList.add(0, v);
						}
					} else if (isASharePrice) {
						temp = TradeUtil.getASharePriceDown(low, temp);
						String v = df.format(temp);
						if (!valuesList.contains(v)) {
							valuesList.add(0, v);
						}
					} else {
						temp = TradeUtil.getPriceDown(lastTradePrice, temp);
						String v = preciseFormat.format(temp);
						if (!valuesList.contains(v)) {
							valuesList.add(0, v);
						}
					}
				}
				// Example: 3 lower values prepended gives position 3; after 50 upper values size
				// is 54, so the reversed index is 54 - 3 - 1 = 50, the starting value's place
				// below the 50 higher ones.
				position = valuesList.size() - 1;
				temp = tempPrice;
				for (int i = 0; i < count; i++) {
					if (isUsMarket) {
						temp = TradeUtil.getUSPriceUp(temp);
						String v = (temp < 1 ? preciseFormat.format(temp) : priceFormat.format(temp));
						valuesList.add(v);
					} else if (isASharePrice) {
						temp = TradeUtil.getASharePriceUp(low, temp);
						valuesList.add(df.format(temp));
					} else {
						temp = TradeUtil.getPriceUp(lastTradePrice, temp);
						valuesList.add(preciseFormat.format(temp));
					}
				}
			}
			title = AuxiliaryUtil.getString(R.string.OrdTicket_Price);
		}
		List<String> valuesListInRevertOrder = new ArrayList<String>();
		int size = valuesList.size();
		for (int i=size-1;i >=0; i--) {
			valuesListInRevertOrder.add(valuesList.get(i));
		}
		int revertOrderPosition = size - position - 1;
		// No dialog is shown when there is no current activity.
		FragmentActivity activity = AuxiliaryUtil.getCurActivity();
		if (activity != null) {
			SpinnerDialog spinner = new SpinnerDialog(activity, valuesListInRevertOrder, title);
			spinner.show();
			spinner.setSelect(revertOrderPosition);
			// A pick replaces the field text, puts the cursor at the end and recalculates the
			// total.
			spinner.setItemSelectChangeListener((position1, result) -> {
				targetEdit.setText(result);
				targetEdit.setSelection(result.length());
				callback.calTotalMoNey();
			});
		}
	}

	/**
	 * Runs its body once; later calls find keyboardView already set.
	 */
	private void initKeyboard ()
	{
		if (keyboardView == null)
		{
			keyboardView = (View) LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_order_keyboard, null);
			final Button key1 = (Button) keyboardView.findViewById(R.id.keyboard_1);
			final Button key2 = (Button) keyboardView.findViewById(R.id.keyboard_2);
			final Button key3 = (Button) keyboardView.findViewById(R.id.keyboard_3);
			final Button key4 = (Button) keyboardView.findViewById(R.id.keyboard_4);
			final Button key5 = (Button) keyboardView.findViewById(R.id.keyboard_5);
			final Button key6 = (Button) keyboardView.findViewById(R.id.keyboard_6);
			final Button key7 = (Button) keyboardView.findViewById(R.id.keyboard_7);
			final Button key8 = (Button) keyboardView.findViewById(R.id.keyboard_8);
			final Button key9 = (Button) keyboardView.findViewById(R.id.keyboard_9);
			final Button key0 = (Button) keyboardView.findViewById(R.id.keyboard_0);
			dotButton = (Button) keyboardView.findViewById(R.id.keyboard_00);
			// Backspace is a LinearLayout, not a Button; onClick tells it apart by id.
			final View key_back = (LinearLayout) keyboardView.findViewById(R.id.keyboard_back);
			final Button search = (Button) keyboardView.findViewById(R.id.keyboard_search);
			AuxiliaryUtil.setTextSize(key1, 18);
			AuxiliaryUtil.setTextSize(key2, 18);
			AuxiliaryUtil.setTextSize(key3, 18);
			AuxiliaryUtil.setTextSize(key4, 18);
			AuxiliaryUtil.setTextSize(key5, 18);
			AuxiliaryUtil.setTextSize(key6, 18);
			AuxiliaryUtil.setTextSize(key7, 18);
			AuxiliaryUtil.setTextSize(key8, 18);
			AuxiliaryUtil.setTextSize(key9, 18);
			AuxiliaryUtil.setTextSize(key0, 18);
			AuxiliaryUtil.setTextSize(dotButton, 18);
			AuxiliaryUtil.setTextSize(search, 20);


			// All digit keys share one listener, and onClick inserts each key's label text.
			Button[] keys = new Button[]{key0, key1, key2, key3, key4, key5, key6, key7, key8, key9};
			for (Button key : keys)
			{
				key.setOnClickListener(this);
			}

			dotButton.setOnClickListener(this);
			key_back.setOnClickListener(this);
			search.setOnClickListener(this);

			search.setText(AuxiliaryUtil.getString(R.string.com_talrotia_next));
			tableRowSpinner = (LinearLayout) keyboardView.findViewById(R.id.tableRowSpinner);
			tvKey = (TextView) keyboardView.findViewById(R.id.tv_key);
			AuxiliaryUtil.setTextSize(tvKey, 18);
			AuxiliaryUtil.reSizeView(keyboardView.findViewById(R.id.tv_arro), 20, 20);
			popup = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Every dismissal, however triggered, reports close=true for the current mode and
			// recalculates the total.
			popup.setOnDismissListener(() -> {
				callback.keyboardCallback(mode, true);
				callback.calTotalMoNey();
			});
		}
	}

	/**
	 * The listener reads targetEdit when tapped but keeps the ltp, low and precision from this
	 * call; a NaN low becomes 0.01.
	 */
	private void bindSpinner (TextView spinner, int ltp, double low, int precision){
		spinner.setText(getHintText());
		tableRowSpinner.setOnClickListener(v -> showValueList(targetEdit, ltp, Double.isNaN(low) ? 0.01 : low, precision));
	}

	/**
	 * Reports close even if the popup was not showing; when it was, the dismiss listener also
	 * sends the same two callbacks, so they run twice.
	 */
	public void closeKeyBoard ()
	{
		if (popup != null && popup.isShowing()) popup.dismiss();
		callback.keyboardCallback(mode, true);
		callback.calTotalMoNey();
	}

	/**
	 * Only quantity mode closes the popup here, and its dismiss listener also reports close=true;
	 * price mode stays open and gets only close=false.
	 */
	void confirmKeyboard ()
	{
		if (popup != null && popup.isShowing())
		{
			if (mode == 2) //张数框自动关闭键盘
			{
				popup.dismiss();
			}
		}
		callback.keyboardCallback(mode, false);
		callback.calTotalMoNey();
	}

	/**
	 * Dismissing runs the popup's dismiss listener, so the callbacks still fire.
	 */
	public void dismiss ()
	{
		if (popup != null)
		{
			popup.dismiss();
		}
	}

	/**
	 * 0 while hidden, so callers can lay out as if no keypad were present.
	 */
	public int getMeasuredHeight()
	{
		if (popup != null && popup.isShowing() && popup.getContentView() != null)
			return popup.getContentView().getMeasuredHeight();
		else return 0;
	}

	public boolean isShowing ()
	{
		return (popup != null && popup.isShowing());
	}

	@Override
	public void onClick (View v)
	{
		// Keys do nothing until showKeyboard has set a non-zero mode.
		if (mode == 0) return;
		String originalText;
		String hit;
		int cursorStartPosition;
		int cursorEndPosition;
		int originLenth;
		EditText tempText = targetEdit;
		// Backspace with a collapsed cursor removes one char, or the comma and the char before it:
		// "12,345" with the cursor after the comma loses "2," and becomes "1345"; a selection is
		// deleted whole.
		if (v.getId() == R.id.keyboard_back)
		{
			originalText = tempText.getText().toString();
			originLenth = originalText.length();
			cursorStartPosition = tempText.getSelectionStart();
			cursorEndPosition = tempText.getSelectionEnd();
			if (cursorStartPosition == cursorEndPosition)
			{
				if (cursorStartPosition > 0)
				{
					String delchar = String.valueOf(tempText.getText().charAt(cursorStartPosition - 1));
					if (delchar != null && !delchar.equals("") && delchar.equals(","))
					{
						tempText.getText().delete(cursorStartPosition - 2, cursorEndPosition);
					}
					else
					{
						tempText.getText().delete(cursorStartPosition - 1, cursorEndPosition);
					}
				}
			}
			else tempText.getText().delete(cursorStartPosition, cursorEndPosition);
			String tempText_cal = tempText.getText().toString().replaceAll(",", "");

			// Regroups the quantity and shifts the cursor by the length change, clamped at 0;
			// "1345" becomes "1,345" and the cursor moves one place right.
			if (mode == 2 && !targetEdit.getText().toString().equals(""))
			{
				long tempLong = TradeUtil.parseToLong(tempText_cal);
				targetEdit.setText(qtyFormat.format(tempLong));
				int offest = tempText.getText().toString().length() - originLenth;
				int newSelet = cursorStartPosition + offest;
				if (newSelet >= 0) targetEdit.setSelection(newSelet);
				else targetEdit.setSelection(0);
			}
			// Price text is regrouped only while it has no decimal point, so fraction digits being
			// typed are left untouched.
			if (mode == 1 && !targetEdit.getText().toString().equals(""))
			{
				if (!tempText_cal.contains("."))
				{
					long tempLong = TradeUtil.parseToLong(tempText_cal);
					targetEdit.setText(wholeFormat.format(tempLong));
					int newSelet = cursorStartPosition + (tempText.getText().toString().length() - originLenth);
					if (newSelet >= 0) targetEdit.setSelection(newSelet);
					else targetEdit.setSelection(0);
				}
			}
		}
		else if (v.getId() == R.id.keyboard_00)
		{
			hit = (String) ((Button) v).getText();
			if (mode == 1)
			{
				// Price mode inserts the point only when there is none yet, allowing at most one.
				if (tempText.getText().toString().indexOf('.') < 0)
				{
					cursorStartPosition = tempText.getSelectionStart();
					cursorEndPosition = tempText.getSelectionEnd();
					if (cursorEndPosition != cursorStartPosition) tempText.getText().delete(cursorStartPosition, cursorEndPosition);
					// 写入按钮
					tempText.getText().insert(cursorStartPosition, hit);
				}
			}
			else
			{
				// Reached for quantity mode ("000") and any other non-zero mode ("00").
				originLenth = tempText.getText().toString().length();
				hit = (String) ((Button) v).getText();
				cursorStartPosition = tempText.getSelectionStart();
				cursorEndPosition = tempText.getSelectionEnd();
				if (cursorEndPosition != cursorStartPosition) tempText.getText().delete(cursorStartPosition, cursorEndPosition);
				// 写入按钮
				tempText.getText().insert(cursorStartPosition, hit);
				// Example: "12" with the cursor at the end plus "000" gives "12000", regrouped to
				// "12,000"; the length grows by 4, so the cursor moves from 2 to 6.
				if (mode == 2)
				{
					int tempCount = getQty();
					targetEdit.setText(qtyFormat.format(tempCount));
					int offest = tempText.getText().toString().length() - originLenth;
					int newSelet = cursorStartPosition + offest;
					// Unlike backspace, a non-positive cursor target falls back to 1, not 0.
					if (newSelet > 0) targetEdit.setSelection(newSelet);
					else targetEdit.setSelection(1);
				}
			}
		}
		else if (v.getId() == R.id.keyboard_search)
		{
			// 确认输入
			confirmKeyboard();
		}
		else
		{
			// Digit keys replace any selection with their label at the cursor.
			originLenth = tempText.getText().toString().length();
			hit = (String) ((Button) v).getText();
			cursorStartPosition = tempText.getSelectionStart();
			cursorEndPosition = tempText.getSelectionEnd();
			if (cursorEndPosition != cursorStartPosition) tempText.getText().delete(cursorStartPosition, cursorEndPosition);
			// 写入按钮
			tempText.getText().insert(cursorStartPosition, hit);
			if (mode == 2)
			{
				int tempCount = getQty();
				targetEdit.setText(qtyFormat.format(tempCount));
				int offest = tempText.getText().toString().length() - originLenth;
				int newSelet = cursorStartPosition + offest;
				if (newSelet > 0) targetEdit.setSelection(newSelet);
				else targetEdit.setSelection(1);
			}
			if (mode == 1)
			{
				String tempText_cal = targetEdit.getText().toString().replaceAll(",", "");
				if (tempText_cal.contains("."))
				{
					// 不用处理
				}
				else
				{
					// The whole-number price is regrouped through wholeFormat, so "1234" becomes
					// "1,234".
					double tempdouble = TradeUtil.parseDouble(tempText_cal, 0);
					targetEdit.setText(wholeFormat.format(tempdouble));
					int newSelet = cursorStartPosition + (tempText.getText().toString().length() - originLenth);
					if (newSelet > 0) targetEdit.setSelection(newSelet);
					else targetEdit.setSelection(1);
				}
			}
		}
		// Every key press, including confirm, ends with a total recalculation.
		callback.calTotalMoNey();
	}

	/**
	 * Defaults: no lower price limit (NaN, later read as 0.01) and three decimal places.
	 */
	public void showKeyboard (EditText edittext, int mode, int lastTradePrice, int lotSize)
	{
		showKeyboard(edittext, mode, lastTradePrice, Double.NaN, 3, lotSize);
	}

	/**
	 * @param edittext        绑定的input框
	 * @param mode            键盘模式
	 * @param lastTradePrice  最近交易价
	 * @param low             最低价格
	 * @param precision       小数位数,用于A股
	 */
	public void showKeyboard (EditText edittext, int mode, int lastTradePrice, double low, int precision, int lotSize)
	{
		targetEdit = edittext;
		this.mode = mode;
		this.lotSize = lotSize;
		// An open popup is reused when focus moves to another field; only the binding and range
		// row change.
		if (popup != null && !popup.isShowing())
		{
			popup.setBackgroundDrawable(new ColorDrawable());
			popup.setAnimationStyle(R.style.AnimationPopupWindow);
			Activity activity = AuxiliaryUtil.getCurActivity();
			if (activity != null && !activity.isFinishing()  && !activity.isDestroyed())
				popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}

		// Each mode sets its range-row visibility and extra-key label; other modes hide the row
		// and use "00".
		if (mode == 1)
		{
			if (showPriceSpinner) {
				tableRowSpinner.setVisibility(View.VISIBLE);
				bindSpinner(tvKey, lastTradePrice, low, precision);
			}else {
				tableRowSpinner.setVisibility(View.GONE);
			}
			dotButton.setText(".");

		}
		else if (mode == 2)
		{
			if (showQyLimited) {
				tableRowSpinner.setVisibility(View.VISIBLE);
				bindSpinner(tvKey, lastTradePrice, low, precision);
			}else {
				tableRowSpinner.setVisibility(View.GONE);
			}
			dotButton.setText("000");
		}
		else
		{
			tableRowSpinner.setVisibility(View.GONE);
			dotButton.setText("00");
		}
	}

	/**
	 * Read only by showValueList, as the starting price when the field gives none.
	 */
	public void setNominal (double no)
	{
		 this.nominal = no;
	}

	/**
	 * keyboardCallback receives the current mode and whether the keypad is closing; calTotalMoNey
	 * runs after every change to the field.
	 */
	public interface Callback2 {
		void keyboardCallback (int targetType, boolean close);

		//计算总资金的时候
		void calTotalMoNey ();
	}
}
