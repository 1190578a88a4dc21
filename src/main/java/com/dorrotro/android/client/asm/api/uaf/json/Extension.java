/*
 * Holds one UAF extension as an id, a data string and a flag that marks it as required, with
 * Expose annotations for Gson and a validity check on those fields.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.extension.IExtension;

/**
 * 
 * Model class to store extensions data.
 *
 */
public class Extension implements IExtension
{
    @Expose
    public String id;

    @Expose
    public String data;

    @Expose
    public Boolean fail_if_unknown; // True => required extension

    public Extension()
    {
    }

    @Override
    public String getData()
    {
        return data;
    }

    @Override
    public String getId()
    {
        return id;
    }

    public boolean isFailIfUnknown()
    {
        return fail_if_unknown;
    }

    public boolean isValid()
    {
        // Valid only with a non-empty id of at most 32 characters plus non-null data and flag; for
        // example, a 33-character id or a missing flag fails.
        return !(id == null || id.isEmpty() || id.length() > 32 || data == null || fail_if_unknown == null);
    }

    public Extension(String id, String data, boolean fail_if_unknown)
    {
        this.id = id;
        this.data = data;
        this.fail_if_unknown = fail_if_unknown;
    }

}
