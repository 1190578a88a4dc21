/*
 * Binds rows of a horizontally scrolling list of warrant and CBBC quotes. getView inflates a row
 * or reuses a recycled one, takes the code at that position from codeList, and looks up its
 * QuoteData in params. It then fills the fixed columns and one of three column groups, chosen by
 * cbbcType. Fields not declared here (codeList, params, observer, headerWidth, itemWidth,
 * paddingRight, colorArrowData) are shared with ScrollHeaderHelper. changeWarrantCbbcType only
 * stores the type, so the chosen column groups change on the next time rows are bound.
 */
package app.warrant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.Map;

import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.watchlist3.ScrollHeaderHelper;

public class WarrantCbbcAdapter extends ScrollHeaderHelper {
		public final Context context;
		public WarrantCbbcAdapter(Context context, Map<String, Object> params) {
			super(params);
			this.context = context;
		}

		/**
		 * Sets the same visibility on every view in the array. A null array or a null element
		 * throws NullPointerException.
		 */
		public static void setViewsVisibility(View[] views, int visibility){
			for(View view: views){
				view.setVisibility(visibility);
			}
		}

		/**
		 * Chooses the text colour for a security type. CALL and BULL get the up colour, PUT and
		 * BEAR get the down colour, and anything else, including WAR_INL, null and differently
		 * cased strings, gets gray. Example: with upDownColor 1, "BULL" returns the warrant_down
		 * colour.
		 */
		public final int warrantColor(String secType){
			int call = AuxiliaryUtil.getColor(R.color.warrant_up);
			int put = AuxiliaryUtil.getColor(R.color.warrant_down);
			int inline = AuxiliaryUtil.getColor(R.color.warrant_gray);
			int colorHilo = SettingLibHelper.upDownColor;
			// Only the value 1 swaps the up and down colours; 0 and every other value keep the
			// resource colours as loaded.
			if(colorHilo != 0){
				if (colorHilo == 1) {
					int tmp = put;  // swap up/down warrant colours
					put = call;
					call = tmp;
				}
			}
			if("CALL".equals(secType) || "BULL".equals(secType)){
				return call;
			} else  if("PUT".equals(secType) || "BEAR".equals(secType)){
				return put;
			} else if("WAR_INL".equals(secType)){
				return inline;
			} else {
				return inline;
			}
		}

