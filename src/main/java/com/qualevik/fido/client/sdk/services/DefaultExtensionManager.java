/*
 * Gathers UAF extensions from five lists: the direct list, UAF operation extensions, the
 * bundle-fed list, pending response entries and per-AAID authenticator lists. It answers lookups,
 * builds filtered response bundles and produces a digest TLV over all of them. Single-value
 * lookups prefer the direct list and fall back to the bundle given to setBundle. Pending and
 * authenticator entries can be PII-encrypted through one lazily created encryptor, whose returned
 * iv and edek are appended once as extra pending extensions. reset drops every list, the bundle
 * and the encryptor, so the next cycle gets a new encryptor and one new set of encryption
 * extensions.
 */
package com.qualevik.fido.client.sdk.services;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.qualevik.fido.client.sdk.ados.AdosPreferences;
import com.qualevik.fido.client.sdk.crypto.DigestCalculator;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.NoDekException;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.tlv.TlvEncoder;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.pii.PiiSupport;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Extension;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultExtensionManager implements ExtensionManager {

	/**
	 * Ids passed as exclusions when encryptPii encrypts the pending list.
	 */
	private static final String[] responseExtensionIds = new String[] {"com.qualevik.sdk.response.deviceInfo",
																	   "com.qualevik.sdk.response.deviceInfo.ext",
																	   "com.qualevik.sdk.response.location" };

	/**
	 * Empty exclusion list used for authenticator extensions, so no id is passed as excluded.
	 */
	private static final String[] noExtensionIds = new String[] {};
	/**
	 * Bundle from setBundle: the fallback for getExtensionValue and the source for stored and
	 * regex-filtered bundles.
	 */
	private Bundle extensionBundle;
	/**
	 * Direct extensions from setExtensions; searched first by getExtensionValue and trimmed when
	 * UAF or pending entries replace an id.
	 */
	private List<Extension> extensions;
	/**
	 * Filled by addDaonExtensions; entries accumulate across calls and duplicate keys are kept.
	 */
	private List<Extension> daonExtensions;
	/**
	 * Response entries from addPendingExtensions, plus the encryption extensions appended by
	 * addEncryptionExtensions.
	 */
	private List<Extension> pendingExtensions;
	private List<Extension> uafExtensions;
	/**
	 * Per-AAID lists; each addAuthenticatorExtensions call replaces the list for its AAID.
	 */
	private Map<String, List<Extension>> authenticatorExtensions;
	private PiiDataEncryptor piiEncryptor;
	/**
	 * Set once encryption extensions are appended, so later encryptions in the same cycle add no
	 * second set; reset clears it.
	 */
	private boolean encryptionAppended;
	private SecureRandom secureRandom;
	/**
	 * Supplies the type segment for collectExtensionBundle and collectStoredBundle, which read it
	 * through getKeyResolver.
	 */
	private KeyResolver keyResolver = new FactorNameResolver();

	public DefaultExtensionManager() {

	}

	@Override
	public void setExtensions(final Extension[] ext) {
		// Replaces any earlier list; a null array leaves an empty list, not null. Each entry is a
		// new Extension holding the caller's id and data, so later changes to the caller's objects
		// don't reach this list.
		this.extensions = new ArrayList<>();

		if(ext != null) {
			for(Extension e : ext) {
				Extension ex = new Extension();
				ex.id = e.id;
				ex.data = e.data;
				this.extensions.add(ex);
			}
		}
	}

	/**
	 * Returns the key attestation as a single extension only when the switch is on, otherwise an
	 * empty list. The switch is an extension or bundle entry whose key is exactly the prefix, with
	 * any value: String.matches needs a whole-key match, so the anchored regex picks only that
	 * key.
	 */
	protected List<Extension> extractKeyAttestation(final String aaid,
													final String keyId,
													final Bundle bundle) {
		String attestation = bundle.getString("key.attestation");
		// Removed from the caller's bundle so appendBundle in addAuthenticatorExtensions does not
		// also add it as a prefixed entry.
		bundle.remove("key.attestation");

		final String prefix = "fido.uaf.android.key_attestation";
		// Escapes the dots and anchors the start, giving ^fido\.uaf\.android\.key_attestation.
		final String notAllowedRegEx = ("^" + prefix).replace(".", "\\.");
		Bundle outputBundle = getBundleForAaid(notAllowedRegEx);

		List<Extension> extensions = new ArrayList<>();
		if(attestation != null && outputBundle.containsKey(prefix)) {
			final Extension attestationExtension = new Extension();
			attestationExtension.id = "fido.uaf.android.key_attestation";
			attestationExtension.data = attestation;
			extensions.add(attestationExtension);
		}

		return extensions;
	}

	/**
	 * Appends the scheme id, then iv and edek as URL-safe Base64 without line breaks, only when
	 * both arrays are present and none were appended since reset. Padding is kept, so a 16-byte
	 * array becomes 24 characters. Needs pendingExtensions created by addPendingExtensions first.
	 */
	protected void addEncryptionExtensions(final Bundle extBundle) {
		if(!encryptionAppended) {
			byte[] iv = extBundle.getByteArray("iv");
			byte[] edek = extBundle.getByteArray("edek");
			if (iv != null && edek != null) {

				Extension sidExt = new Extension();
				sidExt.id = "com.qualevik.capture.schemeId";
				sidExt.data = "CDEM1";
				pendingExtensions.add(sidExt);

				Extension ivExt = new Extension();
				ivExt.id = "com.qualevik.capture.iv";
				ivExt.data = Base64.encodeToString(iv, Base64.URL_SAFE | Base64.NO_WRAP);
				pendingExtensions.add(ivExt);

				Extension edekExt = new Extension();
				edekExt.id = "com.qualevik.capture.edek";
				edekExt.data = Base64.encodeToString(edek, Base64.URL_SAFE | Base64.NO_WRAP);
				pendingExtensions.add(edekExt);

				encryptionAppended = true;
			}
		}
	}

	@Override
	public void addDaonExtensions(final Bundle bundle) {
		// parseBoolean ignores case, so "TRUE" or "true" on the opt-out extension turns this off;
		// a missing or any other value leaves it on.
		if(!Boolean.parseBoolean(getExtensionValue("com.qualevik.sdk.noDaonExts", "false"))) {
			if (daonExtensions == null) {
				daonExtensions = new ArrayList<>();
			}

			if (bundle != null) {
				appendBundle(bundle, daonExtensions);
			}
		}
	}


	@Override
	public Extension[] getAuthenticatorExtensions(final String authenticatorId) {
		// Returns null, never an empty array, when the map, the AAID entry or its list is empty;
		// otherwise a new array over the stored Extension objects.
		if(authenticatorExtensions==null) {
			return null;
		}

		if(!authenticatorExtensions.containsKey(authenticatorId)) {
			return null;
		}

		List<Extension> ext = authenticatorExtensions.get(authenticatorId);
		if(ext.size() == 0) {
			return null;
		}

		return ext.toArray(new Extension[ext.size()]);
	}

	@Override
	public boolean hasUafExtension(final String extensionId) {
		// A null id is false without a lookup; an id set only through setExtensions is not found
		// here.
		if(extensionId == null) {
			return false;
		}
		return (uafExtensions==null) ? false : findExtension(extensionId, uafExtensions) != null;
	}

	/**
	 * Created on first use and kept through reset; its only caller draws IV bytes from it.
	 */
	private SecureRandom getRandom() {
		if(this.secureRandom == null) {
			this.secureRandom = new SecureRandom();
		}
		return this.secureRandom;
	}

	/**
	 * The argument is a regular expression that must match a whole key, not a literal AAID. Bundle
	 * entries go in first and matching direct extensions after, so a direct extension wins on the
	 * same key.
	 */
	@Override
	public Bundle getBundleForAaid(final String aaid) {
		Bundle result = filterBundleByRegex(aaid, extensionBundle);
		result.putAll(collectMatchingExtensions(aaid, extensions));
		return result;
	}

	public KeyResolver getKeyResolver() {
		return keyResolver;
	}

	@Override
	public void setBundle(Bundle bundle) {
		// Stores the reference; later changes to the caller's bundle show through.
		this.extensionBundle = bundle;
	}

	@Override
	public void addAuthenticatorExtensions(final String aaid, final String keyId, final Bundle bundle) {
		if(this.authenticatorExtensions==null) {
			this.authenticatorExtensions = new HashMap<>();
		}

		if(bundle != null) {
			// A repeated AAID clears its old list in place, so each call leaves only the entries
			// from this bundle.
			List<Extension> aaidExtensions = authenticatorExtensions.get(aaid);
			if(aaidExtensions == null) {
				aaidExtensions = new ArrayList<>();
				authenticatorExtensions.put(aaid, aaidExtensions);
			} else {
				aaidExtensions.clear();
			}
			// Attestation goes first; the prefixed bundle entries follow it.
			aaidExtensions.addAll(extractKeyAttestation(aaid, keyId, bundle));

			if(!Boolean.parseBoolean(getExtensionValue("com.qualevik.sdk.noDaonExts", "false"))) {
				// Keys get "com.qualevik." added; for example "x" becomes "com.qualevik.x".
				appendBundle(bundle, aaidExtensions, new PrefixKeyTransform());
				// Encrypts with no exclusions; when the encryptor returns iv and edek, the
				// encryption extensions go to the pending list, not this one.
				encryptExtensions(aaidExtensions, noExtensionIds);
			}
		}
	}

	@Override
	public void reset() {
		this.extensionBundle = null;
		this.extensions = null;
		this.uafExtensions = null;
		this.daonExtensions = null;
		this.pendingExtensions = null;
		this.authenticatorExtensions = null;
		this.piiEncryptor = null;
		this.encryptionAppended = false;
	}

	@Override
	public void addPendingExtensions(final Bundle bundle) {
		if(pendingExtensions == null) {
			pendingExtensions = new ArrayList<>();
		}

		if(bundle != null) {
			// Remove the current extension entry to replace with new values
			for (String key:bundle.keySet()) {
				// findExtension returns the first match, so only one direct entry per key is
				// dropped; a null direct list finds nothing.
				Extension e = findExtension(key, extensions);
				if (e != null) {
					extensions.remove(e);
				}
			}

			// Pending entries accumulate across calls; an earlier pending entry with the same key
			// stays.
			appendBundle(bundle, pendingExtensions);
		}
	}

	 /**
	  * The DEK from AdosPreferences is added only when the decChain extension value is present,
	  * whatever it is; otherwise the encryptor gets only the IV.
	  */
	 protected PiiDataEncryptor getPiiEncryptor() throws Exception {
		 // Lazy initialize the piiEncryptor but cache so that we only ever get one set of keys to encrypt ALL the data
		 if(this.piiEncryptor == null) {
			 this.piiEncryptor = new PiiDataEncryptor();
			 Bundle params = new Bundle();

			 if(getExtensionValue("com.qualevik.sdk.ados.decChain", null) != null) {
				 params.putByteArray("dek", AdosPreferences.getDek());
			 }

			 // Create IV
			 byte[] iv = new byte[16]; // 128 bits are converted to 16 bytes
			 // A new random IV per encryptor, so once per reset cycle.
			 getRandom().nextBytes(iv);
			 params.putByteArray("iv", iv);
			 this.piiEncryptor.init(params);
		 }
		 return this.piiEncryptor;
	 }

	/**
	 * Same layout as collectStoredBundle, but read from the direct extension list. The AAID and
	 * type go into the regex unescaped, so their dots match any character.
	 */
	protected Bundle collectExtensionBundle(final String aaid) {
		final String prefix = "com.qualevik";
		final String filteredPrefix = prefix.replace(".", "\\.");
		final String authenticatorType = getKeyResolver().resolveKey(aaid);

		// For resolved type T, "com.qualevik.T.foo" is returned as "foo". AAID entries come after it
		// and win on the same key.
		final String factorRegEx = "^" + filteredPrefix + "\\." + authenticatorType + "\\..*";
		Bundle factorBundle = collectMatchingExtensions(factorRegEx, extensions);
		Bundle stripBundle = stripPrefix(prefix + "." + authenticatorType + ".", factorBundle);

		final String aaidRegEx = "^" + filteredPrefix + "\\." + aaid + "\\..*";
		Bundle aaidRegExBundle = collectMatchingExtensions(aaidRegEx, extensions);
		stripBundle.putAll(stripPrefix(prefix + "." + aaid + ".", aaidRegExBundle));

		return stripBundle;
	}

	@Override
	public void encryptPii() {
		// Only the pending list is encrypted, with the response ids excluded; entries added after
		// this call are not covered.
		encryptExtensions(pendingExtensions, responseExtensionIds);
	}

	/**
	 * Does nothing unless both lists exist and PiiSupport reports encryption enabled for this
	 * manager. Never throws: a missing DEK is logged as info and any other failure is logged as an
	 * error with its stack trace.
	 */
	protected void encryptExtensions(final List<Extension> extensions, final String[] exclusions) {
		if(extensions != null
				&& exclusions != null
				&& PiiSupport.isEncryptionEnabled(this)) {
			try {
				Bundle encryptedBundle = getPiiEncryptor().encryptExtensions(extensions, exclusions);
				addEncryptionExtensions(encryptedBundle);
			} catch(NoDekException e) {
				SdkLogger.info("PII encryption not supported. No DEK supplied");
			} catch(Exception e) {
				SdkLogger.error("Failed to encrypt PII data: " + e.getMessage());
				SdkLogger.error(SdkLogger.getStackTrace(e));
			}
		}
	}

	protected void appendBundle(final Bundle bundle, final List<Extension> extensions) {
		appendBundle(bundle, extensions, null); // No transform on key
	}

	@Override
	public void setUafExtensions(final Extension[] ext) {
		// Created once and kept across calls until reset; entries accumulate.
		if(uafExtensions == null) {
			uafExtensions = new ArrayList<>();
		}

		if(ext != null) {
			List<Extension> add = new ArrayList<>(Arrays.asList(ext));

			// Strip out any extensions that are duplicates
			for(Extension e : ext) {
				// Checks against the direct list: equal data drops the incoming entry, and
				// different data drops the direct one so the UAF value wins. Example: direct a=1
				// with incoming a=1 and b=2 adds only b; incoming a=3 removes direct a=1 and adds
				// a=3.
				Extension dupe = findExtension(e.id, this.extensions);
				if(dupe != null) {
					if(e.data.equals(dupe.data)) {
						add.remove(e);
					} else {
						this.extensions.remove(dupe);
					}
				}
			}

			// Remaining extensions should be added to the uafExtensions
			for(Extension e:add) {
				// An id already in the UAF list keeps its first value; later ones are ignored, not
				// replaced.
				if(findExtension(e.id, uafExtensions) == null) {
					Extension copy = new Extension();
					copy.id = e.id;
					copy.data = e.data;
					uafExtensions.add(copy);
				}
			}
		}
	}

	/**
	 * Adds one extension per bundle key, with no de-duplication against the target list. Values
	 * are read with getString, so a non-String value gives null data.
	 */
	protected void appendBundle(final Bundle bundle, final List<Extension> extensions, final KeyTransform keyTransform) {
		for (String key : bundle.keySet()) {
			Extension extension = new Extension();
			if(keyTransform == null) {
				extension.id = key;
			} else {
				extension.id = keyTransform.transform(key);
			}
			extension.data = bundle.getString(key);
			extensions.add(extension);
		}
	}

	/**
	 * The regex must match the whole id, as String.matches requires; with repeated ids the later
	 * entry's data wins. A null list gives an empty bundle.
	 */
	protected Bundle collectMatchingExtensions(final String regEx, final List<Extension> extensions) {
		Bundle result = new Bundle();

         if(extensions != null) {
            for (Extension extension : extensions ) {
                if (extension.id.matches(regEx)) {
                    result.putString(extension.id, extension.data);
                }
            }
        }

		return result;
	}

	@Override
	public Extension[] getAllExtensions() {
		// Order is direct, UAF, bundle-fed, then pending. Authenticator lists are left out, and
		// the result is null rather than an empty array.
		List<Extension> extensionList = new ArrayList<>();

		if(extensions!=null) {
			extensionList.addAll(extensions);
		}
		if(uafExtensions!=null) {
			extensionList.addAll(uafExtensions);
		}
		if(daonExtensions!=null) {
			extensionList.addAll(daonExtensions);
		}
		if(pendingExtensions!=null) {
			extensionList.addAll(pendingExtensions);
		}

		return extensionList.size() == 0 ? null : extensionList.toArray(new Extension[extensionList.size()]);
	}

	@Override
	public Bundle getResponseBundle(final String aaid) {
		 // Bundle values go in first, and direct-extension values overwrite them on the same
		 // stripped key.
		 Bundle storedBundle = collectStoredBundle(aaid);
		 Bundle extensionBundle = collectExtensionBundle(aaid);
		 storedBundle.putAll(extensionBundle);

		 // Add license data
		String licenseStr = new String(SdkContext.getInstance().getLicense().getData());
		storedBundle.putString("license", licenseStr);

		return storedBundle;
	}

	@Override
	public String getExtensionValue(final String id, final String defaultValue) {
		String result = null;

		// A direct extension wins even when the bundle has the same id. A direct entry with null
		// data counts as missing, so the bundle and then the default are tried.
		if(extensions != null) {
			result = findExtensionValue(id, extensions);
		}

		// Fall back to the extension bundle
		if(result == null) {
			if(extensionBundle != null) {
				result = extensionBundle.getString(id);
			}
		}

		return result==null ? defaultValue : result;
	}

	protected String findExtensionValue(final String id, final List<Extension> extList) {
		Extension result = findExtension(id, extList);
		return result==null ? null : result.data;
	}

	/**
	 * Exact, case-sensitive id match; with several equal ids the first one is returned.
	 */
	protected Extension findExtension(final String id, final List<Extension> extList) {
		if(extList == null) {
			return null;
		}

		for(Extension e : extList) {
			if(e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * String.replace removes every occurrence of the prefix, not just a leading one. Two keys that
	 * strip to the same name keep the later value.
	 */
	protected Bundle stripPrefix(final String prefix, final Bundle input) {
		Bundle stripBundle = new Bundle();
		for (String key : input.keySet()) {
			String newKey = key.replace(prefix, "");
			String value = input.getString(key);
			stripBundle.putString(newKey, value);
		}
		return stripBundle;
	}

	/**
	 * Reads from the setBundle bundle; a null bundle gives an empty result. AAID entries are put
	 * after type entries and win on the same stripped key.
	 */
	protected Bundle collectStoredBundle(final String aaid) {
		final String prefix = "com.qualevik";
		final String filteredPrefix = prefix.replace(".", "\\.");
		final String authenticatorType = getKeyResolver().resolveKey(aaid);

		final String factorRegEx = "^" + filteredPrefix + "\\." + authenticatorType + "\\..*";
		Bundle factorBundle = filterBundleByRegex(factorRegEx, extensionBundle);
		Bundle stripBundle = stripPrefix(prefix + "." + authenticatorType + ".", factorBundle);

		final String aaidRegEx = "^" + filteredPrefix + "\\." + aaid + "\\..*";
		Bundle aaidRegExBundle = filterBundleByRegex(aaidRegEx, extensionBundle);
		stripBundle.putAll(stripPrefix(prefix + "." + aaid + ".", aaidRegExBundle));

		return stripBundle;
	}

	@Override
	public Bundle parseUafExtensions(final String uafMessage, final String factor) {
		// Accepts a Response-direction UAF message holding exactly one protocol message; any other
		// count is logged and thrown as a protocol error.
		UafProtocolMessageBase[] protocolMsgCollection = UafMessageUtils.validateUafMessage(uafMessage,
																						    UafMessageUtils.OpDirection.Response,
																							null);
		if (protocolMsgCollection.length != 1) {
			final String message = "Invalid number of UAF messages in the request.";
			SdkLogger.error(message);
			throw new UafProcessingException(com.qualevik.fido.client.sdk.core.Error.PROTOCOL_ERROR);
		}
		UafProtocolMessageBase protocolMessage = protocolMsgCollection[UafMessageUtils.getMostPreferredMessageIndex(protocolMsgCollection)];

		String prefix = "com.qualevik";
		String filteredPrefix = prefix.replace(".", "\\.");
		String regex = "^" + filteredPrefix + "\\." + factor + "\\..*";
		Bundle extensions = new Bundle();

		// Only ids with this factor segment are kept; with duplicate ids the later header entry
		// wins.
		for(Extension e : protocolMessage.header.exts) {
			if(e.id.matches(regex)) {
				extensions.putString(e.id, e.data);
			}
		}
		// Matching ids lose the "com.qualevik.<factor>." prefix; for example "com.qualevik.F.a" becomes
		// "a".
		return stripPrefix(prefix + "." + factor + ".", extensions);
	}

	@Override
	public byte[] getExtensionsDigestTlv(final Authenticator authenticator) {
		byte[] result;
		byte[] allExtensions;

		try {
			allExtensions = concatExtensions(authenticator);

			if(allExtensions == null || allExtensions.length == 0) {
				result = null;
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Extension non-critical tag
				baos.write(TlvEncoder.encodeInt(TlvTag.TAG_EXTENSION_NON_CRITICAL.id));

				// Extensions TLV value
				byte[] extensionsTlv = buildDigestTlv(authenticator, allExtensions);

				// Extensions TLV length
				baos.write(TlvEncoder.encodeInt(extensionsTlv.length));

				// Extensions TLV itself
				baos.write(extensionsTlv);

				result = baos.toByteArray();
			}
		} catch(Exception e) {
			String message = "Failed to create extension digest extension TLV.";
			throw new RuntimeException(message, e);
		}

		return result;
	}

    protected Bundle filterBundleByRegex(final String filterRegEx, final Bundle inputBundle) {
        Bundle result = new Bundle();

        if(inputBundle != null) {
            for (String key:inputBundle.keySet()) {
                if (key.matches(filterRegEx)) {
                    result.putString(key, inputBundle.getString(key));
                }
            }
        }

        return result;
    }

	/**
	 * Writes each id and then its data, with no separator or length, using the platform default
	 * charset; a null list adds no bytes.
	 */
	protected byte[] serializeExtensions(final List<Extension> extensions) throws Exception {

		if(extensions == null) {
			return new byte[0];
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for(Extension ext : extensions) {
			baos.write(ext.id.getBytes());  // What charset to use? Does this matter?
			baos.write(ext.data.getBytes());
		}
		return baos.toByteArray();
	}

	@Override
	public String getPersistedValue(String key, String defaultValue) {
		String result = defaultValue;
		boolean persistValue = true;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext());

		// First check if it is provided in the extension bundle
		String bundleValue = getExtensionValue(key, null);
		if (bundleValue != null) {
			result = bundleValue;
		} else { // Not available in the bundle, use previously stored value if available
			String prefsValue = prefs.getString(key, null);
			if (prefsValue != null) {
				result = prefsValue;
				persistValue = false;
			}
		}

		// Persist the new value, if required
		if (persistValue) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, result);
			editor.apply();
		}

		return result;
	}

	/**
	 * Two TLVs in a fixed order: the ID tag with the hash id string, then the data tag with the
	 * digest.
	 */
	protected byte[] buildDigestTlv(final Authenticator authenticator, final byte[] allExtensions) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] data;

		// Extension hash ID
		baos.write(TlvEncoder.encodeInt(TlvTag.TAG_EXTENSION_ID.id));
		data = "com.qualevik.sdk.extensionsHash".getBytes();  // What charset to use? Does this matter?
		baos.write(TlvEncoder.encodeInt(data.length));
		baos.write(data);

		// Extension hash Data
		baos.write(TlvEncoder.encodeInt(TlvTag.TAG_EXTENSION_DATA.id));
		data = computeDigest(authenticator, allExtensions);
		baos.write(TlvEncoder.encodeInt(data.length));
		baos.write(data);

		return baos.toByteArray();
	}

	protected byte[] concatExtensions(final Authenticator authenticator) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Always use extensions in the following order:
		//	1 - extensions set directly.
		//	2 - generic UAF operation extensions
		//	3 - Daon specific extensions.
		//	4 - Daon specific pending extensions.
		//  5 - Authenticator specific extensions
		if(extensions != null) {
			// The digest covers these exact bytes, so changing the order or adding a source
			// changes the hash.
			baos.write(serializeExtensions(extensions));
		}
		if(uafExtensions != null) {
			 baos.write(serializeExtensions(uafExtensions));
		 }
		if(daonExtensions != null) {
			baos.write(serializeExtensions(daonExtensions));
		}
		if(pendingExtensions != null) {
			baos.write(serializeExtensions(pendingExtensions));
		}
		if(authenticatorExtensions != null) {
			// Only the list for this authenticator's AAID is used; an AAID with no list adds
			// nothing.
			baos.write(serializeExtensions(authenticatorExtensions.get(authenticator.getAaid())));
		}
		return baos.toByteArray();
	}

	protected byte[] computeDigest(final Authenticator authenticator, final byte[] data) throws Exception {
		return DigestCalculator.hash(authenticator.getAuthenticationAlgorithm(), data);
	}

	/**
	 * Maps a bundle key to an extension id in appendBundle; a null transform keeps keys unchanged.
	 */
	private interface KeyTransform {
		String transform(String key);
	}

	private class PrefixKeyTransform implements KeyTransform {
		@Override
		public String transform(final String key) {
			return "com.qualevik." + key;
		}
	}
}
