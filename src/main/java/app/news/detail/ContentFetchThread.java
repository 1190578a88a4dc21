/*
 * Parses a fetched article response off the main thread, caches its body by news id in the owning
 * pager fragment, and posts it to that fragment's handler as message 2015 with the request id in
 * arg2. The message is only sent when the body is non-empty.
 */
package app.news.detail;

import android.os.Message;
import android.text.TextUtils;

import app.dividend.NewsFormatter;

import logging.Logger;

import java.util.HashMap;

class ContentFetchThread extends Thread {

    final ContentRequestCallback callback;
    final String response;

    ContentFetchThread(ContentRequestCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        final HashMap<String, Object> map = NewsFormatter.getFeatureContent(response);
        try {
            String content = (String) map.get("content");
            String newsID = (String) map.get("newsid");
            String hl = (String) map.get("hl");
            if (content != null && !TextUtils.isEmpty(content)) {
                NewsPagerFragment.getContentCache(callback.owner).put(newsID, content);
                Message msg = callback.owner.mHandler.obtainMessage();
                msg.what = 2015;
                msg.arg2 = callback.requestId;
                msg.obj = content;
                // The headline is stored before sendMessage, so the handler already sees it when
                // it processes the message.
                if (hl != null && !"".equals(hl)) {
                    NewsPagerFragment.setPendingHeadline(callback.owner, hl);
                }
                callback.owner.mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any failure, such as a cast error on a map value, is logged, and nothing is posted.
            Logger.w(e, "request new failed");
        }
    }
}
