/*
 * Matches each registration entry to the client registration response assertion from the same
 * authenticator. All assertions are first decoded from base64url, parsed as TLV and keyed by their
 * AAID field. Each entry then looks up its authenticator's AAID, takes that assertion and the key
 * ID field parsed from it, and is bound to its manager name. The response header's extensions are
 * handed to the service locator before any parsing.
 */
package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.authenticator.ManagerBinder;
import com.qualevik.fido.client.sdk.authenticator.ManagerBinderImpl;
import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.ParsedMessage;
import com.qualevik.fido.client.sdk.tlv.TlvField;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ClientRegistrationBinder implements AuthenticatorBinder<RegistrationBinding> {

	private RegistrationResponse response;
	private ManagerBinder binder;

	ClientRegistrationBinder(RegistrationResponse response) {
		this.binder = new ManagerBinderImpl();
		this.response = response;
	}

	@Override
	public void bindAuthenticators(Collection<RegistrationEntry<RegistrationBinding>> entries) throws Exception {

		ServiceLocator.getService().setUafExtensions(response.header.exts);

		UafMessageParser parser = new UafMessageParser();
		// Keyed by the AAID bytes turned into a string with the platform default charset; if two
		// assertions carry the same AAID, the later one replaces the earlier.
		Map<String, AssertionEntry> assertions = new HashMap<String, AssertionEntry>();
		int index = 0;
		for (AuthenticatorRegistrationAssertion assertion : response.assertions) {
			SdkLogger.debug("Parse registration assertion index (" + index + "): " + assertion.assertion);
			ParsedMessage region = parser.parse(
				new ByteBufferReader(UafMessageUtils.decodeBase64URL(assertion.assertion)),
				true);
			assertions.put(new String(region.getFields().get(
				TlvTag.TAG_AAID.id).value),
				new AssertionEntry(assertion, region.getFields()));
			index++;
		}

		for (RegistrationEntry<RegistrationBinding> entry : entries) {
			// An entry whose AAID matches no parsed assertion gets null here, and the next line
			// then throws, ending the loop for that entry and all later ones.
			AssertionEntry assertionEntry = assertions.get(
				entry.binding.getAuthenticatorInfo().getAuthenticator().getAaid());
			entry.assertion = assertionEntry.getAssertion();
			entry.keyId = assertionEntry.getTags().get(TlvTag.TAG_KEYID.id).value;

			SdkLogger.debug("Bind client authenticator on reg: " + entry.binding.getAuthenticatorInfo().getAuthenticator().getAaid() +
				" to manager: " + entry.binding.getManager().getName());

			this.binder.bind(entry.binding.getAuthenticatorInfo().getAuthenticator().getAaid(),
				entry.binding.getManager().getName());
		}
	}

	/**
	 * Keeps the parsed TLV fields beside their assertion so the key ID can be read in the second
	 * loop without parsing again.
	 */
	private class AssertionEntry {

		private AuthenticatorRegistrationAssertion assertion;
		private Map<Integer, TlvField> tags;

		AssertionEntry(AuthenticatorRegistrationAssertion assertion,
			Map<Integer, TlvField> tags) {
			super();
			this.assertion = assertion;
			this.tags = tags;
		}

		public AuthenticatorRegistrationAssertion getAssertion() {

			return assertion;
		}

		public Map<Integer, TlvField> getTags() {

			return tags;
		}

	}
}
