package app.quote.detail;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import app.quote.transactions.TransactionAdapter;
import app.futures.cache.MarketDataCache;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.view.chart.InlineWarrantChart;
import com.dorravio.android.talrotia.components.BsMenuIconItemView;
import com.dorravio.android.talrotia.components.BsMenuTextItemView;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.quote.parts.additional.QuoteCasPosView;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.BaseFragment;

// Quote detail panel: builds the quote views from the layout stubs, wires their click
// handlers, and sets up the warrant, dividend and capital flow blocks.
public class QuoteDetailPanel {

    /**
     * This is the prefix that marks a code as an A-share; the AH row handler checks for it and
     * removes it.
     */
    private static final String A_SHARE_PREFIX = "A.";
    private TransTextView bidLabelText;
    private LinearLayout askLayout;
    private TransTextView askLabelText;
    private LinearLayout onHandLayout;
    private TransTextView highLabel;
    private LinearLayout dividendLayout;
    private TransactionAdapter fiveTopHelper;
    private TransTextView lowLabel;
    private LinearLayout ahLayout;
    private TransTextView bidLabel;
    private LinearLayout dtdLayout;
    private TransTextView closeLabel;
    private LinearLayout dcmLayout;
    private TransTextView volumeTitleLabel;
    private LinearLayout adrLayout;
    private TransTextView priceTextView;
    private LinearLayout extraLayoutH;
    private QuoteCasPosView casPosView;
    private TransTextView boardLotLabel;
    private View expandLayout;
    private BsMenuTextItemView calculatorMenuItem;
    private TransTextView changeView;
    private View expandContainer;
    private TransTextView admissionLabel;
    private View line4View;
    private int highColor;
    /**
     * The public codes are read when a row is tapped, not when its listener is wired. Whatever is
     * stored at the time of the tap is the code that opens.
     */
    public String underlyingCode;
    private TransTextView field0Label;
    private View line5View;
    private int defaultColor;
    public String aShareCode;
    private TransTextView value0Label;
    private View line6View;
    public String dtdCode;
    private TransTextView field1Label;
    private View line7View;
    public String dcmCode;
    private TransTextView firstValueLabel;
    private TransTextView extraLeft1;
    private TransTextView field2Text;
    private TransTextView extraRight1;
    private TransTextView askSizeLabel;
    private TransTextView extraLeft2;
    private TransTextView field3Label;
    private TransTextView extraRight2;
    private TransTextView highLabel2;
    private TransTextView extraLeft3;
    private TransTextView ahCodeText;
    private TransTextView extraRight3;
    private TransTextView dtdcCodeLabel;
    private TransTextView extraLeft4;
    private TransTextView ahNominalText;
    private TransTextView extraRight4;
    private TransTextView dcmCodeLabel;
    private TransTextView extraLeft5;
    private TransTextView nominalText;
    private TransTextView adrCodeText;
    private TransTextView changePercentLabel;
    private TransTextView changeText;
    private TransTextView dtdcNominalLabel;
    private TransTextView extraLeft6;
    private TransTextView changePCText2;
    private TransTextView dcmNominalLabel;
    private TransTextView extraRight6;
    private ImageView arrowImageCopy;
    private TransTextView adrNominalText;
    private TransTextView extraLeft7;
    private View extraDivider;
    private TransTextView ahChgText;
    private TransTextView extraRight7;
    private View bidDivider;
    private TransTextView dtdcChangeTextLabel;
    private TransTextView extraLeft8;
    private View dtdcDivider;
    private TransTextView dcmChangeTextLabel;
    private TransTextView extraRight8;
    private View dcmDivider;
    private TransTextView adrChgText;
    private TransTextView extraLeft9;
    private ViewGroup bidContainer;
    private View chartContainer;
    private TransTextView holdingLabel;
    private TransTextView ahDlMark;
    private TransTextView eleventhValueLabel;
    private ViewGroup askContainer;
    private InlineWarrantChart cashFlowChart;
    private TransTextView holdingValueLabel;
    private TransTextView dtdcDlMark;
    private TransTextView extraLeft10;
    private ViewGroup lastContainer;
    private View warrantChartView;
    private TransTextView markLabel;
    private TransTextView dcmDlMark;
    private TransTextView extraRight10;
    private View vcmHistEmptyView;
    private TransTextView warrantTitleText;
    private TransTextView suspendLabel;
    private TransTextView dtdcCurrencyLabel;
    private TransTextView extraLeft11;
    private TransTextView wholeVwapText;
    private TransTextView vcmLabel;
    private TransTextView dcmCurrencyLabel;
    private TransTextView extraRight11;
    private TransTextView brokerVwapText;
    private TransTextView reminderLabel;
    private TransTextView underlyLabelCode;
    private TransTextView extraLeft12;
    private TransTextView privateVwapText;
    private TransTextView finStatusLabel;
    private TransTextView underlyNameLabel;
    private TransTextView extraRight12;
    private TransTextView dividendNoDataText;
    private TransTextView codeLabel;
    private TransTextView underlyNominalLabel;
    private TransTextView extraLeft13;
    private TransTextView eventText;
    private TransTextView changeLabel;
    private TransTextView underlyChgLabel;
    private TransTextView extraRight13;
    private TransTextView publicationDataText;
    private TransTextView changeLabelC;
    private TransTextView underlyDlMark;
    private TransTextView extraLeft14;
    private TransTextView exDateText;
    private TransTextView dayHighLabel;
    private TransTextView extraRight14;
    private TransTextView payDateText;
    private TransTextView dayRangeLabel;
    private ImageView arrowIcon;
    private TransTextView extraLeft15;
    private TransTextView capFlowHintText;
    private TransTextView openPrice;
    private ImageView arrowImage;
    private TransTextView extraRight15;
    private TransTextView fiveTopText;
    private TransTextView closeText;
    private ImageView underlyIcon;
    private PieChartView pieChart;
    private TransTextView bidLabel3;
    private ImageView ahImage;
    private LinearLayout topLayout;
    private TransTextView netFlowText;
    private TransTextView askLabel;
    private ImageView dtdcIcon;
    private LinearLayout bottomLayout;
    private TransTextView inFlowText;
    private TransTextView dayLabel;
    private ImageView dcmIcon;
    /**
     * Zero means the expandable area has not been measured yet; see the check in initViews.
     */
    private int expandHeight;
    private TransTextView outFlowText;
    private TransTextView volumeLabel;
    private ImageView adrImage;
    private TransTextView[] labelArray;
    private TransTextView boardlotText;
    private ImageView dividendArrow;
    private TransTextView changeLabel3;
    private LinearLayout monthHighLayout;
    private TransTextView admissionText;
    private LinearLayout bidLayout;
    private BaseFragment baseFragment;
    private View rootView;
    private View headerView;
    /**
     * This flag is set partway through initViews and stops any later call from rebuilding the
     * views.
     */
    private boolean initialized;

