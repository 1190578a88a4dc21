/*
 * Turns a four-field "up|no|down|noTrv" string into an UpDownCount. Any other field count returns
 * an UpDownCount with nothing set.
 */
package app.format;

import java.util.List;

import app.futures.data.UpDownCount;

public class CountWithNoTrvFormatter extends BaseFormatter {
	public static CountWithNoTrvFormatter instance;
	public String typeId = "160";
	public static CountWithNoTrvFormatter getInstance() {
		if (instance == null) {
			instance = new CountWithNoTrvFormatter();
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
		// Each field goes through Long.parseLong, so a non-numeric field throws
		// NumberFormatException out of formatString.
		if(sourceArray.length == 4){
			long up = Long.parseLong(sourceArray[0]);
			long no = Long.parseLong(sourceArray[1]);
			long down = Long.parseLong(sourceArray[2]);
			long noTrv = Long.parseLong(sourceArray[3]);
			info.setUp(up);
			info.setNo(no);
			info.setDown(down);
			info.setNoTrv(noTrv);
		}
		return info;
	}

}
