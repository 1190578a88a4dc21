/*
 * Collects options as extras on an Intent aimed at CodeSearchActivity, through chained setters
 * that each add one extra and return the same builder. build then starts that activity for a
 * result from a Fragment with request code 123, so the reply comes back through that Fragment
 * under 123. It applies an enter and exit transition pair taken from SettingHelper when the
 * builder was created.
 */
package com.dorravio.android.talrotia.util;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dorravio.android.talrotia.screen.search.CodeSearchActivity;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;

/**
 * This is to launch CodeSearchActivity.java from any Fragment for a result.
 */
public class CodeSearchLauncher {

    public static boolean enabled;

    public static class CodeSearchIntentBuilder {

        private Intent intent;
        private int[] activityAnim;

        /**
         * The animation pair is read once here, so a setting change made after construction does
         * not affect this builder.
         */
        public CodeSearchIntentBuilder(Activity activity) {
            intent = new Intent(activity, CodeSearchActivity.class);
            activityAnim = SettingHelper.getActivityAnim();
        }

        /**
         * This should be called last, after the setters. The Fragment must be attached, because
         * getActivity() returns null when it is detached and the next line would throw.
         * activityAnim must hold at least two entries.
         */
        public void build(Fragment caller) {
            caller.startActivityForResult(intent, 123);
            caller.getActivity().overridePendingTransition(activityAnim[0], activityAnim[1]);
        }

        /**
         * putExtra replaces any earlier value under the same key, so calling a setter twice keeps
         * only the last value.
         */
        public CodeSearchIntentBuilder isBroker(boolean isBroker) {
            intent.putExtra("isBroker", isBroker);
            return this;
        }

        public CodeSearchIntentBuilder isDualQuote(boolean isDualQuote) {
            intent.putExtra("isDualQuote", isDualQuote);
            return this;
        }

        public CodeSearchIntentBuilder isFromQuoteOrRefresh(boolean isFromQuoteOrRefresh) {
            intent.putExtra("isFromQuoteOrRefresh", isFromQuoteOrRefresh);
            return this;
        }

        public CodeSearchIntentBuilder isOnlyHCode(boolean isOnlyH) {
            intent.putExtra("isOnlyH", isOnlyH);
            return this;
        }

        public CodeSearchIntentBuilder isTrade(boolean isTrade) {
            intent.putExtra("isTrade", isTrade);
            return this;
        }

        public CodeSearchIntentBuilder isWarrantCBBC(boolean isWarrantCBBC) {
            intent.putExtra("isWarrantCBBC", isWarrantCBBC);
            return this;
        }

        public CodeSearchIntentBuilder setTitleText(String titleText) {
            intent.putExtra("titleText", titleText);
            return this;
        }

        /**
         * The value is stored under "searchType", not "type", and that is the key the receiving
         * activity must read.
         */
        public CodeSearchIntentBuilder setType(int type) {
            intent.putExtra("searchType", type);
            return this;
        }
    }

}
