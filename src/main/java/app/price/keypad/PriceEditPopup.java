/*
 * A bottom-anchored popup with its own numeric keypad, used to create price alerts for a stock
 * code or to change the value of one existing alert. The show methods pick the mode, and applyMode
 * fills and focuses the fields. Keypad buttons append to whichever EditText is held in
 * currentEdit, which the focus listeners keep current. In add mode, text typed into the code field
 * goes on searchQueue; a SearchThread takes it, fills stockList and posts MSG_STOCK_LIST to the
 * main-thread handler, which refreshes the suggestion list. The add button, or the action key in
 * edit mode, passes the result to AlertManager with the caller's PriceEditListener and then
 * dismisses, which resets the per-show state and sets the flag the search loop checks.
 */
package app.price.keypad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import watchlist.StockListAdapter;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.android.volley.Response;

import app.futures.cache.MarketDataCache;

import app.futures.data.StockStruct;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import alert.AlertManager;

import alertdata.AlertData;

import logging.Logger;

@SuppressWarnings("deprecation")
public class PriceEditPopup extends PopupWindow {
	/**
	 * Selects the layout. 0 shows the add view with several empty fields. 1 shows the edit view
	 * with the single value of the alert passed to setEditPas. The action key also reads it to
	 * choose between moving focus and saving.
	 */
	public int mode = 0;
	private View addPriceView, editPriceView;
	private EditText bidEdit, askEdit, changeEdit, changePercentEdit, volumeEdit, toCallEdit;
	private TextView addRemarkText;
	private TransTextView addButton, toCallNameText;
	private EditText valueEdit;
	private TransTextView typeNameText, editRemarkText;
	private Button keyboard1, keyboard2, keyboard3, keyboard4, keyboard5, keyboard6, keyboard7, keyboard8, keyboard9, keyboard0, searchButton, doubleZeroButton;
	private LinearLayout backButton;
	/**
	 * currentEdit receives every keypad press. previousEdit is the code field while code entry is
	 * shown and null otherwise. The action key and the focus listener compare currentEdit with it
	 * to tell whether the code still needs checking.
	 */
	private EditText currentEdit, previousEdit;
	private View keypad;
	/** stock pop listview */
	private LinearLayout listLayout;
	private ListView listView;
	private View resultView;
	/** Search */
	private final BlockingQueue<String> searchQueue = new ArrayBlockingQueue<String>(1);
	private final int MSG_STOCK_LIST = 11;
	private StockListAdapter stockListAdapter;
	/**
	 * The search thread fills this and the handler reads it on the main thread; Vector makes each
	 * clear, addAll and read synchronized.
	 */
	private final Vector<StockStruct> stockList = new Vector<StockStruct>();
	/**
	 * dismiss sets this and add mode clears it. The search thread checks it once per loop, so the
	 * thread stops after its next take returns once the popup is closed.
	 */
	private boolean dismissed = false;
	/**
	 * The search thread's current query and the one before it; a query equal to the one before it
	 * is not sent again.
	 */
	private String pendingQuery = "";
	private String lastQuery = "";
	/**
	 * Bound to the main looper so that the list and its empty-result view are touched only on the
	 * UI thread. On MSG_STOCK_LIST the adapter gets stockList, and an empty result shows
	 * resultView in place of the list.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_STOCK_LIST:
					stockListAdapter.setStockList(stockList);
					if (stockList == null || stockList.isEmpty()) {
						resultView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						resultView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};
	private HashMap<String, String> typeNames;
	private View titleLayout, acLayout;
	/**
	 * The normalized code of the stock the alerts are for. checkValidCode, the action key,
	 * setCodeAndName and a list pick write it, and dismiss sets it to null.
	 */
	private String code;
	private String name;
	private AlertData alert;
	private EditText codeEdit;
	private TransTextView nameText;
	private ImageView closePadView;
	private InputMethodManager inputMethodManager;
	private boolean codeValid = true;
	/**
	 * Themed backgrounds for an editable field and for a fixed one, read in initViews. codeEdit
	 * gets the fixed one in edit mode; toCallEdit gets the editable one only for codes that
	 * AlertManager.isCBBCCode accepts.
	 */
	private Drawable editBoxDrawable = null;
	private Drawable fixEditBoxDrawable = null;
	private PriceEditListener callback;
	private View contentView;
	private View topLayout;

