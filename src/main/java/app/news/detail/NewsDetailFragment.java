/*
 * Hosts a news article screen with back, bookmark, share and font-size controls above a child
 * fragment that shows the articles. News type 7 uses a NewsPagerFragment and every other type uses
 * a NewsContentFragment; the control handlers route to whichever one was built. Before a theme
 * change, the current list, position and type are saved into static fields of StockViewHelper.
 * onCreateView restores them from there, so the save must happen before the view is recreated.
 */
package app.news.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.news.content.NewsContentFragment;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quote.QuoteItem;

public class NewsDetailFragment extends BaseFragment {

    /**
     * newsPos is the index into newsList to open first; newsType selects the child fragment and
     * the share mode.
     */
    public int newsPos, newsType;
    public ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();

    private NewsContentFragment listFragment;
    private NewsPagerFragment pagerFragment;
    private FontSizePopup fontPopup;

    @Override
    public void configChangeByThemeSavaData() {
        super.configChangeByThemeSavaData();
        Bundle bundle = new Bundle();
        StockViewHelper.newsBundle = bundle;
        // For the list child, the type comes from its displayMode, so a mode changed inside that
        // child is kept after the rebuild.
        if (childFM instanceof NewsContentFragment) {//savedata for NewsContent
            int newsType = ((NewsContentFragment) childFM).displayMode;
            int newsPos = ((NewsContentFragment) childFM).currentPosition;
            bundle.putInt("news_pos", newsPos);
            bundle.putInt("news_type", newsType);
            StockViewHelper.newsList = ((NewsContentFragment) childFM).newsList;
        }
        if (childFM instanceof NewsPagerFragment) {//for pager save data
            int newsPos = ((NewsPagerFragment) childFM).currentPos;
            bundle.putInt("news_pos", newsPos);
            // The pager child has no mode of its own, so this fragment's own newsType is saved.
            bundle.putInt("news_type", newsType);
            StockViewHelper.newsList = ((NewsPagerFragment) childFM).newsList;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = StockViewHelper.newsBundle;
        // Restoring needs both the bundle and the list. If either is null, the values the caller
        // set earlier stay in place.
        if (bundle != null && StockViewHelper.newsList != null) {
            // The saved entries are copied into this fragment's own list rather than replacing the
            // list reference.
            newsList.clear();
            newsList.addAll(StockViewHelper.newsList);
            if (bundle.containsKey("news_pos")) {
                newsPos = bundle.getInt("news_pos");
            }
            if (bundle.containsKey("news_type")) {
                newsType = bundle.getInt("news_type");
            }
        }
        view = inflater.inflate(R.layout.com_talrotia_news_content_base, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listFragment != null)
            listFragment = null;
        if (pagerFragment != null)
            pagerFragment = null;
        // A popup that is still showing is dismissed here, because showContentPopup anchors it to
        // this fragment's view.
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        View ll_bookmark = view.findViewById(R.id.ll_bookmark);
        titleText = view.findViewById(R.id.bookmark_tv);
        View ll_share = view.findViewById(R.id.ll_share);
        ImageView back = view.findViewById(R.id.back);
        refreshButton = view.findViewById(R.id.bookmark);
        ImageView zoomin = view.findViewById(R.id.zoomin);
        // type 7 is shown in the pager without a bookmark button
        if (newsType == 7) {
            ll_bookmark.setVisibility(View.GONE);
            pagerFragment = new NewsPagerFragment();
            pagerFragment.setData(newsList, newsPos);
            childFM = pagerFragment;
        } else {
            ll_bookmark.setVisibility(View.VISIBLE);
            listFragment = new NewsContentFragment();
            listFragment.setData(newsList, newsPos, newsType);
            childFM = listFragment;
        }
        // The chosen child goes into the news_content container. The handlers below reach it
        // through listFragment or pagerFragment.
        CommonUtils.switchFragment(this, R.id.news_content, childFM);
        back.setOnClickListener(v -> {
            StockViewHelper.setGAevent("Back", "Back_button");
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        ll_bookmark.setOnClickListener(v -> {
            // The bookmark bar is hidden for type 7, so this handler only runs when listFragment
            // is the child. The size check keeps currentPosition inside the list.
            if (listFragment.newsList != null && listFragment.newsList.size() > listFragment.currentPosition) {
                // The key joins refid and language with an underscore and ends with a bar; for
                // example, refid 55 with language en gives 55_en|.
                String latestJsonString = listFragment.newsList.get(listFragment.currentPosition).get("refid") + "_" + listFragment.newsList.get(listFragment.currentPosition).get("language") + "|";
                StockViewHelper.checkCollected(refreshButton, titleText, latestJsonString);
            }
        });
        zoomin.setOnClickListener(v -> showContentPopup(context));
        ll_share.setOnClickListener(v -> {
            // Type 7 shares from the pager. Types 1, 2 and 3 pass their own number to the list
            // child, and any other type falls back to 1.
            switch (newsType) {
                case 7:
                    pagerFragment.getShareFunctionData();
                    break;
                case 3:
                    listFragment.getShareFunctionData(3);
                    break;
                case 2:
                    listFragment.getShareFunctionData(2);
                    break;
                case 1:
                    listFragment.getShareFunctionData(1);
                    break;
                default:
                    listFragment.getShareFunctionData(1);
            }
        });
    }

    public void showContentPopup(Context context) {
        // The popup is built once and then reused. Its callback reapplies font size and line
        // spacing to the child that matches the news type.
        if (fontPopup == null) {
            fontPopup = new FontSizePopup(context);
            fontPopup.setChangeFontCallBack((langIndex, sizeLevel) -> {
                if (newsType == 7)
                    pagerFragment.setFontLine(context);
                else
                    listFragment.setFontLine(context);
            });
        }
        // The popup is centred over this fragment's root view with no offset.
        fontPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void _refresh(List<QuoteItem> quotelist) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }
}
