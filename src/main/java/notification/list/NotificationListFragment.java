/*
 * Shows a paged list of account (9993) or promotion (9994) notifications fetched through BSWebAPI.
 * The first sendRequest loads a page; later pages come from the list footer's load-more callback.
 * Each accepted response is parsed by parseNotifications, which also moves pageIndex, toggles the
 * empty view and removes the footer at the end. The parsed items are then appended to what the
 * adapter already holds. Tapping a row opens its url either in the in-app web view or through a
 * view intent, chosen by link type.
 */
package notification.list;

import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebDetailActivity;

import notifications.NotificationItem;
import callbacks.NewsRequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends RefreshContentFragment {
    public MyListViewItemNoMove listView;
    public View emptyView;
    /**
     * Start index for the next request: raised by one before each request and then set to the idx
     * of the last item received.
     */
    public int pageIndex=0;
    /**
     * total_count from the latest response; it decides whether the empty view shows and when the
     * footer is removed.
     */
    public int totalCount =0;
    public NotificationAdapter adapter;
    /**
     * Read from the "type" argument; only 9993 and 9994 lead to requests.
     */
    public int notificationType;

    public static NotificationListFragment newInstance(int type) {
        final Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        final NotificationListFragment fragment = new NotificationListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Only the first sendRequest fetches data; later refreshes leave the list as it is and only
     * hide the loading view.
     */
    public boolean initialLoadPending = true;

    /**
     * A response is applied only when this value equals the callback's token; this class never
     * changes it.
     */
    public int requestToken = -1;
    public final NewsRequestCallback responseCallback = new NewsRequestCallback(-1) {
        @Override
        public void onResponse(String response) {
            if (requestToken == token ) {
                listView.setLoadingView(false);
                final List<NotificationItem> notificationItemList = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof NotificationItem) {
                        notificationItemList.add((NotificationItem) adapter.getItem(i));
                    }
                }
                // Besides returning the page's items, parseNotifications updates pageIndex,
                // totalCount, the empty view and the footer.
                notificationItemList.addAll(parseNotifications(response));
                // setData replaces the adapter's items, so earlier pages are carried over.
                adapter.setData(notificationItemList);
                setLoadingVisibility(false);

            }
        }
    };

    @Override
    public void sendRequest(boolean autoRefresh) {
        // The flag is cleared even when loadNextPage sends nothing because there is no activity,
        // so that initial load is not retried here.
        if (initialLoadPending) {
            loadNextPage();
            initialLoadPending = false;
        } else {
            setLoadingVisibility(false);
        }
    }
    /**
     * Example: pageIndex 0 becomes 1 and is sent as start_index=1 with request_count=20; if that
     * page's last idx is 20, the next call sends start_index=21. Without an activity nothing is
     * sent and pageIndex is unchanged. Any other type still raises pageIndex but sends nothing.
     */
    private void loadNextPage(){
        FragmentActivity activity = getActivity();
        if (activity != null) {
            pageIndex++;
            if(notificationType ==ACCPRO_NOTIFICATION) {
                BSWebAPI.requestNotificationAccount(activity, responseCallback, null, BSWebAPI.getPostTokenParamsToBSServer()+ "&start_index=" + pageIndex + "&request_count=20");
            }else if(notificationType ==PROMOTIONS_NOTIFICATION) {
                BSWebAPI.requestNotificationPromotion(activity, responseCallback, null, BSWebAPI.getPostTokenParamsToBSServer() + "&start_index=" + pageIndex + "&request_count=20");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type is read here because onViewCreated, which runs after onCreateView, passes it to
        // the adapter.
        if (getArguments() != null) {
            notificationType = getArguments().getInt("type");
        }
        return createView(inflater.inflate(R.layout.com_talrotia_notification_accpro, container, false));
    }

    private final static int ACCPRO_NOTIFICATION = 9993;
    private final static int PROMOTIONS_NOTIFICATION=9994;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.nodata);
        listView = view.findViewById(R.id.notification_news);
        final int type = 16;
        listView.initFooterView(type, CommonUtils.getString(R.string.com_talrotia_news_more));
        // The footer's load-more callback calls loadNextPage for each further page.
        listView.setOnLoadingMoreListener(this::loadNextPage);
        adapter = new NotificationAdapter(view.getContext(),notificationType);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((adapterView,view1,position,l)-> {

                // A position at or beyond the adapter's count is ignored.
                if (adapter.getCount() > position && adapter.getItem(position) instanceof NotificationItem) {

                    NotificationItem item = (NotificationItem) adapter.getItem(position);

                    // Nothing happens for an item without a url, or while no current activity is
                    // known.
                    if (!TextUtils.isEmpty(item.getUrl()) && AuxiliaryUtil.getCurActivity() != null) {
                        String url = item.getUrl();
                        if(!TextUtils.isEmpty(url)){
                            // INTERNAL links containing "http" open in BSWebDetailActivity with
                            // request code 8900; other INTERNAL links and all EXTERNAL links go to
                            // an ACTION_VIEW intent.
                            if ("INTERNAL".equalsIgnoreCase(item.getLinkType())) {
                                if (url.contains("http")) {
                                    Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                                    intent.putExtra("url", url);
                                    AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
                                } else {
                                    AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            } else if ("EXTERNAL".equalsIgnoreCase(item.getLinkType())) {
                                AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } else {
                                // without a link type, the url's "external" parameter decides
                                UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(url);
                                String isExternal = urlQuerySanitizer.getValue("external") != null ? urlQuerySanitizer.getValue("external") : null;
                                // Only an "external" value of "false", in any case, opens the
                                // in-app page; a missing or different value opens the ACTION_VIEW
                                // intent.
                                if ("false".equalsIgnoreCase(isExternal)) {
                                    Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                                    intent.putExtra("url", url);
                                    AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
                                } else {
                                    AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }
                        }else{
                            AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
            }
        });
    }

    /**
     * Never returns null: an empty response or a missing history array gives an empty list.
     */
    public final List<NotificationItem> parseNotifications(String response){
        List<NotificationItem> result = new ArrayList<>();
        if(TextUtils.isEmpty(response)) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(response);
            // An err_code is shown, but parsing still goes on.
            if (!TextUtils.isEmpty(obj.optString("err_code"))) {
                showError(obj.optString("err_code"));
            }
            totalCount = obj.optInt("total_count");
            // A total_count of 0, which includes an absent field, shows the empty view instead of
            // the list.
            if(totalCount ==0){
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            JSONArray historyArray = obj.optJSONArray("history");
            if (historyArray == null) {
                return new ArrayList<>();
            }
            int historyArrayLen = historyArray.length();

            if (historyArrayLen > 0) {
                for (int i = 0; i < historyArrayLen; i++) {
                    NotificationItem item = new NotificationItem();
                    // Account notifications carry the time under CREATE_TIME; other types use
                    // create_time.
                    item.setCreate_time(historyArray.getJSONObject(i).optString(notificationType ==ACCPRO_NOTIFICATION?"CREATE_TIME":"create_time"));
                    // idx is required: a missing one throws JSONException, which is caught below,
                    // so the items parsed before it are still returned.
                    item.setIdx(historyArray.getJSONObject(i).getInt("idx"));
                    item.setId(historyArray.getJSONObject(i).optString("ID"));
                    item.setContent(historyArray.getJSONObject(i).optString("CONTENT"));
                    item.setTitle(historyArray.getJSONObject(i).optString("title"));
                    item.setBody(historyArray.getJSONObject(i).optString("body"));
                    item.setUrl(historyArray.getJSONObject(i).optString("url"));
                    item.setLinkType(historyArray.getJSONObject(i).optString("link_type"));
                    result.add(item);
                    // the last item's index is where the next page starts
                    if (i == (historyArrayLen - 1)) {
                        pageIndex = item.getIdx();

                        // Example: a last idx of 40 with total_count 40 removes the footer, ending
                        // the load-more row.
                        if (pageIndex >= totalCount) {
                            listView.removeFooterView();
                        }
                    }
                }
            } else {
                // An empty history array also removes the footer.
                listView.removeFooterView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
