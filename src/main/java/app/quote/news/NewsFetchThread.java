/*
 * Parses a related-news response on a background thread and merges the result into a
 * RelatedNewsFragment. NewsFormatter.formatNewsList fills fresh section keys, per-section lists
 * and a flat list, and returns header values. Everything that touches the fragment's state or
 * views is then posted to the fragment's mHandler as a single block. The header's newsdate2 and
 * newsid become the paging cursor that the fragment's next load-more request sends.
 */
package app.quote.news;

import app.dividend.NewsFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NewsFetchThread extends Thread {
    final RelatedNewsFragment fragment;
    final String query;

    NewsFetchThread(RelatedNewsFragment fragment, String query){
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void run() {
        // Prepare new data
        List<String> sectionKeys = new ArrayList<>();
        Map<String, ArrayList<HashMap<String, Object>>> newsByCode = new HashMap<>();
        ArrayList<HashMap<String, Object>> newsList = new ArrayList<>();
        // Parse
        HashMap<String, Object> header = NewsFormatter.formatNewsList(query, sectionKeys, newsByCode, newsList);
        fragment.mHandler.post(() -> {
        // Update cursor
        if (header.containsKey("newsdate2")) {
            fragment.setNewsDate(fragment, header.get("newsdate2").toString());
        }
        // Update cursor
        if (header.containsKey("newsid")) {
            fragment.setNewsId(fragment, header.get("newsid").toString());
        }
        // Add to old data
        for (int index = 0; index < sectionKeys.size(); index++) {
            if (!fragment.getSectionKeys(fragment).contains(sectionKeys.get(index))) {
                fragment.getSectionKeys(fragment).add(sectionKeys.get(index));
                fragment.getNewsByCode(fragment).put(sectionKeys.get(index), newsByCode.get(sectionKeys.get(index)));
            } else {
                fragment.getNewsByCode(fragment).get(sectionKeys.get(index)).addAll(newsByCode.get(sectionKeys.get(index)));
                fragment.getNewsByCode(fragment).put(sectionKeys.get(index), fragment.getNewsByCode(fragment).get(sectionKeys.get(index)));
            }
        }
        fragment.getNewsList(fragment).addAll(newsList);
        fragment.getAdapter(fragment).setData(fragment.getSectionKeys(fragment), fragment.getNewsByCode(fragment), fragment.getNewsList(fragment));
        // Value 2 is the case that _refreshUI in RelatedNewsFragment uses to stop the loading
        // indicators and redraw the adapter.
        fragment.mHandler.sendEmptyMessage(2);
        fragment.setPageCount(fragment, fragment.getPageCount(fragment) + 1);
        // The load-more footer stays only while at most 10 pages are loaded and this page brought
        // at least 100 items. The 10th full page keeps it, while an 11th page, or a page of 99
        // items, hides it.
        fragment.getListView(fragment).setFooterVisibility(fragment.getPageCount(fragment) <= 10 && newsList.size() >= 100);
        });
    }
}
