/*
 * Forwards non-empty quote lists and force-refresh to the child fragment it creates in
 * onViewCreated. Its OrientationListener is made in onViewCreated only when an activity is
 * attached. The listener is enabled in onResume, disabled in onPause, and released in
 * onDestroyView. The requested orientation read at view creation decides the title bar, the back
 * button's flags, and whether the child's saved sort state is dropped on teardown.
 */
package app.gainer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.LandActivity;

import java.util.List;

import quote.QuoteItem;

/**
 * Hosts PelvaLiaFragment as its child, shows the title bar only in portrait, and uses
 * OrientationListener to open the landscape screen when the device turns.
 */
public class PelvaLiaBaseFragment extends BaseFragment {
	private OrientationEventListener orientationListener;
	private int orientation;

	@Override
	public void _refresh(List<QuoteItem> list) {
		// Empty lists stop here and are not passed to the child.
		if (!list.isEmpty()) {
			if (childFM != null)
				childFM._refresh(list);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		if (childFM != null) childFM.forceRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_interval_gainer_base_layout, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener exists only if getActivity() was non-null in onViewCreated, so it may be
		// null here.
		if (orientationListener != null && orientationListener.canDetectOrientation()) {
			orientationListener.disable();
			orientationListener = null;
		}

		// the saved sort state only survives while switching into landscape
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// Drops the static sort state shared with PelvaLiaFragment, so the next
			// PelvaLiaFragment.onResume finds no savedBundle to restore.
			PelvaLiaFragment.clearBundle();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (orientationListener != null && orientationListener.canDetectOrientation()) {
			orientationListener.disable();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing enables the listener when it is created, so this is where rotation tracking
		// first starts, since onResume runs after onViewCreated.
		if (orientationListener != null && orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ViewGroup title_ly = view.findViewById(R.id.title_ly);
		final ImageView back = view.findViewById(R.id.back);
		refresh = view.findViewById(R.id.refresh);
		CommonUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		CommonUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		if (getActivity() != null) {
			// The activity's requested orientation is used, not the device's physical angle;
			// onDestroyView and the back handler read the stored value later.
			orientation = getActivity().getRequestedOrientation();
			title_ly.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity act = getActivity();
					if (act != null) {
						act.finish();
						// Leaving a sensor-landscape screen sets isLanguageSwitched, so
						// OrientationListener will not reopen landscape until it sees a
						// non-landscape reading. Clearing isSplitMode lets its checks run again.
						StockViewHelper.isLanguageSwitched = orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
						StockViewHelper.isSplitMode = false;
					}
				}
			});
			orientationListener = new OrientationListener(PelvaLiaBaseFragment.this,getActivity());
		}
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		childFM = new PelvaLiaFragment();
		CommonUtils.switchFragment(this, com.qualevik.fidosdklib.R.id.content, childFM);
	}

	/**
	 * Launches LandActivity from the activity AuxiliaryUtil reports as current, with extra
	 * activity_type 39. Both OrientationListener and the child's portrait rotate icon call this.
	 */
	public void startLandAct() {
		Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), LandActivity.class);
		intent.putExtra("activity_type", 39);
		AuxiliaryUtil.getCurActivity().startActivity(intent);
	}



}