		/**
		 * Depends on getView having tagged every row with its ViewHolder. A null or empty
		 * stockCode makes the click do nothing. Otherwise the code and the whole codeList go to
		 * QuoteUtils.InitQuoteData before StockViewHelper.startCommonAct(1) runs.
		 */
		public final View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (!TextUtils.isEmpty(holder.stockCode)) {
					QuoteUtils.InitQuoteData(codeList, holder.stockCode);
					StockViewHelper.startCommonAct(1);
				}
			}
		};
		
		/**
		 * CBBC Type
		 */
		public int cbbcType = 0;
		/**
		 * Only records the type; callers must rebind the rows to see it. getView shows
		 * commonFields plus basicFields for 0, commonFields plus priceFields for 2, and only
		 * distrikeFields for 1. Any other value leaves a reused row's visibility and texts as they
		 * were.
		 */
		public void changeWarrantCbbcType(int type){
			this.cbbcType=type;
		}
		
		/**
		 * The inflate branch runs once per new row and caches its views in a ViewHolder stored as
		 * the row's tag. The binding below runs on every call, whether the row is new or reused.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				// Passing parent with attachToRoot false gives the row layout params from the
				// parent without adding it; the list attaches the returned view itself.
				convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_warrant_cbbc_listitem_layout,parent, false);
				holder = new ViewHolder();
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_img);
				CommonUtils.reSizeView(holder.arrowImage, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
				CommonUtils.reSizeView(
						convertView.findViewById(R.id.stock_ll), headerWidth, 0);
				holder.code = (TransTextView) convertView.findViewById(R.id.code);
				holder.name = (TransTextView) convertView.findViewById(R.id.name);
				holder.mthHighLow = (LinearLayout) convertView.findViewById(R.id.mth_high_low);
				holder.remind = (TransTextView) convertView.findViewById(R.id.remind);
				holder.suspend = (TransTextView) convertView.findViewById(R.id.suspend);
				holder.vcm = (TransTextView) convertView.findViewById(R.id.vcm);
				holder.scrollView = (MyHScrollView) convertView.findViewById(R.id.scroll_field);
				// Registers the row's scroll view with the shared observer so it takes part in the
				// synchronised horizontal scrolling.
				holder.scrollView.setScrollViewObserver(observer);
				// A one-shot layout listener. After the row's first layout it scrolls the new row
				// to the observer's current X, so a freshly inflated row matches rows that are
				// already scrolled. The listener then removes itself so later layouts do not reset
				// the offset. layoutFinish stops a repeat if the callback fires again before
				// removal.
				holder.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (!holder.isLayoutFinish()) {
									holder.setLayoutFinish(true);
									holder.scrollView.scrollTo(observer.getScrollX(), 0);
									holder.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							}
						});
				// The field ids do not follow holder order; for example nominal is field4 while
				// chgPercent is field2.
				holder.nominal = (TransTextView) convertView.findViewById(R.id.field4); 
				holder.chgPercent = (TransTextView) convertView.findViewById(R.id.field2);
				holder.chg = (TransTextView) convertView.findViewById(R.id.field3);
				holder.volume = (TransTextView) convertView.findViewById(R.id.field5);
				holder.turnover = (TransTextView) convertView.findViewById(R.id.field6);
				holder.exPrice = (TransTextView) convertView.findViewById(R.id.field7);
				holder.iv = (TransTextView) convertView.findViewById(R.id.field8);
				holder.moneyness = (TransTextView) convertView.findViewById(R.id.field9);
				holder.delta = (TransTextView) convertView.findViewById(R.id.field10);
				holder.gearingR = (TransTextView) convertView.findViewById(R.id.field11);
				holder.callPrice = (TransTextView) convertView.findViewById(R.id.field12);
				holder.toCallPre = (TransTextView) convertView.findViewById(R.id.field13);
				holder.toCall = (TransTextView) convertView.findViewById(R.id.field14);
				holder.gearingRPer = (TransTextView) convertView.findViewById(R.id.field15);
				holder.premium = (TransTextView) convertView.findViewById(R.id.field16);
				holder.upDistrike = (TransTextView) convertView.findViewById(R.id.field17);
				holder.lowerDistrike = (TransTextView) convertView.findViewById(R.id.field18);
				holder.itrOtr = (TransTextView) convertView.findViewById(R.id.field19);
				holder.toStrike = (TransTextView) convertView.findViewById(R.id.field20);
				holder.pReturn = (TransTextView) convertView.findViewById(R.id.field21);
				holder.oQty = (TransTextView) convertView.findViewById(R.id.field22);
				holder.oQtyPre = (TransTextView) convertView.findViewById(R.id.field23);
				holder.eR = (TransTextView) convertView.findViewById(R.id.field24);
				holder.availableTrDays = (TransTextView) convertView.findViewById(R.id.field25);
				holder.lastTradeDate = (TransTextView) convertView.findViewById(R.id.field26);
				// These groups exist so each cbbcType branch can switch whole column sets at once.
				// exPrice and premium, in commonFields, are shared by types 0 and 2.
				holder.basicFields = new TransTextView[]{holder.iv, holder.moneyness, holder.delta, holder.gearingR};
				holder.priceFields = new TransTextView[]{holder.callPrice, holder.toCallPre, holder.toCall, holder.gearingRPer};
				holder.distrikeFields = new TransTextView[]{holder.upDistrike, holder.lowerDistrike, holder.itrOtr, holder.toStrike, holder.pReturn};
				holder.commonFields = new TransTextView[]{holder.exPrice, holder.premium};
				// right padding inside the scrolling row
				if(paddingRight > 0){
					// Adds right padding to the scroll view's content child only when paddingRight
					// is positive.
					holder.scrollView.getChildAt(0).setPadding(0, 0, paddingRight, 0);
				}
				// Column widths are set only when the row is created. getView never applies
				// setItemWidth to a reused row.
				setItemWidth(holder.scrollView);
				convertView.setOnClickListener(itemClickListener);
				convertView.setTag(holder);
			} else {
				// Reuses the holder cached on the recycled row; it still holds the views and texts
				// from its previous binding.
				holder = (ViewHolder) convertView.getTag();
			}
			// position must be a valid index into codeList.
			String code = codeList.get(position);

			// Stores the bound code so the click listener opens the code this row currently shows,
			// not the one it had before recycling.
			holder.stockCode = code;
			QuoteData quote = null;
			// params maps codes to quote objects; a value of another type would throw
			// ClassCastException on the cast.
			if(params.get(code) != null){
				quote = (QuoteData)params.get(code);
			}
			// With no quote for the code, the row's texts are cleared and its arrow hidden, so a
			// recycled row shows nothing of its previous binding.
			if (quote == null) {
				for (TransTextView tv : new TransTextView[]{holder.code, holder.name, holder.nominal, holder.chgPercent, holder.chg,
						holder.volume, holder.turnover, holder.oQty, holder.oQtyPre, holder.eR, holder.availableTrDays, holder.lastTradeDate}) {
					tv.setText("");
				}
				for (TransTextView[] group : new TransTextView[][]{holder.commonFields, holder.basicFields, holder.priceFields, holder.distrikeFields}) {
					for (TransTextView tv : group) {
						tv.setText("");
					}
				}
				// INVISIBLE, not GONE, keeps the arrow's space so the row layout does not shift.
				holder.arrowImage.setVisibility(View.INVISIBLE);
			}
			if (quote != null) {
				//vcm
				StockViewHelper.checkVCM(holder.vcm, quote.getVcmIndicator(), false);
				// high low
				StockViewHelper.checkMth52HighLow(quote,holder.mthHighLow, false);
				// suspend & reminder
				StockViewHelper.checkSuspend(quote.getSuspend(), holder.suspend);
				// The reminder text comes from QuoteUtils.getEventHK, built from the quote's event
				// and its IP date.
				StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(quote.getEvent(), quote.getHk_ip_date()), holder.remind, true);
				// Called after the suspend, high/low, reminder and VCM views have all been
				// updated, since it takes all four label views together.
				StockViewHelper.checkLabels(holder.suspend,holder.mthHighLow,holder.remind, holder.vcm);
				
				// code
				holder.code.setText(QuoteUtils.formatCodeByRealCode(quote.
						getCode()));
				
				holder.code.setTextColor(warrantColor(quote.getSec_type()));
				holder.name.setText(quote.getName());
				holder.nominal.setText(QuoteUtils.getNominalText(quote.getNominal(),quote.getPrvClose()));
				// The arrow is resized on every bind, not only when the row is inflated.
				CommonUtils.reSizeView(holder.arrowImage, CommonUtils.arrowWidth,CommonUtils.arrowHeight);
				// The result array is read as [0] an Integer colour, [1] a Drawable arrow and [2]
				// an Integer visibility. It is also kept in colorArrowData, which therefore holds
				// the result for the last row bound. When it is null, the price colours and arrow
				// keep their earlier values.
				Object[] obj = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,quote.getChg());
				colorArrowData = obj;
				if (obj != null) {
					holder.nominal.setTextColor((Integer)obj[0]);
					holder.chgPercent.setTextColor((Integer)obj[0]);
					holder.chg.setTextColor((Integer)obj[0]);
					holder.arrowImage.setImageDrawable((Drawable)obj[1]);
					holder.arrowImage.setVisibility((Integer)obj[2]);
				}
				holder.chgPercent.setText(quote.getChgPercent());
				holder.chg.setText(quote.getChg());
				holder.volume.setText(quote.getVolume());
				holder.turnover.setText(quote.getTurnover());
				
				holder.oQty.setText(quote.getO_qty());
				holder.oQtyPre.setText(quote.getO_qty_pre());
				holder.eR.setText(quote.getE_r());
				holder.availableTrDays.setText(quote.getAvailable_tr_days());
				holder.lastTradeDate.setText(quote.getLast_trade_date());
				
				// Type 0: exercise price, IV, moneyness, delta, gearing and premium are shown; the
				// call-price and strike-distance groups are hidden.
				if(cbbcType==0){
					holder.exPrice.setText(quote.getEx_price());
					holder.iv.setText(quote.getIV());
					holder.moneyness.setText(quote.getMoneyness());
					holder.delta.setText(quote.getDelta());
					holder.gearingR.setText(quote.getGearing_r());
					holder.premium.setText(quote.getPremium());
					
					setViewsVisibility(holder.commonFields, View.VISIBLE);
					setViewsVisibility(holder.basicFields, View.VISIBLE);
					setViewsVisibility(holder.priceFields, View.GONE);
					setViewsVisibility(holder.distrikeFields, View.GONE);
					
				} else if(cbbcType==2){
					// Type 2: exercise price, the call-price fields and premium are shown,
					// replacing the basic warrant fields.
					holder.exPrice.setText(quote.getEx_price());
					holder.callPrice.setText(quote.getCall_price());
					holder.toCallPre.setText(quote.getTo_call_pre());
					holder.toCall.setText(quote.getTo_call());
					holder.gearingRPer.setText(quote.getGearing_r_per());
					holder.premium.setText(quote.getPremium());
					
					setViewsVisibility(holder.commonFields, View.VISIBLE);
					setViewsVisibility(holder.basicFields, View.GONE);
					setViewsVisibility(holder.priceFields, View.VISIBLE);
					setViewsVisibility(holder.distrikeFields, View.GONE);
					
				} else if(cbbcType==1){
					holder.upDistrike.setText(quote.getUp_distrike());
					holder.lowerDistrike.setText(quote.getLower_distrike());
					String mth52HighLowIndicator = quote.getItr_otr();
					// itr_otr "Y" shows the in-strike label and "N" the out-strike label. Any
					// other value, null included, clears the cell so no stale label remains.
					if("Y".equals(mth52HighLowIndicator)){
						holder.itrOtr.setText(CommonUtils.getString(R.string.com_talrotia_fid_instrike));
					}else if("N".equals(mth52HighLowIndicator)){
						holder.itrOtr.setText(CommonUtils.getString(R.string.com_talrotia_fid_outstrike));
					}else{
						holder.itrOtr.setText("");
					}
					holder.toStrike.setText(quote.getTo_strike());
					holder.pReturn.setText(quote.getP_return());

					// Type 1 hides commonFields, so exPrice and premium are neither set nor
					// visible in this mode.
					setViewsVisibility(holder.commonFields, View.GONE);
					setViewsVisibility(holder.basicFields, View.GONE);
					setViewsVisibility(holder.priceFields, View.GONE);
					setViewsVisibility(holder.distrikeFields, View.VISIBLE);
					
				}
			} 
			return convertView;

		}
		
		@Override
		public void setItemWidth(final MyHScrollView view) {
			// Walks the children of the scroll view's first child. The placeholder column gets
			// paddingRight as its width, and every other column gets itemWidth only when it is
			// positive, otherwise keeping its layout width. Example: with itemWidth 120 and
			// paddingRight 20, each data column becomes 120 wide and the placeholder 20.
			ViewGroup vg = (ViewGroup) view.getChildAt(0);
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				if (R.id.placeholder == v.getId()) {
					// placeholder column takes the padding width
					v.getLayoutParams().width = paddingRight;
				} else if (itemWidth > 0) {
					v.getLayoutParams().width = itemWidth;
				}
			}
		}


		/**
		 * Caches one row's views, its bound code and its first-layout flag, so binding avoids
		 * repeated findViewById calls.
		 */
		public static class ViewHolder{
			public String stockCode;
			public TransTextView code, name,remind,suspend,vcm, nominal, chgPercent, chg;
			public ImageView arrowImage;
			public MyHScrollView scrollView;
			public LinearLayout mthHighLow;
			public TransTextView[] commonFields,basicFields,priceFields,distrikeFields;
			public TransTextView volume,turnover,exPrice,iv,moneyness,delta,gearingR,premium,callPrice,toCallPre;
			public TransTextView toCall,gearingRPer,upDistrike,lowerDistrike,itrOtr,toStrike,pReturn,oQty,oQtyPre;
			public TransTextView eR,availableTrDays,lastTradeDate;
			
			/**
			 * Starts false for each new holder. The first global layout callback sets it true, so
			 * the initial scroll sync runs once per row.
			 */
			public boolean layoutFinish;
			public boolean isLayoutFinish() {
				return layoutFinish;
			}
			public void setLayoutFinish(boolean layoutFinish) {
				this.layoutFinish = layoutFinish;
			}
		}
	}
