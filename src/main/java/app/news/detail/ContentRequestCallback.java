/*
 * Hides the loading indicator when a response arrives and passes the raw text and this callback,
 * with its request id, to a new ContentFetchThread.
 */
package app.news.detail;

import app.news8.StringResponseListener;

class ContentRequestCallback extends StringResponseListener {

    final NewsPagerFragment owner;

    ContentRequestCallback(NewsPagerFragment owner, int requestId) {
        super(requestId);
        this.owner = owner;
    }

    @Override
    public void onResponse(String data) {
        owner.setLoadingVisibility(false);
        new ContentFetchThread(this, data).start();
    }
}