	/**
	 * Rewrites a price field into the accepted shape; each setText fires the field's watcher again
	 * on the new text, so corrections chain until none applies. A leading "00" becomes "0", a
	 * leading "." becomes "0.", and a leading zero before a digit is dropped, so "05" becomes "5".
	 * More than three digits after the point are cut: for "1.2345", pointIndex is 1, the fraction
	 * ".2345" has 5 characters, and the text becomes "1.234".
	 */
	private void formatPriceText(Editable s, EditText editText){
		if (s.toString().startsWith("00")) {
			editText.setText("0");
			editText.setSelection(1);
			return;
		} else if (s.toString().startsWith(".")) {
			editText.setText("0.");
			editText.setSelection(2);
			return;
		} else if (s.toString().startsWith("0") && s.length() >= 2 && !s.toString().startsWith("0.")) {
			String withoutLeadingZero = s.toString().substring(1, s.length());
			editText.setText(withoutLeadingZero);
			editText.setSelection(withoutLeadingZero.length());
			return;
		}
			if (s.toString().split(".").length > 2) {
				StockViewHelper.showMessage(R.string.com_talrotia_price_valid_value, false);
				editText.setText("");
			}

		int pointIndex = s.toString().indexOf(".");
		if (pointIndex != -1) {
			String fraction = s.toString().substring(pointIndex, s.toString().length());
			if (fraction.length() > 4) {
				editText.setText(s.toString().substring(0, pointIndex + 4));
				editText.setSelection(pointIndex + 4);
				return;
			}
		}

		// Length caps: a 10-character text ending in "." loses the point; an 11-character text is
		// cut to 10 when it has no point or ends in one; a 12-character text with a point is cut
		// to 11. For example, appending an 11th digit to "1234567890" gives back "1234567890".
		switch (s.toString().length()) {
			case 10:
				if (s.toString().endsWith(".")) {
					editText.setText(s.subSequence(0, 9).toString());
					editText.setSelection(9);
				}
				break;
			case 11:
				if (s.toString().endsWith(".") || pointIndex == -1) {
					editText.setText(s.subSequence(0, 10).toString());
					editText.setSelection(10);
					return;
				}
				break;
			case 12:
				if (pointIndex != -1) {
					editText.setText(s.subSequence(0, 11).toString());
					editText.setSelection(11);
					return;
				}
				break;
		}
	}

	/**
	 * Volume text starting with "00" is rejected with a message and cleared. Text with grouping
	 * commas is stripped to digits and, past 10 digits, the first 10 are regrouped by
	 * DecimalFormat. Text without commas is cut to its first 10 characters, so "12345678901"
	 * becomes "1234567890".
	 */
	private void formatVolumeText(Editable s, EditText editText){
		if (s.toString().startsWith("00")) {
			StockViewHelper.showMessage(R.string.com_talrotia_price_valid_value, false);
			editText.setText("");
			return;
		}

		int size = s.toString().length();
		String text = s.toString();
		if (s.toString().contains(",")) {
			String digits = s.toString().replace(",", "");
			if (digits.length() > 10) {
				DecimalFormat formatter = new DecimalFormat();
				editText.setText(formatter.format(Long.parseLong(digits.substring(0, 10))));
				editText.setSelection(editText.getText().length());
			}
		} else if (size > 10) {
			editText.setText(text.substring(0, 10));
			editText.setSelection(editText.getText().length());
		}
	}

