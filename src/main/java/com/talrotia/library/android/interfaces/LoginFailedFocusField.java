/*
 * Source-retained annotation holding two int constants: 0 for the username field and 1 for the
 * password field.
 */
package com.talrotia.library.android.interfaces;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@Retention(RetentionPolicy.SOURCE)
public
@interface LoginFailedFocusField {
	int FOCUS_FIELD_USERNAME = 0;
	int FOCUS_FIELD_PASSWORD = 1;
}
