/*
 * Adapts the mutable extension list of a UAF message to the extension-list interface. Reads
 * convert each stored entry into a new app-side Extension with the same id, data and
 * fail_if_unknown, so editing a returned object changes nothing. Writes go to the wrapped list.
 */
package com.dorrotro.android.uaf.extensions;

import com.dorrotro.android.client.appsdk.Extension;
import com.dorrotro.android.client.extension.IExtensionList;

import java.util.ArrayList;
import java.util.List;

/**
 * The extensions of a UAF message header, seen as the extension list the extension processors
 * work on. Changes go straight to the header's own list.
 */
public class ExtensionList implements IExtensionList {

    private final List<com.dorrotro.android.client.asm.api.uaf.json.Extension> mExtensions;

    public ExtensionList(List<com.dorrotro.android.client.asm.api.uaf.json.Extension> extensions) {
        // With a null list, a private empty list is used, so added extensions are not reachable
        // from any caller's list.
        mExtensions = extensions != null ? extensions : new ArrayList<>();
    }

    private static Extension toAppExtension(com.dorrotro.android.client.asm.api.uaf.json.Extension ext) {
        Extension e = new Extension();
        e.id = ext.id;
        e.data = ext.data;
        e.fail_if_unknown = ext.fail_if_unknown;
        return e;
    }

    @Override
    public void addExtension(String name, String data, boolean failIfUnknown) {
        // Removing first keeps at most one entry per ID, and a replaced extension moves to the end
        // of the list.
        removeExtension(name);
        mExtensions.add(new com.dorrotro.android.client.asm.api.uaf.json.Extension(name, data, failIfUnknown));
    }

    @Override
    public List<Extension> getExtensions() {
        List<Extension> list = new ArrayList<>();
        for (com.dorrotro.android.client.asm.api.uaf.json.Extension ext : mExtensions) {
            list.add(toAppExtension(ext));
        }
        return list;
    }

    @Override
    public void removeExtension(String name) {
        for (com.dorrotro.android.client.asm.api.uaf.json.Extension ext : mExtensions) {
            if (ext.getId().equals(name)) {
                mExtensions.remove(ext);
                // Only the first match is removed, and the break ends the loop before the changed
                // list is iterated again.
                break;
            }
        }
    }

    @Override
    public Extension getExtension(String name) {
        for (com.dorrotro.android.client.asm.api.uaf.json.Extension ext : mExtensions) {
            if (ext.getId().equals(name)) {
                return toAppExtension(ext);
            }
        }
        return null;
    }
}
