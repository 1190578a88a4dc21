package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;

/** An extension as the UAF protocol messages carry it (id, data, fail_if_unknown). */
public class UAFExtension extends Extension {
}
