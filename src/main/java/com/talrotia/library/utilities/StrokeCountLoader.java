package com.talrotia.library.utilities;

import java.util.Properties;
import java.util.Scanner;

public class StrokeCountLoader {

	private static Properties strokeTable = new Properties();

	static {

		// one line per character, starting at U+4E00
		Scanner in = new Scanner(StrokeCountLoader.class.getClassLoader().getResourceAsStream("assets/ChineseStroke.csv"));
		int strokeNo;

		strokeNo = 0x4e00;

		while (in.hasNextLine()) {
			String stroke = in.nextLine();

			// The key is the decimal code point, so line n maps to 0x4E00 + n. For example, the
			// third line is 19970.
			strokeTable.setProperty(strokeNo + "", stroke);

			strokeNo++;
		}
		in.close();
	}

	/**
	 * 
	 * @param u character code
	 * @return stroke count / -1 if stroke count not found
	 * 
	 */
	public static int stroke(int u) {

		String strokeCnt = strokeTable.getProperty(u + "");
		if (strokeCnt == null) {
			strokeCnt = "-1";
		}

		return Integer.valueOf(strokeCnt);
	}

}
