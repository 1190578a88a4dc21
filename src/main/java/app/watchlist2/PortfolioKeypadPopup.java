/*
 * Bottom-anchored numeric keypad popup that types into whichever text field is current, both for a
 * stock code and, in edit mode, for a holding's shares, average price, fee and date. Digit,
 * "00"/"." and backspace keys all edit the field held in currentEdit, and focus changes switch
 * that field and relabel the extra key. The main key either notifies the add listener at once or
 * walks focus from code to shares, price and fee. setCodeEdit must run before the code field is
 * used, since only it looks up codeEdit and its labels. Save validates a locked code before
 * notifying the listener.
 */
package app.watchlist2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PortfolioKeypadPopup extends PopupWindow {
	/**
	 * Receives the request to add. Both the main key outside edit mode and a valid save call it.
	 */
	private OnAddListener addListener;

	public interface OnAddListener {
		void add2WatchListNotification();
	}

	public void setOnAddListener(OnAddListener addListener) {
		this.addListener = addListener;
	}

	/**
	 * editMode picks the layout. True shows the portfolio fields and labels the main key "next";
	 * false hides them and labels it "add". Width -1 and height -2 are MATCH_PARENT and
	 * WRAP_CONTENT, and the key area is fixed at one third of the screen height.
	 */
	public PortfolioKeypadPopup(boolean editMode) {
		super();
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
		this.editMode = editMode;
		rootView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_portfolio_keyboard, null);
		setContentView(rootView);
		setWidth(-1);
		setHeight(-2);

		addPortfolioLayout = rootView.findViewById(R.id.add2por);
		topLayout = rootView.findViewById(R.id.top_ll);

		keypadLayout = rootView.findViewById(R.id.keypad);
		keypadLayout.getLayoutParams().height = AuxiliaryUtil.getScreenHeight() / 3;
		keyboard1 = rootView.findViewById(R.id.keyboard_1);
		keyboard2 = rootView.findViewById(R.id.keyboard_2);
		keyboard3 = rootView.findViewById(R.id.keyboard_3);
		keyboard4 = rootView.findViewById(R.id.keyboard_4);
		keyboard5 = rootView.findViewById(R.id.keyboard_5);
		keyboard6 = rootView.findViewById(R.id.keyboard_6);
		keyboard7 = rootView.findViewById(R.id.keyboard_7);
		keyboard8 = rootView.findViewById(R.id.keyboard_8);
		keyboard9 = rootView.findViewById(R.id.keyboard_9);
		keyboard0 = rootView.findViewById(R.id.keyboard_0);
		keyboard00 = rootView.findViewById(R.id.keyboard_00);
		AuxiliaryUtil.setTextSize(keyboard1, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard2, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard3, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard4, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard5, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard6, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard7, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard8, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard9, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard0, 18.0f);
		AuxiliaryUtil.setTextSize(keyboard00, 18.0f);
		backKeyLayout = rootView.findViewById(R.id.keyboard_back);
		searchButton = rootView.findViewById(R.id.keyboard_search);
		AuxiliaryUtil.setTextSize(searchButton, 20.0f);

		// Array order matches each key's digit, so key i appends String.valueOf(i), e.g. keys[7]
		// appends "7". A click with no current field is ignored.
		final Button[] keys = { keyboard0, keyboard1, keyboard2, keyboard3, keyboard4, keyboard5, keyboard6, keyboard7, keyboard8, keyboard9 };
		for (int i = 0; i < keys.length; i++) {
			final int digit = i;
			keys[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentEdit != null) {
						currentEdit.append(String.valueOf(digit));
					}
				}
			});
		}
		// The extra key, backspace and the main key share keyClickListener, which tells them apart
		// by view id.
		keyboard00.setOnClickListener(keyClickListener);
		backKeyLayout.setOnClickListener(keyClickListener);
		searchButton.setOnClickListener(keyClickListener);

		if (editMode) {
			searchButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_next));
			initPortfolioFields(rootView);
		} else {
			searchButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_add));
			addPortfolioLayout.setVisibility(View.GONE);
		}
	}

	// for portfolio
	public LinearLayout portfolioSelectLayout;
	private EditText sharesEdit;
	private EditText priceEdit;
	private EditText feeEdit;
	private EditText dateEdit;
	private TransTextView saveText;
	public TransTextView hintText;

	/**
	 * Looks up the portfolio fields and wires their listeners. Shares starts as the current field,
	 * and the date field starts at today's date from calendar.
	 */
	private void initPortfolioFields(View rootView) {
		addPortfolioLayout.setVisibility(View.VISIBLE);
		portfolioSelectLayout = rootView.findViewById(R.id.por_select_ll);
		sharesEdit = rootView.findViewById(R.id.holdingshares);
		priceEdit = rootView.findViewById(R.id.avgprice);
		feeEdit = rootView.findViewById(R.id.fee);
		dateEdit = rootView.findViewById(R.id.date);
		AuxiliaryUtil.setTextSize(sharesEdit, 16.0f);
		AuxiliaryUtil.setTextSize(priceEdit, 16.0f);
		AuxiliaryUtil.setTextSize(feeEdit, 16.0f);
		AuxiliaryUtil.setTextSize(dateEdit, 16.0f);
		saveText = rootView.findViewById(R.id.save);
		saveText.setOnClickListener(keyClickListener);
		dateEdit.setOnClickListener(keyClickListener);
		hintText = rootView.findViewById(R.id.hint);
		updateDateText();
		// The system soft keyboard is suppressed on the numeric fields, so the popup's keys are
		// the only input.
		AuxiliaryUtil.hideSoftInput(sharesEdit);
		AuxiliaryUtil.hideSoftInput(priceEdit);
		AuxiliaryUtil.hideSoftInput(feeEdit);
		sharesEdit.setOnFocusChangeListener(focusChangeListener);
		priceEdit.setOnFocusChangeListener(focusChangeListener);
		feeEdit.setOnFocusChangeListener(focusChangeListener);
		currentEdit = sharesEdit;

		//portfolio shares edittext
		sharesEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps shares at 10 characters. setText calls this watcher again, but the
				// 10-character text then passes untouched.
				if (s.length() > 10) {
					sharesEdit.setText(s.subSequence(0, 10));
					sharesEdit.setSelection(10);
				}
			}
		});

		// portfolio price edittext
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Each setText re-enters this method, so every fix returns at once and the next pass
			// sees the corrected text. Leading zeros fold: "00" gives "0", "." gives "0.", and
			// "05" gives "5", while "0.5" is kept.
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.startsWith("00")) {
					priceEdit.setText("0");
					priceEdit.setSelection(1);
					return;
				} else if (text.startsWith(".")) {
					priceEdit.setText("0.");
					priceEdit.setSelection(2);
					return;
				} else if (text.startsWith("0") && text.length() >= 2 && !text.startsWith("0.")) {
					text = text.substring(1, text.length());
					priceEdit.setText(text);
					priceEdit.setSelection(text.length());
					return;
				}

				int ix = text.indexOf(".");
				// At most three digits after the point: "1.2345" has ".2345" (5 chars), so it is
				// cut to ix+4, giving "1.234".
				if (ix != -1 && text.substring(ix, text.length()).length() > 4) {
					text = text.substring(0, ix + 4);
					priceEdit.setText(text);
					priceEdit.setSelection(text.length());
					return;
				}

				// Length caps that depend on the point: a 10-char text ending in "." loses the
				// dot, an 11-char text ending in "." or with no point is cut to 10, and a 12-char
				// text with a point is cut to 11.
				switch (text.length()) {
					case 10:
						if (text.endsWith(".")) {
							text = s.subSequence(0, 9).toString();
							priceEdit.setText(text);
							priceEdit.setSelection(text.length());
						}
						break;
					case 11:
						if (text.endsWith(".") || ix == -1) {
							text = s.subSequence(0, 10).toString();
							priceEdit.setText(text);
							priceEdit.setSelection(text.length());
						}
						break;
					case 12:
						if (ix != -1) {
							text = s.subSequence(0, 11).toString();
							priceEdit.setText(text);
							priceEdit.setSelection(text.length());
						}
						break;
					default:
						break;
				}
			}
		});

		// portfolio fee edittext
		feeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Same leading-zero folding as price, but the fee keeps only two decimals.
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.startsWith("00")) {
					feeEdit.setText("0");
					feeEdit.setSelection(1);
					return;
				} else if (text.startsWith(".")) {
					feeEdit.setText("0.");
					feeEdit.setSelection(2);
					return;
				} else if (text.startsWith("0") && text.length() >= 2 && !text.startsWith("0.")) {
					text = text.substring(1, text.length());
					feeEdit.setText(text);
					feeEdit.setSelection(text.length());
					return;
				}

				int ix = text.indexOf(".");
				// When more than two decimals are typed, the first two decimals decide the result:
				// "5.123" is cut to "5.12", while "5.001" has ".00" and becomes "5." plus "1",
				// i.e. "5.01".
				if (ix != -1 && text.substring(ix, text.length()).length() > 3) {
					text = text.substring(ix, ix + 3);
					if (text.equals(".00")) {
						text = s.toString().substring(0, ix + 2) + "1";
					} else {
						text = s.toString().substring(0, ix + 3);
					}
					feeEdit.setText(text);
					feeEdit.setSelection(text.length());
					return;
				}

				// Same length caps as price for 10 and 11 characters; the fee has no 12-character
				// case.
				switch (text.length()) {
					case 10:
						if (text.endsWith(".")) {
							text = s.subSequence(0, 9).toString();
							feeEdit.setText(text);
							feeEdit.setSelection(text.length());
						}
						break;
					case 11:
						if (text.endsWith(".") || ix == -1) {
							text = s.subSequence(0, 10).toString();
							feeEdit.setText(text);
							feeEdit.setSelection(text.length());
						}
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Fixed at construction; the constructor, the main key and the label text all branch on it.
	 */
	private final boolean editMode; // true: portfolio false: addto

	public TransTextView codeNameText;
	public TransTextView codeErrorText;
	LinearLayout topLayout;
	LinearLayout addPortfolioLayout;
	// for stock code keypad
	private View rootView;
	public EditText codeEdit;
	private Button closePadButton;
	LinearLayout keypadLayout;

	Button keyboard1;
	Button keyboard2;
	Button keyboard3;
	Button keyboard4;
	Button keyboard5;
	Button keyboard6;
	Button keyboard7;
	Button keyboard8;
	Button keyboard9;
	Button keyboard0;
	Button keyboard00;

	LinearLayout backKeyLayout;
	Button searchButton;

	/**
	 * Target of every keypad key; null-checked by the keys because code entry may be absent.
	 */
	public EditText currentEdit; // current edittext
	public String lastCode; // last input code in code field
	public String code; // current input code

	/**
	 * Set only by save when a disabled code field fails checkValidCode; while true the main key
	 * will not move focus off the code field.
	 */
	private boolean invalidCode; // true: invalid false:valid

	/**
	 * Holds the chosen trade date, starting at the current time; only year, month and day are
	 * changed.
	 */
	private Calendar calendar = Calendar.getInstance();

	View.OnClickListener keyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The extra key's label decides its action: "00" always appends, "." appends only if
			// the field has no point yet, so "12." cannot become "12..".
			if (id == R.id.keyboard_00) {
				String code = keyboard00.getText().toString();
				if (code.equals("00")) {
					if (currentEdit != null) {
						currentEdit.append(code);
					}
				} else if (code.equals(".")) {
					if (currentEdit != null && !currentEdit.getText().toString().contains(".")) {
						if (currentEdit != null) {
							currentEdit.append(code);
						}
					}
				}
			} else if (id == R.id.keyboard_back) {
				if (currentEdit != null) {
					// Selection start can be after end, so min/max order them. A selection is
					// deleted as a whole; otherwise one character before the caret is removed, and
					// a caret at 0 does nothing.
					int selectionStart = Math.min(currentEdit.getSelectionStart(), currentEdit.getSelectionEnd());
					int selectionEnd = Math.max(currentEdit.getSelectionStart(), currentEdit.getSelectionEnd());

					if (selectionStart != selectionEnd) {
						currentEdit.getText().delete(selectionStart, selectionEnd);
					} else if (selectionStart > 0) {
						currentEdit.getText().delete(selectionStart - 1, selectionEnd);
					}
				}
			} else if (id == R.id.keyboard_search) {
				// In edit mode focus advances code → shares → price → fee and stays on fee; from
				// code it moves only if invalidCode is false.
				if (!editMode) {
					if (addListener != null) addListener.add2WatchListNotification();
				} else {
					if (currentEdit != null) {
						currentEdit.clearFocus();
					}

					if (currentEdit == codeEdit) {
						if (!invalidCode) {
							currentEdit = sharesEdit;
						}
					} else if (currentEdit == sharesEdit) {
						currentEdit = priceEdit;
					} else if (currentEdit == priceEdit) {
						currentEdit = feeEdit;
					}
					currentEdit.requestFocus();

				}
			} else if (id == R.id.save) {
				// A disabled code field is treated as fixed and checked with checkValidCode; an
				// enabled one counts as valid, and if focused it drops lastCode and loses focus.
				if (codeEdit != null) {
					invalidCode = false;
					if (codeEdit.isEnabled()) {
						if (currentEdit == codeEdit) {
							lastCode = null;
							currentEdit.clearFocus();
						}
					} else {
						String error = checkValidCode();
						if (error != null) {
							invalidCode = true;
							setErrMsg(AuxiliaryUtil.getString(R.string.com_talrotia_invalid_cannot_add));
						}
					}
				}

				// An invalid code returns focus to the code field so it can be corrected;
				// otherwise the listener is notified to add.
				if (invalidCode) {
					if (currentEdit != codeEdit) {
						currentEdit.clearFocus();
					}
					codeEdit.requestFocus();
				} else {
					addListener.add2WatchListNotification();
				}
			} else if (id == R.id.date) {
				showDatePicker();
			}
		}
	};

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On gaining focus the caret moves to the end so appended keys go last. The code field
			// is unfocused, and the extra key becomes "00" for shares and "." for price or fee.
			if (hasFocus) {
				EditText et = (EditText) v;
				et.setSelection(et.getText().length());
				if (codeEdit != null) {
					if (currentEdit == codeEdit) {
						currentEdit.clearFocus();
					}
				}
				currentEdit = et;

				if (currentEdit == sharesEdit) {
					keyboard00.setText("00");
				} else if (currentEdit == priceEdit) {
					keyboard00.setText(".");
				} else if (currentEdit == feeEdit) {
					keyboard00.setText(".");
				}
			}
		}

	};

	/**
	 * Date dialog subclass whose onDateChanged only delegates to the parent.
	 */
	class DatePickerPopup extends DatePickerDialog {

		public DatePickerPopup(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}

	}

	/**
	 * Copies the picked day into calendar and rewrites the date field.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateDateText();
		}

	};
	private DatePickerPopup datePicker;

	private void updateDateText() {
		Date date = calendar.getTime();
		// Displays the date as day/month/year with padding, e.g. 5 March gives "05/03/" plus the
		// year.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		dateEdit.setText(df.format(date));
	}

	/**
	 * The dialog is built once, seeded with calendar's date at that time, and reused on later
	 * taps; show is skipped while it is already open.
	 */
	void showDatePicker() {
		if (datePicker == null) {
			datePicker = new DatePickerPopup(AuxiliaryUtil.getCurActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
		if (!datePicker.isShowing()) {
			datePicker.show();
		}
	}

	/**
	 * Returns null when the trimmed code is valid, otherwise an error message: one for empty
	 * input, another when CommonUtils.checkCodeValid gives a nonzero result. It also stores the
	 * trimmed text in code.
	 */
	public String checkValidCode() {
		code = codeEdit.getText().toString().trim();
		String returnStr = null;
		if (code == null || code.length() == 0) {
			returnStr = CommonUtils.getString(R.string.com_talrotia_code_empty);
		} else {
			if (CommonUtils.checkCodeValid(code) != 0) {
				returnStr = CommonUtils.getString(R.string.com_talrotia_hk_code_error);
			}
		}
		return returnStr;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (currentEdit != null) {
			currentEdit.clearFocus();
			currentEdit = codeEdit;
		}
		if (codeEdit != null) {
			codeEdit.setText("");
			setNameOrError(false, "");
		}
	}

	/**
	 * Showing the code row looks up the code views, limits the code to 5 characters and makes it
	 * the current field. It also removes the background and focusability; hiding the row restores
	 * both. Close dismisses the popup, enables the code field again and unlocks listView.
	 */
	public void setCodeEdit(boolean showCodeEdit, final DragListView listView, final int arg2) {
		if (showCodeEdit) {
			topLayout.setVisibility(View.VISIBLE);
			AuxiliaryUtil.reSizeView(topLayout, -1, 40);
			codeEdit = rootView.findViewById(R.id.code_edittext);
			AuxiliaryUtil.hideSoftInput(codeEdit);

			AuxiliaryUtil.setTextSize(codeEdit, 15.0f);
			codeNameText = rootView.findViewById(R.id.code_name);
			codeErrorText = rootView.findViewById(R.id.code_error);
			closePadButton = rootView.findViewById(R.id.close_pad);
			AuxiliaryUtil.reSizeView(closePadButton, 25, 25);
			currentEdit = codeEdit;
			codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						currentEdit = codeEdit;
					}
				}
			});
			closePadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					codeEdit.clearFocus();
					dismiss();
					codeEdit.setEnabled(true);
					listView.setLock(false);
				}
			});

			keyboard00.setText("00");
			setBackgroundDrawable(null);
			setFocusable(false);
		} else {
			setBackgroundDrawable(new ColorDrawable());
			setFocusable(true);
		}
	}

	/**
	 * Reads the two theme attributes in order, uses the first as the editable background and the
	 * second as the fixed one, and recycles the array before applying one.
	 */
	public void setEnableEditText(EditText editText, boolean enabled) {
		int[] attrs = new int[] { R.attr.com_talrotia_pop_up_editbox, R.attr.com_talrotia_pop_up_fix_editbox };
		TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(attrs);
		Drawable editBack = ta.getDrawable(0);
		Drawable fixBack = ta.getDrawable(1);
		ta.recycle();
		editText.setEnabled(enabled);
		CommonUtils.setBackgroundDrawable(editText, enabled ? editBack : fixBack);
	}

	/**
	 * Empty or null message hides the hint, other text shows it; ignored when portfolio fields
	 * were never set up.
	 */
	public void setErrMsg(String message) {
		if (hintText != null) {
			if (TextUtils.isEmpty(message)) {
				hintText.setVisibility(View.GONE);
			} else {
				hintText.setVisibility(View.VISIBLE);
			}
			hintText.setText(message);
		}
	}

	/**
	 * Error mode shows the error, clears the hint and the name; name mode hides and clears the
	 * error and shows the name. Both modes need setCodeEdit to have looked up these views.
	 */
	public void setNameOrError(boolean isErrorMode, String nameOrError) {
		if (isErrorMode) {
			codeErrorText.setVisibility(View.VISIBLE);
			codeErrorText.setText(nameOrError);
			setErrMsg("");
			codeNameText.setText("");
		} else {
			codeErrorText.setVisibility(View.GONE);
			codeErrorText.setText("");
			codeNameText.setText(nameOrError);
		}
	}

	/**
	 * Anchors the popup at the bottom of the window holding view, then focuses the current field
	 * so its caret and key label are set.
	 */
	public void show(View view) {
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
		if (currentEdit != null) {
			currentEdit.requestFocus();
		}
	}

}
