package app.chart;

import android.text.TextUtils;

/**
 * Utility for pre-market fields.
 */
public final class PreMarketFields {
    /**
     * Whether the field is one of the pre-market quote fields.
     */
    public static boolean isPreMarketField(String field){
        // Null or empty fields are never pre-market. Otherwise the field must exactly match one of
        // the listed ids, so padded ids do not match.
        if(TextUtils.isEmpty(field)){
            return false;
        }
        return  field.equals("467") || field.equals("473")||
                field.equals("474") || field.equals("475") ||
                field.equals("477") || field.equals("478") ||
                field.equals("479") || field.equals("480") ||
                field.equals("485") || field.equals("488") ||
                field.equals("489");
    }
}
