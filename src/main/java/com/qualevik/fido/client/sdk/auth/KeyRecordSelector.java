/*
 * Finds, filters, stores and deletes key records in the SDK key store, always limited to one app
 * ID. policyKeyIds reduces a policy to the key IDs it names for an AAID, or null when it sets no
 * limit. getCandidateKeys and getAaids both filter the store's records through it. The filter
 * methods narrow a record list by account user name or by the key IDs an authenticator still
 * holds. The store is fetched from SdkContext on every call rather than kept.
 */
package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.keys.KeyRecordStore;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.model.MatchCriteria;
import com.qualevik.fido.client.sdk.model.Policy;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@link CandidateKeySelector} over the SDK's key store, for the keys of one app ID.
 */
public class KeyRecordSelector implements CandidateKeySelector {

	/**
	 * Every store query and deletion here is limited to this app ID.
	 */
	private final String appId;

	public KeyRecordSelector(String appId) {
		this.appId = appId;
	}

	/**
	 * Fetched on each use, so the store currently in SdkContext is always the one used.
	 */
	private KeyRecordStore store() {
		return SdkContext.getInstance().getKeyRecordStore();
	}

	/** The key IDs the policy names for the AAID, or null when it names none. */
	private static Set<String> policyKeyIds(Policy policy, String aaid) {
		if (policy == null || policy.accepted == null) {
			return null;
		}
		// Stays null unless some criteria carry keyIDs for this AAID. For example, accepted
		// [[{aaid:[A], keyIDs:[k1]}],[{keyIDs:[k2]}]] gives {k1,k2} for A and {k2} for B, while a
		// policy with no keyIDs gives null.
		Set<String> keyIds = null;
		for (MatchCriteria[] set : policy.accepted) {
			for (MatchCriteria criteria : set) {
				// Criteria with no aaid list apply to every AAID.
				if (criteria.keyIDs != null && (criteria.aaid == null || Arrays.asList(criteria.aaid).contains(aaid))) {
					if (keyIds == null) {
						keyIds = new LinkedHashSet<String>();
					}
					keyIds.addAll(Arrays.asList(criteria.keyIDs));
				}
			}
		}
		return keyIds;
	}

	@Override
	public List<KeyRecord> getCandidateKeys(AuthenticatorAdapter authenticator, Policy policy, String loginName) {
		String aaid = authenticator.getAuthenticatorInfo().getAaid();
		Set<String> keyIds = policyKeyIds(policy, aaid);
		List<KeyRecord> keys = new ArrayList<KeyRecord>();
		for (KeyRecord record : store().getKeyRecords(aaid, appId, loginName)) {
			// A null set keeps every record of this AAID, app and login name.
			if (keyIds == null || keyIds.contains(record.getKeyId())) {
				keys.add(record);
			}
		}
		return keys;
	}

	@Override
	public List<KeyRecord> filterKeysByAccount(List<KeyRecord> recordList, AccountInfo account) {
		List<KeyRecord> keys = new ArrayList<KeyRecord>();
		for (KeyRecord record : recordList) {
			// Matching needs an exact, non-null user name; an account without one matches no
			// record.
			if (account.getUserName() != null && account.getUserName().equals(record.getUserName())) {
				keys.add(record);
			}
		}
		return keys;
	}

	/** Keeps the records whose key the authenticator still holds. */
	@Override
	public List<KeyRecord> filterKeysByUserAccounts(List<KeyRecord> recordList, String[] keyIds) {
		List<String> held = Arrays.asList(keyIds);
		List<KeyRecord> keys = new ArrayList<KeyRecord>();
		for (KeyRecord record : recordList) {
			// A record matches whether the authenticator reports its key ID as stored or in
			// UAF-decoded form.
			if (held.contains(record.getKeyId()) || held.contains(UafMessageUtils.uafDecodeKeyId(record.getKeyId()))) {
				keys.add(record);
			}
		}
		return keys;
	}

	/** Drops this app's keys of the AAID that failed, when one of the selections holds it. */
	@Override
	public void removeStaleKeys(List<AuthenticatorSelection> selections, String failedAAID) {
		for (AuthenticatorSelection selection : selections) {
			// Only an AAID listed in one of the selections loses keys, and then all of this app's
			// keys for that AAID are deleted, not only the one used.
			if (Arrays.asList(selection.getAaids()).contains(failedAAID)) {
				for (KeyRecord record : store().findByAaidAndAppId(failedAAID, appId)) {
					store().deleteKey(failedAAID, record.getKeyId());
				}
			}
		}
	}

	@Override
	public void storeKeyInfos(Map<String, StoredKeyInfo> keyInfo) {
		// The map's keys are ignored; only each info's record is stored.
		for (StoredKeyInfo info : keyInfo.values()) {
			store().storeKey(info.record);
		}
	}

	/** One account per user name, in key order. */
	@Override
	public AccountInfo[] getAccounts(List<KeyRecord> keyRecords) {
		// Duplicate user names collapse while first-seen order is kept, e.g. records for alice,
		// bob, alice give accounts alice and bob.
		Set<String> userNames = new LinkedHashSet<String>();
		for (KeyRecord record : keyRecords) {
			userNames.add(record.getUserName());
		}
		List<AccountInfo> accounts = new ArrayList<AccountInfo>();
		for (String userName : userNames) {
			accounts.add(new AccountInfo(userName));
		}
		return accounts.toArray(new AccountInfo[accounts.size()]);
	}

	/** The AAIDs with keys of this app for the login name that the policy accepts. */
	@Override
	public String[] getAaids(String loginName, Policy policy) {
		Set<String> aaids = new LinkedHashSet<String>();
		for (KeyRecord record : store().getKeyRecords(null, appId, loginName)) {
			// Each record is checked against the key IDs the policy names for its own AAID, so one
			// policy can limit AAIDs differently.
			Set<String> keyIds = policyKeyIds(policy, record.getAaid());
			if (keyIds == null || keyIds.contains(record.getKeyId())) {
				aaids.add(record.getAaid());
			}
		}
		// Each AAID appears once, in the order of its first accepted record.
		return aaids.toArray(new String[aaids.size()]);
	}
}
