package app.format;

import app.futures.data.StrikeStructMap;
import app.futures.data.PutCallValue;
import app.futures.data.FieldValue;
import app.futures.data.FieldRecordList;
import java.util.List;

public class OptionFormatter extends BaseFormatter {
	public static OptionFormatter instance;
	/**
	 * Set from each field in formatData just before formatString. It chooses between the snapshot
	 * and single-value layouts.
	 */
	public boolean isSnapShot;

	public static OptionFormatter getInstance() {
		if (instance == null) {
			instance = new OptionFormatter();
		}
		return instance;
	}

	@Override
	public Object formatString(String value) {
		if (value.trim().equals("")) {
			return null;
		}

		String symSubs = "";
		if (code.length() > 14
				&& code.indexOf(".") != -1
				&& code.indexOf("_") != -1)
			symSubs = code.substring(0, code.indexOf("_") + 1);
		Double s;
		StrikeStructMap result=new StrikeStructMap();
		PutCallValue r;
	
		PutCallValue temp;
		StrikeStructMap return_Val=new StrikeStructMap();
		if (isSnapShot) {
			// Snapshot entries are separated by '$'. Each entry is C or P followed by
			// strike:value, so "C25.5:0.8$P25.5:1.1" puts call 0.8 and put 1.1 under strike 25.5.
			// An entry without exactly one value adds nothing to result.
			String[] all = value.split("\\$");
			for (int i = 0; i < all.length; i++) {
				String str = all[i];
				String ind = str.substring(0, 1);
				str = str.substring(1, str.length());
				String[] ar = str.split(":");
				s = Double.valueOf(ar[0]);

				r = return_Val.getStruct(s);
				temp=new PutCallValue();
				if (r == null) {
					r = new PutCallValue();
					return_Val.addToMap(s, r);
				}
				if (ar.length == 2) {
					if (ind.equals("C")) {
						r.setCallValue(ar[1]);
						temp.setCallValue(ar[1]);
					} else if (ind.equals("P")) {
						r.setPutValue(ar[1]);
						temp.setPutValue(ar[1]);
					}
					result.updateMap(s, temp);
				}
			
			}
			return result;
		} else {
			// Side and strike come from the code after the first '_', so code "X_C25.5" stores the
			// whole value as the call at 25.5. A code without '_' throws.
			String[] all = code.split("_");
			String ind = all[1].substring(0, 1);
			String strike = all[1];
			strike = strike.substring(1, strike.length());
			s = Double.valueOf(strike);
			r = return_Val.getStruct(s);
			if (r == null) {
				r = new PutCallValue();
				return_Val.addToMap(s, r);
			}
			temp=new PutCallValue();
			if (ind.equals("C")) {
				r.setCallValue(value);
				temp.setCallValue(value);
			} else if (ind.equals("P")) {
				r.setPutValue(value);
				temp.setPutValue(value);
			}
			result.updateMap(s, temp);
			return result;

		}
	}
	@Override
	public Object formatList(List value) {
		return null;
	}
	/**
	 * Replaces BaseFormatter.formatData without synchronization, list mode or exception handling,
	 * so parse errors propagate to the caller. Returns the result of the last non-blank field.
	 */
	@Override
	public Object formatData(String code, String period, Object object) {
		this.period = period;
		this.code = code;
		if (object == null) {
			return null;
		}
		Object result = null;
		FieldRecordList obj = (FieldRecordList) object;
		List<FieldValue> tempList=obj.getList();
		for (int i = 0; i < tempList.size(); i++) {
			FieldValue m=tempList.get(i);
			String value = m.getValue();
			this.fieldName = m.getField();
			isSnapShot=m.isSnapshot();
			if (!value.trim().equals(""))
				result = formatString(value);

		}
		return result;
	}
}
