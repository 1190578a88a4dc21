package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;

/**
 * Deprecated, consider using newer classes
 */
@Deprecated
public class DefaultRestClientFactory extends RestClientFactory {

    /**
     * Create and configure IRestClient implementation
     *
     * @param context application context reference
     * @param clientType type of auth to create
     * @return new IRestClient instance
     * @throws IllegalArgumentException if clientType is not a specified value
     */
    @Override
    public IRestClient createRestClient(Context context, String clientType) {
        // AuthType.valueOf throws IllegalArgumentException for an unknown name before the switch
        // runs. Null, OPENAM, JSON and COOKIE all yield null. MITREID and PING send session data
        // in a header and read it back from JSON.
        if (clientType == null) {
            return null;
        }
        switch (AuthType.valueOf(clientType)) {
            case MITREID:
            case PING:
                HashMap<String, Pair<DefaultRestClient.SessionType, DefaultRestClient.SessionType>> map = new HashMap<>();
                map.put("default", new Pair<>(DefaultRestClient.SessionType.HEADER, DefaultRestClient.SessionType.JSON));
                return new OidcRestClient(context.getApplicationContext(), map);
            case OPENAM:
            case JSON:
                return null;
            case COOKIE:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }
}
