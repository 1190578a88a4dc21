package app.syverex;

import android.os.Bundle;

import app.quote.QuoteRequests;

import java.util.ArrayList;
import java.util.List;

/**
 * The streaming form of SyveRexFragment, chosen when HK quotes stream: the row and linked codes
 * are subscribed over TCP with the Stock Connect fields (names, prices, change, premium 107 and the
 * ADR fields 90/91), and pushes redraw the pairs. Only the difference from the codes already
 * subscribed is sent or removed when the update type is 1 (command type "2").
 */
public class SyveRexFragment2 extends SyveRexFragment {

    public static SyveRexFragment2 newInstance(String marketType) {
        return withType(new SyveRexFragment2(), marketType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chartEnabled = false;
    }

    @Override
    public boolean isAllStreaming() {
        return true;
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        structList();
        showRows();
        if (codes.isEmpty()) {
            setLoadingVisibility(false);
            return;
        }
        curCodes = new ArrayList<>(codes);
        new SendRequestThread().start();
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> addList) {
        if (!addList.isEmpty()) {
            QuoteRequests.requestMarketConnect(addList);
        }
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> removeList) {
        if (!removeList.isEmpty()) {
            QuoteRequests.removeMarketConnect(removeList);
        }
    }

    /** Drops every code subscribed so far, so none stays registered after the page leaves. */
    @Override
    public void removeRequest() {
        super.removeRequest();
        removeCurQuoteRequestTcp(new ArrayList<>(lastCodes));
        lastCodes.clear();
    }
}
