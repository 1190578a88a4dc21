/*
 * Receives the outcome of the asynchronous password save that savePasswordIfNeeded starts. It only
 * logs it: an error together with its exception, or an info line on success.
 */
package app.adaptive.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.exceptions.CreateCredentialException;

import com.dorrotro.android.client.utils.Logger;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;

public class CredentialSaveCallback implements CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> {

    @Override
    public void onError(@NonNull CreateCredentialException e) {
        // Uses the same log tag as the sign-in fragment's own error logging.
        Logger.e("AdaptiveAuthenticationFragment", "Error saving credential", e);
    }

    @Override
    public void onResult(@Nullable CreateCredentialResponse createCredentialResult) {
        Logger.i("AdaptiveAuthenticationFragment", "Password credential saved successfully");
    }
}
