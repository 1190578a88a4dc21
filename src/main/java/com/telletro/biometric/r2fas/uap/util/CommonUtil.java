package com.telletro.biometric.r2fas.uap.util;

/**
 * 共通ユーティリティです。
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    /**
     * Whether the text is null, empty or only whitespace.
     */
    public static boolean isBlank(final CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
