package app.adaptive.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.exceptions.CreateCredentialException;

import com.dorrotro.android.client.utils.Logger;

import credentials.CreateCredentialResult;
import credentials.CredentialCallback;

/**
 * Only logs the outcome of saving a password credential. Neither success nor error is shown to the
 * user.
 */
public class CredentialSaveCallback implements CredentialCallback<CreateCredentialResult, CreateCredentialException> {

    @Override
    public void onError(@NonNull CreateCredentialException e) {
        Logger.e("AdaptiveAuthenticationFragment", "Error saving credential", e);
    }

    @Override
    public void onResult(@Nullable CreateCredentialResult createCredentialResult) {
        Logger.i("AdaptiveAuthenticationFragment", "Password credential saved successfully");
    }
}
