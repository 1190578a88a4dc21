/*
 * Each "$"-separated entry has the form
 * "callPrice:type|outstanding|equivalentShare|outstandingPercent|quantity", where the last two
 * sub-fields are optional. Each entry is parsed into a new WarrantInfo and passed to
 * BullBearSummary.update. Null or blank input returns null instead of a summary.
 */
package app.format;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;

import java.util.List;

import app.futures.data.BullBearSummary;
import app.futures.data.WarrantInfo;
/**
 * Singleton; formatString turns a "$"-separated list of warrant entries into one
 * BullBearSummary.
 */
public class ShareDetailFormatter  extends BaseFormatter{
	public static ShareDetailFormatter instance;
	public String value ;
	public static ShareDetailFormatter getInstance() {
		if (instance == null) {
			instance = new ShareDetailFormatter();
		}
		return instance;
	}
	
	@Override
	public Object formatList(List<String> source) {
		return null;
	}
	
	@Override
	public Object formatString(final String value) {
		this.value=this.value;
		if(value==null)
			return null;
		else if(value.trim().equals(""))
			return null;
		String[] values=(value).split("\\$");
		BullBearSummary data=new BullBearSummary();
		for(String str:values){
			WarrantInfo struct=new WarrantInfo();
			String[] elements=str.split("\\:");
			// An entry that does not split into exactly two parts on ":" is skipped. An entry with
			// a valid ":" but fewer than three sub-fields still reaches update, with only its call
			// price set.
			if(elements!=null && elements.length==2){
				struct.setCallPrice(TextUtils.isEmpty(elements[0])?null:Double.valueOf(StringUtil.parseDouble(elements[0])));
				String[] subElements=elements[1].split("\\|");
				// Outstanding percent and quantity need at least five sub-fields, so a four-field
				// entry keeps only the first three values. Empty sub-fields become null rather
				// than 0, and non-numeric text makes Double.valueOf throw NumberFormatException.
				if(subElements!=null && subElements.length >2){
					struct.setType(subElements[0]);
					struct.setOutstanding(TextUtils.isEmpty(subElements[1])?null:Double.valueOf(subElements[1]));
					struct.setEquivalentShare(TextUtils.isEmpty(subElements[2])?null:Double.valueOf(subElements[2]));
					if(subElements.length > 4){
						struct.setOutstandingPercent(TextUtils.isEmpty(subElements[3])?null:Double.valueOf(subElements[3]));
						struct.setQuantity(TextUtils.isEmpty(subElements[4])?null:Double.valueOf(subElements[4]));
					}
				}
				data.update(struct);
			}
		}
		return data;
	}
}
