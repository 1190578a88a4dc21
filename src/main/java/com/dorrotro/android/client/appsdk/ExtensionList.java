/*
 * An ordered list of Extension entries looked up by id. Adding an id that is already present
 * removes the old entry and appends the new one at the end. The list can start empty, be built
 * from JSON, or wrap a caller's list, which it uses as given without copying.
 */
package com.dorrotro.android.client.appsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.extension.IExtensionList;

import java.util.ArrayList;
import java.util.List;

public class ExtensionList implements IExtensionList {

    public final List<Extension> extensions;

    public ExtensionList() {
        extensions = new ArrayList<>();
    }

    public ExtensionList(List<Extension> extensionList) {
        extensions = extensionList;
    }

    /**
     * Each element must be a JSON object with id, data and fail_if_unknown members; if an id
     * appears more than once, the later entry replaces the earlier one.
     */
    public ExtensionList(JsonArray extensionJA) {
        extensions = new ArrayList<>();
        for (JsonElement ext : extensionJA) {
            String extensionName = ext.getAsJsonObject().get("id").getAsString();
            String extensionData = ext.getAsJsonObject().get("data").getAsString();
            boolean failIfUnknown = ext.getAsJsonObject().get("fail_if_unknown").getAsBoolean();
            addExtension(extensionName, extensionData, failIfUnknown);
        }
    }

    @Override
    public void addExtension(String name, String data, boolean failIfUnknown) {
        // Removing first keeps ids unique.
        removeExtension(name);

        Extension extension = new Extension();
        extension.id = name;
        extension.data = data;
        extension.fail_if_unknown = failIfUnknown;

        extensions.add(extension);
    }

    @Override
    public List<Extension> getExtensions() {
        return extensions;
    }

    @Override
    public void removeExtension(String name) {
        if (extensions != null) {
            for (Extension ext : extensions) {
                // Stops after the first match, since ids are unique here, and because going on
                // iterating after remove would break the for-each iterator.
                if (ext.getId().equals(name)) {
                    extensions.remove(ext);
                    break;
                }
            }
        }
    }

    @Override
    public Extension getExtension(String name) {
        if (extensions != null) {
            for (Extension ext : extensions) {
                if (ext.getId().equals(name)) {
                    return ext;
                }
            }
        }

        return null;
    }

}
