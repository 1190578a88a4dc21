package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/**
 * The PNG characteristics of a transaction confirmation display.
 */
public class DisplayPNGCharacteristicsDescriptor {
    @Expose public long width;
    @Expose public long height;
    @Expose public short bitDepth;
    @Expose public short colorType;
    @Expose public short compression;
    @Expose public short filter;
    @Expose public short interlace;
}
