package portfolio.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.chart.QuoteAnimations;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.sort.TradeMainFragment;
import app.sort.TradeRestorableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.components.ScrollSynchronizer;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PortfolioAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private final Context context;
  private final ScrollSynchronizer scrollSync;
  final private ArrayList<ClientPortfolioStruct> items = new ArrayList<>();
  final private Map<String, Object> extraData = new HashMap<>();
  private String msg;
  private int fixWidth = 100;
  private int itemWidth;
  private int columnCount = 3;
  private ArrayList<String> preIpoCodes; // Pre-IPO codes, checked for HKEX / PRE-IPO items
  
  public PortfolioAdapter(Context context, RecyclerView recyclerView){
    this.context = context;
    scrollSync = new ScrollSynchronizer();
    // Each scroll of the RecyclerView is forwarded to the shared ScrollSynchronizer, which the header
    // and every row's horizontal scroll view register with.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollSync.notifyOnScrollChanged();
      }
    });
  }
  
  private MyHScrollView headerScroll;
  
  /**
   * The first optional value replaces the fixed-column width and the second replaces the column
   * count. Values left out keep their earlier settings. This must run before rows are created,
   * because it sets itemWidth, which the row holders read.
   */
  public void setHeader(View header, int... aFixedDimen ){
    int fixWidth = this.fixWidth;
    int columnCount = this.columnCount;
    if (aFixedDimen != null) {
      if (aFixedDimen.length > 0) {
        fixWidth = aFixedDimen[0];
        this.fixWidth = fixWidth;
      }
      if (aFixedDimen.length > 1) {
        columnCount = aFixedDimen[1];
        this.columnCount = columnCount;
      }
    }
    CommonUtils.reSizeView(header.findViewById(R.id.fix_header), fixWidth, 0);
    CommonUtils.reSizeView(header.findViewById(R.id.gesture), 21, 11);
    headerScroll = header.findViewById(R.id.scroll_header);
    headerScroll.setScrollViewObserver(scrollSync);
    
    recalculateItemWidth();
  }
  
  private void recalculateItemWidth() {
    int fixWidth = this.fixWidth;
    int columnCount = this.columnCount;
    // Converts the fixed column to pixels and takes it off the screen width. For example,
    // screenWidth 1080, fixWidth 100, resize 1.0 and density 3.0 leave 1080 - 300 = 780.
    int freeWidth = CommonUtils.screenWidth - (int) (fixWidth * CommonUtils.getResize() * CommonUtils.screenScale);
    int viewPadding = 0;
    // Sums the left and right padding of the header scroll view and each View ancestor, so the
    // columns fit inside every padded container.
    View parent = headerScroll;
    while (parent != null) {
      viewPadding += parent.getPaddingLeft() + parent.getPaddingRight();
      parent = (View) parent.getParent();
    }
    freeWidth -= viewPadding;
    // Integer division drops the remainder. For example, 780 - 30 padding = 750 split over 3
    // columns gives 250 each.
    itemWidth = freeWidth / columnCount;
    setItemWidth(headerScroll);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if(viewType == 1){
      View shirt = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_portfolio_listitem, parent, false);
      return new PortfolioViewHolder(shirt, scrollSync, widthCallback);
    }
    else if(viewType == 2){
      View shirt = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_portfolio_bottom_view, parent, false);
      return new PortfolioAdapter.BottomViewHolder(shirt);
    }
    else{
      View shirt = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_portfolio_empty_view, parent, false);
      return new PortfolioAdapter.EmptyViewHolder(shirt);
    }
  }
  
  private final PortfolioViewHolder.WidthCallback widthCallback = new PortfolioViewHolder.WidthCallback() {
    @Override
    public int getFixWidth() {
      return fixWidth;
    }

    @Override
    public void onSetItemWidth(MyHScrollView scrollView) {
      setItemWidth(scrollView);
    }
  };
  
  /**
   * Reads the portfolio from the view tag set in bindPortfolioItem. If the current fragment is a
   * TradeMainFragment and a branch matches, it returns at once. Otherwise it falls through to the
   * TradeRestorableFragment check.
   */
  private final View.OnClickListener itemClickListener = new View.OnClickListener() {
  
  @Override
    public void onClick(View v) {
      ClientPortfolioStruct clientPortfolio = (ClientPortfolioStruct) v.getTag();
      String code = TradeUtil.trimStockCode(clientPortfolio.getStockCode());
      String stockCode = clientPortfolio.getStockCode();
      String exchangeCode = clientPortfolio.getExchangeCode();
      if (CommonUtils.mainFragment instanceof TradeMainFragment) {
        TradeMainFragment tradeMainFragment = (TradeMainFragment)CommonUtils.mainFragment;
        if ("HKEX".equals(exchangeCode) || "PRE-IPO".equals(exchangeCode)) {
          // Pre-IPO and HKEX items are handled alike
          if (preIpoCodes != null && preIpoCodes.contains(stockCode)) {
            //  Pre-IPO tab
            tradeMainFragment.placeOrderFragment.ipoFragment.setData(clientPortfolio);
            tradeMainFragment.placeOrderFragment.changeTAB(4);
            tradeMainFragment.changeFragment(0);
          } else {
            tradeMainFragment.placeOrderFragment.hkFragment.changeCode(code); //去hk
            tradeMainFragment.placeOrderFragment.changeTAB(0);
            tradeMainFragment.changeFragment(0);
          }
          return;
        } else if ("SH-A".equals(exchangeCode) || "SZ-A".equals(exchangeCode)) {
          tradeMainFragment.placeOrderFragment.ashareFragment.changeCode(code);
          tradeMainFragment.placeOrderFragment.changeTAB(2);
          tradeMainFragment.changeFragment(0);
          return;
        } else if ("US".equals(exchangeCode)) {
          tradeMainFragment.placeOrderFragment.usFragment.changeCode(code);
          tradeMainFragment.placeOrderFragment.changeTAB(1);
          tradeMainFragment.changeFragment(0);
          return;
        } else if (LoginUtil.getGlobalExchangeCodeList().contains(exchangeCode)) {
          tradeMainFragment.placeOrderFragment.godFragment.setData(clientPortfolio);
          tradeMainFragment.placeOrderFragment.changeTAB(3);
          tradeMainFragment.changeFragment(0);
          return;
        }
      }
      if (CommonUtils.mainFragment instanceof TradeRestorableFragment) {
        TradeRestorableFragment tradeRestorableFragment = (TradeRestorableFragment)CommonUtils.mainFragment;
        if ("HKEX".equals(exchangeCode) || "PRE-IPO".equals(exchangeCode)) {
          if (preIpoCodes != null && preIpoCodes.contains(stockCode)) {
            //  Pre-IPO tab
            tradeRestorableFragment.placeOrderFragment.ipoFragment.setData(clientPortfolio);
            tradeRestorableFragment.placeOrderFragment.changeTAB(4);
            tradeRestorableFragment.changeFragment(0);
          } else {
            tradeRestorableFragment.placeOrderFragment.hkFragment.changeCode(code);
            tradeRestorableFragment.placeOrderFragment.changeTAB(0);
            tradeRestorableFragment.changeFragment(0);
          }
        } else if ("SH-A".equals(exchangeCode) || "SZ-A".equals(exchangeCode)) {
          tradeRestorableFragment.placeOrderFragment.ashareFragment.changeCode(code);
          tradeRestorableFragment.placeOrderFragment.changeTAB(2);
          tradeRestorableFragment.changeFragment(0);
        } else if ("US".equals(exchangeCode)) {
          tradeRestorableFragment.placeOrderFragment.usFragment.changeCode(code);
          tradeRestorableFragment.placeOrderFragment.changeTAB(1);
          tradeRestorableFragment.changeFragment(0);
        } else if (LoginUtil.getGlobalExchangeCodeList().contains(exchangeCode)) {
          tradeRestorableFragment.placeOrderFragment.godFragment.setData(clientPortfolio);
          tradeRestorableFragment.placeOrderFragment.changeTAB(3);
          tradeRestorableFragment.changeFragment(0);
        }
      }
    }
  };

  @Override
  public int getItemViewType(int position) {
    // An empty list shows a single empty-message row (type 0). Otherwise the positions past the
    // items are the footer (type 2), and only when hasFooter is not 0.
    if(items.isEmpty() ) return 0;
    else{ //data loaded
      if (hasFooter!=0 && position >= items.size()) return 2; //bottom view
      else return 1; //portfolio
    }
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they change whenever the list is replaced.
    return position;
  }

  @Override
  public int getItemCount() {
    // Must stay consistent with getItemViewType: 1 row when empty, otherwise one row per item plus
    // hasFooter.
    if(items.isEmpty()) return 1;
    else return items.size() + hasFooter; //if there is a footer...
  }
  
  /**
   * The comparison ignores case. PRE-IPO and other exchanges return false, so their rows get no
   * quote labels.
   */
  private boolean isSupportedExchange(String exchange){
    if(TextUtils.isEmpty(exchange)) return false;
    if("HKEX".equalsIgnoreCase(exchange)) return true;
    if("US".equalsIgnoreCase(exchange))return true;
    if("SH-A".equalsIgnoreCase(exchange))return true;
    if("SZ-A".equalsIgnoreCase(exchange))return true;
    
    return false;
  }
  
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if(holder instanceof PortfolioAdapter.EmptyViewHolder){
      PortfolioAdapter.EmptyViewHolder h = (PortfolioAdapter.EmptyViewHolder) holder; 
      h.setText(msg);
    }
    else {
      if (!items.isEmpty() && position < items.size()) {
        ClientPortfolioStruct portfolio = items.get(position);
        if (null != portfolio && holder instanceof PortfolioAdapter.PortfolioViewHolder) {
          PortfolioAdapter.PortfolioViewHolder vh = (PortfolioAdapter.PortfolioViewHolder) holder;
          bindPortfolioItem(vh, portfolio);
          if (isSupportedExchange(portfolio.getExchangeCode()))
            bindMarketInfo(vh, (QuoteData) extraData.get(TradeUtil.trimStockCode(portfolio.getStockCode())));
          else bindMarketInfo(vh, null);
        }
      }
    }
  }
  
  /**
   * 1 adds a footer row after the items and 0 adds none. The value is added straight into
   * getItemCount, so only 0 or 1 fit.
   */
  int hasFooter = 1;
  
  private void bindPortfolioItem(PortfolioViewHolder vh, ClientPortfolioStruct portfolio){
    String stockCode = portfolio.getStockCode();
    String exchangeCode = portfolio.getExchangeCode();
    // The click listener reads this tag to know which holding was tapped.
    vh.fieldsLayout.setTag(portfolio);
    vh.fieldsLayout.setOnClickListener(itemClickListener);
    // Drops the A-share market prefix from the displayed code.
    if (stockCode.startsWith("SH.") || stockCode.startsWith("SZ."))
      vh.stockCodeText.setText(stockCode.replace("SH.", "").replace("SZ.", ""));
    else {
      if ("US".equals(exchangeCode)) {
        if (MarketDataCache.isContainMsCode(stockCode)) {
          vh.stockCodeText.setText(MarketDataCache.getUSIBCode(stockCode));
        } else {
          vh.stockCodeText.setText(portfolio.getStockUSCode());
        }
      } else {
        vh.stockCodeText.setText(stockCode);
      }
    }
    vh.marketText.setText(portfolio.getExchangeCode() + "/" + portfolio.getCurrency());
    vh.stockNameText.setText((StringUtil.isEmpty(portfolio.getStockName())) ? "--" : portfolio.getStockName().replace("\n", ""));
    vh.stockOnHandText.setText(portfolio.getStockOnHand());
    // Commas are stripped before parsing here only. A zero or unparsable quantity shows "--".
    if(TradeUtil.parseDouble(portfolio.getQueuedQty().replaceAll(",", ""), 0) == 0.0) vh.sellQueueText.setText("--");
    else vh.sellQueueText.setText(portfolio.getQueuedQty());
    // A zero nominal shows blank rather than "--".
    if(TradeUtil.parseDouble(portfolio.getNominal(), 0) == 0.0) vh.nominalText.setText("");
    else vh.nominalText.setText(portfolio.getNominal());
    if(TradeUtil.parseDouble(portfolio.getMktValue(), 0.0) == 0.0) vh.mktValueText.setText("--");
    else vh.mktValueText.setText(TradeUtil.getFormattedAmountMoney(portfolio.getMktValue()));
    if(TradeUtil.parseDouble(portfolio.getMarginValue(), 0.0) == 0.0) vh.marginValueText.setText("--");
    else vh.marginValueText.setText(TradeUtil.getFormattedAmountMoney(portfolio.getMarginValue()));
    if(TradeUtil.parseDouble(portfolio.getAvgCost(), 0) == 0.0) vh.avgCostText.setText("--");
    else vh.avgCostText.setText(portfolio.getAvgCost());
    
    String pl = portfolio.getProfitLoss();
    // A zero or unparsable P/L shows a grey "--". Otherwise the colour follows the sign.
    if (TradeUtil.parseDouble(pl, 0) == 0.0) {
      vh.profitLossText.setTextColor(Color.parseColor("#899198"));
      vh.profitLossText.setText("--");
    } else {
      vh.profitLossText.setTextColor(CommonUtils.getColorByUpDown(TradeUtil.parseDouble(pl, 0) > 0.0));
      vh.profitLossText.setText(TradeUtil.getFormattedAmountMoney(pl));
    }
  }
  
  /**
   * Only changes the LayoutParams of each child of the scroll view's first child. While itemWidth
   * is 0 or less, the widths from the layout XML stay as they are.
   */
  public void setItemWidth(MyHScrollView scrollView) {
    ViewGroup fields = (ViewGroup) scrollView.getChildAt(0);
    for (int i = 0; i < fields.getChildCount(); i++) {
      View fieldView = fields.getChildAt(i);
      int width = itemWidth;
      if (width > 0) {
        ViewGroup.LayoutParams params = fieldView.getLayoutParams();
        params.width = width;
      }
    }
  }

  /**
   * Copies the entries into the adapter's own list and map, then rebinds every row.
   */
  public void setList(ArrayList<ClientPortfolioStruct> portfolios, Map<String, Object> aQuoteMap) {
    items.clear();
    items.addAll(portfolios);
    extraData.clear();
    extraData.putAll(aQuoteMap);
    notifyDataSetChanged();
  }
  
  private void bindMarketInfo(PortfolioViewHolder holder, QuoteData data) {
    if(data != null){
      StockViewHelper.checkMth52HighLowNew(data, holder.mthHighLowLayout, false);
      StockViewHelper.checkSuspend(data.getSuspend(), holder.suspendText);
      if (data.getCode().startsWith("SH.") || data.getCode().startsWith("SZ.")) {
        StockViewHelper.checkReminderNew(false, data.getAshareEvent(), holder.remindText, true);
      } else {
        StockViewHelper.checkReminderNew(true, QuoteUtils.getEventHK(data.getEvent(), data.getHk_ip_date()), holder.remindText, true);
      }
      StockViewHelper.checkFinStatusNew(holder.finStatusText, data.getFin_status(), false);
      StockViewHelper.checkLabels(holder.suspendText,
          holder.mthHighLowLayout,
          holder.remindText,null, holder.finStatusText);
      // Clearing the change flag makes the streaming animation play once per update and not again
      // on a later rebind.
      if (holder.tagView != null && data.isChange() && CommonUtils.isStreaming(data.getCode())) {
        data.setChange(false);
        QuoteAnimations.startStreamingFieldAnimation(holder.tagView);
        holder.tagView.setVisibility(View.VISIBLE);
      }
    }
    else{
      holder.suspendText.setVisibility(View.GONE);
      holder.mthHighLowLayout.setVisibility(View.GONE);
      holder.remindText.setVisibility(View.GONE);
      holder.finStatusText.setVisibility(View.GONE);
      holder.tagView.setVisibility(View.GONE);
    }
  }
  /**
   * Not shown until the empty row is bound again.
   */
  public void setMsg(String msg) {
    this.msg = msg;
  }
  
  /**
   * The list itself is kept, not a copy, so later changes to it affect which taps go to the
   * Pre-IPO tab.
   */
  public void setPreIPOCodeList(ArrayList<String> codeList){
    this.preIpoCodes = codeList;
  }

  private static class BottomViewHolder extends RecyclerView.ViewHolder{
    private final TextView remarkText;
    
    public BottomViewHolder(@NonNull View itemView) {
      super(itemView);
      remarkText = itemView.findViewById(R.id.bottom_talrotia_remark);
    }
  }
  
  private static class EmptyViewHolder extends RecyclerView.ViewHolder{
    
    private final TextView emptyText;
    
    public EmptyViewHolder(@NonNull View itemView) {
      super(itemView);
      emptyText = itemView.findViewById(R.id.empty_view);
    }
    
    public void setText(String msg){
      if(emptyText != null)emptyText.setText(msg);
    }
  }
  
  private static class PortfolioViewHolder extends RecyclerView.ViewHolder{
    
    private final LinearLayout codeNameLayout;
    private final TextView marketText;
    private final TextView stockOnHandText;
    private final TextView nominalText;
    private final LinearLayout fieldsLayout; 
    private final TextView stockCodeText;
    private final TextView stockNameText;
    private final TextView mktValueText;
    private final TextView sellQueueText;
    private final TextView marginValueText;
    private final TextView avgCostText;
    private final TextView profitLossText;
    private final LinearLayout mthHighLowLayout;
    private final TextView remindText;
    private final TextView suspendText;
    private final TextView finStatusText;
    private final MyHScrollView scrollField;
    private final View tagView;
    
    public boolean isLayoutFinish() {
      return layoutFinish;
    }

    public void setLayoutFinish(boolean layoutFinish) {
      this.layoutFinish = layoutFinish;
    }

    private boolean layoutFinish;
    
    public PortfolioViewHolder(@NonNull View itemView, ScrollSynchronizer scrollSync, WidthCallback widthCallback) {
      super(itemView);
      codeNameLayout = itemView.findViewById(R.id.codename_ll);
      marketText = itemView.findViewById(R.id.pro_market);
      stockOnHandText = itemView.findViewById(R.id.pro_stockonhand);
      nominalText = itemView.findViewById(R.id.pro_nominal);
      fieldsLayout = itemView.findViewById(R.id.linearLayout);
      stockCodeText = itemView.findViewById(R.id.pro_stock_code);
      stockNameText = itemView.findViewById(R.id.pro_stock_name);
      mktValueText = itemView.findViewById(R.id.pro_mkt_value);
      sellQueueText = itemView.findViewById(R.id.pro_sell_queue);
      marginValueText = itemView.findViewById(R.id.pro_MarginVal);
      avgCostText = itemView.findViewById(R.id.pro_cost);
      profitLossText = itemView.findViewById(R.id.pro_profitLoss);
      mthHighLowLayout = itemView.findViewById(R.id.mth_high_low);
      remindText = itemView.findViewById(R.id.remind);
      suspendText = itemView.findViewById(R.id.suspend);
      finStatusText = itemView.findViewById(R.id.fin_status);
      scrollField = itemView.findViewById(R.id.scroll_field);
      tagView = itemView.findViewById(R.id.tag_view);

      // Applies the adapter's current column width and fixed-column width as each row is created.
      widthCallback.onSetItemWidth(scrollField);
      AuxiliaryUtil.reSizeView(codeNameLayout, widthCallback.getFixWidth(), 0);
      scrollField.setScrollViewObserver(scrollSync);

      // After the first layout pass, the row jumps to the shared horizontal offset so it lines up
      // with the header. The flag and the listener removal make this happen only once per holder.
      scrollField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (!isLayoutFinish()) {
            setLayoutFinish(true);
            scrollField.scrollTo(scrollSync.getScrollX(), 0);
            scrollField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        }
      });
    }
    
    interface WidthCallback {
      int getFixWidth();
      void onSetItemWidth(MyHScrollView scrollView);
    }
  }

}
