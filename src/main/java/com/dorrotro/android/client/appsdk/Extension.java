/*
 * A Gson-serializable extension entry holding an id, a data string and a fail_if_unknown flag,
 * which ExtensionList creates and stores.
 */
package com.dorrotro.android.client.appsdk;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.extension.IExtension;

public class Extension implements IExtension {

    @Expose
    public String id;

    @Expose
    public String data;

    @Expose
    public Boolean fail_if_unknown;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getData() {
        return data;
    }
}
