package app.belrotor;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;

import app.market.model.IndexQuote;

/**
 * The index strip of the HK market page: AShareIndexSection's grid and requests over the Hang Seng Index.
 */
public class BelroTorPart extends AShareIndexSection {

	@Override
	protected void initIndexCodes() {
		String code = StockViewHelper.defaultIndexCode;
		String name = CommonUtils.getString(R.string.com_talrotia_keyboard_hsi);
		codes.clear();
		codes.add(code);
		displayCodes.clear();
		displayCodes.addAll(codes);
		IndexQuote item = new IndexQuote();
		item.setCode(code);
		item.setName(name);
		itemMap.put(code, item);
		StockViewHelper.extraParamMap.put(code, name);
	}
}
