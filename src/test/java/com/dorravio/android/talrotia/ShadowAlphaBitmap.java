package com.dorravio.android.talrotia;

import android.graphics.Bitmap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy bitmaps keep no pixels for a bitmap scaled by createBitmap(.., matrix, ..), so their
 * extractAlpha fails on it (the bottom bar's RadioStateDrawable scales then extracts the icon's alpha). Such a bitmap
 * gives an alpha-only bitmap of its size, as a device does; native graphics (which would draw it) has no Linux Arm build.
 */
@Implements(Bitmap.class)
public class ShadowAlphaBitmap extends ShadowLegacyBitmap {
  @Implementation
  @Override
  protected Bitmap extractAlpha() {
    try {
      return super.extractAlpha();
    } catch (NullPointerException noPixels) {
      return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
    }
  }
}
