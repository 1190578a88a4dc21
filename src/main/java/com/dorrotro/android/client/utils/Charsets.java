/*
 * Holds a shared UTF-8 Charset, used when reading mfac_config.
 */
package com.dorrotro.android.client.utils;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset utf8Charset = Charset.forName("UTF-8");
}
