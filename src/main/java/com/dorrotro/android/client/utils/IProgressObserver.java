/*
 * An Observer of Boolean values whose enable takes a LifecycleOwner and whose disable takes none.
 */
package com.dorrotro.android.client.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public interface IProgressObserver extends Observer<Boolean> {
	void enable(LifecycleOwner lifecycleOwner);
	void disable();
}
