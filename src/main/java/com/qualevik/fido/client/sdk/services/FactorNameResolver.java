/*
 * Turns an AAID into a short factor name such as "finger" or "passcode". This works only for
 * authenticators that AuthenticatorStore holds and reports as Embedded or ADoS; any other AAID
 * raises IllegalArgumentException.
 */
package com.qualevik.fido.client.sdk.services;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.ui.UIHelper;
import com.qualevik.sdk.authenticator.Authenticator;

public class FactorNameResolver implements KeyResolver {

   /**
    * Resolve factor name for a given registration key.
    *
    * @param aaid The AAID representation of a key.
    * @return Human friendly factor name representation.
    */
   @Override
   public String resolveKey(String aaid) {

      RegistrationBinding binding = AuthenticatorStore.getInstance().getMetadata(aaid);

      if (binding == null) {
         throw new IllegalArgumentException("Trying to get factor name for authenticator with AAID: "+aaid+". Authenticator was not found.");
      }

      // isEmbedded looks the entry up again and accepts only the Embedded and ADoS statuses.
      if (!AuthenticatorStore.getInstance().isEmbedded(aaid)) {
         throw new IllegalArgumentException("Trying to get factor name for authenticator with AAID: "+aaid+". Authenticator is not an SDK authenticator.");
      }

      // The factor is derived by UIHelper from the bound AuthenticatorInfo, not from the AAID
      // string itself.
      return factorToName(UIHelper.getFactor(binding.getAuthenticatorInfo()));
   }

   protected String factorToName (Authenticator.Factor f) {

      // Any factor without a case here maps to null, which resolveKey returns unchanged.
      switch (f) {
      case PASSCODE:    return "passcode";
      case FACE:        return "face";
      case EYE:         return "eye";
      case FINGERPRINT: return "finger";
      case VOICE:       return "voice";
      case PATTERN:     return "pattern";
      case SILENT:      return "silent";
      case OTP:         return "otp";
      case HAND:        return "hand";
      default:          return null;
      }
   }
}