	public PriceEditPopup(PriceEditListener callback) {
		// Inflates the layout from CommonUtils.currentActivity and sizes the popup full width at
		// content height. initViews runs last because it needs contentView and the activity theme.
		contentView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_price_edit_keyboard,
						null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		((DetectsSoftKeypadLinearLayout) contentView.findViewById(R.id.main)).setListener(new DetectsSoftKeypadLinearLayout.OnSoftKeyboardListener() {

			// Keeps the custom keypad and the system keyboard from showing together. The keypad
			// hides while the system keyboard is up and comes back when it closes, unless the code
			// field still has focus.
			@Override
			public void onSoftKeyboardShown(boolean isShowing) {
				if (isShowing) {
					keypad.setVisibility(View.GONE);
				} else {
					if (!isShowing && codeEdit != null && !codeEdit.hasFocus()) {
						keypad.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// An empty background together with outside-touchable lets a tap outside the popup dismiss
		// it. Focusable, INPUT_METHOD_NEEDED and ADJUST_RESIZE let the system keyboard open for
		// the code field and resize the content rather than cover it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		this.callback = callback;
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputMethodManager = (InputMethodManager) CommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
	}

	private void applyMode(int mode){
		if (mode == 0) {
			addPriceView.setVisibility(View.VISIBLE);
			editPriceView.setVisibility(View.GONE);
			searchButton.setText(CommonUtils.getString(R.string.com_talrotia_next));
			// previousEdit is non-null only when the code row is shown. In that case entry starts
			// in the code field and the system keyboard is requested; otherwise the code is
			// already fixed and entry starts at the bid field.
			if (previousEdit != null) {
				currentEdit = previousEdit;
				previousEdit.post(new Runnable() {

					@Override
					public void run() {
						// Posted so the keyboard is requested after the view is laid out.
						inputMethodManager.showSoftInput(codeEdit, InputMethodManager.SHOW_FORCED);
					}
				});
			} else {
				currentEdit = bidEdit;
			}
			CommonUtils.setBackgroundDrawable(codeEdit, editBoxDrawable);
			currentEdit.requestFocus();
			/**新增时，代码跟名称应该为空*/
			clearFields();
			/**新增时开启股票代码搜索*/
			dismissed = false;
			// The loop runs while dismissed stays false; dismiss sets it again to end the loop.
			startSearchThread();
		} else if (mode == 1) {
			addPriceView.setVisibility(View.GONE);
			editPriceView.setVisibility(View.VISIBLE);
			searchButton.setText(CommonUtils.getString(R.string.com_talrotia_price_save));
			searchButton.setEnabled(true);
			// In edit mode the code cannot change: the field is disabled and given the fixed
			// background, and only the value field takes input.
			codeEdit.setEnabled(false);
			CommonUtils.setBackgroundDrawable(codeEdit, fixEditBoxDrawable);
			if (alert != null) {
				String code = alert.getCode();
				codeEdit.setText(QuoteUtils.formatCodeByRealCode(code));
				nameText.setText(AlertManager.codeNames.get(code));
				String alert_type = alert.getAlerttype();
				///////尾数处理/////
				String value = alert.getValue();
				// For type "38", the stored value goes through StringUtil.formatKMBToDouble and
				// DecimalFormat, and the grouping commas are then removed. The field then holds
				// plain digits, which suits the volume formatter that the value watcher applies to
				// this type.
				if (alert_type.equals("38")){
					DecimalFormat decimalFormat = new DecimalFormat();
					value = decimalFormat.format(StringUtil.formatKMBToDouble(value));
					value = value.replace(",","");
				}
				valueEdit.setText(value);
				currentEdit = valueEdit;
				currentEdit.requestFocus();
				currentEdit.setSelection(currentEdit.getText().length());
				// Without a name map the raw type code is shown. With a map, a type that is
				// missing from it gives null text.
				String typeName = alert_type;
				if(typeNames!=null)
                    typeName = typeNames.get(alert_type);//名称显示  AlertType 名称类别
				typeNameText.setText(typeName);
			}
			setEditRemark(null);
		}
	}

	/**
	 * Shows the popup in the given mode with the code row visible. CommonUtils.popupWindows holds
	 * the popup while it shows, and the dismiss listener removes it.
	 */
	public void show(View parent, int forPasEdit) {
		CommonUtils.popupWindows.add(this);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtils.popupWindows.remove(PriceEditPopup.this);
			}
		});
		this.mode = forPasEdit;
		topLayout.setVisibility(View.VISIBLE);
		codeEdit.setEnabled(true);
		// previousEdit must be set before applyMode, because that is what makes applyMode focus
		// the code field instead of the bid field.
		previousEdit = codeEdit;
		applyMode(forPasEdit);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows the popup for a fixed code with the code row hidden; a null previousEdit makes
	 * applyMode start at the bid field. setCodeAndName runs after applyMode so that clearFields,
	 * which disables the to-call field, does not undo the CBBC check for this code.
	 */
	public void show(View parent, int forPasEdit, String code) {
		CommonUtils.popupWindows.add(this);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtils.popupWindows.remove(PriceEditPopup.this);
			}
		});
		previousEdit = null;
		this.mode = forPasEdit;
		topLayout.setVisibility(View.GONE);
		applyMode(forPasEdit);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		setCodeAndName(code, null);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.close_pad) {
				PriceEditPopup.this.dismiss();
			} else if (id == R.id.keyboard_00) {
					// The key's label follows the focused field: setCodeEdit makes it "00" for the
					// code field, and focusChangeListener makes it "." for value fields. A point
					// is appended only when the field does not already contain one.
					String double_zero_period = doubleZeroButton.getText().toString();
					if (double_zero_period.equals("00")) {
						if (currentEdit != null) {
							currentEdit.append(double_zero_period);
						}
					} else if (double_zero_period.equals(".")) {
						if (!currentEdit.getText().toString().contains(".")) {
							if (currentEdit != null) {
								currentEdit.append(double_zero_period);
							}
						}
					}
			} else if (id == R.id.keyboard_back) {
					// Deletes the selected range if there is one, otherwise the character before
					// the cursor. At position 0 with no selection it does nothing.
					if (currentEdit != null) {
						int index = currentEdit.getSelectionStart();
						int cursor = currentEdit.getSelectionEnd();
						if (index != cursor) {
							currentEdit.getText().delete(index, cursor);
						} else if (index > 0) {
							currentEdit.getText().delete(index - 1, cursor);
						}
					}
			} else if (id == R.id.keyboard_search) {
					// In add mode the action key steps through the fields. From the code field it
					// normalizes and checks the code, and moves to bid only if
					// CommonUtils.checkCodeValid does not return -1. From a price field it moves
					// bid, ask, change, change percent, volume, then to-call if that field is
					// enabled; on the last field it refocuses the same field.
					if (mode == 0) {
						if (currentEdit != null) {
							currentEdit.clearFocus();
						}
						if (currentEdit == previousEdit) {
							// Uses the code field's text, or the stored code when no code field is
							// tracked.
							String codeText = previousEdit==null?code:previousEdit.getText()
									.toString();
							code = normalizeStockCode(codeText);
							codeValid = CommonUtils.checkCodeValid(code) != -1;
							if (codeValid) {
								if (previousEdit != null) {
									previousEdit.requestFocus();
									previousEdit.clearFocus();
								}
								currentEdit = getBidEdit();
								currentEdit.requestFocus();
							} else {
								currentEdit.requestFocus();
							}
						} else {
							if (currentEdit == getBidEdit()) {
								currentEdit = getAskEdit();
							} else if (currentEdit == getAskEdit()) {
								currentEdit = getChangeEdit();
							} else if (currentEdit == getChangeEdit()) {
								currentEdit = getChangePercentEdit();
							} else if (currentEdit == getChangePercentEdit()) {
								currentEdit = getVolumeEdit();
							} else if (currentEdit == getVolumeEdit() &&
									getToCallEdit().isEnabled()) {
								currentEdit = getToCallEdit();
							}
							currentEdit.requestFocus();
						}
					} else {
						// In edit mode the value is rounded by StringUtil.formatRoundNumber with
						// 3, stored on alert, and sent through AlertManager.editAlert before the
						// popup closes. An empty value only shows the error remark.
						if (!TextUtils.isEmpty(getValueEdit().getText().toString())) {
							String value = StringUtil.formatRoundNumber(getValueEdit().getText().toString(), 3);
							alert.setValue(value);
							AlertManager.editAlert(alert.getCode(), alert.getId(), alert.getAlerttype(), value,
											callback);
							PriceEditPopup.this.dismiss();
						} else {
							setEditRemark(CommonUtils.getString(R.string.com_talrotia_price_valid_value));
						}
					}
			} else if (id == com.qualevik.fidosdklib.R.id.add) {
					// The code is checked only while the code row is shown. With a fixed code from
					// the three-argument show, the stored code is used as it is.
					if (topLayout.getVisibility() == View.VISIBLE) {
						String remark = checkValidCode();
						if (!TextUtils.isEmpty(remark)) {
							nameText.setText("");
							setAddRemark(remark);
							return;
						}
					}

					// Each non-empty field adds one alert: its type code and its value are
					// appended, each followed by a comma, in field order. With only bid "10" and
					// volume "500" filled, addNum is 2, addTypes is "53,38," and addValues is
					// "10,500,".
					String bid = getBidEdit().getText().toString();
					String ask = getAskEdit().getText().toString();
					String change = getChangeEdit().getText().toString();
					String changePer = getChangePercentEdit().getText().toString();
					String volume = getVolumeEdit().getText().toString();
					String toCall = getToCallEdit().getText().toString();
					/**//*number of alerts to add*/
					int addNum = 0;
					/**//*add alert types*/
					String addTypes = "";
					/**//*add alert values*/
					String addValues = "";

					if (!TextUtils.isEmpty(bid)) {
						addNum++;
						addTypes += "53" + ",";
						addValues += bid + ",";
					}

					if (!TextUtils.isEmpty(ask)) {
						addNum++;
						addTypes += "52" + ",";
						addValues += ask + ",";
					}

					if (!TextUtils.isEmpty(change)) {
						addNum++;
						addTypes += "40" + ",";
						addValues += change + ",";
					}

					if (!TextUtils.isEmpty(changePer)) {
						addNum++;
						addTypes += "36" + ",";
						addValues += changePer + ",";
					}

					if (!TextUtils.isEmpty(volume)) {
						addNum++;
						addTypes += "38" + ",";
						addValues += volume + ",";
					}

					if (!TextUtils.isEmpty(toCall)) {//there should be CBBC data
						addNum++;
						addTypes += "202" + ",";
						addValues += toCall + ",";
					}

					// At least one field must be filled. The new alerts plus
					// AlertManager.getCurMonitorCount() may not exceed 20: with 19 existing and 2
					// new, 21 > 20, so the limit remark shows and nothing is added.
					if (!TextUtils.isEmpty(addValues)) {
						int total = AlertManager.getCurMonitorCount();
						if (total + addNum > 20) {
							setAddRemark(CommonUtils.getString(R.string.com_talrotia_alert_msg_limitnum,
											AlertManager.getCurMonitorCount(), 20));
							return;
						}
						AlertManager.addAlert(code, addTypes, addValues, callback);
						PriceEditPopup.this.dismiss();
					} else {
						setAddRemark(CommonUtils.getString(R.string.com_talrotia_price_valid_value));
					}
			}

		}
	};

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		// Shared by all value fields. When a field gains focus, this puts the cursor at the end
		// and, if the code field was current, clears its focus, which runs the code field's check.
		// It then makes this field the keypad target and turns the shared key into ".".
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				EditText editText = (EditText) v;
				editText.setSelection(editText.getText().length());
				if (previousEdit != null && currentEdit == previousEdit) {
					currentEdit.clearFocus();
				}
				currentEdit = editText;
				doubleZeroButton.setText(".");
			}
		}
	};

	/*清空信息*/
	private void clearFields() {
		// Resets the add view for a new entry. Clearing codeEdit fires its watcher, which empties
		// the suggestions. The to-call field stays disabled until setCodeAndName sees a CBBC code.
		codeEdit.setText("");
		nameText.setText("");
		bidEdit.setText("");
		askEdit.setText("");
		changeEdit.setText("");
		changePercentEdit.setText("");
		volumeEdit.setText("");
		toCallEdit.setText("");
		toCallEdit.setEnabled(false);
		CommonUtils.setBackgroundDrawable(toCallEdit, null);
		setAddRemark(null);
	}

	// 单只股票信息
	private void lookupStockName(final String code) {
		// A name cached in AlertManager.codeNames is used directly; otherwise
		// DataRequests.requestStockName is called. The reply's first entry is split on "|" into
		// code and name. The name is always shown, but setCodeAndName runs only if that code still
		// equals this.code, so a late reply for an older code does not reset the to-call field.
		if (AlertManager.codeNames != null && !TextUtils.isEmpty(AlertManager.codeNames.get(code))) {
			String name = AlertManager.codeNames.get(code);
			nameText.setText(name);
			setCodeAndName(code, name);
		} else {
			DataRequests.requestStockName(new Response.Listener<List<String>>() {
				@Override
				public void onResponse(List<String> response) {
					if (response.size() > 0) {
						String[] parts = response.get(0).split("\\|");
						if (parts.length == 2) {
							nameText.setText(parts[1]);
							if (parts[0].equals(PriceEditPopup.this.code)) {
								setCodeAndName(parts[0], parts[1]);
							}
						}
					}
				}
			}, code);
		}
	}

	/* 短代码转为整数形式，A股代码加上前缀SH/SZ */
	private String normalizeStockCode(String rawCode) {
		// Empty input is returned unchanged. Codes shorter than 6 characters are returned in the
		// integer form from StringUtil.parseToInt. Longer codes get "SH." or "SZ." when
		// MarketDataCache recognizes them as A-share codes, and stay as they are otherwise.
		if (TextUtils.isEmpty(rawCode)) {
			return rawCode;
		}
		if (rawCode.length() < 6) {
			return "" + StringUtil.parseToInt(rawCode);
		}
		if (MarketDataCache.isAShareShCode(rawCode)) {
			return "SH." + rawCode;
		}
		return MarketDataCache.isAShareSzCode(rawCode) ? "SZ." + rawCode : rawCode;
	}

	/**
	 * Closes the system keyboard through the code field's window token; the code field is the only
	 * field here that opens it.
	 */
	private void hideKeyboard() {
		if (codeEdit != null) {
			inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Each call starts a new SearchThread bound to this popup.
	 */
	private void startSearchThread() {
		dismissed = false;
		SearchThread searchThread = new SearchThread(PriceEditPopup.this);
		searchThread.start();
	}

	private void initViews() {
		// Looks up every view and attaches the listeners, and returns without doing anything if
		// there is no content view. The drawables come from the theme attributes in the order
		// listed, index 0 editable and index 1 fixed, and the TypedArray is recycled once both are
		// read.
		if (contentView == null) {
			return;
		}
		TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {
						R.attr.com_talrotia_pop_up_editbox,
						R.attr.com_talrotia_pop_up_fix_editbox
		});
		editBoxDrawable = typedArray.getDrawable(0);
		fixEditBoxDrawable = typedArray.getDrawable(1);
		typedArray.recycle();
		addPriceView = contentView.findViewById(R.id.add_price);
		editPriceView = contentView.findViewById(R.id.edit_price);
		titleLayout = contentView.findViewById(R.id.title_ly);
		acLayout = contentView.findViewById(R.id.ac_ly);
		bidEdit = addPriceView.findViewById(R.id.bid);
		askEdit = addPriceView.findViewById(R.id.ask);
		changeEdit = addPriceView.findViewById(R.id.chg);
		changePercentEdit = addPriceView.findViewById(R.id.chg_per);
		volumeEdit = addPriceView.findViewById(R.id.volume);
		toCallEdit = addPriceView.findViewById(R.id.to_call);
		toCallNameText = addPriceView.findViewById(R.id.to_call_name);
		bidEdit.setOnFocusChangeListener(focusChangeListener);
		askEdit.setOnFocusChangeListener(focusChangeListener);
		changeEdit.setOnFocusChangeListener(focusChangeListener);
		changePercentEdit.setOnFocusChangeListener(focusChangeListener);
		volumeEdit.setOnFocusChangeListener(focusChangeListener);
		toCallEdit.setOnFocusChangeListener(focusChangeListener);
		// Each add-view field gets its own PriceTextWatcher, which chooses volume or price
		// formatting from the field's id.
		bidEdit.addTextChangedListener(new PriceTextWatcher(CommonUtils.context, bidEdit));
		askEdit.addTextChangedListener(new PriceTextWatcher(CommonUtils.context, askEdit));
		changeEdit.addTextChangedListener(new PriceTextWatcher(CommonUtils.context, changeEdit));
		changePercentEdit.addTextChangedListener(new PriceTextWatcher(CommonUtils.context, changePercentEdit));
		volumeEdit.addTextChangedListener(new PriceTextWatcher(CommonUtils.context, volumeEdit));
		toCallEdit.addTextChangedListener(new PriceTextWatcher(CommonUtils.context, toCallEdit));
		addRemarkText = addPriceView.findViewById(R.id.remark1);
		CommonUtils.setTextSize(addRemarkText, 14f);
		addButton = addPriceView.findViewById(com.qualevik.fidosdklib.R.id.add);
		addButton.setOnClickListener(clickListener);
		valueEdit = editPriceView.findViewById(R.id.value);
		valueEdit.setOnFocusChangeListener(focusChangeListener);
		typeNameText = editPriceView.findViewById(R.id.name);
		editRemarkText = editPriceView.findViewById(R.id.remark2);
		// The edit view's single field is formatted by alert type: type "38" as a volume, any
		// other type as a price. With no alert, nothing is changed.
		valueEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (alert == null) {
					return;
				}
				if ("38".equals(alert.getAlerttype())) {//transactions

					formatVolumeText(s, getValueEdit());
				} else {
					formatPriceText(s, getValueEdit());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		View back = contentView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PriceEditPopup.this.dismiss();
			}
		});
		TransTextView title = contentView.findViewById(com.qualevik.fidosdklib.R.id.title);
		CommonUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		title.setText(AuxiliaryUtil.getString(R.string.com_talrotia_menu_price_edit));

		listLayout = contentView.findViewById(R.id.listview_layout);
		resultView = contentView.findViewById(R.id.resultStr);
		listView = contentView.findViewById(R.id.popup_listview);
		stockListAdapter = new StockListAdapter();
		listView.setAdapter(stockListAdapter);
		// Picking a suggestion takes its code and name directly, closes the system keyboard,
		// brings the keypad back and moves entry to the bid field.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockStruct stock = (StockStruct) stockListAdapter.getStockList().get(position);
				code = stock.getCode();
				name = stock.getName();
				codeEdit.setText(StringUtil.formatCodeByRealCode(stock.getCode()));
				nameText.setText("" + name);
				hideKeyboard();
				keypad.setVisibility(View.VISIBLE);
				if (currentEdit != null) {
					currentEdit.clearFocus();
				}
				currentEdit = getBidEdit();
				currentEdit.requestFocus();
			}
		});

		/**//* Hidden the keyboard while scrolling */
		AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Closes the system keyboard whenever the list starts moving; scroll positions
				// themselves are not used.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
			}
		};
		listView.setOnScrollListener(listener);

		keypad = contentView.findViewById(R.id.keypad);
		keyboard1 = contentView.findViewById(R.id.keyboard_1);
		keyboard2 = contentView.findViewById(R.id.keyboard_2);
		keyboard3 = contentView.findViewById(R.id.keyboard_3);
		keyboard4 = contentView.findViewById(R.id.keyboard_4);
		keyboard5 = contentView.findViewById(R.id.keyboard_5);
		keyboard6 = contentView.findViewById(R.id.keyboard_6);
		keyboard7 = contentView.findViewById(R.id.keyboard_7);
		keyboard8 = contentView.findViewById(R.id.keyboard_8);
		keyboard9 = contentView.findViewById(R.id.keyboard_9);
		keyboard0 = contentView.findViewById(R.id.keyboard_0);
		doubleZeroButton = contentView.findViewById(R.id.keyboard_00);
		backButton = contentView.findViewById(R.id.keyboard_back);
		searchButton = contentView.findViewById(R.id.keyboard_search);
		Button[] arrayOfButton = new Button[] {
						keyboard0, keyboard1, keyboard2, keyboard3, keyboard4, keyboard5, keyboard6, keyboard7, keyboard8, keyboard9
		};
		// Button index equals its digit, which a click appends.
		for (int i = 0; i < arrayOfButton.length; i++) {
			final int digit = i;
			arrayOfButton[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentEdit != null) {
						currentEdit.append(String.valueOf(digit));
					}
				}
			});
		}
		doubleZeroButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);

		/**//* update & add pop up to one view */
		topLayout = contentView.findViewById(R.id.top_ll);

		codeEdit = contentView.findViewById(R.id.code_edittext);
		nameText = contentView.findViewById(R.id.name_edittext);
		closePadView = contentView.findViewById(R.id.close_pad);
		closePadView.setOnClickListener(clickListener);
		// All value fields are passed to CommonUtils.hideSoftInput. Of the entry fields, only
		// codeEdit asks for the system keyboard, which it does in its focus listener.
		CommonUtils.hideSoftInput(bidEdit);
		CommonUtils.hideSoftInput(askEdit);
		CommonUtils.hideSoftInput(changeEdit);
		CommonUtils.hideSoftInput(changePercentEdit);
		CommonUtils.hideSoftInput(volumeEdit);
		CommonUtils.hideSoftInput(toCallEdit);
		CommonUtils.hideSoftInput(valueEdit);
		codeEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The search action takes the first suggestion when the list is showing and not empty,
		// then moves focus to bid, so the code field runs its check as it loses focus. Returning
		// true consumes every editor action, not just search.
		codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					/* 使用enter即快速完成更换股票代码直接进入Price key流程 */
					if (listLayout.getVisibility() == View.VISIBLE && stockListAdapter.getStockList() != null && stockListAdapter.getStockList().size() > 0) {
						final StockStruct stock = (StockStruct) stockListAdapter.getStockList().get(0);
						codeEdit.setText(StringUtil.formatCodeByRealCode(stock.getCode()));
						Logger.i("onEditorAction %s", codeEdit.getText());
						nameText.setText(stock.getName());
					}

					if (currentEdit != null) {
						currentEdit.clearFocus();
					}
					currentEdit = getBidEdit();
					currentEdit.requestFocus();
				}
				return true;
			}
		});
		codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// The queue holds one item, so it is emptied before each add; add on a full
				// ArrayBlockingQueue would throw.
				searchQueue.clear();
				searchQueue.add(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Suggestions show only while the code field is focused and not empty. Otherwise
				// the old results are cleared, and message 11, the value of MSG_STOCK_LIST,
				// refreshes the adapter before the list is hidden.
				if (codeEdit.isFocused() && !"".equals(codeEdit.getText().toString())) {
					listLayout.setVisibility(View.VISIBLE);
				} else {
					stockList.clear();
					handler.sendEmptyMessage(11);
					listLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.i("onFocusChange: %s | %s", codeEdit.getText(), hasFocus);
				if (hasFocus) {
					setCodeEdit(codeEdit);
					inputMethodManager.showSoftInput(codeEdit, InputMethodManager.SHOW_FORCED);
				} else {
					inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(),
									0);
					String remark = checkValidCode();
					if (remark == null) {
						lookupStockName(code);
						codeEdit.setText(QuoteUtils.formatCodeByRealCode(code));
						/* 正确时移除错误提示信息 */
						setAddRemark(null);
					} else {
						nameText.setText("");
						setAddRemark(remark);
					}
				}
			}
		});
	}

	/**//* set error mes of the add view */
	public void setAddRemark(String remark) {
		// A null or empty remark hides the view; any other text shows it.
		if (addRemarkText != null) {
			if (TextUtils.isEmpty(remark)) {
				addRemarkText.setVisibility(View.GONE);
			} else {
				addRemarkText.setVisibility(View.VISIBLE);
			}
			addRemarkText.setText(remark);
		}

	}

	/**
	 * 检查股票代码
	 * 非六位数时转为整数形式，A股代码加上前缀SH/SZ
	 **/
	public String checkValidCode() {
		// Reads the code field into code and returns null if the code is accepted, or an error
		// text if not; code is left normalized either way. Codes that are not exactly 6 characters
		// become their integer form. CommonUtils.checkCodeValid then returns -1 for a code that is
		// always rejected, and 1 or 2 for codes that get the "SH." or "SZ." prefix.
		code = codeEdit.getText().toString().trim();
		if (code == null || code.length() == 0) {
			return CommonUtils.getString(R.string.com_talrotia_code_empty);
		}
		if(code.length() != 6){
			code = "" + StringUtil.parseToInt(code);
		}
		int ret = CommonUtils.checkCodeValid(code);
		String remark = null;

		// Which results pass depends on the configured quote types. With both SH and SZ
		// configured, only -1 fails; with SZ alone, 1 also fails; with SH alone, 2 also fails;
		// with neither, anything other than 0 fails.
		if(ConfigurationUtils.isShQuoteTypeSs() && ConfigurationUtils.isSzQuoteTypeSs()){
			if (ret == -1) {
				remark = CommonUtils.getString(R.string.com_talrotia_price_volid_hk_ashare);
			}
		}else {
			if (ConfigurationUtils.isSzQuoteTypeSs()) {
				if (ret == -1 || ret == 1) {
					remark = CommonUtils.getString(R.string.com_talrotia_price_valid_hk_sz);
				}
			} else if (ConfigurationUtils.isShQuoteTypeSs()) {
				if (ret == -1 || ret == 2) {
					remark = CommonUtils.getString(R.string.com_talrotia_price_valid_hk_sh);
				}
			} else {
				if (ret != 0) {
					remark = CommonUtils.getString(R.string.com_talrotia_price_valid);
				}
			}
		}
		// The prefix is added even when a remark is returned.
		if (ret == 1) {
			code = "SH." + code;
		} else if (ret == 2) {
			code = "SZ." + code;
		}
		return remark;
	}

	@Override
	public void dismiss() {
		// Clears the per-show code, name and alert so the next show starts fresh, and sets
		// dismissed, which the search thread checks before waiting for its next query.
		super.dismiss();
		code = null;
		name = null;
		alert = null;
		dismissed = true;
	}

	/**//* hide the title, tapping the ac area dismisses the popup */
	public void hideACTitle() {
		titleLayout.setVisibility(View.GONE);
		acLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PriceEditPopup.this.dismiss();
			}
		});
	}

	/**//* set error mes of the edit view */
	public void setEditRemark(String remark) {
		if (editRemarkText != null) {
			if (TextUtils.isEmpty(remark)) {
				editRemarkText.setVisibility(View.GONE);
			} else {
				editRemarkText.setVisibility(View.VISIBLE);
			}
			editRemarkText.setText(remark);
		}

	}

	/**
	 * Must be called before show in mode 1, because applyMode and the save action read alert, and
	 * dismiss sets it back to null.
	 */
	public void setEditPas(AlertData alert) {
		this.alert = alert;
	}

	private EditText getChangeEdit() {
		return changeEdit;
	}

	private EditText getChangePercentEdit() {
		return changePercentEdit;
	}

	private EditText getBidEdit() {
		return bidEdit;
	}

	private EditText getAskEdit() {
		return askEdit;
	}

	public void setCodeAndName(String code, String name) {
		// Stores the code and name. The to-call field is enabled only for codes that
		// AlertManager.isCBBCCode accepts; for any other code it is disabled, loses its
		// background, and the edit remark is cleared.
		this.code = code;
		this.name = name;
		if (AlertManager.isCBBCCode(code)) {
			toCallEdit.setEnabled(true);
			CommonUtils.setBackgroundDrawable(toCallEdit, editBoxDrawable);
		} else {
			toCallEdit.setEnabled(false);
			CommonUtils.setBackgroundDrawable(toCallEdit, null);
			setEditRemark(null);
		}
	}

	private EditText getVolumeEdit() {
		return volumeEdit;
	}

	private EditText getToCallEdit() {
		return toCallEdit;
	}

	private EditText getValueEdit() {
		return valueEdit;
	}

	public void setTypenames(HashMap<String, String> tpnames) {
		// Maps alert type codes to the names shown in the edit view.
		this.typeNames = tpnames;
	}

	public void setCodeEdit(EditText codeEdit) {
		// Makes the given field both the tracked code field and the keypad target, clears focus
		// from any other current field, and relabels the shared key "00". Null is ignored.
		if (codeEdit != null) {
			previousEdit = codeEdit;
			if (currentEdit != null && currentEdit != codeEdit) {
				currentEdit.clearFocus();
			}
			currentEdit = codeEdit;
			doubleZeroButton.setText("00");
		}
	}

	/* used by SearchThread */
	static boolean isDismissed(PriceEditPopup popup) {
		return popup.dismissed;
	}

	static String getPendingQuery(PriceEditPopup popup) {
		return popup.pendingQuery;
	}

	static void setPendingQuery(PriceEditPopup popup, String query) {
		popup.pendingQuery = query;
	}

	static String getLastQuery(PriceEditPopup popup) {
		return popup.lastQuery;
	}

	static void setLastQuery(PriceEditPopup popup, String query) {
		popup.lastQuery = query;
	}

	static BlockingQueue<String> getSearchQueue(PriceEditPopup popup) {
		return popup.searchQueue;
	}

	static Vector<StockStruct> getStockList2(PriceEditPopup popup) {
		return popup.stockList;
	}

	static Handler getHandler(PriceEditPopup popup) {
		return popup.handler;
	}

	/**
	 * Formats add-view fields by id: bid, ask, change, change percent and to-call as prices,
	 * volume as a volume. Any other id is left alone.
	 */
	class PriceTextWatcher implements TextWatcher {
		Context context;
		EditText editText;

		public PriceTextWatcher(Context context, EditText editText) {
			this.context = context;
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editText.getId() != R.id.bid
					&& editText.getId() != R.id.ask
					&& editText.getId() != R.id.chg
					&& editText.getId() != R.id.chg_per
					&& editText.getId() != R.id.to_call) {
				if (editText.getId() == R.id.volume) {
					formatVolumeText(s, editText);
				}
				return;
			}
			formatPriceText(s, editText);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}


}
