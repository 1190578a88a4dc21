/*
 * Shows a paged list of notifications for the type passed to newInstance, backed by
 * NotificationAdapter. The first sendRequest call, and each load-more event from the list footer,
 * call loadMore. loadMore asks the server for 20 entries after the current cursor, and the shared
 * responseListener appends the parsed page to the rows the adapter already holds. parseHistory
 * also sets the empty view, the footer and the startIndex cursor from total_count and the last
 * item's idx. Tapping a row opens its url either in BSWebDetailActivity or through an ACTION_VIEW
 * intent, chosen by link_type or by the url's external query parameter.
 */
package app.notification3;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.news7.NewsItem;
import app.news8.StringResponseListener;

public class NotificationFragment extends RefreshContentFragment {
    private MyListViewItemNoMove listView;
    private View emptyView;
    private NotificationAdapter adapter;
    private int type;
    /**
     * Paging cursor: loadMore increments it before sending, and parseHistory then resets it to the
     * idx of the last item received.
     */
    private int startIndex = 0;
    /**
     * Set from the latest response and compared with startIndex to decide when the footer is
     * removed.
     */
    private int totalCount = 0;
    /**
     * Ensures only the first sendRequest loads data; later calls just hide the loading indicator.
     */
    private boolean firstRequest = true;


    /**
     * The type goes into the arguments Bundle, which onCreateView reads back.
     */
    public static NotificationFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the type stays 0, which matches neither branch in loadMore, so no
        // request is ever sent.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        View view = inflater.inflate(R.layout.com_talrotia_notification_accpro, container, false);
        return createView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.nodata);
        listView = view .findViewById(R.id.notification_news);
        // The footer's loading event triggers loadMore; parseHistory removes the footer once no
        // further page exists.
        listView.initFooterView(16, CommonUtils.getString(R.string.com_talrotia_news_more));
        listView.setOnLoadingMoreListener(this::loadMore);
        // Created after onCreateView has read the type, so the adapter and the requests use the
        // same type.
        adapter = new NotificationAdapter(view.getContext(), type);
        listView .setAdapter(adapter);
        listView.setOnItemClickListener((parent, childView, position, id) -> {
            // Ignores positions at or beyond the data count, such as a footer row.
            if (adapter.getCount() > position && adapter.getItem(position) instanceof NewsItem) {
                NewsItem newsItem = (NewsItem) adapter.getItem(position);
                if (TextUtils.isEmpty(newsItem.getUrl())){
                    return;
                }
                if (AuxiliaryUtil.getCurActivity() != null) {
                    String url = newsItem.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // For INTERNAL links, urls containing http open inside BSWebDetailActivity
                        // with request code 8900, and any other url goes out through ACTION_VIEW.
                        // For EXTERNAL links the url always goes out through ACTION_VIEW.
                        if ("INTERNAL".equalsIgnoreCase(newsItem.getLinkType())) {
                            if (url.contains("http")) {
                                Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                                intent.putExtra("url", url);
                                AuxiliaryUtil.getCurActivity().startActivityForResult(intent,8900);
                            } else {
                                AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        } else if ("EXTERNAL".equalsIgnoreCase(newsItem.getLinkType())) {
                            AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            // With any other link_type, the url's own query decides:
                            // external=false opens it in BSWebDetailActivity, while any other
                            // value or a missing parameter sends it to ACTION_VIEW.
                            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                            String newsExternal = sanitizer.getValue("external") != null ? sanitizer.getValue("external") : null;
                            if ("false".equalsIgnoreCase(newsExternal)) {
                                Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                                intent.putExtra("url", url);
                                AuxiliaryUtil.getCurActivity().startActivityForResult(intent,8900);
                            } else {
                                AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }
                    } else {
                        AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }

            }
        });
    }
    @Override
    public void sendRequest(boolean isSort) {
        if (firstRequest) {
            loadMore();
            firstRequest = false;
        }else {
            setLoadingVisibility(false);
        }
    }
    /**
     * For example, after a page whose last idx was 20, the cursor is 20 and this sends
     * start_index=21 with request_count=20. Other types only advance the cursor, and with no
     * activity nothing happens.
     */
    private void loadMore() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            startIndex++;
            if (type == 9993) {
                BSWebAPI.requestNotificationAccount(activity, responseListener, null, BSWebAPI.getPostTokenParamsToBSServer() + "&start_index=" + startIndex + "&request_count=" + 20);
            } else if (type == 9994) {
                BSWebAPI.requestNotificationPromotion(activity, responseListener, null, BSWebAPI.getPostTokenParamsToBSServer() + "&start_index=" + startIndex + "&request_count=" + 20);
            }
        }
    }
    private int pendingRequestId = -1;
    private final StringResponseListener responseListener = new StringResponseListener(-1) {
        @Override
        public void onResponse(String response) {
            // A response is applied only while pendingRequestId equals this listener's requestId.
            if (pendingRequestId == this.requestId) {
                listView.setLoadingView(false);
                // Copies the current rows and appends the new page, because setData replaces
                // rather than appends.
                List<NewsItem> items = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof NewsItem) {
                        items.add((NewsItem) adapter.getItem(i));
                    }
                }
                items.addAll(parseHistory(response));
                adapter.setData(items);
                setLoadingVisibility(false);
            }
        }
    };

    private List<NewsItem> parseHistory(String response) {
        if (TextUtils.isEmpty(response)){
            return new ArrayList<>();
        }
        List<NewsItem> result = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            // An error code is shown, but parsing still goes on with whatever fields are present.
            if (!TextUtils.isEmpty(json.optString("err_code"))) {
                showError(json.optString("err_code"));
            }
            // A missing total_count reads as 0 and shows the empty view, even if history holds
            // entries.
            totalCount = json.optInt("total_count");
            if (totalCount == 0) {
                emptyView .setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView .setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // A missing history array returns an empty page and leaves the cursor and footer
            // unchanged.
            JSONArray array = json.optJSONArray("history");
            if (array == null) {
                return new ArrayList<>();
            }

            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    NewsItem item = new NewsItem();
                    // Type 9993 reads the upper-case CREATE_TIME key and other types the
                    // lower-case one. getInt throws on a missing idx, which ends the loop, and the
                    // items parsed so far are returned.
                    item.setCreate_time(type == 9993 ? array.getJSONObject(i).optString("CREATE_TIME") : array.getJSONObject(i).optString("create_time"));
                    item.setIdx(array.getJSONObject(i).getInt("idx"));
                    item.setId(array.getJSONObject(i).optString("ID"));
                    item.setContent(array.getJSONObject(i).optString("CONTENT"));
                    item.setTitle(array.getJSONObject(i).optString("title"));
                    item.setBody(array.getJSONObject(i).optString("body"));
                    item.setUrl(array.getJSONObject(i).optString("url"));
                    item.setLinkType(array.getJSONObject(i).optString("link_type"));
                    result.add(item);

                    // The last item's idx becomes the cursor. For example, total_count 45 with a
                    // last idx of 45 means everything has arrived, so the footer is removed.
                    if (i == length - 1) {
                        startIndex = item.getIdx();
                        if (startIndex >= totalCount) {
                            listView.removeFooterView();
                        }
                    }
                }
                return result;
            } else {
                // An empty page also ends paging by removing the footer.
                listView.removeFooterView();
                return new ArrayList<>();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }


}
