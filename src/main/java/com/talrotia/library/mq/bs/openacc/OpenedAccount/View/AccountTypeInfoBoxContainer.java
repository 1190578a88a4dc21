/*
 * Displays a box of account-type rows split into four sections (bobo, dada, mt4 and other), built
 * from a layout inflated into this frame. The constructor inflates the layout once and caches the
 * title view and the four container and section pairs. Each call to update() clears every
 * container and builds a row for each account type that maps to a known BSAccount and has an
 * assigned account number. Each row is placed by its account's type, and any section whose
 * container ends up empty is hidden.
 */
package com.talrotia.library.mq.bs.openacc.OpenedAccount.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.mq.bs.openacc.Object.AccRegAccountType;
import com.talrotia.library.mq.bs.openacc.Type.BSAccount;

import accountviews.AccountTypeItemView;

import java.util.List;

public class AccountTypeInfoBoxContainer extends FrameLayout {

    private TextView titleView;

    /**
     * The containers receive the item rows; the matching section views below wrap them and are
     * what gets shown or hidden.
     */
    private LinearLayout boboContainer;
    private LinearLayout dadaContainer;
    private LinearLayout mt4Container;
    private LinearLayout otherContainer;

    private LinearLayout boboSection;
    private LinearLayout dadaSection;
    private LinearLayout mt4Section;
    private LinearLayout otherSection;

    /**
     * Views are looked up during construction, so the fields are set before any update call.
     */
    public AccountTypeInfoBoxContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the layout's root becomes a child of this frame and the
        // findViewById calls below search it. Any id missing from the layout leaves its field
        // null, which is why every later use is null-checked.
        LayoutInflater.from(context).inflate(R.layout.bs_openedacc_info, this, true);
        titleView = findViewById(com.bumptech.glide.R.id.title);
        boboContainer = findViewById(R.id.bobo_container);
        dadaContainer = findViewById(R.id.dada_container);
        mt4Container = findViewById(R.id.mt4_container);
        otherContainer = findViewById(R.id.other_container);
        boboSection = findViewById(R.id.bobo_section);
        dadaSection = findViewById(R.id.dada_section);
        mt4Section = findViewById(R.id.mt4_section);
        otherSection = findViewById(R.id.other_section);
    }

    /**
     * Rebuilds the whole box on each call, and accountTypes must not be null. A null title hides
     * the title view, while any other string, even an empty one, shows it.
     */
    public void update(Context context, String title, List<? extends AccRegAccountType> accountTypes) {
        if (titleView != null) {
            if (title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // Clearing first keeps repeated update calls from stacking duplicate rows.
        if (boboContainer != null) {
            boboContainer.removeAllViews();
        }
        if (dadaContainer != null) {
            dadaContainer.removeAllViews();
        }
        if (mt4Container != null) {
            mt4Container.removeAllViews();
        }
        if (otherContainer != null) {
            otherContainer.removeAllViews();
        }

        for (AccRegAccountType accountType : accountTypes) {
            BSAccount account = BSAccount.getAccountByCode(accountType.getCode());
            // Skips types whose code has no BSAccount match and types without an assigned account
            // number.
            if (account != BSAccount.UNKNOWN && accountType.getAssignedAccountNum() != null) {
                AccountTypeItemView itemView = new AccountTypeItemView(context);
                itemView.initWithType(context, accountType);
                // Each row fills its container's width and takes its own height.
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // CASH and MARGIN go to bobo, STOCK_OPTION and FUTURE to dada, FOREX to mt4, and
                // BULLION to other. A type outside these cases reaches no container, so its row is
                // not shown.
                switch (account.getBsAccountType()) {
                    case CASH:
                    case MARGIN:
                        if (boboContainer != null) {
                            boboContainer.addView(itemView);
                        }
                        break;
                    case STOCK_OPTION:
                    case FUTURE:
                        if (dadaContainer != null) {
                            dadaContainer.addView(itemView);
                        }
                        break;
                    case FOREX:
                        if (mt4Container != null) {
                            mt4Container.addView(itemView);
                        }
                        break;
                    case BULLION:
                        if (otherContainer != null) {
                            otherContainer.addView(itemView);
                        }
                        break;
                }
            }
        }

        // A section is visible only if its container received at least one row in this call. For
        // example, a list holding one CASH and one FOREX account shows the bobo and mt4 sections
        // and hides dada and other.
        if (boboContainer != null) {
            if (boboContainer.getChildCount() <= 0) {
                if (boboSection != null) {
                    boboSection.setVisibility(View.GONE);
                }
            } else {
                if (boboSection != null) {
                    boboSection.setVisibility(View.VISIBLE);
                }
            }
        }
        if (dadaContainer != null) {
            if (dadaContainer.getChildCount() <= 0) {
                if (dadaSection != null) {
                    dadaSection.setVisibility(View.GONE);
                }
            } else {
                if (dadaSection != null) {
                    dadaSection.setVisibility(View.VISIBLE);
                }
            }
        }
        if (mt4Container != null) {
            if (mt4Container.getChildCount() <= 0) {
                if (mt4Section != null) {
                    mt4Section.setVisibility(View.GONE);
                }
            } else {
                if (mt4Section != null) {
                    mt4Section.setVisibility(View.VISIBLE);
                }
            }
        }

        if (otherContainer != null) {
            if (otherContainer.getChildCount() <= 0) {
                if (otherSection != null) {
                    otherSection.setVisibility(View.GONE);
                }
            } else {
                if (otherSection != null) {
                    otherSection.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
