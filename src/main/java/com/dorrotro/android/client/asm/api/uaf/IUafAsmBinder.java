/*
 * Describes a bindable ASM by component name and icon, with bind and unbind calls and access to
 * its UAF message API.
 */
package com.dorrotro.android.client.asm.api.uaf;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * 
 * Binding to a UAF ASM.
 *
 */
public interface IUafAsmBinder
{
    ComponentName getComponentName();

    Drawable getIcon();

    boolean bind();

    void unbind();

    IUafAsmApi getAsmApi();
}
