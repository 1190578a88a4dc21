package com.dorrotro.android.client.extension;

import com.dorrotro.android.client.appsdk.Extension;

import java.util.List;

/**
 * The extensions of one operation, keyed by id.
 */
public interface IExtensionList {
    void addExtension(String name, String data, boolean failIfUnknown);

    List<Extension> getExtensions();

    void removeExtension(String name);

    Extension getExtension(String name);
}
