package com.qualevik.fido.client.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qualevik.fido.client.sdk.auth.transaction.DefaultTransactionProvider;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.internal.ErrorDetails;
import com.qualevik.fido.client.sdk.model.AuthenticationRequest;
import com.qualevik.fido.client.sdk.model.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules an authentication's flow rests on: which UAF error the app gets for an authenticator's
 * failure, and which of the server's transactions the user is shown and signs.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationRulesTest {

    @Test
    public void authenticatorFailuresBecomeUafClientErrors() {
        // Locked: the authenticator's own text (with its wait time) reaches the app.
        ErrorDetails locked = new ErrorDetails(7, "Locked for 30 seconds");
        assertEquals(Error.USER_LOCKOUT.getCode(), locked.getCode());
        assertEquals("Locked for 30 seconds", locked.getMessage());
        // Cancelled without a message: the client error's own message.
        ErrorDetails cancelled = new ErrorDetails(5, null);
        assertEquals(Error.USER_CANCELLED.getCode(), cancelled.getCode());
        assertEquals(Error.USER_CANCELLED.getMessage(), cancelled.getMessage());
        // The key is gone from the authenticator.
        assertEquals(Error.KEY_DISAPPEARED_PERMANENTLY.getCode(), new ErrorDetails(2005, "No keys").getCode());
        assertEquals(Error.UNEXPECTED_ERROR.getCode(), new ErrorDetails(2002, "boom").getCode());
    }

    @Test
    public void plainTextTransactionIsShownWhenOffered() {
        AuthenticationRequest request = new AuthenticationRequest();
        assertNull(new DefaultTransactionProvider().getTransaction(request));

        Transaction image = transaction("image/png", "iVBORw0");
        Transaction text = transaction("text/plain", "UGF5IDEwMCBIS0Q");
        request.transaction = new Transaction[] {image, text};
        assertEquals(text, new DefaultTransactionProvider().getTransaction(request));

        request.transaction = new Transaction[] {image};
        assertEquals(image, new DefaultTransactionProvider().getTransaction(request));
    }

    private static Transaction transaction(String contentType, String content) {
        Transaction transaction = new Transaction();
        transaction.contentType = contentType;
        transaction.content = content;
        return transaction;
    }
}
