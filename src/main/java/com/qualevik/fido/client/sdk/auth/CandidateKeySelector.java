/*
 * Declares how candidate signing keys are found and narrowed. AuthenticationFlow first loads
 * candidates for an authenticator under the request policy and login name. It then narrows them by
 * the key ids the authenticator reports, and maps them to accounts for the user's choice. Finally
 * it filters them down to the chosen account.
 */
package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.Policy;
import com.qualevik.fido.client.sdk.keys.KeyRecord;

import java.util.List;
import java.util.Map;

/**
 * @exclude
 */
public interface CandidateKeySelector {
    public List<KeyRecord> getCandidateKeys(final AuthenticatorAdapter authenticator, final Policy policy, final String loginName);
    public List<KeyRecord> filterKeysByAccount(final List<KeyRecord> recordList, AccountInfo account);
    public List<KeyRecord> filterKeysByUserAccounts(final List<KeyRecord> recordList, String[] keyIds);
    public void removeStaleKeys(List<AuthenticatorSelection> selections, String failedAAID);
    public void storeKeyInfos(Map<String, StoredKeyInfo> keyInfo);
    public AccountInfo[] getAccounts(final List<KeyRecord> keyRecords);

    String[] getAaids(String loginName, Policy policy);
}
