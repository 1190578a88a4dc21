/*
 * Handles the launching intent's main extras, sets the trade layout, and then puts a new
 * EipoFragment into the trade_main container, passing the intent's "bundle" extra on as the
 * fragment's arguments.
 */
package com.talrotia.android.iq.trade;

import android.os.Bundle;

import com.dorravio.android.talrotia.R;
import com.talrotia.android.iq.trade.eipo.EipoFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainExtraHandler;
import com.talrotia.library.mq.basefragments.BaseFragmentActivity;

public class EipoActivity extends BaseFragmentActivity {
	EipoFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainExtraHandler.handleMainExtra(getIntent());
		setContentView(R.layout.com_talrotia_trade_activity);
		initFragment();
	}

	private void initFragment() {
		fragment = new EipoFragment();
		// If the intent has no "bundle" extra, the fragment gets null arguments.
		fragment.setArguments(getIntent().getBundleExtra("bundle"));
		AuxiliaryUtil.switchFragment(this, R.id.trade_main, fragment);
	}

}
