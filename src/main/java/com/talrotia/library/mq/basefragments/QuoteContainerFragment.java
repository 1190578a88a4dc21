/*
 * Hosts a single child screen chosen by an integer content type and wraps it in a shared header
 * with back, refresh, sort and view-mode buttons. A caller stores the type and title through
 * setParam before the view exists. onViewCreated then binds the header views, applies the shared
 * view mode, and lets loadChildFragment build the child and set header visibility. It then swaps
 * the child into the common_main container. The child is kept in the inherited childFM field, and
 * UI messages, forced refreshes and resumes that reach this container are passed on to it. The
 * list view mode lives in the static QuoteDataUtils.mode, so toggling it here changes the value
 * every reader of that field sees.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.parts.stock_screener.StockScreenerFrag;
import com.dorravio.android.talrotia.screen.open_acc.DeprecatedOpenAccountFragment;
import com.dorravio.android.talrotia.screen.open_acc.OpenAccountFragment;
import com.dorravio.android.talrotia.screen.open_acc.OpenAccountResumeFragment;
import com.dorravio.android.talrotia.setting.level_two.ChangePasswordFragment;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebFragment;
import com.talrotia.library.mq.bs.more.MoreChildFM;

import app.sector.SectorEtfFragment;
import app.sector.SectorQuoteFragment;

import app.belrotor.IndexListFragment2;
import app.belrotor.IndexListFragment;

import trade.ticket.PreIpoOrderFragment;
import trade.ticket.OrderTicketFragment;
import trade.ticket.PlaceOrderFragment;
import trade.ticket.OrderTicketFragment3;
import trade.ticket.UsTradeTicketFragment;

import app.dividend.personal.DividendPersonalFragment;

import app.quote.news.RelatedNewsFragment;

import menu.MoreItemFragment;

import app.tormetor.TormeTorFragment;
import app.tormetor.TormeTorDepositFragment;
import app.tormetor.TransferFragment;
import app.tormetor.TormeTorFxFragment;
import app.tormetor.CashMoveStatusFragment;
import app.tormetor.WithdrawFragment;

import dralanix.RaldeLiaQuotaFragment;

import app.market.global.QuoteDataUtils;

import app.livechat.LiveChatFragment;

import app.accountopen.AccountOpeningFragment;

import app.notification3.NotificationFragment;

import notification.ui.NotificationListFragment;

import app.core.AppFacade;

import app.stocktransfer.isi2.DepositIsiFragment;
import app.stocktransfer.withdrawal.StockWithdrawPhyFragment;
import app.stocktransfer.isi.StocksTransferWithdrawISIFragment;

import app.market.hotsector.HotSectorPullFragment;
import app.market.hotsector.HotSectorTimerFragment;

import app.industry.overview.HkIndustryOverviewFragment;
import app.industry.overview.AShareIndustryFragment;
import app.industry.overview.HKIndustryFragment;
import app.industry.overview.UsIndustryOverviewFragment;

import app.futures.watchlist.FutureWatchlistEditFragment;

import quote.ui.IndexBarFragment;

import app.watchlist4.WatchListEditFragment;

import tradehistory.TradeHistoryFragment;

import app.transfer.movestatus.MoveStatusFragment;

import app.syverex.SyveRexFragment;
import app.syverex.SyveRexFragment2;

import app.northbound.NorthboundFragment;
import app.northbound.NorthboundFragment2;

public class QuoteContainerFragment extends TabbedSubMenuFragment {
    /**
     * Toggles the list view mode; its icon is always taken from viewModeIcons at index
     * QuoteDataUtils.mode, here, on resume and after each toggle.
     */
    public ImageView modeButton;
    /**
     * Header title, set only through setParam and shown once in onViewCreated.
     */
    private String title;
    /**
     * Chooses the child in loadChildFragment and marks the related-news case for the refresh
     * button; 0 matches no case, so a container never given a type builds no child.
     */
    private int contentType = 0;
    /**
     * Kept as a field because several content types replace its click handler or change its
     * visibility after onViewCreated sets the defaults.
     */
    private View backButton;

    /**
     * Flips the shared QuoteDataUtils.mode between 0 and 1; any other value is left as it is. The
     * mode indexes viewModeIcons, so it must stay within that array. Both list classes get the new
     * static mode before the child requests again, so the request sees it.
     */
    private void changeViewMode() {
        if (QuoteDataUtils.mode == 0) {
            QuoteDataUtils.mode = 1;
        } else if (QuoteDataUtils.mode == 1) {
            QuoteDataUtils.mode = 0;
        }
        BaseQuoteListFragment.setViewMode(QuoteDataUtils.mode);
        modeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);

        if (childFM instanceof BaseQuoteListFragment) {
            childFM.performRequest(false);
        }
        if (childFM instanceof QuoteListFragment) {
            QuoteListFragment.setViewMode(QuoteDataUtils.mode);
            childFM.performRequest(false);
            // Only a change to mode 0 cancels the list's timer; nothing here starts one when the
            // mode becomes 1.
            if (QuoteDataUtils.mode == 0) {
                ((QuoteListFragment) childFM).cancelTimer();
            }
            // Posts message 2 to the child's handler and hides its loading indicator once the new
            // request has been issued.
            childFM.mHandler.sendEmptyMessage(2);
            childFM.setLoadingVisibility(false);
        }
        // SettingHelper is told only after the mode, icon and child have all been updated.
        SettingHelper.changeMarketViewMode();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Every message is handled by this container first, then passed to the child if one was
        // created.
        if (childFM != null) {
            childFM._refreshUI(msg);
        }
    }

    @Override
    public void forceRefresh() {
        // The container's own refresh runs before the child's; the null check covers content types
        // that match no case and so build no child.
        super.forceRefresh();
        refresh();

        if (childFM != null) {
            childFM.forceRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One layout serves every content type; the child is placed into its common_main container
        // later, in onViewCreated.
        return inflater.inflate(R.layout.com_talrotia_common_baseflg_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode is static and another container instance can toggle it while this one is
        // paused, so the icon is read again on every resume.
        modeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
        if (childFM != null) {
            // Forwarded by hand, so the child runs its resume work each time this container
            // resumes.
            childFM.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every header view is looked up before loadChildFragment runs, because its cases change
        // their visibility and text.
        backButton = view.findViewById(R.id.back);
        refresh = view.findViewById(R.id.refresh);
        modeButton = view.findViewById(R.id.mode);
        modeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
        modeButton.setOnClickListener(v -> changeViewMode());

        // SORT BUTTON
        logoImage = view.findViewById(R.id.sort);
        logoImage.setOnClickListener(clickListener);

        //TIME HEADER ( TITLE, FOREX RATE REMARK)
        topLayout = view.findViewById(R.id.time_ll);
        // This id comes from a different library's R class than the neighbouring views.
        leftText = view.findViewById(com.qualevik.fidosdklib.R.id.time);
        remarkText = view.findViewById(R.id.talrotia_remark);

        bottomLayout = view.findViewById(R.id.ashare_hint);
        sideLayout = view.findViewById(R.id.ashare_sz_hint);
        rightText = view.findViewById(R.id.ashare_hint_tv);
        headerText = view.findViewById(R.id.time2);
        titleText2 = view.findViewById(R.id.remark_forex_rate);
        topLayout.setVisibility(View.GONE); // INITIALLY HIDDEN, SHOW IF NEEDED

        // Default back handler: a futures watchlist editor child gets BackToFuture instead of the
        // activity closing. Some cases in loadChildFragment replace this listener later.
        backButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (childFM != null && childFM instanceof FutureWatchlistEditFragment) {
                FutureWatchlistEditFragment fragment = (FutureWatchlistEditFragment) childFM;
                fragment.BackToFuture();
            } else if (activity != null) {
                getActivity().finish();
            }
        });
        // Hidden inside MainActivity, but types 996, 10139, 101311, 10201 and 101415 show it
        // again, because loadChildFragment runs after this check.
        if (getActivity() instanceof MainActivity) {
            backButton.setVisibility(View.GONE);
        }
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 always builds a RelatedNewsFragment, so the cast holds; needLoad is set
                // before the request is issued.
                if (contentType == 2) {
                    ((RelatedNewsFragment) childFM).needLoad = true;
                }
                childFM.performRequest(false);
            }
        });

        TextView titleText = view.findViewById(com.qualevik.fidosdklib.R.id.title);
        // If setParam was never called, title is null and TextView shows empty text.
        titleText.setText(title);

        // The mode is applied before the child is built, so both list classes already hold the
        // shared mode when the child starts.
        applyViewMode();
        // For a type with no case, childFM keeps whatever it held before; if that is null, no
        // fragment is swapped in.
        loadChildFragment(contentType);
        if (childFM != null) {
            CommonUtils.switchFragment(this, R.id.common_main, childFM);
        }
    }

    /**
     * Copies the static mode into both list classes; unlike changeViewMode, it neither flips the
     * mode nor issues a request.
     */
    private void applyViewMode() {
        BaseQuoteListFragment.setViewMode(QuoteDataUtils.mode);
        QuoteListFragment.setViewMode(QuoteDataUtils.mode);
    }

    /**
     * Each case builds the child for one content type and only switches header views on or off.
     * Views a case leaves alone keep their layout state, and topLayout stays hidden unless a case
     * shows it. The parameter shadows the field but always receives its value. Many cases pick
     * between two child classes on ConfigurationUtils.isHkQuoteTypeSs(): when it is true, refresh
     * is hidden and the alternative class is used; otherwise the header row is usually shown.
     */
    private void loadChildFragment(int contentType) {
        switch (contentType) {
            case 2: // Related News
                childFM = new RelatedNewsFragment();
                break;
            case 3: // Dividend
                DividendPersonalFragment dividendPersonalFragment = new DividendPersonalFragment();
                childFM = dividendPersonalFragment;
                dividendPersonalFragment.hideCodeLayout = true;
                // The shared selected code is read when the child is created, so
                // StockViewHelper.selectedCode must be set before this container's view is.
                dividendPersonalFragment.stockCode = StockViewHelper.selectedCode;
                break;
            case 6:
                // For the local index list, the mode button's visibility depends on
                // CommonUtils.isIndex60DLwithNonStreaming rather than being forced on.
                modeButton.setVisibility(CommonUtils.isIndex60DLwithNonStreaming() ? View.GONE : View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    childFM = IndexListFragment.newInstance("LocalIndex");
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    childFM = IndexListFragment2.newInstance("LocalIndex");
                }
                break;
            // Cases 12, 13 and 121 differ only in the string passed to SyveRexFragment or
            // SyveRexFragment2.
            case 12:
                logoImage.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    childFM = SyveRexFragment2.newInstance("DTDC");
                } else {
                    childFM = SyveRexFragment.newInstance("DTDC");
                }
                break;
            case 13:
                logoImage.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    childFM = SyveRexFragment2.newInstance("ADR");
                } else {
                    childFM = SyveRexFragment.newInstance("ADR");
                }
                break;
            case 17: // Hot Sector
                logoImage.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    childFM = new HotSectorTimerFragment();
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    childFM = new HotSectorPullFragment();
                }
                break;
            case 22:
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                }
                // Only header visibility depends on the quote type here; the same child class is
                // used either way.
                childFM = new RaldeLiaQuotaFragment();
                break;
            case 37:
                refresh.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                // Unlike case 6, this index list always uses IndexListFragment2 and shows refresh,
                // whatever the quote type.
                childFM = IndexListFragment2.newInstance("ChinaIndex");
                break;
            case 23:
                logoImage.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.VISIBLE);
                childFM = SyveRexFragment.newInstance("AH");
                break;
            case 15: // HK REIT
                logoImage.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    childFM = SectorQuoteFragment.newInstance("REIT");
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    // The left time text is hidden only in the REIT branch that shows the header
                    // row.
                    leftText.setVisibility(View.GONE);
                    childFM = SectorEtfFragment.newInstance("REIT");
                }
                break;
            case 21: // Sector Overview
                logoImage.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    HkIndustryOverviewFragment fragment = new HkIndustryOverviewFragment();
                    childFM = fragment;
                    fragment.jumpFromUpDownIndustry(StockViewHelper.selectedCode);
                    // Cases 21, 35, 36 and 64 all pass the field string "36" together with the
                    // shared StockViewHelper.sortOrder as the starting sort.
                    fragment.setFieldAndOrder("36", StockViewHelper.sortOrder);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    childFM = new HKIndustryFragment();
                    ((HKIndustryFragment) childFM).jumpFromMarketIndustryUpDown(StockViewHelper.selectedCode);
                    ((HKIndustryFragment) childFM).setFieldAndOrder("36", StockViewHelper.sortOrder);

                }
                break;
            case 35:
                logoImage.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                // Cases 35 and 36 build the same class and differ only in the argument, 0 or 1.
                childFM = AShareIndustryFragment.newInstance(0);
                ((AShareIndustryFragment) childFM).setIndustryCode(StockViewHelper.selectedCode);
                ((AShareIndustryFragment) childFM).setFieldAndOrder("36", StockViewHelper.sortOrder);
                break;
            case 36:
                logoImage.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                childFM = AShareIndustryFragment.newInstance(1);
                ((AShareIndustryFragment) childFM).setIndustryCode(StockViewHelper.selectedCode);
                ((AShareIndustryFragment) childFM).setFieldAndOrder("36", StockViewHelper.sortOrder);
                break;
            // Cases 40 and 41 differ only in the index passed, 3 or 4, and share one remark
            // string. Cases 42 and 43 always use NorthboundFragment, with indexes 1 and 2 and
            // their own remarks.
            case 40:
                modeButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_ashare_connect_remark_ec_hk));
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    childFM = NorthboundFragment2.newInstance(3);
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    childFM = NorthboundFragment.newInstance(3);
                }
                break;
            case 41:
                modeButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_ashare_connect_remark_ec_hk));
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    childFM = NorthboundFragment2.newInstance(4);
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    childFM = NorthboundFragment.newInstance(4);
                }
                break;
            case 42:
                modeButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_ashare_connect_more_ec_sh));
                refresh.setVisibility(View.VISIBLE);
                childFM = NorthboundFragment.newInstance(1);
                break;
            case 43:
                modeButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                // Among the northbound cases, only 43 also shows sideLayout.
                sideLayout.setVisibility(View.VISIBLE);
                rightText.setText(CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_ashare_connect_more_ec_sz));
                refresh.setVisibility(View.VISIBLE);
                childFM = NorthboundFragment.newInstance(2);
                break;
            case 64: { // US Industry
                logoImage.setVisibility(View.VISIBLE);
                // Here the US quote type, not the HK one, decides whether refresh is hidden.
                refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
                UsIndustryOverviewFragment fragment = new UsIndustryOverviewFragment();
                childFM = fragment;
                fragment.jumpFromUpDownIndustry(StockViewHelper.selectedCode);
                fragment.setFieldAndOrder("36", StockViewHelper.sortOrder);
                break;
            }
            case 121:
                logoImage.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(View.GONE);
                    childFM = SyveRexFragment2.newInstance("DCM");
                } else {
                    childFM = SyveRexFragment.newInstance("DCM");
                }
                break;
            case 27:
                refresh.setVisibility(View.GONE);
                // Types 27 and 998 build the same watchlist editor.
                childFM = new WatchListEditFragment();
                break;
            case 996:
                refresh.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                childFM = new IndexBarFragment();
                break;
            case 998:
                refresh.setVisibility(View.GONE);
                childFM = new WatchListEditFragment();
                break;
            case 28:
                refresh.setVisibility(View.GONE);
                childFM = new FutureWatchlistEditFragment();
                break;
            case 2002:
                refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                childFM = new PlaceOrderFragment();
                // Trade tickets take their arguments from the shared StockViewHelper.arguments
                // bundle, so it must be filled before this container's view is created.
                childFM.setArguments(StockViewHelper.arguments);
                break;
            case 2003:
                refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
                childFM = new UsTradeTicketFragment();
                childFM.setArguments(StockViewHelper.arguments);
                break;
            case 2004:
                refresh.setVisibility(View.VISIBLE);
                childFM = new OrderTicketFragment3();
                childFM.setArguments(StockViewHelper.arguments);
                break;
            case 2005:
                refresh.setVisibility(View.GONE);
                // Types 2005 and 12223 build the same class with different inputs: true and 0
                // against false and 3.
                childFM = PreIpoOrderFragment.newInstance(true, 0, StockViewHelper.arguments);
                break;
            case 12223:
                refresh.setVisibility(View.GONE);
                childFM = PreIpoOrderFragment.newInstance(false, 3, StockViewHelper.arguments);
                break;
            case 2006:
                refresh.setVisibility(View.GONE);
                childFM = new OrderTicketFragment();
                childFM.setArguments(StockViewHelper.arguments);
                break;

            case 2007:
                // No refresh visibility is set, so the button keeps its layout state.
                childFM = new TradeHistoryFragment();
                break;
            case 3001:
                refresh.setVisibility(View.GONE);
                // A logged-in user gets the domain-adjusted URL with the extra flag; otherwise an
                // empty URL is passed through the single-argument factory.
                childFM = AppFacade.isLoginOn() ? BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.ipoHistoryUrl), true) :
                        BSWebFragment.newInstance("");
                break;
            case 1006:
                refresh.setVisibility(View.GONE);
                childFM = TormeTorFragment.newInstance(contentType);
                break;
            case 999:
            case 1001:
            case 1005:
            case 1008:
            case 1013:
            case 1014:
            case 1017:
            case 10024:
            case 10081:
            case 10082:
            case 10112:
            case 10123:
            case 100610:
            case 100620:
                refresh.setVisibility(View.GONE);
                // The content type is passed through, so each listed value opens its own page
                // inside the same child class.
                childFM = MoreItemFragment.newInstance(contentType);
                break;
            case 9993:
            case 9994:
                refresh.setVisibility(View.GONE);
                childFM = NotificationFragment.newInstance(contentType);
                break;
            case 10061:
                refresh.setVisibility(View.GONE);
                childFM = TormeTorDepositFragment.newInstance();
                break;
            case 10062:
                refresh.setVisibility(View.GONE);
                childFM = WithdrawFragment.newInstance();
                break;
            case 10063:
                refresh.setVisibility(View.GONE);
                childFM = TransferFragment.newInstance();
                break;
            case 10064:
                refresh.setVisibility(View.GONE);
                childFM = TormeTorFxFragment.newInstance();
                break;
            case 10065: // Cash Movement Status
                refresh.setVisibility(View.VISIBLE);
                childFM = CashMoveStatusFragment.newInstance();
                break;
            case 9995: // LiveChat
                refresh.setVisibility(View.GONE);
                childFM = LiveChatFragment.newInstance();
                break;
            case 1020:
                refresh.setVisibility(View.GONE);
                childFM = AccountOpeningFragment.newInstance();
                break;
            case 10083:
                refresh.setVisibility(View.VISIBLE);
                childFM = MoveStatusFragment.newInstance();
                break;
            case 100812:
                refresh.setVisibility(View.GONE);
                childFM = DepositIsiFragment.newInstance();
                break;
            case 100821:
                refresh.setVisibility(View.GONE);
                childFM = StockWithdrawPhyFragment.newInstance();
                break;
            case 100822:
                refresh.setVisibility(View.GONE);
                childFM = StocksTransferWithdrawISIFragment.newInstance();
                break;
            case 100240:
                refresh.setVisibility(View.GONE);
                childFM = AppFacade.isLoginOn() ? BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.promotionPlanUrl), true) :
                        BSWebFragment.newInstance("");
                break;
            case 10084:
                refresh.setVisibility(View.GONE);
                // Unlike 3001, 100240, 2008 and 2009, these web pages are opened without a login
                // check.
                childFM = BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.stkOptTransferUrl), true);
                break;
            case 10132:
                refresh.setVisibility(View.GONE);
                childFM = BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.corpActionUrl), true);
                break;
            case 10121:
                refresh.setVisibility(View.GONE);
                childFM = BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.statementUrl), true);
                break;
            case 10134: // Change Password
                refresh.setVisibility(View.GONE);
                childFM = new ChangePasswordFragment();
                break;
            case 2008:
                refresh.setVisibility(View.GONE);
                childFM = AppFacade.isLoginOn() ? BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.oddLotUrl), true) :
                        BSWebFragment.newInstance("");
                break;
            case 2009:
                refresh.setVisibility(View.GONE);
                childFM = AppFacade.isLoginOn() ? BSWebFragment.newInstance(DomainReplaceUtil.getReplacedUrl(BSWebAPI.clientPortfolioUrl), true) :
                        BSWebFragment.newInstance("");
                break;
            case 10138:
                refresh.setVisibility(View.GONE);
                // The back button stays hidden for this type, although its listener is still
                // replaced.
                backButton.setVisibility(View.GONE);
                // These listeners read childFM only when clicked, so they can be set before the
                // child is assigned; the type check stops them acting on any other child.
                backButton.setOnClickListener(v -> {
                    if (childFM instanceof DeprecatedOpenAccountFragment) ((DeprecatedOpenAccountFragment) childFM).onBackPressed();
                });
                childFM = DeprecatedOpenAccountFragment.newInstance();
                break;
            case 10139:
                refresh.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(v -> {
                    if (childFM instanceof OpenAccountFragment) ((OpenAccountFragment) childFM).onBackPressed();
                });
                childFM = OpenAccountFragment.newInstance();
                break;
            case 101311:
                refresh.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(v -> {
                    if (childFM instanceof OpenAccountResumeFragment) ((OpenAccountResumeFragment) childFM).onBackPressed();
                });
                childFM = OpenAccountResumeFragment.newInstance();
                break;
            case 9991:
                refresh.setVisibility(View.GONE);
                childFM = NotificationListFragment.newInstance(contentType);
                break;

            case 997:
            case 1000:
            case 1010:
            case 1019:
            case 1021:
            case 2100:
            case 10011:
            case 10012:
            case 10013:
            case 10014:
            case 10052:
            case 10066:
            case 10111:
            case 10133:
            case 10140:
            case 10141:
            case 10142:
            case 10143:
            case 10171:
            case 10172:
            case 21002:
            case 100241:
            case 100242:
            case 100621:
            case 100811:
                refresh.setVisibility(View.GONE);
                // Every listed type opens a page of MoreChildFM chosen by the content type, with
                // refresh hidden.
                childFM = MoreChildFM.newInstance(contentType);
                break;

            case 10201:
                refresh.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(v -> {
                    if (childFM instanceof StockScreenerFrag) {
                        StockScreenerFrag fragment = (StockScreenerFrag) childFM;
                        fragment.onBackPressed();
                    }
                });
                childFM = new StockScreenerFrag();
                break;
            case 101415:
                refresh.setVisibility(View.GONE);
                childFM = MoreChildFM.newInstance(contentType);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(v -> {
                    if (childFM != null) {
                        // The child's onBackPressed result decides the outcome: if it reports the
                        // press as handled, nothing else happens; otherwise the activity closes,
                        // but only while the fragment is still attached.
                        if (!childFM.onBackPressed()) {
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Must be called before the view is created, since onViewCreated reads both values once; a
     * later call changes neither the shown title nor the existing child.
     */
    public void setParam(int contentType, String title) {
        this.contentType = contentType;
        this.title = title;
    }

    @Override
    protected void initScroll(int input) {
    }
}
