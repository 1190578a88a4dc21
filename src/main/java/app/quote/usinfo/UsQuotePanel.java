/*
 * Builds three views for a US stock quote screen (a dividend summary, a company info text and a
 * grid of financial figures) and fills them from network requests. The constructor inflates all
 * three, and callers attach them through the getters. updateCode must run before getDividend or
 * getFinData, since both send stockCode with the request. getDividend hands the third element of
 * the parsed response to handleDividend, which shows the first record or a no-data state.
 * getFinData merges every returned field map through setReturnData and then posts setValueUS to
 * the view, with the EPS numerator and denominator kept in fields between those steps until
 * clearAll resets them.
 */
package app.quote.usinfo;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quote.DataRequests;

import formatter.DividendFormatter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * us quote info
 */
public class UsQuotePanel {
	private String stockCode;
	/**
	 * Gates the dividend click; set by handleDividend and reset to false by clearAll.
	 */
	private boolean hasDividend = false;
	/**
	 * Replaced by reference with the parsed list when a response has at least three elements,
	 * otherwise only cleared.
	 */
	private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<HashMap<String, Object>>();
	private ViewGroup dividendView;
	private ImageView dividendArrow;
	private TransTextView dividendNoData;
	private LinearLayout dividendLayout;
	private TransTextView eventText;
	private TransTextView publicationDateText;
	private TransTextView exDateText;
	private TransTextView payDateText;
	/**
	 * Numerator and denominator persist across batches so the EPS text can join both sides even
	 * when one batch carries only one of them, e.g. numerator "1.23" with denominator still ""
	 * shows "1.23/".
	 */
	private String numerator = "";
	private String denominator = "";

	private View infoView;
	private TextView infoText;
	private View finView;
	private TransTextView epsText;
	private TransTextView enterpriseText;
	private TransTextView cashFlowText;
	private TransTextView totalRevText;
	private TransTextView operatingRevText;
	private TransTextView bookValueText;

	/**
	 * Each init inflates with a null parent using CommonUtils.currentActivity, so nothing is
	 * attached until a caller adds the returned views.
	 */
	public UsQuotePanel() {
		initDividend();
		initInfo();
		initFin();
	}

