/*
 * Shows a US market page of collapsible sections: an index part, an industry part and four
 * exchange rank lists, each filling its own layout. Tapping a header runs animateSection, which
 * expands or collapses that section and, when the animation ends, starts or drops that section's
 * data request. The static open flags (0 expanded, 1 collapsed) are shared by every instance of
 * the fragment, so they carry over when the view is rebuilt. They decide which parts get requests,
 * quote structs and adapter refreshes. Replies come back as Handler messages whose what codes
 * 100002–100005 match the codes passed to sendRequest, and _refreshUI routes each one to the
 * matching list.
 */
package app.market.global;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.market.base.BaseQuoteSection;
import app.belrotor.UsIndexPart;
import app.market.industry.UsIndustryPart;
import app.market.rank.USRankTabFragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.animation.ExpandCollapseAnimation;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import sort.SortResult;

import java.util.HashMap;

public class USMarketFragment extends QuoteRefreshFragment {
    private final UsIndexPart indexHandler = new UsIndexPart();
    private final UsIndustryPart industryHandler = new UsIndustryPart();
    /**
     * The four rank lists are told apart only by the position (0–3) given to initView and initBtn
     * and by the request code each is sent with: 100002 NASDAQ, 100003 NYSE, 100004 NYSE MKT,
     * 100005 NYSE ARCA.
     */
    private final USRankTabFragment nasdaqList = new USRankTabFragment();
    private final USRankTabFragment nyseList = new USRankTabFragment();
    private final USRankTabFragment nyseMktList = new USRankTabFragment();
    private final USRankTabFragment nyseArcaList = new USRankTabFragment();
    private MyScrollView scrollView;
    private LinearLayout indexHeader, industryHeader, nasdaqHeader, nyseHeader, nyseMktHeader, nyseArcaHeader;
    private LinearLayout indexLayout, industryLayout, nasdaqLayout, nyseLayout, nyseMktLayout, nyseArcaLayout;
    private ImageView indexMoreIcon, industryMoreIcon, nasdaqMoreIcon, nyseMoreIcon, nyseMktMoreIcon, nyseArcaMoreIcon;
    private ImageView industryArrow, nasdaqArrow, nyseArrow, nyseMktArrow, nyseArcaArrow;
    /**
     * Stops animations from overlapping: animateSection clears it when an animation starts and its
     * end listener sets it again. sectionClickListener ignores taps while it is false.
     */
    private boolean expandAllowed = true;

    // Section state: 0 = expanded, 1 = collapsed
    private static int industryOpen = 0, nasdaqOpen = 1, nyseOpen = 0,
            nyseMktOpen = 1, nyseArcaOpen = 1;
    /**
     * Filled in onViewCreated with a tip text that depends on the configured US quote type.
     */
    private TextView remarkText;

    /**
     * Puts a section straight into its collapsed look with zero-duration animators. The arrow ends
     * at -90 degrees and the more icon at alpha 0, and the icon is made unclickable so the hidden
     * icon cannot open anything.
     */
    private void collapseSection(ImageView arrow, ImageView more, LinearLayout layout) {
        layout.setVisibility(View.GONE);

        ObjectAnimator anim = ObjectAnimator.ofFloat(arrow, "rotation", 0, -90).setDuration(0);
        ObjectAnimator moreAnim = ObjectAnimator.ofFloat(more, "alpha", 1, 0).setDuration(0);
        more.setClickable(false);
        anim.start();
        moreAnim.start();
    }

