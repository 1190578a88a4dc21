/*
 * Holds the parameters of a quick authentication and the challenge made from them; the algorithm
 * always starts as "pbkdf2".
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

public class QuickAuthData {

    @Expose
    public String challenge;

    @Expose
    public String clientTime;

    @Expose
    public Integer keyLength;

    @Expose
    public String saltSuffix;

    @Expose
    public Integer version;

    @Expose
    public final Algorithm algorithm = new Algorithm().setName("pbkdf2"); //Create algorithm member.

    public static class Algorithm {

        @Expose
        public String name;

        @Expose
        public String iterations;

        @Expose
        public Integer minIterations;

        public Algorithm setName(final String name) {
            this.name = name;
            return this;
        }
    }

    /**
     * A salt suffix marks data before challenge generation and a challenge marks data after it, so
     * either one counts as present.
     */
    public boolean isNotEmpty() {
        return saltSuffix != null || challenge != null;
    }
}