	private void initDividend() {
		dividendView = (ViewGroup) LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_quote_content6, null);
		dividendArrow = dividendView.findViewById(R.id.dividend_arrow);
		CommonUtils.reSizeView(dividendArrow, 18, 18);
		dividendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no dividend data the click does nothing.
				if (hasDividend) {
					// The title and pending code are static fields written before
					// startCommonAct(3), which takes only a number, so they must be set first.
					StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_quote_dividen_record);
					StockViewHelper.pendingTitle = stockCode;
					StockViewHelper.startCommonAct(3);
				}
			}
		});
		dividendNoData = dividendView.findViewById(R.id.dividend_nodata);
		dividendLayout = dividendView.findViewById(R.id.dividend_ll);
		eventText = dividendView.findViewById(R.id.event);
		publicationDateText = dividendView.findViewById(R.id.publication_data);
		exDateText = dividendView.findViewById(R.id.ex_date);
		payDateText = dividendView.findViewById(R.id.pay_date);
	}

	private void initInfo() {
		infoView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_quote_us_info, null);
		infoText = infoView.findViewById(com.qualevik.fidosdklib.R.id.info);
		AuxiliaryUtil.setTextSize(infoText, 13.0f);
	}

	private void initFin() {
		finView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_quote_us_fin, null);
		epsText = finView.findViewById(R.id.eps);
		enterpriseText = finView.findViewById(R.id.enterprise);
		cashFlowText = finView.findViewById(R.id.cash_flow);
		totalRevText = finView.findViewById(R.id.total_rev);
		operatingRevText = finView.findViewById(R.id.operating_rev);
		bookValueText = finView.findViewById(R.id.book_vlaue);
	}

	/**
	 * A null or empty code is ignored and the previous stockCode stays in use.
	 */
	public void updateCode(String code) {
		if (TextUtils.isEmpty(code)) {
			return;
		}
		stockCode = code;
	}

	/**
	 * Resets state and texts but not the dividend views' visibility, so the last no-data or data
	 * layout stays shown until handleDividend runs again.
	 */
	public void clearAll() {
		hasDividend = false;
		numerator = "";
		denominator = "";

		// Null entries are skipped, while infoText below is used without a check.
		TransTextView[] textViews = { eventText, publicationDateText, exDateText, payDateText, epsText, enterpriseText, cashFlowText, totalRevText, operatingRevText, bookValueText };
		for (TransTextView t : textViews) {
			if (t != null) {
				t.setText("");
			}
		}
		infoText.setText("");
	}

	public void getDividend() {
		DataRequests.requestDividendPersonalUS(new Response.Listener<String>() {
			@Override
			public void onResponse(String java) {
				// The formatter returns a list whose element at index 2 holds the dividend
				// records.
				ArrayList<Object> list = new DividendFormatter().formatDividendPersonalUS(java);
				dividendList.clear();
				// With fewer than three elements the emptied list goes to handleDividend, which
				// then shows the no-data state.
				if (list.size() >= 3) {
					dividendList = (ArrayList<HashMap<String, Object>>) list.get(2);
				}
				handleDividend(dividendList);
			}
		}, new CommonUtils.FragmentErrorListener(), MarketDataCache.getUSIBCode(stockCode).replaceAll(" ", "%20"));
	}

	public View getInfoView() {
		return infoView;
	}

	public View getFinView() {
		return finView;
	}

	public View getDividendView() {
		return dividendView;
	}

	public void getFinData() {
		// When isUSQuoteTypeSs is true, no request is made and the financial texts keep their
		// values.
		if (!ConfigurationUtils.isUSQuoteTypeSs()) {
			DataRequests.requestQuoteUsFin(new RefreshContentLibFragment.RefreshCallback() {
				@Override
				public void handleQuoteData(QuoteQueue queue) {
					// An empty queue changes nothing, and the error and time callbacks are empty,
					// so failures leave the old texts.
					if (queue.size() > 0) {
						final HashMap<String, Object> returnData = new HashMap<String, Object>();
						// All structs write into one map, so a later struct's value replaces an
						// earlier one under the same key.
						for (QuoteStruct quoteStruct : queue.getQueue()) {
							setReturnData(quoteStruct.getFieldValueMap(), returnData);
						}
						if (returnData.size() > 0) {
							// Posting to finView runs setValueUS on the UI thread, which owns the
							// text views.
							finView.post(new Runnable() {
								@Override
								public void run() {
									setValueUS(returnData);
								}
							});
						}
					}
				}

				@Override
				public void errorResponse() {

				}

				@Override
				public void handleTime(String[] string) {

				}
			}, stockCode);
		}

	}

	/**
	 * Only the first record is shown; INVISIBLE keeps the layout's space while the no-data text is
	 * displayed.
	 */
	public void handleDividend(ArrayList<HashMap<String, Object>> list) {
		if (list == null || list.size() == 0) {
			hasDividend = false;
			dividendNoData.setVisibility(View.VISIBLE);
			dividendArrow.setVisibility(View.GONE);
			dividendLayout.setVisibility(View.INVISIBLE);
		} else {
			hasDividend = true;
			dividendNoData.setVisibility(View.GONE);
			dividendLayout.setVisibility(View.VISIBLE);
			dividendArrow.setVisibility(View.VISIBLE);
			HashMap<String, Object> map = list.get(0);
			eventText.setText((String) map.get("particulars"));
			publicationDateText.setText(QuoteUtils.formatDividendTime((String) map.get("anndate")));
			exDateText.setText(QuoteUtils.formatDividendTime((String) map.get("exdate")));
			payDateText.setText(QuoteUtils.formatDividendTime((String) map.get("paydate")));
		}
	}

	/**
	 * Copies only keys present in map, so a batch missing a field leaves that key out and
	 * setValueUS skips its text view.
	 */
	public void setReturnData(Map<String, Object> map, Map<String, Object> returnData) {
		// 466: info text
		if (map.containsKey("466")) {
			returnData.put("466", QuoteUtils.getStringFromMap(map, "466"));
		}
		// 461: cash flow
		if (map.containsKey("461")) {
			// A null value becomes "" and anything else is rounded to 2 decimals.
			returnData.put("461", map.get("461") == null ? "" : StringUtil.formatRoundNumber(map.get("461"), 2));
		}
		// 459: operating revenue
		if (map.containsKey("459")) {
			returnData.put("459", QuoteUtils.formatUsField(map.get("459")));
		}
		// 462: enterprise
		if (map.containsKey("462")) {
			// Non-null values must be Long for the cast; the same holds for 463 below.
			returnData.put("462", map.get("462") == null ? "" : StringUtil.formatToKBM((Long) map.get("462"), 2));
		}
		// 463: total revenue
		if (map.containsKey("463")) {
			returnData.put("463", map.get("463") == null ? "" : StringUtil.formatToKBM((Long) map.get("463"), 2));
		}
		// 460: book value
		if (map.containsKey("460")) {
			returnData.put("460", QuoteUtils.formatUsField(map.get("460")));
		}
		// 45: EPS numerator
		if (map.containsKey("45")) {
			// Written to the field as well as the map so setValueUS can combine it with the
			// denominator.
			numerator = QuoteUtils.formatUsField(map.get("45"));
			returnData.put("45", numerator);
		}
		// 465: EPS denominator
		if (map.containsKey("465")) {
			denominator = QuoteUtils.formatUsField(map.get("465"));
			returnData.put("465", denominator);
		}
	}

	/**
	 * Keys absent from returnData leave their text views unchanged.
	 */
	public void setValueUS(HashMap<String, Object> returnData) {

		if (returnData == null || returnData.size() == 0) return;

		if (returnData.containsKey("466")) {
			// An empty info string shows the centered no-data text instead.
			if (StringUtil.isEmpty((String) returnData.get("466"))) {
				infoText.setGravity(Gravity.CENTER);
				infoText.setText(CommonUtils.getString(R.string.com_talrotia_nodata));
			} else {
				infoText.setGravity(Gravity.START);
				infoText.setText(returnData.get("466").toString());
			}
		}

		// Either key present rewrites the whole EPS text from both fields.
		if (returnData.containsKey("45") || returnData.containsKey("465")) {
			epsText.setText(numerator + "/" + denominator);
		}

		if (returnData.containsKey("462")) {
			enterpriseText.setText(returnData.get("462").toString());
		}
		if (returnData.containsKey("461")) {
			cashFlowText.setText(returnData.get("461").toString());
		}
		if (returnData.containsKey("463")) {
			totalRevText.setText(returnData.get("463").toString());
		}
		if (returnData.containsKey("459")) {
			operatingRevText.setText(returnData.get("459").toString());
		}
		if (returnData.containsKey("460")) {
			bookValueText.setText(returnData.get("460").toString());
		}
	}
}
