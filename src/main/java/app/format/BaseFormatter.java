/*
 * Base for the value formatters. formatData passes a List whole to formatList, or sends each
 * non-blank value of a FieldRecordList through formatString. It first stores code, period and the
 * current field name in fields that subclasses read while parsing, which is why formatData is
 * synchronized.
 */
package app.format;

import app.chart2.ChartDataUtils;
import app.futures.data.FieldValue;
import app.futures.data.FieldRecordList;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFormatter implements ValueFormatter{
	public String period;
	public String fieldName;
	public String code;

	public abstract Object formatString(String value);

	public abstract Object formatList(List<String> value);

	@Override
	public synchronized Object formatData(String code, String period, Object object) {
		List<Object> list = null;
		// For periods that isDayWeekMonthYear accepts, every parsed value is collected and the
		// list becomes the result. Otherwise only the last record's result is returned.
		boolean listFlag = ChartDataUtils.isDayWeekMonthYear(period);
		if (listFlag) {
			list = new ArrayList<Object>();
		}
		this.period = period;
		this.code = code;
		if (object == null) {
			return null;
		}
		Object result = null;
		if (object instanceof List)
			result = formatList((List) object);
		else {
			FieldRecordList records = (FieldRecordList) object;
			List<FieldValue> fields=records.getList();
			for (int i = 0; i < fields.size(); i++) {
				FieldValue field=fields.get(i);
				String value = field.getValue();
				this.fieldName = field.getField();
				if (!value.trim().equals(""))
					try {
						result = formatString(value);
						if (listFlag && list != null) {
							list.add(result);
						}
					} catch (Exception e) {

					}
		    }
		}
		if(listFlag)
			result = list;
		return result;
	}

}
