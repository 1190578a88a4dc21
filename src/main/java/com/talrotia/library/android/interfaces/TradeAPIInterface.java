/*
 * Callback asked to renew a session, given the URL to renew it at.
 */
package com.talrotia.library.android.interfaces;

public interface TradeAPIInterface {
    void renewSession(String renewSessionURL);
}
