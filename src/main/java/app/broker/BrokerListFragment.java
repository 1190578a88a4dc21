/*
 * Shows a broker's top stocks in three pinned-header sections (indices 0, 1 and 2). Each section
 * is filled by its own request, keyed by the broker code in BrokerCodeFormatter.fallbackCode.
 * sendRequest first queues handler messages that stamp the footer time, clear all three lists and
 * reload the title from the market data cache. Each response callback then parses up to five rows
 * into maps, asks getName for display names and hands the list to the adapter. Tapping a row
 * stores its code in BrokerCodeFormatter.defaultCode and switches the parent pager to tab 0, while
 * tapping the code label opens a broker search whose result replaces fallbackCode.
 */
package app.broker;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import app.futures.cache.MarketDataCache;
import market.stock.BrokerSrchStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerListFragment extends RefreshContentFragment {

  /**
   * Static reference to the most recently created instance; onCreateView sets it and nothing in
   * this class clears it.
   */
  public static BrokerListFragment instance;

  private View rootView;
  private BrokerListAdapter adapter;
  private TransTextView codeText, nameText;
  private PinnedHeaderListView listView;
  private TextView footerText;
  private String brokerName;

  /**
   * Rows for sections 0, 1 and 2 in that order. Each row maps keys such as "code" and "turnover"
   * to the raw strings of one comma-separated response line. The same map objects are passed to
   * the adapter and to getName.
   */
  private ArrayList<Map<String, String>> brokerList = new ArrayList<Map<String, String>>(),
    flowList = new ArrayList<Map<String, String>>(),
    turnoverList = new ArrayList<Map<String, String>>();

  /**
   * Message codes handled by _refreshUI; sendRequest posts both before it starts any request.
   */
  private final int MSG_BROKER_DATA = 10000;
  private final int MSG_FOOTER_UPDATE = 10001;


  private void initViews(Context context) {
    this.codeText = rootView.findViewById(R.id.code);
    this.nameText = rootView.findViewById(R.id.name);
    this.listView = rootView.findViewById(R.id.list);

    rootView.findViewById(R.id.lv_region).setVisibility(View.GONE);

    swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) codeText.getLayoutParams();
    // The label size scales with the device, e.g. resize 1 and screenScale 2 give 160 by 50
    // pixels.
    layoutParams.width = (int) (80 * CommonUtils.getResize() * CommonUtils.screenScale);
    layoutParams.height = (int) (25 * CommonUtils.getResize() * CommonUtils.screenScale);
    codeText.setLayoutParams(layoutParams);

    codeText.setText(CommonUtils.getString(R.string.com_talrotia_broker_select_broker));
    codeText.setTextColor(Color.parseColor("#656B6E"));
    nameText.setText(brokerName);

    // The order of attrs fixes the indices read below: index 0 is the text colour and index 1 the
    // background, with -1 used when an attribute is not set.
    int[] attrs = new int[]{R.attr.com_talrotia_remarks_panel_txt, R.attr.com_talrotia_remarks_panel_bg};
    TypedArray a = context.obtainStyledAttributes(attrs);

    footerText = new TextView(CommonUtils.context, null);
    footerText.setBackgroundColor(a.getColor(1, -1));
    footerText.setTextColor(a.getColor(0, -1));
    footerText.setTextSize(14f);
    a.recycle();

    // A pull sets isRefreshing so the response callbacks know to call refreshFinish; the request
    // argument is true only when updateType is 1.
    swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        isRefreshing = true;
        performRequest(SettingLibHelper.updateType == 1);
      }
    });
    listView.addFooterView(footerText);
    adapter = new BrokerListAdapter(context);
    listView.setAdapter(adapter);
    listView.setSwipe(swipe);
    listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
        // The section number is the index each list was given in setData, and position counts rows
        // within that section.
        switch (section) {
          case 0:
            if (brokerList.size() > 0 && brokerList.get(position) != null)
              BrokerCodeFormatter.defaultCode = brokerList.get(position).get("code");
            break;
          case 1:
            if (flowList.size() > 0 && flowList.get(position) != null)
              BrokerCodeFormatter.defaultCode = flowList.get(position).get("code");
            break;
          case 2:
            if (turnoverList.size() > 0 && turnoverList.get(position) != null)
              BrokerCodeFormatter.defaultCode = turnoverList.get(position).get("code");
            break;
        }
        // After the code is stored, tab 0 of BrokerMainFragment's pager is shown, which holds
        // BrokerStockFragment.
        BrokerMainFragment.instance.changeMenu(0);

      }

      @Override
      public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
      }
    });
    // The code label works as the search button.
    codeText.setOnClickListener(view -> showPopupBar(true));

    CommonUtils.setTextSize(rootView.findViewById(R.id.icon_cn), 12f);
    CommonUtils.setTextSize(rootView.findViewById(R.id.icon_hk), 12f);
    CommonUtils.setTextSize(rootView.findViewById(R.id.icon_tw), 12f);
    CommonUtils.setTextSize(rootView.findViewById(R.id.icon_us), 12f);
    CommonUtils.setTextSize(rootView.findViewById(R.id.icon_eu), 12f);
    CommonUtils.setTextSize(rootView.findViewById(R.id.icon_others), 12f);


  }


  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
    instance = this;
    code108 = new String[]{"5"};
    rootView = inflater.inflate(R.layout.com_talrotia_broker_stock, container, false);

    initViews(inflater.getContext());
    return createView(rootView);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    showPopupBar(false);
  }

  @Override
  public boolean refreshChildAndScrollTop() {
    // Only when the list is scrolled does this jump to the first row, reload and return true. At
    // the top it returns false and does nothing, leaving the caller to decide.
    if (listView != null && listView.getScroll() != 0) {
      listView.setSelection(0);
      performRequest(false);
      return true;
    }
    return false;
  }

  @Override
  public void _refreshUI(android.os.Message msg) {
    switch (msg.what) {
      case MSG_BROKER_DATA:
        // All three lists are emptied, then the adapter is given them with an empty placeholder,
        // so old rows disappear without showing the "no data" text while new data loads. The
        // adapter call runs later on the list's message queue.
        brokerList.clear();
        flowList.clear();
        turnoverList.clear();

        Runnable r = new Runnable() {
          @Override
          public void run() {
            adapter.setData(brokerList, 0, "");
            adapter.setData(flowList, 1, "");
            adapter.setData(turnoverList, 2, "");
          }
        };
        listView.post(r);

        //set title

        BrokerSrchStruct brokerStruct = MarketDataCache.getBrokerStruct(BrokerCodeFormatter.fallbackCode, true);
        brokerName = "";
        if (brokerStruct != null) {
          brokerName = CommonUtils.processCodeName(brokerStruct.getTcName(), brokerStruct.getScName(), brokerStruct.getEngName());
          if (brokerName == null || brokerName.equals("")) {
            brokerName = brokerStruct.getEngName();
          }
        }
        nameText.setText(brokerName);
        break;
      case MSG_FOOTER_UPDATE:
        // Footer text is the footer label, then the current time, a newline and the support tip.
        footerText.setText(CommonUtils.getString(R.string.com_talrotia_broker_list_footer) + CommonUtils.getTime() + "\n" + CommonUtils.getString(R.string.com_talrotia_tip_support));

        break;
      default:
        break;
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      StockViewHelper.setGAscreen("Broker_Broker");
    }
  }

  @Override
  public void sendRequest(boolean isUpdate) {
    // Both messages are queued before the three requests start, so the footer and the list
    // clearing are handled by mHandler ahead of the network work.
    mHandler.sendEmptyMessage(MSG_FOOTER_UPDATE);
    mHandler.sendEmptyMessage(MSG_BROKER_DATA);
    // Request type "9" fills section 0 with rows of eleven fields.
    DataRequests.requestBrokerBroker(new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          brokerList.clear();
          // An empty body shows the "no data" text and ends the refresh and the loading view.
          if (TextUtils.isEmpty(response)) {
            setData(brokerList, 0);
            if (isRefreshing) {
              isRefreshing = false;
              swipe.refreshFinish(0);
            }
            setLoadingVisibility(false);
            return;
          }
          // Rows split on newlines and fields on commas, and the loop stops once five rows are
          // kept: size runs 0 to 4, then breaks at 5. For example, eight rows keep the first five
          // and build codes "A,B,C,D,E," with a trailing comma. A row with fewer than eleven
          // fields throws, which skips getName, setData and refreshFinish.
          String[] array = response.split("\\n");
          int size = 0;
          String codes = "";
          for (String row : array) {
            if (size > 4)
              break;
            String[] values = row.split(",");
            Map<String, String> map = new HashMap<String, String>();
            map.put("code", values[0]);
            map.put("turnover", values[1]);
            map.put("trandedShares", values[2]);
            map.put("sellShares", values[3]);
            map.put("buyShares", values[4]);
            map.put("sellTurnover", values[5]);
            map.put("buyTurnover", values[6]);
            map.put("differTurnover", values[7]);
            map.put("differShare", values[8]);
            map.put("average", values[9]);
            map.put("cdate", values[10]);
            codes += values[0] + ",";
            brokerList.add(map);
            size++;
          }

          // getName starts an asynchronous name request, so setData shows the rows first and names
          // arrive later through notifyDataSetChanged.
          getName(codes, 0, brokerList);
          setData(brokerList, 0);

          if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
          }
          setLoadingVisibility(false);
        } catch (Exception e) {
          // Only the loading view is hidden here; isRefreshing and the pull indicator are left as
          // they were.
          e.printStackTrace();
          setLoadingVisibility(false);
        }
      }
    }, new CommonUtils.FragmentErrorListener(), "9", BrokerCodeFormatter.fallbackCode);


    // Request type "6" fills section 1 with rows of nine fields.
    DataRequests.requestBrokerBroker(new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          flowList.clear();
          if (TextUtils.isEmpty(response)) {
            setData(flowList, 1);
            if (isRefreshing) {
              isRefreshing = false;
              swipe.refreshFinish(0);
            }
            setLoadingVisibility(false);
            return;
          }
          String[] array = response.split("\\n");
          int size = 0;
          String codes = "";
          for (String row : array) {
            if (size > 4)
              break;
            String[] values = row.split(",");
            Map<String, String> map = new HashMap<String, String>();
            if (values[1].contains("-"))
              continue;

            map.put("code", values[0]);
            map.put("flow", values[1]);
            map.put("turnover", values[2]);
            map.put("tradedShares", values[3]);
            map.put("average", values[4]);
            map.put("shareRate", values[5]);
            map.put("turnRate", values[6]);
            map.put("cdate", values[7]);
            map.put("differShare", values[8]);
            codes += values[0] + ",";
            flowList.add(map);
            size++;
          }

          getName(codes, 1, flowList);
          setData(flowList, 1);

          if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
          }
          setLoadingVisibility(false);
        } catch (Exception e) {
          e.printStackTrace();
          setLoadingVisibility(false);
        }
      }
    }, new CommonUtils.FragmentErrorListener(), "6", BrokerCodeFormatter.fallbackCode);

    // Request type "7" is parsed exactly like section 1 but fills turnoverList for section 2.
    DataRequests.requestBrokerBroker(new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          turnoverList.clear();
          if (TextUtils.isEmpty(response)) {
            setData(turnoverList, 2);
            if (isRefreshing) {
              isRefreshing = false;
              swipe.refreshFinish(0);
            }
            setLoadingVisibility(false);
            return;
          }
          String[] array = response.split("\\n");
          int size = 0;
          String codes = "";
          for (String row : array) {
            if (size > 4)
              break;
            String[] values = row.split(",");
            Map<String, String> map = new HashMap<String, String>();
            if (values[1].contains("-"))
              continue;

            map.put("code", values[0]);
            map.put("flow", values[1]);
            map.put("turnover", values[2]);
            map.put("tradedShares", values[3]);
            map.put("average", values[4]);
            map.put("shareRate", values[5]);
            map.put("turnRate", values[6]);
            map.put("cdate", values[7]);
            map.put("differShare", values[8]);
            codes += values[0] + ",";
            turnoverList.add(map);
            size++;
          }
          getName(codes, 2, turnoverList);
          setData(turnoverList, 2);
          if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
          }
          setLoadingVisibility(false);
        } catch (Exception e) {
          e.printStackTrace();
          setLoadingVisibility(false);
        }
      }
    }, new CommonUtils.FragmentErrorListener(), "7", BrokerCodeFormatter.fallbackCode);
  }

  protected void getName(String codes, final int i, ArrayList<Map<String, String>> asked) {
    // the rows asked for: a reload may empty the section's list before the answer comes
    final ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>(asked);
    // Response entry j is matched to row j by position, so names line up only if they come back in
    // the order of codes. Each entry "x|y" becomes formatCode(x, 5) plus two spaces plus y. The
    // copy holds the same map objects as the section list, so a name written here shows in that
    // row.
    DataRequests.requestStockName(new Response.Listener<List<String>>() {
      @Override
      public void onResponse(List<String> response) {
        for (int j = 0; j < response.size(); j++) {
          String[] array = response.get(j).split("\\|");
          // The cast holds because sendRequest builds every row as a HashMap.
          HashMap<String, String> map = (HashMap<String, String>) list.get(j);
          map.put("name", StringUtil.formatCode(array[0], 5) + "  " + array[1]);
          list.add(map);
        }
        adapter.notifyDataSetChanged();
      }
    }, codes);
  }

  private void setData(ArrayList<Map<String, String>> list, int index) {
    // The placeholder is the "no data" string, unlike the empty one _refreshUI passes while
    // clearing.
    adapter.setData(list, index, CommonUtils.getString(R.string.com_talrotia_nodata));
  }

  protected void showPopupBar(boolean isVisibility) {
    // Only true opens the search screen; false does nothing.
    if (isVisibility) {
      new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
        .isBroker(true)
        .isFromQuoteOrRefresh(true)
        .setTitleText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_broker_title))
        .build(this);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request 123 with result 10000 and a non-empty "code" extra changes fallbackCode. No
    // reload starts here; the next sendRequest uses the new code.
    if (requestCode == 123) {
      if (resultCode == 10000) {
        String code = "";
        if (data != null)
          code = data.getStringExtra("code");
        if (!StringUtil.isEmpty(code)) {
          BrokerCodeFormatter.fallbackCode = code;

        }
      }
    }
  }


}
