/*
 * Binds a sectioned watchlist to a pinned-header list: sections holds code strings per section,
 * dataMap maps each code to its QuoteData and drawableMap maps it to a chart image. getItemView
 * inflates or reuses a row, clears it, then fills it from the QuoteData according to listType and
 * WatchlistManager.hkMode, while getSectionHeaderView shows the remark and time of each section. A
 * tap opens the quote page for the row's code, and a long tap (only when hkMode is 1) enters edit
 * mode and shows a popup whose delete and pin buttons call the PortfolioItemActions callback.
 * While edit mode is on, a tap only leaves edit mode.
 */
package watchlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.futures.cache.MarketDataCache;
import app.market.global.QuoteDataMapper;
import app.watchlist3.WatchlistManager;
import app.watchlist3.WatchlistManager.PortfolioItemActions;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchlistAdapter3 extends PinnedHeaderAdapter {

	/**
	 * Set by the long-click listener to the section and position of the row that opened the edit
	 * popup.
	 */
	public int selectedSection;
	public int selectedItem;
	private final Context context;
	/**
	 * The constructor keeps the caller's list as given; setList replaces it with a copy of the
	 * outer list.
	 */
	private List<List<String>> sections;
	/**
	 * Values are cast to QuoteData in getItemView; a missing entry leaves the row with only its
	 * cleared views.
	 */
	private Map<String, Object> dataMap;
	private Map<String, Drawable> drawableMap;
	private PortfolioItemActions editCallback;
	private View footerView;
	private PopupWindow popupWindow;
	private boolean editMode = false;
	private int listType;
	private String[] remarks;
	private String[] times;
	private boolean hideHeader = false;
	/**
	 * Four labels in the same order as the values bindItem writes: turnover, volume, one-month
	 * high, one-month low.
	 */
	private String[] statNames;

	public WatchlistAdapter3(Context context, List<List<String>> sections,
							 Map<String, Object> dataMap,
							 Map<String, Drawable> drawableMap, int listType) {
		this.context = context;
		this.sections = sections;
		this.dataMap = dataMap;
		this.listType = listType;
		this.drawableMap = drawableMap;
		statNames = new String[]{CommonUtils.getString(R.string.com_talrotia_fid_turnover_short),
				CommonUtils.getString(R.string.com_talrotia_fid_volume_short),
				CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_short),
				CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_short)};
	}

	/**
	 * Caches a row's views and records which section, position and code the row currently shows,
	 * so the shared listeners can act on the right entry after the row is recycled. It is set as
	 * the tag of both the row and its item view.
	 */
	private static class ItemViewHolder {
		View itemView;
		View normalLayout;
		View expandView;
		View expandLayout;
		View tagView;
		TransTextView codeText;
		TextView nameText;
		TransTextView nominalText;
		TransTextView changeText;
		TransTextView highLowText;
		TransTextView changePerText;
		LinearLayout monthHighLowLayout;
		TransTextView vcmText;
		TransTextView finStatusText;
		TransTextView remindText;
		TransTextView suspendText;
		ImageView arrowImage;
		ImageView chartImage;
		ProgressBar progressBar;
		TransTextView[] expandValueViews;
		TransTextView[] expandNameViews;

		LinearLayout colorLayout;

		TransTextView expandValue5;
		TransTextView expandValue6;
		TransTextView expandValue7;
		TransTextView expandValue8;


		private int sectionIndex;
		private int itemIndex;
		/**
		 * Null when the entry has no QuoteData; the tap listener then does nothing for that row.
		 */
		private String code;

		public static String getCode(ItemViewHolder instance) {
			return instance.code;
		}

		public static int getItemIndex(ItemViewHolder instance) {
			return instance.itemIndex;
		}

		public static int getSectionIndex(ItemViewHolder instance) {
			return instance.sectionIndex;
		}

		public static void setCode(ItemViewHolder instance, String code) {
			instance.code = code;
		}

		public static void setItemIndex(ItemViewHolder instance, int itemIndex) {
			instance.itemIndex = itemIndex;
		}

		public static void setSectionIndex(ItemViewHolder instance,
										   int sectionIndex) {
			instance.sectionIndex = sectionIndex;
		}
	}

	private static class HeaderViewHolder {
		TextView remarkText;
		TextView timeText;
	}

	public boolean isEdit() {
		return editMode;
	}

	/**
	 * Dismisses the popup only if it is still showing, so calling this twice does no harm.
	 */
	public void quitEdit() {
		editMode = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ItemViewHolder viewHolder = ((ItemViewHolder) v.getTag());
			if (viewHolder != null) {
				// In edit mode a tap only clears the flag; it neither opens the quote page nor
				// dismisses the popup.
				if (isEditMode(WatchlistAdapter3.this)) {
					setEditMode(WatchlistAdapter3.this, false);
				} else {
					if (!TextUtils.isEmpty(ItemViewHolder.getCode(viewHolder))) {
						// InitQuoteData receives the whole list of codes of the tapped row's
						// section together with the tapped code.
						QuoteUtils.InitQuoteData(getList(WatchlistAdapter3.this).get(
								ItemViewHolder.getSectionIndex(viewHolder)), ItemViewHolder.getCode(viewHolder));
						// listType 10002 opens page 101; every other type opens page 1.
						if (listType == 10002) {
							StockViewHelper.startCommonAct(101);
						} else {
							StockViewHelper.startCommonAct(1);
						}
					}
				}
			}

		}
	};
	private View.OnClickListener chartClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row's stock code, set in getItemView when the row is bound to a
			// QuoteData.
			String code = (String) v.getTag();
			StockViewHelper.isFinalOrder=true;
			StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, code, "I5");
		}
	};

	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The long click is consumed even when hkMode is not 1, so no other long-click
			// handling runs for the row.
			if (WatchlistManager.hkMode != 1) {
				return true;
			}
			ItemViewHolder viewHolder = ((ItemViewHolder) v.getTag());
			if (viewHolder != null && !TextUtils.isEmpty(ItemViewHolder.getCode(viewHolder))) {
				setEditMode(WatchlistAdapter3.this, true);
				// The selection is stored before the popup opens, so the callback side can read
				// which entry was chosen.
				selectedSection = ItemViewHolder.getSectionIndex(viewHolder);
				selectedItem = ItemViewHolder.getItemIndex(viewHolder);
				showEditPopup(WatchlistAdapter3.this, viewHolder, getListType(WatchlistAdapter3.this));
			}
			return true;
		}
	};

	/**
	 * Clears every value text so a recycled row shows nothing of the stock it held before; the
	 * expand name labels and tagView are left untouched.
	 */
	private void resetHolder(ItemViewHolder holder) {
		holder.codeText.setText("");
		holder.nameText.setText("");
		holder.nominalText.setText("");
		holder.highLowText.setText("");
		holder.remindText.setText("");
		holder.suspendText.setText("");
		holder.vcmText.setText("");
		holder.finStatusText.setText("");
		holder.monthHighLowLayout.removeAllViews();
		holder.changeText.setText("");
		holder.changePerText.setText("");
		for (TransTextView item : holder.expandValueViews) {
			item.setText("");
		}
		holder.arrowImage.setVisibility(View.GONE);
		holder.expandValue5.setText("");
		holder.expandValue6.setText("");
		holder.expandValue7.setText("");
		holder.expandValue8.setText("");
	}

	private void bindExpandValues(ItemViewHolder holder, QuoteData item) {
		// Only listType 10005 and 10006 continue past the switch, and their position block is
		// visible only when hkMode is 2; every other type hides it and returns early.
		switch (listType) {
			case 10005:
				holder.expandLayout.setVisibility(WatchlistManager.hkMode == 2 ? View.VISIBLE : View.GONE);
				break;
			case 10006:
				holder.expandLayout.setVisibility(WatchlistManager.hkMode == 2 ? View.VISIBLE : View.GONE);
				break;
			default:
				holder.expandLayout.setVisibility(View.GONE);
				return;
		}
		Double lpl = null;
		Double shrHld = null;
		// A missing or unparsable value throws, is swallowed, and leaves lpl null for the
		// formatting below.
		try {
			lpl = Double.parseDouble(item.getLpl());
		} catch (Exception e) {
		}
		String lplStr = StringUtil.formatToKBM(lpl, 2, true);

		// The text colour comes from the formatted profit string; only element 0 of the result is
		// used.
		Object[] objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, lplStr);
		if (objs != null) {
			holder.expandValue5.setTextColor((Integer) objs[0]);
		}

		try {
			shrHld = Double.parseDouble(item.getShrHld());
		} catch (Exception e) {
		}
		String shrHldStr = StringUtil.formatToKBM(shrHld, 2);
		// The percentage is getPL_Per of the item's profit against its cost, where cost is built
		// from shares held and average price, rounded to two decimals before "%" is appended.
		String lpl_per = StringUtil.formatRoundNumber(WatchlistManager.getPL_Per(WatchlistManager.getPL(item),WatchlistManager.getCost(item.getShrHld(),item.getPriceAvg())), 2,true);
		lpl_per+="%";
		String priceAvg = StringUtil.formatRoundNumber(item.getPriceAvg(), 3);
		String presentValue = StringUtil.formatToKBM(Double.valueOf(WatchlistManager.getRealPresentValue(item.getNominal(), item.getShrHld())), 2);
		// Profit is shown as "value(percent%)" only when both lpl and lplPre are non-empty;
		// otherwise the field is blanked.
		if (!TextUtils.isEmpty(item.getLpl()) && !TextUtils.isEmpty(item.getLplPre())) {
			holder.expandValue5.setText(lplStr + "("+lpl_per+")");
		} else {
			holder.expandValue5.setText("");
		}
		holder.expandValue6.setText(priceAvg);
		holder.expandValue7.setText(presentValue);
		holder.expandValue8.setText(shrHldStr);
	}

	/**
	 * Net effect of the clauses: the result is false only when checkCodeValid returns 10005 or
	 * 10006, because the last clause is true for any other value. For example codeType 1 with
	 * isShQuoteTypeSs false still ends true.
	 */
	private boolean isCodeEnabled(String code) {

		int codeType = CommonUtils.checkCodeValid(code);
		boolean enabled = codeType == 1;
		enabled = enabled && ConfigurationUtils.isShQuoteTypeSs();
		enabled |= codeType == 2 && ConfigurationUtils.isSzQuoteTypeSs();
		enabled |= codeType == 0;
		enabled |= codeType != 10005 && codeType != 10006;

		return enabled;
	}

	/**
	 * Group one takes its reminder from getAshareEvent and sets the footer mode in
	 * getSectionCount.
	 */
	private boolean isTypeGroupOne() {
		return listType == 10003 || listType == 10004 || listType == 10006;
	}

	/**
	 * Group two shows the nominal through getNominalText unless the item is a listed IPO.
	 */
	private boolean isTypeGroupTwo() {
		return listType == 10001 || listType == 10002 || listType == 10005;
	}

	/**
	 * Group three shows the fin status label and the getUSIBCode form of the code, keeps
	 * expandView hidden and skips auto-sizing of the name.
	 */
	private boolean isTypeGroupThree() {
		return listType == 10007 || listType == 10008 || listType == 10009;
	}

	private void bindItem(ItemViewHolder holder, QuoteData item){
		// When checkLan(2) is true and the event is non-empty, a space separates event and name;
		// otherwise the two are concatenated directly.
		String name = (SettingLibHelper.checkLan(2)) &&
			!TextUtils.isEmpty(item.getAshareEvent()) ? item.getAshareEvent() + " " + item.getName() : item.getAshareEvent() + item.getName();

		holder.nameText.setText(name);

		StockViewHelper.checkVCM(holder.vcmText, item.getVcmIndicator(), false);
		StockViewHelper.checkMth52HighLow(item, holder.monthHighLowLayout, false);
		StockViewHelper.checkSuspend(item.getSuspend(), holder.suspendText);

		// Group one takes its reminder from the event text; other types build it from getEventHK
		// using the event and the hk_ip_date.
		if (isTypeGroupOne()) {
			StockViewHelper.checkReminder(false, item.getAshareEvent(), holder.remindText, true);
		} else {
			StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(item.getEvent(), item.getHk_ip_date()), holder.remindText, true);
		}
		if(isTypeGroupThree()){
			StockViewHelper.checkFinStatus(holder.finStatusText,item.getFin_status(),false);
		}
		// Runs after every individual label check so it sees the final state of all the label
		// views.
		StockViewHelper.checkLabels(holder.suspendText, holder.monthHighLowLayout, holder.remindText, holder.vcmText,holder.finStatusText);
		String nominalText = (isTypeGroupTwo() && !item.isListedIpo()) ? QuoteUtils.getNominalText(item.getNominal(), item.getPrvClose()) : item.getNominal();
		holder.nominalText.setText(nominalText);
		holder.highLowText.setText(CommonUtils.getLow_High(item.getLow(), item.getHigh()));
		holder.changeText.setText(item.getChg());
		holder.changePerText.setText(item.getChgPercent());

		// Indices 0 to 3 line up with statNames, which labelled the name views when the row was
		// inflated.
		holder.expandValueViews[0].setText(item.getTurnover());
		holder.expandValueViews[1].setText(item.getVolume());
		holder.expandValueViews[2].setText(item.getMthHigh());
		holder.expandValueViews[3].setText(item.getMthLow());

		// Elements used: 0 is the nominal text colour, 1 the arrow drawable, 2 the arrow
		// visibility and 4 the change background colour; element 3 is not read here.
		Object[] objs = StockViewHelper.getCurColorSource(item.getChg());
		if (objs != null) {
			holder.nominalText.setTextColor((Integer) objs[0]);
			holder.arrowImage.setImageDrawable((Drawable) objs[1]);
			holder.arrowImage.setVisibility((Integer) objs[2]);
			holder.colorLayout.setBackgroundColor((Integer) objs[4]);
			CommonUtils.reSizeView(holder.arrowImage, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
		}

		// Runs after the colour arrow is applied, so the limit state gets the last say on
		// arrowImage.
		QuoteDataMapper.checkLimitUpAndDown(item.getLimitState(), holder.arrowImage);

		// The change flag is cleared here, so the flash runs once per update and only for
		// streaming codes; getItemView hides tagView again when the row later shows a different
		// code.
		if (item.isChange() && CommonUtils.isStreaming(item.getCode())) {
			item.setChange(false);
			StreamingAnimationUtil.startStreamingFieldAnimation(holder.tagView);
			holder.tagView.setVisibility(View.VISIBLE);
		}

		// The position block is filled only for holdings, that is when a share count is present.
		if (!TextUtils.isEmpty(item.getShrHld())) {
			bindExpandValues(holder, item);
		} else {
			holder.expandLayout.setVisibility(View.GONE);
		}


	}

	/**
	 * Toggles the price-related views together; code, name, VCM and fin status views are not part
	 * of this set.
	 */
	private void setExpandVisible(boolean visible,ItemViewHolder holder){

		int visibility = visible?View.VISIBLE:View.GONE;
		holder.nominalText.setVisibility(visibility);
		holder.highLowText.setVisibility(visibility);
		holder.changeText.setVisibility(visibility);
		holder.changePerText.setVisibility(visibility);
		holder.expandView.setVisibility(visibility);
		holder.remindText.setVisibility(visibility);
		holder.monthHighLowLayout.setVisibility(visibility);
		holder.suspendText.setVisibility(visibility);

	}

	@Override
	public int getCountForSection(int section) {
		// Returns -1 for a section past the end instead of throwing.
		if (section >= sections.size()) {
			return -1;
		}
		return sections.get(section).size();
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		int id = 0;
		for (int i = 0; i < section; i++) {
			id++;
			for (int j = 0; j < sections.get(i).size(); j++) {
				id++;
			}
		}
		return id + position + 1;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// Views are looked up and the listeners attached once per inflated row; later calls reuse
		// the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_us_listitem, parent, false);
			holder = new ItemViewHolder();
			holder.itemView = convertView.findViewById(R.id.item);
			holder.expandView = convertView.findViewById(R.id.expand_view);
			holder.expandLayout = convertView.findViewById(R.id.expand_view1);
			holder.progressBar = convertView.findViewById(R.id.progressBar1);
			holder.codeText = convertView.findViewById(R.id.code);
			holder.nameText = convertView.findViewById(R.id.name);
			CommonUtils.setTextSize(holder.nameText, 16f);
			holder.nominalText = convertView.findViewById(R.id.nominal);
			holder.tagView = convertView.findViewById(R.id.tag_view);
			holder.changeText = convertView.findViewById(R.id.change);
			holder.changePerText = convertView.findViewById(R.id.change_per);
			holder.monthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
			holder.remindText = convertView.findViewById(R.id.remind);
			holder.suspendText = convertView.findViewById(R.id.suspend);
			holder.highLowText = convertView.findViewById(R.id.high_low);
			holder.vcmText = convertView.findViewById(R.id.vcm);
			holder.finStatusText = convertView.findViewById(R.id.fin_status);
			holder.arrowImage = convertView.findViewById(R.id.arrow_img);
			holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
			holder.chartImage = convertView.findViewById(R.id.chart);
			holder.expandNameViews = new TransTextView[]{
					(TransTextView) convertView.findViewById(R.id.expand_name1),
					(TransTextView) convertView.findViewById(R.id.expand_name2),
					(TransTextView) convertView.findViewById(R.id.expand_name3),
					(TransTextView) convertView.findViewById(R.id.expand_name4)
			};
			holder.expandValueViews = new TransTextView[]{
					(TransTextView) convertView.findViewById(R.id.expand_value1),
					(TransTextView) convertView.findViewById(R.id.expand_value2),
					(TransTextView) convertView.findViewById(R.id.expand_value3),
					(TransTextView) convertView.findViewById(R.id.expand_value4)
			};
			// The labels are set only on inflate because resetHolder never clears them.
			for (int i = 0, len = holder.expandNameViews.length; i < len; i++) {
				holder.expandNameViews[i].setText(statNames[i]);
			}
			holder.expandValue5 = convertView.findViewById(R.id.expand_value5);
			holder.expandValue6 = convertView.findViewById(R.id.expand_value6);
			holder.expandValue7 = convertView.findViewById(R.id.expand_value7);
			holder.expandValue8 = convertView.findViewById(R.id.expand_value8);
			holder.colorLayout = convertView.findViewById(R.id.ly_chg);
			holder.chartImage.setOnClickListener(chartClickListener);
			holder.itemView.setOnClickListener(itemClickListener);
			holder.itemView.setOnLongClickListener(itemLongClickListener);
			holder.itemView.setTag(holder);
			convertView.setTag(holder);
			// Except for group three, the name text shrinks uniformly from 16 dp down to 1 dp in 1
			// dp steps to fit.
			if(!isTypeGroupThree()){
				TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.nameText, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.nameText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
			}
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		//show expand view depending on hkMode.
		setExpandVisible(true,holder);
		// setExpandVisible(true) just made expandView visible, so this overrides it: group three
		// hides it, other types show it only when hkMode is 2.
		if(isTypeGroupThree()){
			holder.expandView.setVisibility(View.GONE);
		}else{
			holder.expandView.setVisibility(WatchlistManager.hkMode == 2 ? View.VISIBLE : View.GONE);
		}
		//set default
		holder.expandLayout.setVisibility(View.GONE);
		// The arrow is hidden by default and becomes visible only when bindItem's colour source
		// says so.
		holder.arrowImage.setVisibility(View.GONE);

		// Out-of-range requests return the row before its indices or code are updated or its texts
		// cleared.
		if (sections == null || sections.size() == 0 ||
				section >= sections.size() || sections.get(section).size() == 0 ||
				position >= sections.get(section).size()){
			return convertView;
		}

		String item = sections.get(section).get(position);
		// The chart is touched only when the expand view is shown; without a cached drawable the
		// progress bar stands in and the old image is cleared.
		if (holder.expandView.getVisibility() == View.VISIBLE) {
			if (drawableMap.containsKey(item)) {
				holder.chartImage.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.chartImage.setImageDrawable(drawableMap.get(item));
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.chartImage.setVisibility(View.GONE);
				holder.chartImage.setImageDrawable(null);
			}
		}


		QuoteData quoteData = null;

		if(dataMap.get(item) != null){
			quoteData = (QuoteData) dataMap.get(item);
			// The streaming tag is hidden only when the row now shows a different code, so a flash
			// left on a recycled row does not move to another stock.
			if (!quoteData.getCode().equals(ItemViewHolder.getCode(holder))) {
				holder.tagView.setVisibility(View.GONE);
			}
			ItemViewHolder.setCode(holder, quoteData.getCode());
			holder.chartImage.setTag(quoteData.getCode());

			ItemViewHolder.setSectionIndex(holder, section);
			ItemViewHolder.setItemIndex(holder, position);
		} else {
			// Clearing the code makes taps and long taps on this row do nothing, while the indices
			// still point at the entry.
			ItemViewHolder.setCode(holder, null);
			ItemViewHolder.setSectionIndex(holder, section);
			ItemViewHolder.setItemIndex(holder, position);
		}

		//just reset.
		resetHolder(holder);

		if (quoteData==null){
			return convertView;
		}

		holder.codeText.setText(isTypeGroupThree() ? MarketDataCache.getUSIBCode(quoteData.getCode()):QuoteUtils.formatCodeByRealCode(quoteData.getCode()));
		// For a rejected code only the code text is shown; the price views are hidden instead of
		// bound.
		if(isCodeEnabled(quoteData.getCode())){
			bindItem(holder,quoteData);
		}else{
			setExpandVisible(false,holder);
		}


		return convertView;
	}

	@Override
	public int getSectionCount() {
		if (footerView != null) {
			boolean dataAvailable = false;
			for (List<String> fields : sections) {
				int size = fields.size();
				if (size > 0) {
					dataAvailable = true;
					break;
				}
			}
			WatchlistManager.setShowFooter(footerView, dataAvailable, isTypeGroupOne());
		}
		return sections.size();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		// Hidden or empty sections get a 1 px high, zero-width placeholder so the pinned header
		// takes no visible space.
		if (hideHeader || sections.size() == 0 || sections.get(section).size() == 0) {
			convertView = new View(CommonUtils.context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(0, 1));
		} else {
			HeaderViewHolder holder = new HeaderViewHolder();
			// A new header is inflated on each call; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_title_remark, parent, false);
			holder.remarkText = convertView.findViewById(R.id.remark);
			// This id comes from a different package's R class than the other views of the layout.
			holder.timeText = convertView.findViewById(com.qualevik.fidosdklib.R.id.time);
			CommonUtils.setTextSize(holder.remarkText, CommonUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
			CommonUtils.setTextSize(holder.timeText, CommonUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
			// times is bounds-checked, so it may be shorter than sections; a null entry leaves the
			// layout's text as is.
			if (times != null && times.length > section) {
				String time = times[section];
				if (time != null) {
					holder.timeText.setText(time);
				}
			}
			// remarks is only null-checked, so a non-null array must have an entry for every
			// section shown.
			if (remarks != null) {
				String remarkStr = remarks[section];
				if (remarkStr != null) {
					holder.remarkText.setText(remarkStr);
				}
			}
		}
		return convertView;
	}

	public void setRemarks(String[] remarks) {
		this.remarks = remarks;
	}

	public void setTimes(String[] times) {
		this.times = times;
	}

	public void setList(List<List<String>> sections) {
		// Copies only the outer list; the inner lists of codes stay shared with the caller.
		this.sections = new ArrayList<>(sections);
		notifyDataSetChanged();
	}

	public void setmEditCallBack(PortfolioItemActions editCallBack) {
		this.editCallback = editCallBack;
	}

	public void setFooter(View footer) {
		// Only consulted in getSectionCount, which sets its visibility from whether any section
		// has data.
		footerView = footer;
	}

	@SuppressLint("InflateParams")
	private void showPopup(ItemViewHolder item, int listType) {
		// A new window is created per long click and replaces the field, so quitEdit dismisses
		// only the most recent one.
		popupWindow = new PopupWindow();
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);

		// Width is 70% of the smaller of CommonUtils.screenHeight and the screen width.
		popupWindow.setWidth((int) (Math.min(CommonUtils.screenHeight, CommonUtils.currentActivity.getResources().getDisplayMetrics().widthPixels) * 0.7));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The code is captured when the popup opens, so the buttons act on the long-pressed entry
		// even if its holder is rebound later.
		final String code = ItemViewHolder.getCode(item);
		View view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_watchlist_edit_pop, null);
		TransTextView btn_del = view.findViewById(R.id.btn_del);
		btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed whether or not a callback is set; edit mode itself stays
				// on.
				if (editCallback != null)
					editCallback.delete(code);
				popupWindow.dismiss();
			}
		});
		// Pinning is offered only when the callback reports isMyOrder and listType is one of the
		// six values listed; otherwise the pin button keeps the layout's own visibility.
		if (editCallback != null && editCallback.isMyOrder()) {
			if (listType == 10002
					|| listType == 10004
					|| listType == 10008
					|| listType == 10005
					|| listType == 10006
					|| listType == 10009
					) {
				TransTextView btn_pin = view.findViewById(R.id.btn_pin);
				View divider_pin = view.findViewById(R.id.divider_pin);
				divider_pin.setVisibility(View.VISIBLE);
				btn_pin.setVisibility(View.VISIBLE);
				btn_pin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (editCallback != null)
							editCallback.pin(code);
						popupWindow.dismiss();
					}
				});
			}
		}
		popupWindow.setContentView(view);
		// Shown centred over the main fragment's view rather than anchored to the row.
		popupWindow.showAtLocation(CommonUtils.mainFragment.getView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * These static helpers give the anonymous listeners access to the adapter's private state and
	 * methods.
	 */
	private static boolean isEditMode(WatchlistAdapter3 instance) {
		return instance.editMode;
	}

	private static List<List<String>> getList(WatchlistAdapter3 instance) {
		return instance.sections;
	}

	private static int getListType(WatchlistAdapter3 instance) {
		return instance.listType;
	}

	private static void setEditMode(WatchlistAdapter3 instance, boolean editMode) {
		instance.editMode = editMode;
	}

	private static void showEditPopup(WatchlistAdapter3 instance, ItemViewHolder self, int listType) {
		instance.showPopup(self, listType);
	}

}
