/*
 * Hosts the broker pages in a ViewPager with a tab strip: page 0 is BrokerStockFragment and page 1
 * is BrokerListFragment. Page selection and BrokerListFragment row clicks both go through
 * changeMenu. It switches childFM to the chosen page or, when the current page is chosen again,
 * asks that page to scroll up and reload. The static instance lets child pages reach this
 * fragment.
 */
package app.broker;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import quote.QuoteItem;

import java.util.ArrayList;
import java.util.List;

public class BrokerMainFragment extends BaseFragment {

  public static BrokerMainFragment instance;
  private MyFragmentPageAdapter pagerAdapter;
  private TabPagerStrip tabStrip;
  private ViewPager viewPager;
  private String[] tabTitles;
  private ArrayList<Fragment> fragments;
  private boolean ignorePageChange;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    instance = this;
    view = inflater.inflate(R.layout.com_talrotia_borker_main, container, false);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // After destruction the next page-selected event is treated as stale: it re-selects
    // currentChildIndex instead of the pager's position, and lastChildIndex -1 forces a full
    // switch.
    lastChildIndex = -1;
    ignorePageChange = true;
    // The static reference is cleared only if no newer instance has replaced it.
    if (instance == this) {
      instance = null;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    tabStrip = view.findViewById(R.id.id_tab);
    viewPager = view.findViewById(R.id.view_pager);
    refresh = (ImageView) view.findViewById(R.id.refresh);
    search = (ImageView) view.findViewById(R.id.search);

    ((ImageView) view.findViewById(R.id.back)).setOnClickListener(v -> getActivity().finish());
    search.setVisibility(View.GONE);
    search.setOnClickListener(v -> showPopupBar(true));
    refresh.setOnClickListener(v -> refresh());

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Consumes the flag once; a selection that already matches currentChildIndex falls through
        // to the normal path.
        if (ignorePageChange && currentChildIndex != position) {
          lastChildIndex = -1;
          changeMenu(currentChildIndex);
          ignorePageChange = false;
        } else {
          changeMenu(position);
        }
      }

    });

    tabTitles = view.getResources().getStringArray(R.array.com_talrotia_broker_array);
    fragments = new ArrayList<Fragment>();
    fragments.add(new BrokerStockFragment());
    fragments.add(new BrokerListFragment());
    pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);
    tabStrip.setTitles(viewPager, tabTitles);
    // currentChildIndex must be 0 or 1 here, the two entries of fragments.
    childFM = (RefreshContentFragment) fragments.get(currentChildIndex);
    tabStrip.setCurrentItem(currentChildIndex);
  }

  @Override
  public void _refresh(List<QuoteItem> data) {
  }

  @Override
  public void _refreshUI(Message msg) {
  }

  @Override
  public void dismissAllLoading() {
    if (childFM != null) {
      // The cast needs the current child to also be a RefreshContentLibFragment.
      RefreshContentLibFragment content = (RefreshContentLibFragment) childFM;
      content.setLoadingVisibility(false);
    }
  }

  @Override
  public void changeMenu(int index) {
    // A full switch runs when lastChildIndex is -1 or another page is chosen. Choosing the same
    // page again calls refreshChildAndScrollTop, plus performRequest(false) when that returns
    // true.
    if (lastChildIndex == -1 || currentChildIndex != index) {
      super.changeMenu(index);
      childFM = (RefreshContentFragment) fragments.get(index);
      tabStrip.setCurrentItem(index);
    } else {
      if (childFM.refreshChildAndScrollTop())
        childFM.performRequest(false);
    }
  }

}
