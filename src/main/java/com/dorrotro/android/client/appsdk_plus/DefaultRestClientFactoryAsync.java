package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;

/**
 * Configures RestClients
 *
 */
public class DefaultRestClientFactoryAsync extends RestClientFactoryAsync {

    /**
     * Create and configure IRestClientAsync implementation
     *
     * @param context application context reference
     * @param clientType type of auth to create
     * @return new IRestClientAsync instance
     * @throws IllegalArgumentException if clientType is not a specified value
     */
    @Override
    public IRestClientAsync createRestClient(Context context, String clientType) {
        // A null client type falls back to the default JSON/JSON client instead of failing.
        if (clientType == null) {
            return new DefaultRestClientAsync(context.getApplicationContext());
        }

        // An unknown name makes AuthType.valueOf throw IllegalArgumentException.
        HashMap<String, Pair<DefaultRestClientAsync.SessionType, DefaultRestClientAsync.SessionType>> map = new HashMap<>();
        switch (AuthType.valueOf(clientType)) {
            case MITREID:
            case PING:
                // MITREID and PING send session data as a header and read it back from the JSON
                // body.
                map.put("default",
                        new Pair<>(DefaultRestClientAsync.SessionType.HEADER, DefaultRestClientAsync.SessionType.JSON));
                return new OidcRestClientAsync(context.getApplicationContext(), map);
            case OPENAM:
            case JSON:
                return new DefaultRestClientAsync(context.getApplicationContext());
            case COOKIE:
                // COOKIE sends and reads session data as cookies. The "default" entry also makes
                // the inner synchronous client be requested as "COOKIE".
                map.put("default",
                        new Pair<>(DefaultRestClientAsync.SessionType.COOKIE, DefaultRestClientAsync.SessionType.COOKIE));
                return new DefaultRestClientAsync(context.getApplicationContext(), map);
            default:
                throw new IllegalArgumentException();
        }
    }
}
