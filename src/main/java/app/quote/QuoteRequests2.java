/*
 * Subscribes and unsubscribes quote fields for stock codes over TCP through RequestCommand. Each
 * requested field is first translated from alias to real ID. The fields are then split into plain
 * fields and special fields, the special ones being those listed in the configuration's
 * special-field map. Special fields are expanded into the real fields they stand for and sent
 * along with the plain ones. Removal also decrements per-code counts in
 * CommonUtils.specialFieldCounts. The single-code and no-type overloads only wrap or fill in
 * arguments and then delegate.
 */
package app.quote;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.core2.FormatterConfig;

public class QuoteRequests2 {
	/**
	 * Expands each special ID into its listed real fields and adds each real field only once
	 * across the whole result. IDs with no entry are kept as they are and are not de-duplicated.
	 * When the special-field map is null nothing is added, so the result is empty.
	 */
	public static Vector<String> reformToRealFieldID(List<String> reqFieldIDs){
		Vector<String> realFields = new Vector<String>();
		for (int i = 0; i < reqFieldIDs.size(); i++) {
			if (FormatterConfig.getSpecialFieldMap() != null) {
				String[] fields = FormatterConfig.getSpecialFieldMap().get(reqFieldIDs.get(i));
				if (fields == null) {
					realFields.add(reqFieldIDs.get(i));
				} else {
					for (int j = 0; j < fields.length; j++) {
						if (!realFields.contains(fields[j])) {
							realFields.add(fields[j]);
						}
					}
				}
			}
		}
		return realFields;
	}
	
	public static void removeQuoteRequest(List<String> reqStockCodes,
			String[] reqFields, boolean... reqFlags) {
		// Null or empty codes or fields make the call do nothing.
		if (null != reqStockCodes && reqStockCodes.size() != 0 && null != reqFields && reqFields.length != 0) {
			List<String> normal_fields = new ArrayList<String>();
			List<String> special_fields = new ArrayList<String>();
			boolean isUs = false;
			// Only the first flag is read; it selects both the US alias table and a US request.
			if (reqFlags != null && reqFlags.length > 0)
				isUs = reqFlags[0];
			for (String reqField : reqFields) {
				String real_reqField = reqField;
				if (LockedAccount
						.getAliasRealFieldMap(isUs)
						.containsKey(reqField))
					real_reqField = LockedAccount
							.getAliasRealFieldMap(isUs).get(
									reqField);
				if (FormatterConfig.getSpecialFieldMap()!=null && FormatterConfig.getSpecialFieldMap().containsKey(real_reqField)) {
					special_fields.add(real_reqField);
				} else {
					normal_fields.add(real_reqField);
				}
			}
			// Stays null unless special fields exist; the count loop below runs under the same
			// condition, so it never reads this as null.
			List<String> real_special_fields = null;
			if(special_fields.size() > 0) {
				real_special_fields = reformToRealFieldID(special_fields);
				normal_fields.addAll(real_special_fields);
			}
			RequestCommand.removeQuoteRequestTcp(reqStockCodes, normal_fields, isUs);
			if(special_fields.size() > 0) {
				for (String code : reqStockCodes) {
					// Counts are nested as code, then real field ID, then special field ID, then
					// count. Each requested special field is decremented under every expanded real
					// field. For example, a count of 2 becomes 1 and is kept, 1 becomes 0 and is
					// removed, and an absent count becomes -1, so its remove does nothing. Emptied
					// maps are pruned upward, so a code with no counts left is dropped.
					Map<String, Map<String, Integer>> code_specialFields = CommonUtils.specialFieldCounts.get(code);
					
					if(code_specialFields == null)
						continue;
					for (String realFieldID : real_special_fields) {
						Map<String, Integer> realFields_keys = code_specialFields.get(realFieldID);
						if(realFields_keys == null)
							continue;
						for (String field : special_fields) {
							int counts = 0;
							if(realFields_keys.get(field) == null)
								counts = 0;
							else
								counts = realFields_keys.get(field);
							
							counts = counts - 1;
							
							if(counts <= 0)
								realFields_keys.remove(field);
							else
								realFields_keys.put(field, counts);
						}
						
						if(realFields_keys.isEmpty())
							code_specialFields.remove(realFieldID);
					}
					if(code_specialFields.isEmpty()) {
						CommonUtils.specialFieldCounts.remove(code);
					}
				}
			}
		}
	}

	public static void sendQuoteRequest(List<String> reqStockCodes,
			String[] reqFields, String type, boolean... reqFlags) {
		if (null != reqStockCodes && reqStockCodes.size() != 0 && reqFields != null && reqFields.length != 0) {
			List<String> normal_reqFields = new ArrayList<String>();
			List<String> special_reqFields = new ArrayList<String>();
			boolean isUs = false;
			if (reqFlags != null && reqFlags.length > 0)
				isUs = reqFlags[0];
			for (String reqField : reqFields) {
				String real_reqField = reqField;
				if (LockedAccount
						.getAliasRealFieldMap(isUs)
						.containsKey(reqField))
					real_reqField = LockedAccount
							.getAliasRealFieldMap(isUs).get(
									reqField);
				if (FormatterConfig.getSpecialFieldMap()!=null && FormatterConfig.getSpecialFieldMap().containsKey(real_reqField)) {
					special_reqFields.add(real_reqField);
				} else {
					normal_reqFields.add(real_reqField);
				}
			}
			if(special_reqFields.size() > 0) {
				// Expansion here goes through CommonUtils with the stock codes, not through this
				// class's reformToRealFieldID.
				normal_reqFields.addAll(CommonUtils.reformToRealFieldID(special_reqFields, false, reqStockCodes));
			}
			RequestCommand.sendQuoteRequestTcp(reqStockCodes, normal_reqFields, type, isUs);
		}
	}

	public static void sendQuoteRequest(List<String> reqStockCodes,
			String[] reqFields, boolean... reqFlags) {
		// An update type of 1 sends request type "2"; any other value sends "1".
		int typeInt = SettingLibHelper.updateType;
		if (1 == typeInt)
			typeInt = 2;
		else
			typeInt = 1;
		sendQuoteRequest(reqStockCodes, reqFields, String.valueOf(typeInt), reqFlags);
	}
	
	public static void sendQuoteRequest(String reqStockCode,
			String[] reqFields, String type, boolean... reqFlags) {
		// A null or empty code returns without sending anything.
		if(TextUtils.isEmpty(reqStockCode))
			return;
		List<String> reqStockCodes = new ArrayList<String>();
		reqStockCodes.add(reqStockCode);
		sendQuoteRequest(reqStockCodes, reqFields, type, reqFlags);
	}

	public static void sendQuoteRequest(String reqStockCode,
			String[] reqFields, boolean... reqFlags) {
		int typeInt = SettingLibHelper.updateType;
		if (1 == typeInt)
			typeInt = 2;
		else
			typeInt = 1;
		sendQuoteRequest(reqStockCode, reqFields, String.valueOf(typeInt), reqFlags);
	}
	
	public static void removeQuoteRequest(String reqStockCode,
			String[] reqFields, boolean... reqFlags) {
		if(TextUtils.isEmpty(reqStockCode))
			return;
		List<String> reqStockCodes = new ArrayList<String>();
		reqStockCodes.add(reqStockCode);
		removeQuoteRequest(reqStockCodes, reqFields, reqFlags);
	}
}
