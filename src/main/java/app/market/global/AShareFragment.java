/*
 * Builds the A-share market screen: an index menu plus Shanghai and Shenzhen industry-breadth and
 * top-20 ranking sections inside a pull-to-refresh scroll view. Tapping a section header toggles
 * its content with a 200 ms expand/collapse animation. The static collapsed flags decide which
 * sections take part in requests, quote handling and UI updates, so a hidden section stops loading
 * data. Requests go out through sendRequest with the shared mHandler, quote structs arrive in
 * handleQuoteStruct, and handleUI has sections send message codes that _refreshUI switches on to
 * update the matching section. The arrow and "more" icons mirror each section's state through
 * rotation and alpha.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.animation.ExpandCollapseAnimation;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.belrotor.AShareIndexSection;
import app.market.base.BaseQuoteSection;
import app.market.industry.IndustryBreadthView;
import app.market.rank.AShareRankView;

import java.util.HashMap;
import java.util.Map;

public class AShareFragment extends QuoteRefreshFragment {
	private View rootView;
	private MyScrollView scrollView;
	// 1 = section collapsed, 0 = section expanded
	private static int shTop20Collapsed =1;
    private static int szTop20Collapsed =1;
    private static int shIndustryCollapsed =0;
    private static int szIndustryCollapsed =0;

	private LinearLayout indexLayout;
	private LinearLayout shIndustryHeader;
	private LinearLayout shIndustryContent;
	private LinearLayout szIndustryHeader;
	private LinearLayout szIndustryContent;
	private LinearLayout shTop20Header;
	private LinearLayout shTop20Content;
	private LinearLayout szTop20Header;
	private LinearLayout szTop20Content;

	private ImageView indexMoreImg;
    /**
     * The section helpers are created when the fields initialise, so they exist before
     * onCreateView. Each one gets its content container later, in bindViews.
     */
    AShareIndexSection indexMenu = new AShareIndexSection();
    IndustryBreadthView shIndustry = new IndustryBreadthView();
	private ImageView shIndustryImg;
	private ImageView shIndustryMoreImg;
    IndustryBreadthView szIndustry = new IndustryBreadthView();
	private ImageView szIndustryImg;
	private ImageView szIndustryMoreImg;
    AShareRankView shTop20 = new AShareRankView();
	private ImageView shTop20Img;
	private ImageView shTop20MoreImg;
    AShareRankView szTop20 = new AShareRankView();
	private ImageView szTop20Img;
	private ImageView szTop20MoreImg;

	/**
	 * Lets only one section animate at a time. animateSection sets it to false when it starts,
	 * onAnimationEnd sets it back to true, and header taps are ignored while it is false.
	 */
	private boolean animationIdle = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_market_ashare_layout, null);
		bindViews();
		prepareForReWait108();
		code108 = new String[]{"indexJson"};
		return super.createView(rootView);
	}

	private void bindViews(){
		scrollView = rootView.findViewById(R.id.scrollview);
		swipe = rootView.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Setting isRefreshing lets the 32131 branch of _refreshUI end the pull-to-refresh
				// spinner once the index data has been drawn.
				isRefreshing = true;
				// performRequest gets true only when SettingLibHelper.updateType equals 1, and
				// false for every other value.
				performRequest(SettingLibHelper.updateType == 1 ? true : false);
			}
		});
		// The swipe layout is linked to the scroll view only when it reports itself pullable.
		if(swipe.getPullable()){
			scrollView.setSwipe(swipe);
		}
		indexLayout = rootView.findViewById(R.id.layout_index);
		shIndustryHeader = rootView.findViewById(R.id.sh_layout_industry);
		shIndustryContent = rootView.findViewById(R.id.sh_industry_ll);
		szIndustryHeader = rootView.findViewById(R.id.sz_layout_industry);
		szIndustryContent = rootView.findViewById(R.id.sz_industry_ll);
		shTop20Header = rootView.findViewById(R.id.sh_top20_layout);
		shTop20Content = rootView.findViewById(R.id.sh_top20_ll);
		szTop20Header = rootView.findViewById(R.id.sz_top20_layout);
		szTop20Content = rootView.findViewById(R.id.sz_top20_ll);

		// Each section draws into its own content container. The boolean is true for the sh
		// instances and false for the sz instances.
		indexMenu.initView(rootView.findViewById(R.id.layout_index_menu));
        shIndustry.initView(shIndustryContent, true);
        szIndustry.initView(szIndustryContent, false);
        shTop20.initView(shTop20Content, true);
        szTop20.initView(szTop20Content, false);

        // All headers share one listener, which tells them apart by view id.
        indexLayout.setOnClickListener(layoutClickListener);
        shIndustryHeader.setOnClickListener(layoutClickListener);
        szIndustryHeader.setOnClickListener(layoutClickListener);
        shTop20Header.setOnClickListener(layoutClickListener);
        szTop20Header.setOnClickListener(layoutClickListener);

        indexMoreImg = rootView.findViewById(R.id.img_index_more);
		shIndustryImg = rootView.findViewById(R.id.sh_img_industry);
		shIndustryMoreImg = rootView.findViewById(R.id.sh_img_industry_more);
		szIndustryImg = rootView.findViewById(R.id.sz_img_industry);
		szIndustryMoreImg = rootView.findViewById(R.id.sz_img_industry_more);
		shTop20Img = rootView.findViewById(R.id.sh_top20_img);
		shTop20MoreImg = rootView.findViewById(R.id.sh_top20_img_more);
		szTop20Img = rootView.findViewById(R.id.sz_top20_img);
		szTop20MoreImg = rootView.findViewById(R.id.sz_top20_img_more);
        indexMoreImg.setOnClickListener(moreClickListener);
		shIndustryMoreImg.setOnClickListener(moreClickListener);
		szIndustryMoreImg.setOnClickListener(moreClickListener);
		shTop20MoreImg.setOnClickListener(moreClickListener);
		szTop20MoreImg.setOnClickListener(moreClickListener);

        // Restores the saved collapsed state with no animation, so a rebuilt view opens exactly as
        // the user left it.
        if(shIndustryCollapsed == 1) {
            collapseSection(shIndustryImg, shIndustryMoreImg, shIndustryContent);
        }
        if(szIndustryCollapsed ==1) {
            collapseSection(szIndustryImg, szIndustryMoreImg, szIndustryContent);
        }
        if(shTop20Collapsed == 1) {
            collapseSection(shTop20Img, shTop20MoreImg, shTop20Content);
        }
        if(szTop20Collapsed == 1) {
            collapseSection(szTop20Img, szTop20MoreImg, szTop20Content);
        }
	}

	/**
	 * Snaps a section to its collapsed look at once. Content goes GONE, and zero-duration
	 * animators set the arrow to -90 degrees and the more icon to alpha 0. This matches the end
	 * state of a collapse in animateSection, including the more icon becoming unclickable.
	 */
	private void collapseSection(ImageView imgView, ImageView imgMoreView, LinearLayout layoutContent) {
        layoutContent.setVisibility(View.GONE);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(imgView, "rotation", 0, -90).setDuration(0);
        ObjectAnimator fade = ObjectAnimator.ofFloat(imgMoreView, "alpha", 1, 0).setDuration(0);
        imgMoreView.setClickable(false);
        rotate.start();
        fade.start();
    }

	/**
	 * Each branch assigns the shared static fields (title, jump position, sort type) before
	 * calling startCommonAct with that section's screen number.
	 */
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_index_more) {
				StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_ashare_index);
                StockViewHelper.startCommonAct(37);
			}

			// Both industry buttons open screen 31 with jumpPosition 0. The only difference is
			// QuoteDataMapper.sortType, which is 0 for sh and 1 for sz.
			if (v.getId() == R.id.sh_img_industry_more) {
                CommonUtils.jumpPosition = 0;
                QuoteDataMapper.sortType = 0;
                StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_industry);
                StockViewHelper.startCommonAct(31);
			}

			if (v.getId() == R.id.sz_img_industry_more) {
                CommonUtils.jumpPosition = 0;
                QuoteDataMapper.sortType = 1;
				StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_industry);
                StockViewHelper.startCommonAct(31);
			}

			if (v.getId() == R.id.sh_top20_img_more) {
				// The rank view's current static sort index is used twice: it is stored through
				// setLastIndex and passed on as the jump position.
				shTop20.setLastIndex(AShareRankView.hkSortIndex);
				StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_sh);
                CommonUtils.jumpPosition = AShareRankView.hkSortIndex;
				StockViewHelper.startCommonAct(33);
			}

			if (v.getId() == R.id.sz_top20_img_more) {
				szTop20.setLastIndex(AShareRankView.ssSortIndex);
				StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_sz);
                CommonUtils.jumpPosition = AShareRankView.ssSortIndex;
				StockViewHelper.startCommonAct(34);
			}
		}
	};

	/**
	 * The current visibility picks the direction, and the static flag is updated before the
	 * animation starts. That way sendRequest, handleUI and handleQuoteStruct drop or include the
	 * section at once, while its request is only removed or sent when the animation ends. Example:
	 * tapping an expanded sh industry header sets shIndustryCollapsed to 1, then calls
	 * animateSection with 1, and removeRequest runs 200 ms later.
	 */
	View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Taps that arrive during a running animation are dropped rather than queued.
            if (!animationIdle) {
                return;
            }
            if (v.getId() == R.id.sh_layout_industry) {
                if (shIndustryContent.getVisibility() == View.VISIBLE) {
                    shIndustryCollapsed = 1;
                    animateSection(shIndustry, 0, shIndustryContent,1, shIndustryImg,shIndustryMoreImg);
                } else {
                    shIndustryCollapsed = 0;
                    animateSection(shIndustry, 0, shIndustryContent,View.VISIBLE, shIndustryImg,shIndustryMoreImg);
                }
            }
            if (v.getId() == R.id.sz_layout_industry) {
				if(szIndustryContent.getVisibility() == View.VISIBLE) {
                    szIndustryCollapsed = 1;
                    animateSection(szIndustry,0, szIndustryContent,1, szIndustryImg,szIndustryMoreImg);
				} else {
                    szIndustryCollapsed = 0;
                    animateSection(szIndustry,0, szIndustryContent,View.VISIBLE, szIndustryImg,szIndustryMoreImg);
				}
			}
            if (v.getId() == R.id.sh_top20_layout) {
				if(shTop20Content.getVisibility() == View.VISIBLE) {
                    shTop20Collapsed = 1;
                    // The top-20 sections pass 32137 and 32138 as request codes, the same codes
                    // sendRequest uses and _refreshUI handles. The industry sections pass 0.
                    animateSection(shTop20, 32137, shTop20Content,1, shTop20Img,shTop20MoreImg);

                } else {
                    shTop20Collapsed = 0;
                    animateSection(shTop20, 32137, shTop20Content,View.VISIBLE, shTop20Img,shTop20MoreImg);

				}
			}
            if (v.getId() == R.id.sz_top20_layout) {
				if(szTop20Content.getVisibility() == View.VISIBLE) {
                    szTop20Collapsed = 1;
                    animateSection(szTop20, 32138, szTop20Content,1, szTop20Img,szTop20MoreImg);
                } else {
                    szTop20Collapsed = 0;
                    animateSection(szTop20, 32138, szTop20Content,View.VISIBLE, szTop20Img,szTop20MoreImg);
				}
			}
		}
	};

	// visibility: 0 expands the section, 1 collapses it
	private void animateSection(final BaseQuoteSection bqs, final int requestCode, final View v, final int visibility, final ImageView imgView, final ImageView imgMoreView){
		// The same idle check appears in layoutClickListener, so a call while another section is
		// animating does nothing.
		if(animationIdle){
			animationIdle = false;
			Animation a = new ExpandCollapseAnimation(v, visibility);
			a.setDuration(200);
			v.startAnimation(a);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationIdle = true;
					// View.VISIBLE is 0, the expand value. On expand, the more icon is re-enabled
					// and the section's request is sent only once the content is fully open. On
					// collapse, the icon is disabled and the section's request is removed.
					if(visibility==View.VISIBLE) {
						imgMoreView.setClickable(true);
						bqs.sendRequest(requestCode, mHandler, commandType,false);
					} else {
                        imgMoreView.setClickable(false);
						bqs.removeRequest();
					}
				}
			});
			// The arrow turns between -90 and 0 degrees and the more icon fades between alpha 0
			// and 1. Both run for the same 200 ms as the content animation.
			if(visibility==View.VISIBLE) {
				ObjectAnimator a_img = ObjectAnimator.ofFloat(imgView, "rotation", -90,0).setDuration(200);
				ObjectAnimator d_img = ObjectAnimator.ofFloat(imgMoreView, "alpha", 0,1).setDuration(200);
				a_img.start();
				d_img.start();
			} else {
				ObjectAnimator a_img = ObjectAnimator.ofFloat(imgView, "rotation", 0,-90).setDuration(200);
				ObjectAnimator d_img = ObjectAnimator.ofFloat(imgMoreView, "alpha", 1,0).setDuration(200);
				a_img.start();
				d_img.start();
			}
		}
	}

	@Override
	public void sendRequest(boolean isRefresh){
        // The index menu is requested every time, and every other section only when its flag is 0.
        // Example: in the default state (industry 0, top-20 1), three requests go out: index, sh
        // industry and sz industry.
        indexMenu.sendRequest(0,mHandler,commandType,isRefresh);
        if(shIndustryCollapsed == 0) {
            shIndustry.sendRequest(0, mHandler, commandType, isRefresh);
        }
        if(szIndustryCollapsed == 0) {
            szIndustry.sendRequest(0, mHandler, commandType, isRefresh);
        }
        if(shTop20Collapsed == 0) {
            shTop20.sendRequest(32137, mHandler, commandType, isRefresh);
        }
        if(szTop20Collapsed == 0){
            szTop20.sendRequest(32138, mHandler, commandType, isRefresh);
        }
	}

	@Override
	public void handleUI(HashMap<String,Object> result){
        // The index menu and the expanded top-20 sections get message codes (32131, 32134, 32135)
        // that _refreshUI turns into list and adapter updates. The industry sections instead
        // consume the result map directly.
        indexMenu.sendMessage(32131);
        if(shIndustryCollapsed == 0) {
            shIndustry.handleADUIBarData(result);
        }
        if(szIndustryCollapsed == 0) {
            szIndustry.handleADUIBarData(result);
        }
        if(shTop20Collapsed == 0){
            shTop20.sendMessage(32134);
        }
        if(szTop20Collapsed == 0) {
            szTop20.sendMessage(32135);
        }
	}

	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String,Object>  result) {
		// Each quote reaches the index menu as a code plus its field map. The other sections get
		// the whole struct, but only while they are expanded.
		String code = quoteStruct.getCode();
		Map<String,Object> values = quoteStruct.getFieldValueMap();
        indexMenu.setReturnData(code,values);
        if(shIndustryCollapsed == 0) {
            shIndustry.handleQuoteStruct(quoteStruct, result);
        }
        if(szIndustryCollapsed == 0) {
            szIndustry.handleQuoteStruct(quoteStruct, result);
        }
        if(shTop20Collapsed == 0){
            shTop20.handleQuoteStruct(quoteStruct, result);
        }
        if(szTop20Collapsed == 0){
            szTop20.handleQuoteStruct(quoteStruct, result);
        }
        // isNeedRefresh is true if the index menu or either top-20 section has pending data. The
        // industry sections are not included.
        isNeedRefresh = indexMenu.hasPendingData
                ||shTop20.hasPendingData
                ||szTop20.hasPendingData
        ;
	}

	@Override
	public void _refreshUI(final Message msg) {
		// The base handling runs first, then the message code picks the section. 32131 clears
		// isRefreshing and calls refreshFinish(0) only during a pull refresh, then hides loading
		// and rebuilds the index list.
		super._refreshUI(msg);
		switch (msg.what) {
		case 32131:
			if(isRefreshing) {
				isRefreshing = false;
				swipe.refreshFinish(0);
			}
			setLoadingVisibility(false);
            indexMenu.setList();
			break;
		case 32134:
			setLoadingVisibility(false);
			shTop20.adapter.notifyDataSetChanged();
			break;
		case 32135:
            setLoadingVisibility(false);
			szTop20.adapter.notifyDataSetChanged();
			break;
		case 32137:
			// For 32137 and 32138, msg.obj is cast to String and given to the matching rank view's
			// handleCode.
			shTop20.handleCode((String) msg.obj);
			break;
		case 32138:
			szTop20.handleCode((String) msg.obj);
			break;
		}
	}

	@Override
	public void startMyTimer(boolean isRefresh) {
		// The base timer runs only when isHkQuoteTypeSs returns true. Otherwise a single
		// non-refresh sendRequest is made, whatever isRefresh says.
		if(ConfigurationUtils.isHkQuoteTypeSs()){
			super.startMyTimer(isRefresh);
		} else {
				sendRequest(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// scrollView stays null until bindViews runs, so this call can come before the view
		// exists.
		if (scrollView != null)
			scrollView.scrollTo(0, 0);
		return super.refreshChildAndScrollTop();
	}

	@Override
	public void onResume() {
		// Both rank views run initBtn on every resume, before the base resume logic.
		shTop20.initBtn();
		szTop20.initBtn();
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible, it shows the refresh control and pushes the MarketSzSh ad
		// link (only if a menu-changed callback is registered), then hides the side bar.
		if(isVisibleToUser){
            setRefreshVisibility(true);
            if(CommonUtils.getMenuChangedCallback()!=null)
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.MarketSzSh));
            CommonUtils.hideSideBar();
		}
	}

}
