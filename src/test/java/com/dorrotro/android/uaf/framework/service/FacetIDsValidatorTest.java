/*
 * Feeds a canned trusted-facets HTTP answer straight into the facet validator's response handler.
 * The test checks that an empty 200 body ends the fetch through its callback with exactly one
 * error.
 */
package com.dorrotro.android.uaf.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.ICompletionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The App ID's trusted facets list, as the server answers it: the facet check goes on only when
 * the answer is handled, whatever the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FacetIDsValidatorTest {

    @Test
    public void anEmptyTrustedFacetsAnswerEndsTheFetchWithAnError() {
        FacetIDsValidator validator = new FacetIDsValidator("https://login.example.com/uaf/facets",
                RuntimeEnvironment.getApplication());
        // the server answers 200 with no body
        HttpClient answered = new HttpClient() {
            {
                mStatus = 200;
                mResponse = "";
            }

            // Both send methods are stubbed: sendRequest returns the preset answer and the async
            // one does nothing, so no network is used.
            @Override
            public HttpClient sendRequest() {
                return this;
            }

            @Override
            public void sendRequestAsync(ICompletionCallback<String> callback) {
            }
        };
        List<Throwable> outcomes = new ArrayList<>();
        // The callback collects only its error argument, so both the number of calls and whether
        // an error came are visible.
        validator.handleTrustedFacetsResponse((ignored, e) -> outcomes.add(e), answered, 0,
                FacetIDsValidator.CacheUpdateStrategy.ForceUpdate, new Version((short) 1, (short) 0), "", null);
        // Exactly one callback: the fetch ends once with a non-null error, rather than never or
        // several times.
        assertEquals(1, outcomes.size());
        assertNotNull(outcomes.get(0));
    }
}
