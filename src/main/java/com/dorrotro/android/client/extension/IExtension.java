/*
 * Exposes one extension entry as two strings: its id and its data.
 */
package com.dorrotro.android.client.extension;

public interface IExtension {
    String getData();
    String getId();
}
