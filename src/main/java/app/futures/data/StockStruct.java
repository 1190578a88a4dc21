/*
 * Describes one stock by code with a Chinese and an English name. getName picks which name to show
 * from SettingLibHelper's language checks and falls back to the other name when the preferred one
 * is null or empty.
 */
package app.futures.data;

import com.talrotia.library.external.utils.SettingLibHelper;

public class StockStruct {
	@SuppressWarnings({"UnusedDeclaration"})
	String code;
	@SuppressWarnings({"UnusedDeclaration"})
	String nameCh;
	@SuppressWarnings({"UnusedDeclaration"})
	String nameEn;

	public StockStruct(String code, String nameCh, String nameEn) {
		this.code = code;
		this.nameCh = nameCh;
		this.nameEn = nameEn;
	}

	public StockStruct() {
	}

	public String getCode() {
		return this.code;
	}

	/**
	 * Example: with checkLan(0) true, nameCh "" and nameEn "ABC", the result is "ABC".
	 */
	public String getName() {
		if (SettingLibHelper.checkLan(0) || SettingLibHelper.checkLan(1)) {
			// Chinese name first, English name as fallback
			if (this.nameCh == null) {
				return this.nameEn;
			} else {
				// The null test above comes first, so equals is never called on a null nameCh.
				return this.nameCh.equals("") ? this.nameEn : this.nameCh;
			}
		} else if (SettingLibHelper.checkLan(2)) {
			// English name first, Chinese name as fallback
			return this.nameEn == null ? this.nameCh : this.nameEn.equals("") ? this.nameCh : this.nameEn;
		} else {
			// This branch has no fallback, so it returns null when nameEn is unset.
			return this.nameEn;
		}
	}

	public String toString() {
		return "StockStruct [code=" + this.code + ", namech=" + this.nameCh + ", nameen=" + this.nameEn + "]";
	}
}