    /**
     * The index and industry icons only open a titled page. The four rank icons first store their
     * list's sort index in the shared CommonUtils.jumpPosition and pass it to setLastIndex, so the
     * opened page starts on the same sort as the inline list.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The second argument to startCommonActWithTitle is a page code: 65 index, 66
            // industry, 60–63 for the four exchanges.
            if (v.getId() == R.id.more_index) {
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_us_index, 65);
            }
            if (v.getId() == R.id.more_industry) {
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_hk_industry, 66);
            }
            if (v.getId() == R.id.more_NASDAQ) {
                CommonUtils.jumpPosition = USRankTabFragment.sortIndexNasdaq;
                nasdaqList.setLastIndex(CommonUtils.jumpPosition);
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_NASDAQ, 60);
            }

            if (v.getId() == R.id.more_NYSE) {
                CommonUtils.jumpPosition = USRankTabFragment.sortIndexNyse;
                nyseList.setLastIndex(CommonUtils.jumpPosition);
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_NYSE, 61);
            }
            if (v.getId() == R.id.more_NYSE_MKT) {
                CommonUtils.jumpPosition = USRankTabFragment.sortIndexNyseM;
                nyseMktList.setLastIndex(CommonUtils.jumpPosition);
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_NYSE_MKT, 62);
            }
            if (v.getId() == R.id.more_NYSE_ARCA) {
                CommonUtils.jumpPosition = USRankTabFragment.sortIndexArca;
                nyseArcaList.setLastIndex(CommonUtils.jumpPosition);
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_NYSE_ARCA, 63);
            }
        }
    };

    // Expands or collapses a section; once expanded its data is requested, once collapsed the request is removed
    private void animateSection(final BaseQuoteSection section, final int command, View layout, final int open,
                                ImageView arrow, final ImageView more) {
        // Here open is the target state: 0 means expand and anything else means collapse. If an
        // animation is still running, the call does nothing, so the static flag the caller just
        // wrote can disagree with what is shown.
        if (expandAllowed) {
            expandAllowed = false;
            // ExpandCollapseAnimation takes the same 0/1 target, so the layout and the arrow and
            // icon animators all run in the same direction for 200 ms.
            Animation animation = new ExpandCollapseAnimation(layout, open);
            long duration = 200;
            animation.setDuration(duration);
            layout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation endedAnimation) {
                    expandAllowed = true;
                    if (open == 0) {
                        more.setClickable(true);
                        section.sendRequest(command, mHandler, commandType, false);
                        return;
                    }
                    more.setClickable(false);
                    section.removeRequest();
                }

                @Override
                public void onAnimationRepeat(Animation repeatedAnimation) {}

                @Override
                public void onAnimationStart(Animation startedAnimation) {}
            });
            ObjectAnimator arrowAnim;
            ObjectAnimator moreAnim;
            // Expanding turns the arrow from -90 back to 0 and fades the more icon in; collapsing
            // does the reverse, matching the end state set by collapseSection.
            if (open == 0) {
                arrowAnim = ObjectAnimator.ofFloat(arrow, "rotation", -90.0F, 0.0F).setDuration(duration);
                moreAnim = ObjectAnimator.ofFloat(more, "alpha", 0.0F, 1.0F).setDuration(duration);
            } else {
                arrowAnim = ObjectAnimator.ofFloat(arrow, "rotation", 0.0F, -90.0F).setDuration(duration);
                moreAnim = ObjectAnimator.ofFloat(more, "alpha", 1.0F, 0.0F).setDuration(duration);
            }
            arrowAnim.start();
            moreAnim.start();
        }
    }

    private View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!expandAllowed) {
                return;
            }
            if (v.getId() == R.id.ll_industry) {
                // The new flag comes from the current visibility: a visible layout gives 1
                // (collapse), a hidden one gives 0 (expand). It is stored before the animation
                // runs, so the quote and UI gating in handleQuoteStruct and handleUI switches at
                // once, while the request starts or stops only at animation end.
                industryOpen = industryLayout.getVisibility() == View.VISIBLE ? 1 : 0;
                animateSection(industryHandler, 0, industryLayout, industryOpen, industryArrow, industryMoreIcon);
            }
            if (v.getId() == R.id.ll_NASDAQ) {
                nasdaqOpen = nasdaqLayout.getVisibility() == View.VISIBLE ? 1 : 0;
                // The industry section uses command 0, while each rank list uses the code that
                // _refreshUI later matches to route its reply.
                animateSection(nasdaqList, 100002, nasdaqLayout, nasdaqOpen, nasdaqArrow, nasdaqMoreIcon);
            }

            if (v.getId() == R.id.ll_NYSE) {
                nyseOpen = nyseLayout.getVisibility() == View.VISIBLE ? 1 : 0;
                animateSection(nyseList, 100003, nyseLayout, nyseOpen, nyseArrow, nyseMoreIcon);
            }
            if (v.getId() == R.id.ll_NYSE_MKT) {
                nyseMktOpen = nyseMktLayout.getVisibility() == View.VISIBLE ? 1 : 0;
                animateSection(nyseMktList, 100004, nyseMktLayout, nyseMktOpen, nyseMktArrow, nyseMktMoreIcon);
            }
            if (v.getId() == R.id.ll_NYSE_ARCA) {
                nyseArcaOpen = nyseArcaLayout.getVisibility() == View.VISIBLE ? 1 : 0;
                animateSection(nyseArcaList, 100005, nyseArcaLayout, nyseArcaOpen, nyseArcaArrow, nyseArcaMoreIcon);
            }
        }
    };

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Code 100001 ends pull-to-refresh and hides the loading view. Codes 100002–100005 carry a
        // String in msg.obj, which goes to the rank list that sent that code. Other codes are
        // handled only by the super call.
        switch (msg.what) {
            case 100001:
                completeRefresh();
                setLoadingVisibility(false);
                break;

            case 100002:
                nasdaqList.handleCode((String) msg.obj);
                break;
            case 100003:
                nyseList.handleCode((String) msg.obj);
                break;

            case 100004:
                nyseMktList.handleCode((String) msg.obj);
                break;
            case 100005:
                nyseArcaList.handleCode((String) msg.obj);
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct,
                                  HashMap<String, Object> valueMap) {
        // Only expanded sections take quote data. The index part is not fed here, but its pending
        // flag still counts in the isNeedRefresh result below.
        if (industryOpen == 0)
            industryHandler.handleQuoteStruct(quoteStruct, valueMap);
        if (nasdaqOpen == 0)
            nasdaqList.handleQuoteStruct(quoteStruct, valueMap);
        if (nyseOpen == 0)
            nyseList.handleQuoteStruct(quoteStruct, valueMap);
        if (nyseMktOpen == 0)
            nyseMktList.handleQuoteStruct(quoteStruct, valueMap);
        if (nyseArcaOpen == 0)
            nyseArcaList.handleQuoteStruct(quoteStruct, valueMap);

        // Sets the inherited isNeedRefresh flag if any part has unshown data or the industry up or
        // down leaders changed. The rank flags are read even for collapsed lists, so an old
        // pending flag can still count.
        isNeedRefresh = indexHandler.hasPendingData || industryHandler.upChanged || industryHandler.downChanged || nasdaqList.hasPendingData || nyseList.hasPendingData || nyseMktList.hasPendingData || nyseArcaList.hasPendingData;

    }

    @Override
    public void handleSortStruct(SortResult sort,
                                 HashMap<String, Object> valueMap) {
        // Sort results are matched to their requester by sequence number. The checks are
        // independent, so a sequence number that matches several stored ids is delivered to each
        // of them. Results that match none are dropped.
        if (industryHandler.upSortId == sort.getSeqNo()) {
            industryHandler.sendLeadingIndustry(true, sort.getList());
        }
        if (industryHandler.downSortId == sort.getSeqNo()) {
            industryHandler.sendLeadingIndustry(false, sort.getList());
        }
        if (nasdaqList.requestId == sort.getSeqNo())
            nasdaqList.handleSortStruct(sort, valueMap);
        if (nyseList.requestId == sort.getSeqNo())
            nyseList.handleSortStruct(sort, valueMap);
        if (nyseMktList.requestId == sort.getSeqNo())
            nyseMktList.handleSortStruct(sort, valueMap);
        if (nyseArcaList.requestId == sort.getSeqNo())
            nyseArcaList.handleSortStruct(sort, valueMap);
    }

    @Override
    public void handleUI(HashMap<String, Object> valueMap) {
        // Ends the loading and refresh indicators first, then redraws only the expanded sections.
        // The index part is not redrawn in this method.
        setLoadingVisibility(false);
        completeRefresh();
        if (industryOpen == 0)
            industryHandler.handleUI(valueMap);
        if (nasdaqOpen == 0) {
            nasdaqList.refreshAdapter();
        }
        if (nyseOpen == 0) {
            nyseList.refreshAdapter();
        }
        if (nyseMktOpen == 0) {
            nyseMktList.refreshAdapter();
        }
        if (nyseArcaOpen == 0) {
            nyseArcaList.refreshAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_market_us_layout, container, false);
        // createView is inherited and wraps the inflated layout. Its return value is what the
        // fragment shows.
        return createView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The button indices 0–3 match the positions given to initView, so each list restores its
        // own tab state. This runs before the super call, so the lists are set up before any
        // resume logic in the base class.
        nasdaqList.initBtn(0);
        nyseList.initBtn(1);
        nyseMktList.initBtn(2);
        nyseArcaList.initBtn(3);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scrollview);
        initPullToRefresh(view);
        // scrollView only gets the swipe control when the swipe can be pulled.
        if (swipe.getPullable())
            scrollView.setSwipe(swipe);
        indexHeader = view.findViewById(R.id.ll_index);
        industryHeader = (LinearLayout) view
                .findViewById(R.id.ll_industry);
        nasdaqHeader = (LinearLayout) view
                .findViewById(R.id.ll_NASDAQ);
        nyseHeader = (LinearLayout) view
                .findViewById(R.id.ll_NYSE);
        nyseMktHeader = view.findViewById(R.id.ll_NYSE_MKT);
        nyseArcaHeader = view.findViewById(R.id.ll_NYSE_ARCA);

        indexLayout = view.findViewById(R.id.layout_index);
        industryLayout = (LinearLayout) view
                .findViewById(R.id.layout_industry);
        nasdaqLayout = (LinearLayout) view
                .findViewById(R.id.layout_NASDAQ);
        nyseLayout = (LinearLayout) view
                .findViewById(R.id.layout_NYSE);
        nyseMktLayout = view.findViewById(R.id.layout_NYSE_MKT);
        nyseArcaLayout = view.findViewById(R.id.layout_NYSE_ARCA);

        // Each part is given its layout here. The index part also gets mHandler so it can post
        // messages itself.
        indexHandler.initView(indexLayout, mHandler);
        industryHandler.initView(industryLayout);
        nasdaqList.initView(nasdaqLayout, 0);
        nyseList.initView(nyseLayout, 1);
        nyseMktList.initView(nyseMktLayout, 2);
        nyseArcaList.initView(nyseArcaLayout, 3);

        // Every header shares one listener, which picks the section by view id. The index header
        // has no branch there, so tapping it changes nothing.
        indexHeader.setOnClickListener(sectionClickListener);
        industryHeader.setOnClickListener(sectionClickListener);

        nasdaqHeader.setOnClickListener(sectionClickListener);
        nyseHeader.setOnClickListener(sectionClickListener);
        nyseMktHeader.setOnClickListener(sectionClickListener);
        nyseArcaHeader.setOnClickListener(sectionClickListener);


        indexMoreIcon = view.findViewById(R.id.more_index);
        industryMoreIcon = (ImageView) view
                .findViewById(R.id.more_industry);
        nasdaqMoreIcon = (ImageView) view
                .findViewById(R.id.more_NASDAQ);
        nyseMoreIcon = (ImageView) view
                .findViewById(R.id.more_NYSE);

        nyseMktMoreIcon = view.findViewById(R.id.more_NYSE_MKT);
        nyseArcaMoreIcon = view.findViewById(R.id.more_NYSE_ARCA);

        industryArrow = view.findViewById(R.id.arrow_industry);
        nasdaqArrow = view.findViewById(R.id.arrow_NASDAQ);
        nyseArrow = view.findViewById(R.id.arrow_NYSE);
        nyseMktArrow = view.findViewById(R.id.arrow_NYSE_MKT);
        nyseArcaArrow = view.findViewById(R.id.arrow_NYSE_ARCA);

        indexMoreIcon.setOnClickListener(moreClickListener);
        industryMoreIcon.setOnClickListener(moreClickListener);
        nasdaqMoreIcon.setOnClickListener(moreClickListener);
        nyseMoreIcon.setOnClickListener(moreClickListener);
        nyseMktMoreIcon.setOnClickListener(moreClickListener);
        nyseArcaMoreIcon.setOnClickListener(moreClickListener);

        // Applies the saved static flags to a newly built view. Sections left at 0 keep the
        // expanded look from the layout.
        if (industryOpen == 1) {
            collapseSection(industryArrow, industryMoreIcon, industryLayout);
        }
        if (nasdaqOpen == 1) {
            collapseSection(nasdaqArrow, nasdaqMoreIcon, nasdaqLayout);
        }
        if (nyseOpen == 1) {
            collapseSection(nyseArrow, nyseMoreIcon, nyseLayout);
        }
        if (nyseMktOpen == 1) {
            collapseSection(nyseMktArrow, nyseMktMoreIcon, nyseMktLayout);
        }
        if (nyseArcaOpen == 1) {
            collapseSection(nyseArcaArrow, nyseArcaMoreIcon, nyseArcaLayout);
        }

        TextView indexTitle = (TextView) view
                .findViewById(R.id.us_index_title);

        remarkText = view.findViewById(R.id.remark);

        // The title and tip depend on which US quote type is set: DL, RT or Ss. If none of the
        // three is set, both views keep the text from the layout.
        if (ConfigurationUtils.isUSQuoteTypeDL()) {
            indexTitle.setText(CommonUtils
                    .getString(R.string.com_talrotia_market_us_index));
            remarkText.setText(CommonUtils
                    .getString(R.string.com_talrotia_tip_dashboard_hk_stock));
        } else if (ConfigurationUtils.isUSQuoteTypeRT()) {
            indexTitle.setText(CommonUtils
                    .getString(R.string.com_talrotia_market_us_index) + "#");
            remarkText.setText(CommonUtils
                    .getString(R.string.com_talrotia_market_tip));
        } else if (ConfigurationUtils.isUSQuoteTypeSs()) {
            indexTitle.setText(CommonUtils
                    .getString(R.string.com_talrotia_market_us_index) + "#");
            remarkText.setText("#" + CommonUtils
                    .getString(R.string.com_talrotia_tip_dashboard_hk_stock));
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Scrolls back to the top before running the inherited refresh. The null check covers
        // calls that come before onViewCreated has set scrollView.
        if (scrollView != null)
            scrollView.scrollTo(0, 0);
        return super.refreshChildAndScrollTop();
    }

    @Override
    public void removeRequest() {
        // Requests are dropped only in Ss quote mode, for the industry part and the four rank
        // lists. In other modes this override does nothing, and the index request is not removed
        // here in any mode.
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            industryHandler.removeRequest();
            nasdaqList.removeRequest();
            nyseList.removeRequest();
            nyseMktList.removeRequest();
            nyseArcaList.removeRequest();
        }
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // The index part is always requested; each other part only when its flag is 0. The codes
        // passed here are the what values that _refreshUI later dispatches on.
        indexHandler.sendRequest(0, mHandler, commandType, isRefresh);
        if (industryOpen == 0)
            industryHandler.sendRequest(0, mHandler, commandType, isRefresh);
        if (nyseOpen == 0)
            nyseList.sendRequest(100003, mHandler, commandType, isRefresh);
        if (nyseMktOpen == 0)
            nyseMktList.sendRequest(100004, mHandler, commandType, isRefresh);
        if (nyseArcaOpen == 0)
            nyseArcaList.sendRequest(100005, mHandler, commandType, isRefresh);
        if (nasdaqOpen == 0)
            nasdaqList.sendRequest(100002, mHandler, commandType, isRefresh);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the fragment becomes visible. The refresh control is hidden in Ss mode,
        // the ad is updated only if a menu callback is registered, and the side bar is hidden.
        if (isVisibleToUser) {
            setRefreshVisibility(!ConfigurationUtils.isUSQuoteTypeSs());
            if (CommonUtils.getMenuChangedCallback() != null)
                CommonUtils.getMenuChangedCallback().updateAD(com.dorravio.android.talrotia.components.ads.BSAdAPI.getAd1Link(getContext(), com.dorravio.android.talrotia.components.ads.BSAdAPI.Ad1LinkPage.MarketUs));
            CommonUtils.hideSideBar();
        }
    }

}