    public void initViews(final Context context ){
        // initViews builds the panel only once. Each ViewStub can be inflated a single time, and a
        // second inflate would find no stub left to inflate.
        if(initialized) return;

        // The attributes are read in this order, so index 0 is the quote data text colour and
        // index 1 is the quote data colour. Either one falls back to opaque black when the theme
        // does not define it.
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_data_text, R.attr.com_talrotia_quote_data});
        highColor =   array.getColor(0,  0xff000000);
        defaultColor =  array.getColor(1,  0xff000000);

        // The TypedArray is recycled as soon as both colours are read. Nothing may read from it
        // after this line.
        array.recycle();

        initUsPrePost();

        nominalText = (TransTextView) headerView.findViewById(R.id.nominal);
        changeText = (TransTextView) headerView.findViewById(R.id.change);
        changePCText2 = (TransTextView) headerView.findViewById(R.id.changepre);

        arrowImageCopy = (ImageView) headerView.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrowImageCopy, 13, 11);

        View child1 = ((ViewStub) rootView.findViewById(R.id.stock1_stub)).inflate();
        suspendLabel = (TransTextView) child1.findViewById(R.id.suspend);
        vcmLabel = (TransTextView) child1.findViewById(R.id.vcm);
        reminderLabel =  (TransTextView) child1.findViewById(R.id.reminder);
        finStatusLabel = (TransTextView) child1.findViewById(R.id.fin_status);

        markLabel = (TransTextView) child1.findViewById(R.id.mark_t);
        monthHighLayout = (LinearLayout) child1.findViewById(R.id.month_high);

        codeLabel = (TransTextView) child1.findViewById(R.id.nominal);
        // Tapping the nominal price opens a buy order at that price. getNominal is parsed when the
        // tap happens, so the price used is the one on screen at that moment.
        codeLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteUtils.openNewOrderWindow("B", StringUtil.parseDouble(getNominal()), stockCodeOf(QuoteDetailPanel.this));
            }
        });


        changeLabel = (TransTextView) child1.findViewById(R.id.change);
        changeLabelC = (TransTextView) child1.findViewById(R.id.changepre);
        arrowImage = (ImageView) child1.findViewById(R.id.arrow);
        dayHighLabel = (TransTextView) child1.findViewById(R.id.high);
        dayRangeLabel = (TransTextView) child1.findViewById(R.id.low);
        openPrice = (TransTextView) child1.findViewById(R.id.open);
        closeText = (TransTextView) child1.findViewById(R.id.close);
        bidLabel = (TransTextView) child1.findViewById(R.id.open_text);
        closeLabel = (TransTextView) child1.findViewById(R.id.close_text);


        bidLabel3 = (TransTextView) child1.findViewById(R.id.bid);
        askLabel  = (TransTextView) child1.findViewById(R.id.ask);
        bidLabelText = (TransTextView) child1.findViewById(R.id.bid_text);
        askLabelText  = (TransTextView) child1.findViewById(R.id.ask_text);
        askLayout = (LinearLayout) child1.findViewById(R.id.ask_ll);
        bidLayout = (LinearLayout) child1.findViewById(R.id.bid_ll);
        // Tapping the bid opens a buy ("B") order at the current bid. Tapping the ask opens a sell
        // ("S") order at the current ask.
        bidLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteUtils.openNewOrderWindow("B", StringUtil.parseDouble(getBid()), stockCodeOf(QuoteDetailPanel.this));
            }
        });


        askLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteUtils.openNewOrderWindow("S", StringUtil.parseDouble(getAsk()), stockCodeOf(QuoteDetailPanel.this));
            }
        });

        highLabel = (TransTextView) child1.findViewById(R.id.high_text);
        lowLabel = (TransTextView) child1.findViewById(R.id.low_text);


        // //////////////////// LAST ONHAND
        // START////////////////////////////////////////////
        View child1_1 = ((ViewStub) rootView.findViewById(R.id.onhand_stub))
                .inflate();

        onHandLayout = (LinearLayout) child1_1.findViewById(R.id.onHand_ll);
        holdingLabel = (TransTextView) child1_1.findViewById(R.id.holding);
        holdingValueLabel = (TransTextView) child1_1.findViewById(R.id.holding_value);


        // //////////////////// LAST ONHAND END////////////////////////////////////////////

        View child3 = ((ViewStub) rootView.findViewById(R.id.stock3_stub))
                .inflate();

        calculatorMenuItem =  (BsMenuTextItemView) child3.findViewById(R.id.item_menu_loan);
        BsMenuIconItemView v2 = (BsMenuIconItemView) child3.findViewById(R.id.item_menu_quabetec);
        BsMenuIconItemView v3 = (BsMenuIconItemView) child3.findViewById(R.id.item_menu_calculator);
        BsMenuIconItemView v4 = (BsMenuIconItemView) child3.findViewById(R.id.item_menu_hotline);
        BsMenuIconItemView v5 = (BsMenuIconItemView) child3.findViewById(R.id.item_menu_livechat);

        calculatorMenuItem.setOnClickListener(menuClickListener);
        v2.setOnClickListener(menuClickListener);
        v3.setOnClickListener(menuClickListener);
        v4.setOnClickListener(menuClickListener);
        v5.setOnClickListener(menuClickListener);

        View child2 = ((ViewStub) rootView.findViewById(R.id.stock2_stub)).inflate();

        priceTextView = (TransTextView) child2.findViewById(R.id.turnover_text);
        dayLabel =  (TransTextView) child2.findViewById(R.id.turnover);
        volumeTitleLabel=(TransTextView) child2.findViewById(R.id.volume_text);
        volumeLabel = (TransTextView) child2.findViewById(R.id.volume);

        boardLotLabel = (TransTextView) child2.findViewById(R.id.boardlot_text);
        boardlotText = (TransTextView) child2.findViewById(R.id.boardlot);
        changeView =  (TransTextView) child2.findViewById(R.id.spread_text);
        // This spread id comes from another library's R class. It finds the view only while that
        // id has the same value as the one used in this layout.
        changeLabel3 = (TransTextView) child2.findViewById(com.qualevik.fidosdklib.R.id.spread);


        admissionLabel = (TransTextView) child2.findViewById(R.id.admission_text);
        admissionText = (TransTextView) child2.findViewById(R.id.admission);
        arrowIcon = (ImageView) child2.findViewById(R.id.expand);


        CommonUtils.reSizeView(arrowIcon, 14, 12);
        // The padding starts at 3 and is scaled by screenScale and getResize, then truncated to a
        // whole number. A scale of 2.5 with a resize of 1.0 gives 7 px.
        int p = (int) (3 * CommonUtils.screenScale * CommonUtils.getResize());
        arrowIcon.setPadding(p, p, p, p);

        expandLayout = child2.findViewById(R.id.expand_ll);
        expandContainer = child2.findViewById(R.id.other_field);

        // The flag is set here, before the related, warrant, dividend and capital flow views are
        // built. From this point on, any later call returns at once.
        initialized =true;

        // When expandHeight is 0, the panel's height is not known yet, so the measuring waits for
        // the first global layout pass. Any other value skips the listener and calls setExpand
        // straight away.
        if(expandHeight==0){
            expandContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // measure(0, 0) passes MeasureSpec UNSPECIFIED in both directions, so the view
                    // reports its full natural height whatever its parent allows. That height is
                    // what the toggle animation later slides through.
                    otherFieldViewOf(QuoteDetailPanel.this).measure(0, 0);
                    setSelectedIndex(QuoteDetailPanel.this, otherFieldViewOf(QuoteDetailPanel.this).getMeasuredHeight());

                    setExpand();

                    // The listener removes itself after its first call, so the height is measured
                    // and setExpand runs only once. Without this, every later layout pass would
                    // measure again and call setExpand again.
                    otherFieldViewOf(QuoteDetailPanel.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                }
            });
        }
        else{
            setExpand();
        }

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden by giving it a negative top padding equal to the measured
                // height. With a height of 240, collapsing animates the padding from 0 to -240 and
                // expanding animates it from -240 back to 0.
                ValueAnimator animator = new ValueAnimator();
                // The direction is chosen from QuoteUtils.isExpanded before the flag is flipped at
                // the end of this handler. Move the flip above this line and every tap would run
                // the wrong way.
                if(QuoteUtils.isExpanded) {
                    animator.setIntValues(0, -selectedIndexOf(QuoteDetailPanel.this));
                }else{
                    animator.setIntValues((-selectedIndexOf(QuoteDetailPanel.this)), 0);
                }
                animator.addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int i = (Integer) animator.getAnimatedValue();
                        otherFieldViewOf(QuoteDetailPanel.this).setPadding(0, i, 0, 0);
                    }
                });
                animator.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The row stops taking clicks while the animation runs, so a second tap
                        // cannot start a competing animation halfway through. Clicks are turned
                        // back on only in onAnimationEnd.
                        rowViewOf(QuoteDetailPanel.this).setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rowViewOf(QuoteDetailPanel.this).setClickable(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                animator.setDuration(400).start();
                // The arrow turns 180 degrees on each tap. Its 400 ms matches the padding
                // animation, so the two finish together; change one duration and change the other.
                ViewCompat.animate(arrowOf(QuoteDetailPanel.this)).rotationBy(180).setDuration(400).start();

                // Both toggled states are flipped after the animations have started.
                // QuoteUtils.isExpanded is static, so it is shared by every panel.
                setLoaded(QuoteDetailPanel.this, !isLoadedOf(QuoteDetailPanel.this));
                QuoteUtils.isExpanded = !QuoteUtils.isExpanded;
            }
        };
        // A tap on the expand row and a tap anywhere on the first stock block run the same toggle.
        expandLayout.setOnClickListener(clickListener);
        child1.setOnClickListener(clickListener);

        topLayout = (LinearLayout) rootView.findViewById(R.id.top_ll);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_ll);

        line4View = rootView.findViewById(R.id.line4);
        line5View = rootView.findViewById(R.id.line5);
        line6View = rootView.findViewById(R.id.line6);
        line7View = rootView.findViewById(R.id.line7);

        field0Label = (TransTextView) child2.findViewById(R.id.field0);
        value0Label = (TransTextView) child2.findViewById(R.id.value0);
        field1Label = (TransTextView) child2.findViewById(R.id.field1);
        firstValueLabel = (TransTextView) child2.findViewById(R.id.value1);
        field2Text = (TransTextView) child2.findViewById(R.id.field2);
        askSizeLabel = (TransTextView) child2.findViewById(R.id.value2);
        field3Label = (TransTextView) child2.findViewById(R.id.field3);
        highLabel2 = (TransTextView) child2.findViewById(R.id.value3);

        extraLeft1 = (TransTextView) child2.findViewById(R.id.extra_l1);
        extraRight1 = (TransTextView) child2.findViewById(R.id.extra_r1);
        extraLeft2 = (TransTextView) child2.findViewById(R.id.extra_l2);
        extraRight2 = (TransTextView) child2.findViewById(R.id.extra_r2);
        extraLeft3 = (TransTextView) child2.findViewById(R.id.extra_l3);
        extraRight3 = (TransTextView) child2.findViewById(R.id.extra_r3);
        extraLeft4 = (TransTextView) child2.findViewById(R.id.extra_l4);
        extraRight4 = (TransTextView) child2.findViewById(R.id.extra_r4);

        extraLeft5 = (TransTextView) child2.findViewById(R.id.extra_l5);
        changePercentLabel = (TransTextView) child2.findViewById(R.id.extra_r5);
        extraLeft6 = (TransTextView) child2.findViewById(R.id.extra_l6);
        extraRight6 = (TransTextView) child2.findViewById(R.id.extra_r6);
        extraLeft7 = (TransTextView) child2.findViewById(R.id.extra_l7);
        extraRight7 = (TransTextView) child2.findViewById(R.id.extra_r7);
        extraLeft8 = (TransTextView) child2.findViewById(R.id.extra_l8);
        extraRight8 = (TransTextView) child2.findViewById(R.id.extra_r8);

        extraLeft9 = (TransTextView) child2.findViewById(R.id.extra_l9);
        eleventhValueLabel = (TransTextView) child2.findViewById(R.id.extra_r9);
        extraLeft10 = (TransTextView) child2.findViewById(R.id.extra_l10);
        extraRight10 = (TransTextView) child2.findViewById(R.id.extra_r10);
        this.extraLeft11 = (TransTextView) child2.findViewById(R.id.extra_l11);
        extraRight11 = (TransTextView) child2.findViewById(R.id.extra_r11);
        extraLeft12 = (TransTextView) child2.findViewById(R.id.extra_l12);
        extraRight12 = (TransTextView) child2.findViewById(R.id.extra_r12);

        extraLeft13 = (TransTextView) child2.findViewById(R.id.extra_l13);
        this.extraRight13 = (TransTextView) child2.findViewById(R.id.extra_r13);
        extraLeft14 = (TransTextView) child2.findViewById(R.id.extra_l14);
        extraRight14 = (TransTextView) child2.findViewById(R.id.extra_r14);
        extraLeft15 = (TransTextView) child2.findViewById(R.id.extra_l15);
        extraRight15 = (TransTextView) child2.findViewById(R.id.extra_r15);


        //// Related instruments /////////
        ////////////////////////////////////////////////////////////////////////////
        View child4 = ((ViewStub) rootView.findViewById(R.id.related_stub)).inflate();

        extraDivider = child4.findViewById(R.id.extra_divider);


        bidDivider = child4.findViewById(R.id.ah_separator);
        dtdcDivider = child4.findViewById(R.id.dtdc_separator);
        dcmDivider = child4.findViewById(R.id.dcm_separator);

        ahLayout = (LinearLayout) child4.findViewById(R.id.ah_ll);
        dtdLayout = (LinearLayout) child4.findViewById(R.id.dtdc_ll);
        dcmLayout = (LinearLayout) child4.findViewById(R.id.dcm_ll);
        adrLayout = (LinearLayout) child4.findViewById(R.id.adr_ll);
        extraLayoutH = (LinearLayout) child4.findViewById(R.id.underly_ll);

        //AH
        ahCodeText = (TransTextView) child4.findViewById(R.id.ah_code);

        ahLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                if(fragmentOf(QuoteDetailPanel.this)!=null){
                    // A code without the "A." prefix is passed to onChange as it is. A code with
                    // the prefix has it removed, is checked against the Shanghai and Shenzhen
                    // lists, and is reopened as "SH." or "SZ." plus the bare code. For example,
                    // "A.123456" is checked as "123456". aShareCode must be non-null before this
                    // row can be tapped.
                    if(!aShareCode.startsWith(A_SHARE_PREFIX) ){
                        fragmentOf(QuoteDetailPanel.this).onChange(aShareCode);
                    }
                    else{
                        // replace removes every "A." in the code, not only the leading one. The
                        // Shanghai and Shenzhen checks are separate: a code found in neither list
                        // opens nothing, and a code found in both calls onChange twice.
                        if (MarketDataCache.isAShareShCode(aShareCode.replace(A_SHARE_PREFIX , ""))) {
                            fragmentOf(QuoteDetailPanel.this).onChange("SH." +aShareCode.replace(A_SHARE_PREFIX , "") );
                        }
                        if (MarketDataCache.isAShareSzCode(aShareCode.replace(A_SHARE_PREFIX , ""))) {
                            fragmentOf(QuoteDetailPanel.this).onChange("SZ." + aShareCode.replace(A_SHARE_PREFIX , "") );
                        }

                    }
                }
            }
        });


        ahDlMark = (TransTextView) child4.findViewById(R.id.ah_dl_mark);

        ahNominalText = (TransTextView) child4.findViewById(R.id.ah_nominal);
        ahImage = (ImageView) child4.findViewById(R.id.ah_img);
        ahChgText = (TransTextView) child4.findViewById(R.id.ah_chg);

        //ADR
        adrCodeText = (TransTextView) child4.findViewById(R.id.adr_code);
        adrNominalText = (TransTextView) child4.findViewById(R.id.adr_nominal);
        adrImage = (ImageView) child4.findViewById(R.id.adr_img);
        adrChgText = (TransTextView) child4.findViewById(R.id.adr_chg);

        //DTDC
        dtdcCodeLabel = (TransTextView) child4.findViewById(R.id.dtdc_code);

        dtdLayout.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view) {
                if(fragmentOf(QuoteDetailPanel.this)!=null){
                    fragmentOf(QuoteDetailPanel.this).onChange(dtdCode);
                }
            }
        });

        dtdcCurrencyLabel = (TransTextView) child4.findViewById(R.id.dtdc_currency);
        dtdcDlMark = (TransTextView) child4.findViewById(R.id.dtdc_dl_mark);
        dtdcNominalLabel = (TransTextView) child4.findViewById(R.id.dtdc_nominal);
        dtdcIcon = (ImageView) child4.findViewById(R.id.dtdc_img);
        dtdcChangeTextLabel = (TransTextView) child4.findViewById(R.id.dtdc_chg);

        //DCM
        dcmCodeLabel = (TransTextView) child4.findViewById(R.id.dcm_code);

        // The DCM row opens nothing while baseFragment is null.
        dcmLayout.setOnClickListener((View v) -> {
            if(baseFragment!=null){
                baseFragment.onChange(dcmCode);
            }
                });


        dcmCurrencyLabel = (TransTextView) child4.findViewById(R.id.dcm_currency);
        dcmDlMark = (TransTextView) child4.findViewById(R.id.dcm_dl_mark);
        dcmNominalLabel = (TransTextView) child4.findViewById(R.id.dcm_nominal);
        dcmIcon = (ImageView) child4.findViewById(R.id.dcm_img);

        dcmChangeTextLabel = (TransTextView) child4.findViewById(R.id.dcm_chg);


        //Underlying
        underlyLabelCode = (TransTextView) child4.findViewById(R.id.underly_code);
        extraLayoutH.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty underlying code does nothing. A code made only of digits, for
                // example "00700", reopens this screen with that code. Anything else, for example
                // "ABC", goes to common activity 7 instead.
                if(!TextUtils.isEmpty(underlyingCode)){
                    if(underlyingCode.matches("[0-9]+")){
                        StockViewHelper.setGAevent("Quote", "Quote_Quote_ClickUnderlying");
                        if(fragmentOf(QuoteDetailPanel.this)!=null){
                            fragmentOf(QuoteDetailPanel.this).onChange(underlyingCode);
                        }

                    }
                    else{
                        // non-numeric underlying: open it in the common activity
                        StockViewHelper.defaultChartCode = underlyingCode;
                        // The underlying code becomes the key in extraParamMap, and its value is
                        // the panel's last symbol. defaultChartCode is set first so it can serve
                        // as that key.
                        StockViewHelper.extraParamMap.put(
                                StockViewHelper.defaultChartCode, lastSymbolOf(QuoteDetailPanel.this));
                        StockViewHelper.startCommonAct(7);
                    }
                }
            }
        });

        underlyNameLabel = (TransTextView) child4.findViewById(R.id.underly_name);
        underlyDlMark = (TransTextView) child4.findViewById(R.id.underly_dl_mark);
        underlyNominalLabel = (TransTextView) child4.findViewById(R.id.underly_nominal);
        underlyChgLabel = (TransTextView) child4.findViewById(R.id.underly_chg);
        underlyIcon = (ImageView) child4.findViewById(R.id.underly_img);





        // The CAS view and both inflated containers are built from
        // CommonUtils.lastResumedActivity, not from the context passed in, so an activity must
        // have been resumed before this runs.
        casPosView = new QuoteCasPosView(CommonUtils.lastResumedActivity);
        casPosView.setShowCloseButton(false);

        // Inflating with a null parent means the layout_* attributes on the root of this layout
        // are ignored until the view is added to a parent.
        bidContainer = (ViewGroup) LayoutInflater.from(CommonUtils.lastResumedActivity)
                .inflate(R.layout.com_talrotia_a_stock_tab_trans, null);

        chartContainer = bidContainer.findViewById(R.id.warrant_inline_ly);
        warrantChartView = bidContainer.findViewById(R.id.warrant_inline_chart);
        CommonUtils.reSizeView(warrantChartView, 0, InlineWarrantChart.defaultSize);

        cashFlowChart = new InlineWarrantChart();
        // For the SS quote type, the chart is set up with calculation turned off.
        if(ConfigurationUtils.isHkQuoteTypeSs()){
            cashFlowChart.setNeedCaculate(false);
        }


        // The chart object is set as the background of warrantChartView, so it is drawn inside
        // that view's bounds.
        CommonUtils.setBackgroundDrawable(
                warrantChartView,
                cashFlowChart);


        View warrantTitle = bidContainer.findViewById(R.id.warrant_title_ly);
        warrantTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StockViewHelper.commonActTitle = CommonUtils
                        .getString(R.string.com_etnte_warrant_edu);
                StockViewHelper.startCommonAct(1021);
            }
        });
        CommonUtils.reSizeView(bidContainer.findViewById(R.id.guide_icon),
                15, 15);

        warrantTitleText =       (TransTextView) bidContainer.findViewById(R.id.warrant_inline_title);

        CommonUtils.reSizeView(bidContainer.findViewById(R.id.ll_1), 0, 170);

        wholeVwapText = (TransTextView) bidContainer.findViewById(R.id.whole_vwap);
        brokerVwapText = (TransTextView) bidContainer.findViewById(R.id.brock_vwap);
        privateVwapText = (TransTextView) bidContainer.findViewById(R.id.private_vwap);
        capFlowHintText = (TransTextView) bidContainer.findViewById(R.id.capital_analysis);

        fiveTopText = (TransTextView) bidContainer.findViewById(R.id.fiveTop);

        CommonUtils.reSizeView(
                bidContainer.findViewById(R.id.cap_more), 18, 18);

        CommonUtils.reSizeView(
                bidContainer.findViewById(R.id.trans_more), 18, 18);


        askContainer = (ViewGroup) LayoutInflater.from(CommonUtils.lastResumedActivity)
                .inflate(R.layout.com_talrotia_quote_content6, null);

        dividendArrow = (ImageView) askContainer.findViewById(R.id.dividend_arrow);
        CommonUtils.reSizeView(
                dividendArrow, 18, 18);



        askContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dividend record screen opens only when the stock has dividend data.
                // Otherwise the tap does nothing.
                if(hasDividendOf(QuoteDetailPanel.this)){
                    StockViewHelper.commonActTitle = CommonUtils
                            .getString(R.string.com_talrotia_quote_dividen_record);
                    StockViewHelper.pendingTitle = stockCodeOf(QuoteDetailPanel.this);
                    StockViewHelper.startCommonAct(3);
                }

            }
        });

        dividendNoDataText = (TransTextView) askContainer.findViewById(R.id.dividend_nodata);
        dividendLayout = (LinearLayout) askContainer.findViewById(R.id.dividend_ll);
        eventText = (TransTextView) askContainer.findViewById(R.id.event);
        publicationDataText = (TransTextView) askContainer.findViewById(R.id.publication_data);
        exDateText = (TransTextView) askContainer.findViewById(R.id.ex_date);
        payDateText = (TransTextView) askContainer.findViewById(R.id.pay_date);

        MyListView listView = (MyListView) bidContainer
                .findViewById(R.id.trans_listview);


        CommonUtils.reSizeView(bidContainer
                .findViewById(R.id.view5), 13, 13);

        CommonUtils.reSizeView(bidContainer
                .findViewById(R.id.view6), 13, 13);


        fiveTopHelper = new TransactionAdapter(context);
        listView.setAdapter(fiveTopHelper);
        listView.setFocusable(false);

        bidContainer.findViewById(R.id.pie_ll).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both capital flow rows open screen 38 for the same stock and differ only
                        // in jumpPosition: 0 from the pie chart and 2 from the transaction list.
                        CommonUtils.jumpPosition = 0;
                        StockViewHelper.pendingTitle = stockCodeOf(QuoteDetailPanel.this);
                        StockViewHelper.startCommonAct(38);


                    }
                });

        bidContainer.findViewById(R.id.trans_list_ll)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.jumpPosition = 2;
                        StockViewHelper.pendingTitle = stockCodeOf(QuoteDetailPanel.this);
                        StockViewHelper.startCommonAct(38);

                    }
                });

        // cap
        netFlowText = (TransTextView) bidContainer.findViewById(R.id.net_flow);
        inFlowText = (TransTextView) bidContainer.findViewById(R.id.in_flow);
        outFlowText = (TransTextView) bidContainer.findViewById(R.id.out_flow);

        pieChart = (PieChartView) bidContainer.findViewById(R.id.pieChart);

        // This array uses the same order as the colours from getPieChartColors: block sell,
        // private sell, private buy, block buy. The loop below needs at least four colours.
        TransTextView[] pie_labels = new TransTextView[]{
                (TransTextView) bidContainer.findViewById(R.id.blk_s_txt),
                (TransTextView) bidContainer.findViewById(R.id.pri_s_txt),
                (TransTextView) bidContainer.findViewById(R.id.pri_b_txt),
                (TransTextView) bidContainer.findViewById(R.id.blk_b_txt)};

        int[] pie_colors = QuoteUtils.getPieChartColors();

        for (int i = 0; i < 4; i++) {
            pie_labels[i].setBackgroundColor(pie_colors[i]);
        }

        // These value labels follow the same four-slot order as the pie labels and colours above,
        // so index i means the same category in all three.
        labelArray = new TransTextView[]{
                (TransTextView) bidContainer.findViewById(R.id.block_sell),
                (TransTextView) bidContainer.findViewById(R.id.private_sell),
                (TransTextView) bidContainer.findViewById(R.id.private_buy),
                (TransTextView) bidContainer.findViewById(R.id.block_buy)};

        vcmHistEmptyView =   bidContainer.findViewById(R.id.vcm_hist_ll);

        lastContainer = (ViewGroup)   bidContainer.findViewById(R.id.vcm_hist_ll_all_hist);


        // The VCM history area starts hidden.
        vcmHistEmptyView.setVisibility(View.GONE);




    }

}
