/*
 * Abstract type that adds no members to QuoteIntegrate.
 */
package app.sort;

import com.talrotia.library.marketquote.basefragments.QuoteIntegrate;

public abstract class TradeBase extends QuoteIntegrate {
}
