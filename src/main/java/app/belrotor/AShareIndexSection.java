/*
 * Shows a grid of three A-share index tiles above three shortcut rows, and keeps the tiles current
 * from quote pushes. initView builds the views, seeds itemMap with one IndexQuote per code through
 * initIndexCodes, and binds IndexAdapter to displayCodes. sendRequest stores the handler and
 * subscribes quoteCallback for the codes. Each pushed QuoteStruct is written into its matching
 * IndexQuote by setReturnData, and each non-empty batch sends at most one message to that handler.
 * The adapter reads the same itemMap, so sendRequest must follow initView, which creates the items
 * the callback writes into.
 */
package app.belrotor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.quote.DataRequests;
import app.futures.data.UpDownCount;
import app.market.global.QuoteDataUtils;
import app.market.base.BaseQuoteSection;
import app.market.model.IndexQuote;
import watchlist.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AShareIndexSection extends BaseQuoteSection {

	private View rootView;
	private MyGridView gridView;
	/**
	 * Codes sent with the subscription in sendRequest; initIndexCodes clears and refills it.
	 */
	public List<String> codes = new ArrayList<String>();
	private IndexAdapter adapter;
	/**
	 * Codes handed to the adapter; initIndexCodes sets it to a copy of codes.
	 */
	protected List<String> displayCodes = new ArrayList<String>();
	/**
	 * The same map object is given to IndexAdapter, so setReturnData's writes reach the tiles
	 * without any copying.
	 */
	protected HashMap<String, IndexQuote> itemMap = new HashMap<String, IndexQuote>();
	private boolean useSsQuoteType;
	LinearLayout quabetecLayout;
	LinearLayout dividendLayout;
	LinearLayout ahLayout;

	/**
	 * codes and names are parallel lists matched by index, so a new code needs its name at the
	 * same position or names.get(i) throws. Each code starts with an IndexQuote that holds only
	 * its name until quotes arrive, and the name also goes into StockViewHelper.extraParamMap.
	 * itemMap is not cleared, so a second call replaces the three entries with fresh, blank
	 * quotes.
	 */
	protected void initIndexCodes() {
		codes.clear();
		codes.add("CSI.000001");
		codes.add("SZSE.399001");
		codes.add("SZSE.399015");
		displayCodes.clear();
		displayCodes.addAll(codes);
		List<String> names = new ArrayList<String>();
		names.add(CommonUtils.getString(R.string.com_talrotia_hsi_000001));
		names.add(CommonUtils.getString(R.string.com_talrotia_szse_399001));
		names.add(CommonUtils.getString(R.string.com_talrotia_szse_399015));
		for (int i = 0; i < codes.size(); i++) {
			IndexQuote item = new IndexQuote();
			item.setCode(codes.get(i));
			item.setName(names.get(i));
			itemMap.put(codes.get(i), item);
			StockViewHelper.extraParamMap.put(codes.get(i), names.get(i));
		}
	}

	// Keys are the quote field ids delivered by the server.
	private void fillQuoteItem(IndexQuote item, Map<String, Object> data) {
		// A field is set only when its key is present, so a push carrying just 40 and 36 leaves
		// nominal, high and low from earlier pushes in place. For 34, 41, 42, 37 and 49, a key
		// present with a null value sets the text to an empty string; a non-null 37 must be a Long
		// or the cast fails.
		if (data.containsKey("40")) {
			item.setChange(StringUtil.formateChg(data.get("40"), 2, true));
		}
		if (data.containsKey("36")) {
			item.setPerChg(StringUtil.formatChgPer(data.get("36"), 2, true, true));
		}
		if (data.containsKey("92")) {
			item.setPriceUpDownStruct((UpDownCount) data.get("92"));
		}

		if (data.containsKey("34")) {
			item.setNominal(data.get("34") == null ? "" : StringUtil.formatRoundNumber(data.get("34"), 2, false));
		}
		if (data.containsKey("41")) {
			item.setHigh(data.get("41") == null ? "" : StringUtil.formatRoundNumber(data.get("41"), 2, false));
		}
		if (data.containsKey("42")) {
			item.setLow(data.get("42") == null ? "" : StringUtil.formatRoundNumber(data.get("42"), 2, false));
		}
		if (data.containsKey("37")) {
			item.setTurnover(data.get("37") == null ? "" : StringUtil.format2KBMIncludeLan((Long) data.get("37"), 2));
		}
		if (data.containsKey("49")) {
			item.setClose(data.get("49") == null ? "" : StringUtil.formatRoundNumber(data.get("49"), 2, false));
		}
	}

	public void initView(LinearLayout parentView) {
		useSsQuoteType = ConfigurationUtils.isHkQuoteTypeSs();

		rootView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_ashare_index_part, null);

		gridView = rootView.findViewById(R.id.gridview);

		quabetecLayout = rootView.findViewById(R.id.quabetecLL);
		dividendLayout = rootView.findViewById(R.id.dividendLL);
		ahLayout = rootView.findViewById(R.id.ahLL);
		// Each shortcut passes a fixed id to StockViewHelper.startCommonAct; the dividend and AH
		// rows set the static commonActTitle before the start call.
		quabetecLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StockViewHelper.startCommonAct(10053);
			}
		});
		dividendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_hk_dividend);
				StockViewHelper.startCommonAct(994);
			}
		});
		ahLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_ashare_ah_title);
				StockViewHelper.startCommonAct(23);
			}
		});
		CommonUtils.reSizeView(rootView.findViewById(R.id.icon_quabetec), 30, 30);
		CommonUtils.reSizeView(rootView.findViewById(R.id.icon_dividend), 30, 30);
		CommonUtils.reSizeView(rootView.findViewById(R.id.icon_ah), 30, 30);
		// Must run before the adapter is built, because the IndexAdapter constructor copies
		// displayCodes and would otherwise start with an empty list.
		initIndexCodes();
		adapter = new IndexAdapter(CommonUtils.currentActivity, itemMap, displayCodes);
		gridView.setAdapter(adapter);
		parentView.addView(rootView);
	}

	RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
		@Override
		public void handleTime(String[] time) {
			// The time array is sent as the message object with what 32141; before sendRequest has
			// stored a handler, it is dropped.
			if (handler == null)
				return;
			handler.sendMessage(Message.obtain(handler, 32141, time));
		}

		@Override
		public void handleQuoteData(QuoteQueue qq) {
			// An empty queue sends nothing. The flag is set for every struct, even one whose code
			// is not in itemMap, so any non-empty batch leads to one call of sendMessage(32131).
			if (qq.size() > 0) {
				for (QuoteStruct item : qq.getQueue()) {
					String code = item.getCode();
					Map<String, Object> data = item.getFieldValueMap();
					AShareIndexSection.this.setReturnData(code, data);
					hasPendingData = true;
				}
				sendMessage(32131);
			}
		}

		@Override
		public void errorResponse() {

		}
	};

	@Override
	public void removeRequest() {
	}

	/**
	 * Merges updates into one message: it is sent only when data is pending. The flag is cleared
	 * even when handler is null, so an update that arrives before sendRequest is never sent later.
	 */
	public void sendMessage(int what) {

		if (hasPendingData) {
			if (handler != null)
				handler.sendEmptyMessage(what);

			hasPendingData = false;
		}
	}

	@Override
	public void sendRequest(int type, Handler handler, String requestType, boolean isLogin) {
		// Kept for quoteCallback, which uses this handler for both data and time messages.
		this.handler = handler;
		// The codes list is sent as one string built by QuoteUtils.convertToString.
		DataRequests.requestMarketAShareIndex(quoteCallback, QuoteUtils.convertToString(codes));
	}

	/**
	 * The adapter copies the list into its own codeList, so later changes to displayCodes show
	 * only after another call here.
	 */
	public void setList() {
		adapter.setList(displayCodes);
	}

	public void setReturnData(String code, Map<String, Object> data) {

		// Empty codes and codes outside the three seeded in initIndexCodes are ignored, so a quote
		// can update an existing tile but never add one.
		if (!TextUtils.isEmpty(code) && itemMap.containsKey(code)) {
			fillQuoteItem(itemMap.get(code), data);
			hasPendingData = true;
		}

	}

	/**
	 * Maps each grid position to a code in codeList and looks up that code's IndexQuote in the
	 * shared map when the tile is bound.
	 */
	public class IndexAdapter extends BaseListAdapter {
		private Context context;
		private HashMap<String, IndexQuote> items;
		int redColor;
		int greenColor;
		int unchangedColor;

		public IndexAdapter(Context context, HashMap<String, IndexQuote> items, List<String> codes) {
			this.context = context;
			this.items = items;
			// Copied, so changes to the caller's list do not change the adapter's order.
			this.codeList = new ArrayList<String>(codes);
			// The three colours are resolved once here; getView picks one per tile from the change
			// text.
			redColor = AuxiliaryUtil.getColor(R.color.hk_index_red_bg);
			greenColor = AuxiliaryUtil.getColor(R.color.hk_index_green_bg);
			unchangedColor = AuxiliaryUtil.getColor(R.color.hk_index_unchange_bg);
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
		}

		// At most the three A-share indices, and no more tiles than codeList holds.
		@Override
		public int getCount() {
			return Math.min(3, codeList.size());
		}

		Object[] placeholder = null;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			BelroTorItemHolder holder;
			// View reuse: a new row stores its holder in the tag, and a recycled row reads the
			// holder back.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_hk_index_item, parent, false);
				holder = new BelroTorItemHolder(view);
				view.setTag(holder);
			} else
				holder = (BelroTorItemHolder) view.getTag();

			// A code without a quote gets no item. A recycled row then keeps the text and colour it
			// last showed.
			IndexQuote item = null;
			if (codeList != null && codeList.size() > position) {
				item = this.items.get(codeList.get(position));
			}
			if (item != null) {
				holder.nameText.setText(item.getName());
				holder.nominalText.setText(item.getNominal());
				holder.chgText.setText(item.getChange());
				holder.chgPerText.setText(item.getPerChg());
				String change = item.getChange();
				int color = 0;
				// The colour is chosen from the formatted change string, so a tile changes colour
				// only after field 40 arrives.
				color = StockViewHelper.getUpDownColor(change, redColor, greenColor, unchangedColor);
				view.setBackgroundColor(color);
			}

			// A new listener is set on each bind because a recycled row may now stand for a
			// different position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// extraParamMap is cleared and refilled with every code's name. Then the
					// tapped code and a copy of the full list go to initIndexData before
					// startCommonAct(7). For example, tapping position 1 passes SZSE.399001
					// together with all three codes.
					StockViewHelper.extraParamMap.clear();
					for (String inCode : codeList) {
						StockViewHelper.extraParamMap.put(inCode, items.get(inCode).getName());
					}
					String code = codeList.get(position);
					List<String> listTemp = new ArrayList<String>();
					listTemp.addAll(codeList);
					QuoteDataUtils.initIndexData(listTemp, code);
					StockViewHelper.startCommonAct(7);
				}
			});

			return view;
		}

		@Override
		public void setList(List<String> list) {
			// codeList is rebuilt from list; a null list leaves it empty, and getCount then
			// returns min(3, 0) = 0.
			super.setList(list);
			codeList.clear();
			if (list != null) {
				codeList.addAll(list);
			}
			this.notifyDataSetChanged();
		}
	}

}
