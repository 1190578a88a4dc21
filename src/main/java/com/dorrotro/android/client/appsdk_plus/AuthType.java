package com.dorrotro.android.client.appsdk_plus;

/**
 * How a REST client keeps the server session: in the JSON body, in cookies, or by one of the
 * OpenID Connect servers.
 */
public enum AuthType {
    JSON, COOKIE, OPENAM, PING, MITREID
}
