package app.quote;

import java.util.HashMap;

/**
 * Alias field ids: a field a screen asks for under one id (alias) that the server sends under
 * another (real), per market. QuoteRequests2 subscribes by the real id; QuoteFormatter files the
 * value back under the alias. Both directions are kept so that each lookup is one map read.
 */
public class LockedAccount {
    private static final HashMap<String, String> aliasRealHk = new HashMap<String, String>();
    private static final HashMap<String, String> aliasRealUs = new HashMap<String, String>();
    private static final HashMap<String, String> realAliasHk = new HashMap<String, String>();
    private static final HashMap<String, String> realAliasUs = new HashMap<String, String>();

    public static HashMap<String, String> getAliasRealFieldMap(boolean isUs) {
        return isUs ? aliasRealUs : aliasRealHk;
    }

    public static HashMap<String, String> getRealAliasFieldMap(boolean isUs) {
        return isUs ? realAliasUs : realAliasHk;
    }
}
