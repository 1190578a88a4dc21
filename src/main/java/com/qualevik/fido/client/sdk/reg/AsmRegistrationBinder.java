/*
 * For every registration entry, decodes the one ASM register response's base64url assertion,
 * parses it as TLV fields to pull out the key ID, and attaches to the entry a new registration
 * assertion carrying the response's assertion, scheme and extensions. Once an entry is filled in,
 * its authenticator AAID is bound to its ASM manager's name through the ManagerBinderImpl created
 * with this binder. Every entry receives the same response data, so the same bytes are parsed once
 * per entry.
 */
package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.authenticator.ManagerBinder;
import com.qualevik.fido.client.sdk.authenticator.ManagerBinderImpl;
import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.model.RegisterAsmResponse;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.ParsedMessage;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.util.Collection;

public class AsmRegistrationBinder implements AuthenticatorBinder<RegistrationBinding> {

	private RegisterAsmResponse response;
	private ManagerBinder binder;

	AsmRegistrationBinder(RegisterAsmResponse response) {
		this.binder = new ManagerBinderImpl();
		this.response = response;
	}

	@Override
	public void bindAuthenticators(Collection<RegistrationEntry<RegistrationBinding>> entries) throws Exception {

		for (RegistrationEntry<RegistrationBinding> entry : entries) {

			// The ASM response message is not validated; only the needed
			// data is extracted from it.
			ParsedMessage parsedAssertion = new UafMessageParser()
				.parse(
					new ByteBufferReader(UafMessageUtils
					.decodeBase64URL(response.responseData.assertion)), true);
			// If the assertion has no key ID field, the map lookup yields null and the dereference
			// throws, which leaves bindAuthenticators and skips the remaining entries.
			entry.keyId = parsedAssertion
				.getFields().get(TlvTag.TAG_KEYID.id).value;

			AuthenticatorRegistrationAssertion assertion = new AuthenticatorRegistrationAssertion();
			assertion.assertion = response.responseData.assertion;
			assertion.assertionScheme = response.responseData.assertionScheme;
			assertion.exts = response.exts;

			entry.assertion = assertion;

			SdkLogger.debug("Bind ASM authenticator on reg: " + entry.binding.getAuthenticatorInfo().getAuthenticator().getAaid() +
				" to manager: " + entry.binding.getManager().getName());

			this.binder.bind(entry.binding.getAuthenticatorInfo().getAuthenticator().getAaid(),
				entry.binding.getManager().getName());
		}
	}

}
