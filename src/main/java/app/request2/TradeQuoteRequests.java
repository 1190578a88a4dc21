package app.request2;

import java.util.List;

import app.quote.QuoteRequests2;

/**
 * Streaming (TCP) subscription of the quote shown on the HK order ticket.
 */
public class TradeQuoteRequests {
    /**
     * The fields the ticket reads off a pushed struct: names, prices, volume/turnover, bid/ask,
     * lot, currency, bid/ask ratio, suspension and the auction/VCM fields.
     */
    public static final String[] TRADE_QUOTE_FIELDS = {"2", "3", "4", "34", "36", "37", "38", "39", "40", "41",
            "42", "49", "52", "53", "54", "84", "85", "87", "201", "286", "422", "424", "425", "426", "427", "428",
            "435", "525", "526", "527", "528", "529", "530"};

    public static void requestTradeQuote(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, TRADE_QUOTE_FIELDS);
    }

    public static void removeTradeQuote(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, TRADE_QUOTE_FIELDS);
    }
}
