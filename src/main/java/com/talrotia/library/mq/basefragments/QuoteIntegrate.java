/*
 * Makes startMyTimer start the parent timer only when ConfigurationUtils.isHkQuoteTypeSs() is
 * true, and otherwise send one request instead; quote struct and UI handlers do nothing.
 */
package com.talrotia.library.mq.basefragments;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

@Keep
public abstract class QuoteIntegrate extends QuoteRefreshFragment {

	@Override
	public void startMyTimer(boolean notOpen) {
		if (ConfigurationUtils.isHkQuoteTypeSs())
			super.startMyTimer(notOpen);
		else sendRequest(false);
	}

	@Override
	public void handleQuoteStruct(QuoteStruct obj, HashMap<String, Object> extraMap) {
	}

	@Override
	public void handleUI(HashMap<String, Object> extraMap) {
	}
}
