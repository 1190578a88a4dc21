/*
 * Turns a three-field "up|no|down" string into an UpDownCount. Any other field count returns an
 * UpDownCount with nothing set.
 */
package app.format;

import java.util.List;

import app.futures.data.UpDownCount;

public class UpNoDownFormatter extends BaseFormatter {
	public static UpNoDownFormatter instance;
	public String typeId = "92";
	public static UpNoDownFormatter getInstance() {
		if (instance == null) {
			instance = new UpNoDownFormatter();
		}
		return instance;
	}
	@Override
	public Object formatList(List<String> source) {
		return null;
	}

	@Override
	public Object formatString(final String source) {
		String[] sourceArray = source.split("\\|");
		UpDownCount info = new UpDownCount();
		// Each field goes through Long.parseLong, so non-numeric text throws NumberFormatException
		// to the caller.
		if(sourceArray.length == 3){
			long up = Long.parseLong(sourceArray[0]);
			long no = Long.parseLong(sourceArray[1]);
			long down = Long.parseLong(sourceArray[2]);
			info.setUp(up);
			info.setNo(no);
			info.setDown(down);
		}
		return info;
	}

}
