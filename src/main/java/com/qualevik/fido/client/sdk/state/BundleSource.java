/*
 * Supplies an Android Bundle on request; implementations decide its content.
 */
package com.qualevik.fido.client.sdk.state;

import android.os.Bundle;

public interface BundleSource {
    Bundle getBundle();
}
