/*
 * Sortable list of US constituents for a category passed in the fragment arguments, with two modes
 * chosen by isStreaming. In streaming mode sendRequest subscribes to trade status and a TCP sort
 * request, keeps the sequence number in sortSeqNo, and removeRequest unsubscribes both. Otherwise
 * sorted codes are fetched through send4SortedCodes with mHandler, and quotes come from
 * DataRequests. Sorted codes arrive in _refreshUI as message 8575494, which replaces codes and
 * starts the first data load, while the other message ids update remarks and sort arrows and end
 * the loading state.
 */
package market.constituent;

import app.market.global.UsMarketUtils;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.url.UsUrl;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import watchlist.UsQuoteListAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.mq.basefragments.MultiSortArrowFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote2.QuoteData;

/**
 * The Class ConstituentListFragment.
 */
public class ConstituentListFragment extends MultiSortArrowFragment {

	private View contentView;
	private String category = "";
	/**
	 * Page size for the non-streaming sort; the streaming request passes 5000 directly.
	 */
	private int sortPageSize = 5000;
    private String replacedDomain;
	/**
	 * Instantiates a new constituent list fragment.
	 */
	public ConstituentListFragment() {
	}

	/**
	 * Instantiates a new constituent list fragment.
	 *
	 * @param category
	 * 		  the category
	 * @return the constituent list fragment
	 */
	public static final ConstituentListFragment newInstance(String category) {
		// The category stored here is read back in onCreate.
		ConstituentListFragment f = new ConstituentListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
			case 11113:
				UsMarketUtils.handUSRemark(isStreaming);
				break;
			case 10086:
				resetArrow();
				// The old ids are kept before being replaced so that changeArrow can reset the
				// previous column and highlight the new one.
				previousSelectedIds = selectedIds;
				selectedIds = fieldIdsMap.get(sortField);
				changeArrow(selectedIds, previousSelectedIds);
				sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
				break;
			case 2:
				setLoadingVisibility(false);
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				adapter.setList(codes);
				break;
			case 8575494:
				// The message is a comma-separated code string: "A,B,C" becomes three codes.
				String sortedCode = ((String) msg.obj);
				List<String> dstCodes = QuoteUtils.convertStringToList(sortedCode, ",");
				codes.clear();
				codes.addAll(dstCodes);
				adapter.setList(codes);
				// With no codes, loading ends and nothing more is requested.
				if (codes.size() == 0) {
					setLoadingVisibility(false);
					if (isRefreshing) {
						isRefreshing = false;
						swipe.refreshFinish(0);
					}
					return;
				}
				structureDataForSort(codes);
				sendFirstListData();
			default:
				break;
		}
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		removeRequest();
		sendRequest(false);
	}

	@Override
	public void handleUI(HashMap<String, Object> result) {
		// Ends loading and refresh in the same way as message 2.
		setLoadingVisibility(false);
		if (isRefreshing) {
			isRefreshing = false;
			swipe.refreshFinish(0);
		}
		adapter.setList(codes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// With no arguments the category stays ""; getString can still return null if the key
			// is missing.
			category = arguments.getString("category");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.com_talrotia_market_constituent, container, false);
		initRight(ConfigurationUtils.isUSQuoteTypeSs());
		staticChartEnabled = false;
		initViews();
		return createView(contentView);
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		// titleViewIds and sortFieldCodes match by index, so R.id.nominal sorts on "34";
		// sortFieldNames has three further fields.
		titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
		sortFieldCodes = new String[]{"1", "4", "34", "40", "36"};
		sortFieldNames = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};

		findTitleAndSetClick(contentView, "36", true);

		// The domain depends on whether the DL quote type is set.
		replacedDomain = UsUrl.CommonSortUs.INSTANCE.getReplacedDomain(ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey);
		initPullToRefresh(contentView);
		listView = contentView.findViewById(R.id.list);
		adapter = new UsQuoteListAdapter(codes, resultMap);
		listView.setAdapter(adapter);
		((MyListViewItemNoMove) listView).setSwipe(swipe);
		listView.setOnScrollListener(this);
	}

	@Override
	public void removeCurQuoteRequestTcp(List<String> request) {
		super.removeCurQuoteRequestTcp(request);
		// Only streaming mode has a per-code TCP subscription to remove.
		if (isStreaming) {
			QuoteRequests.removeUSListStockCodeData(request);
		}
	}

	@Override
	public void removeRequest() {
		// Only streaming mode holds a server subscription. Setting sortSeqNo to -1 marks that
		// no sort request is active.
		if (isStreaming) {
			QuoteRequests.removeUSTradeStatus();
			QuoteRequests.removeUSListStockCodeData(currentCodes);
			RequestCommand.removeSortRequestTcp("20", sortSeqNo, sortField, true);
			sortSeqNo = -1;
		}
	}

	@Override
	public void sendCurQuoteRequestTcp(List<String> request) {
		// Non-streaming mode fetches trade status and the quotes for all requested codes, joined
		// into one string.
		if (!isStreaming) {
			UsMarketUtils.sendTradeStatus(mHandler);
			DataRequests.requestUSStock(quoteDataListener, QuoteUtils.convertToString(request));
		} else {
			QuoteRequests.requestUSListStockCodeData(request);
		}
	}


	@Override
	public void sendRequest(boolean tabChange) {
		if (isStreaming) {
			// In streaming mode a tab change sends nothing new, while non-streaming mode sends on
			// every call.
			if (!tabChange) {
				QuoteRequests.requestUSTradeStatus();
				// The old sort subscription is keyed by previousSortField, because sortField may
				// already hold the new column.
				if (sortSeqNo != -1) {
					RequestCommand.removeSortRequestTcp("20", sortSeqNo, previousSortField, true);
				}
				// The returned sequence number is stored so that removeRequest can cancel this
				// exact subscription.
				sortSeqNo = RequestCommand.sendSortRequestTcp("20", sortSeqNo, commandType, category, sortField, sortOrder, 0, 5000, "", UsMarketUtils.getFilters(), "", true);
			}
		} else {
			RequestCommand.send4SortedCodes(mHandler, replacedDomain, "20", category, sortField, sortOrder,
					0, sortPageSize, "", UsMarketUtils.getFilters());
		}
	}

	@Override
	public void setReturnData(String code,QuoteData data, Map<String, Object> resultMap) {
		UsMarketUtils.setReturnCodeData(code, data, resultMap);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
}
