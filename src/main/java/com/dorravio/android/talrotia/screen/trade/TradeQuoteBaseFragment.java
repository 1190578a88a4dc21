/*
 * Abstract trade-screen base that adds nothing to QuoteIntegrate.
 */
package com.dorravio.android.talrotia.screen.trade;

import com.talrotia.library.mq.basefragments.QuoteIntegrate;

public abstract class TradeQuoteBaseFragment extends QuoteIntegrate{

}
