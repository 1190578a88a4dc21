/*
 * Package-private gesture listener that keeps every SimpleOnGestureListener default unchanged.
 */
package chart.core.state;

import android.view.GestureDetector;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
}
