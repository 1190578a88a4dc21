/*
 * For registration requests only, adds a JSON array describing authenticators registered through
 * intent-interface clients or ASMs, each carrying a 16-bit value read from its registration
 * assertion. The bundle is produced only when the authenticatorMetadata extension setting is true
 * and the request has selections; otherwise provide returns null.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;
import android.util.Base64;

import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.authenticator.RegistrationState;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.ParsedMessage;
import com.qualevik.fido.client.sdk.tlv.TlvField;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.model.AuthenticatorExt;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.reg.RegistrationEntry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MetadataExtension implements ExtensionProvider {

	private ExtensionManager settings = ServiceLocator.getService();
	
	@Override
	public Bundle provide(OperationRequest operationRequestBase) {
		Bundle bundle = null;
		if (operationRequestBase != null && operationRequestBase instanceof RegistrationState) {
			RegistrationState request = (RegistrationState)operationRequestBase;
			if (request.selections != null && Boolean.parseBoolean(settings.getExtensionValue("com.qualevik.sdk.authenticatorMetadata", "false"))) {
				bundle = new Bundle();
				bundle.putString("com.qualevik.sdk.response.authenticatorMetadata", buildMetadataJson(request));
			}
		}
		return bundle;
	}
	
	private String buildMetadataJson(RegistrationState request) {
		List<AuthenticatorExt> authenticators = new ArrayList<AuthenticatorExt>();
		// selections and results are read at the same index, so results must hold one entry per
		// selection in the same order. A selection with any other status adds nothing.
		for (int i=0; i<request.selections.size(); i++) {
			AuthenticatorInfo.AuthenticatorStatus category = request.selections.get(i).getStatus();
			// Only extract metadata for intent interface authenticators
			if (category == AuthenticatorInfo.AuthenticatorStatus.ClientWithIntentInterface || category == AuthenticatorInfo.AuthenticatorStatus.AsmWithIntentInterface) {
				for (RegistrationEntry entry: request.results.get(i).getEntries()) {
					// Each registration entry of a matching selection yields its own
					// AuthenticatorExt, so one selection may add several items.
					AuthenticatorExt ext = new AuthenticatorExt(entry.binding.getBinding().getAuthenticatorInfo());
					ext.setPublicKeyAlgAndEncoding(readAssertionValue(entry.assertion));
					authenticators.add(ext);
				}
			}
		}
		AuthenticatorExt[] authenticatorsArray = authenticators.toArray(new AuthenticatorExt[authenticators.size()]);
		return new Gson().toJson(authenticatorsArray); 
	}

	private short readAssertionValue(AuthenticatorRegistrationAssertion assertion) {
		// The assertion text is URL-safe Base64 and is decoded before being parsed as a UAF TLV
		// message.
		ByteBufferReader reader = new ByteBufferReader(Base64.decode(assertion.assertion, Base64.URL_SAFE));
		UafMessageParser parser = new UafMessageParser();
		ParsedMessage message;
		// A parse failure is logged and rethrown unchecked, which aborts buildMetadataJson and so
		// provide for the whole request.
		try {
			message = parser.parse(reader, true);
		} catch (Exception e) {
			SdkLogger.error("Invalid registration assertion.");				
			throw new RuntimeException("Invalid registration assertion.", e);
		}
		TlvField field = message.getFields().get(TlvTag.TAG_ASSERTION_INFO.id);
		byte[] data = field.value;
		// Bytes 5 and 6 of the assertion-info field form a little-endian value, stored as the
		// public key algorithm and encoding. For example, bytes 0x02 and 0x01 give 2 + 1 * 256 =
		// 258.
		return (short) ((data[5] & 0xFF) + data[6] * 256);
	}
}
