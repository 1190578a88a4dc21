package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.keys.KeyRecord;

/**
 * A key to keep in the key store, as handed to {@link CandidateKeySelector#storeKeyInfos}.
 */
public class StoredKeyInfo {
	public KeyRecord record;
}
