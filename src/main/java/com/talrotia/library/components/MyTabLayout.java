/*
 * Rebuilds a tab strip from an array of code strings, mapping the codes "0" to "5" to localized
 * titles from string resources. Each tab inflates a custom layout and shows its title at size 16.
 * Once added, each tab is given a layout weight based on its title length.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.google.android.material.tabs.TabLayout;

public class MyTabLayout extends TabLayout {
    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitles(String[] array) {
        // Existing tabs are cleared first, so calling this again replaces the tabs instead of
        // adding to them.
        removeAllTabs();
        for (int i = 0; i < array.length; i++) {
            String tag = array[i];
            Tab tab = newTab().setCustomView(R.layout.com_talrotia_a_stock_tab_item);
            tab.setTag(tag);
            // Any code outside "0" to "5" keeps this empty title, so its tab gets weight 1.
            String tagStr = "";
            switch (tag) {
                case "0":
                    tagStr = CommonUtils.getString(R.string.com_talrotia_quote_tab_boker);
                    break;
                case "1":
                    tagStr = CommonUtils.getString(R.string.com_talrotia_quote_tab_news);
                    break;
                case "2":
                    tagStr = CommonUtils.getString(R.string.com_talrotia_quote_tab_trans);
                    break;
                case "3":
                    tagStr = CommonUtils.getString(R.string.com_talrotia_quote_tab_info);
                    break;
                case "4":
                    tagStr = CommonUtils.getString(R.string.com_talrotia_quote_tab_finace);
                    break;
                case "5":
                    tagStr = CommonUtils.getString(R.string.com_talrotia_hk_dividend);
                    break;
            }
            View v = tab.getCustomView();
            TextView tv = v.findViewById(android.R.id.text1);
            CommonUtils.setTextSize(tv, 16.0F);
            tv.setText(tagStr);
            addTab(tab);
            // Tab width follows the length of its title
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ((View) v.getParent()).getLayoutParams();
            // With zero width, the weights split the strip: titles of 2 and 4 characters get
            // weights 3 and 5, so 3/8 and 5/8 of the width.
            p.width = 0;
            p.weight = tagStr.length()+1;
        }
        CommonUtils.reSizeView(this, 0, 30);
    }
}
