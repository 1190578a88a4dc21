/*
 * When the forex status request fails, hides the loading indicator and then, through the
 * fragment's handler, shows the form's input blocker, re-reading the form at run time in case it
 * is null.
 */
package app.tormetor;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FxStatusErrorListener implements Response.ErrorListener {
    final TormeTorFxFragment fragment;
    FxStatusErrorListener(TormeTorFxFragment fragment) { this.fragment = fragment;}

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoadingVisibility(false);
        fragment.mHandler.post(() -> {
            if (TormeTorFxFragment.getFxInputView(fragment) != null)
                TormeTorFxFragment.getFxInputView(fragment).showBlocker();
        });
    }
}
