/*
 * Holds one int constant giving a fixed resource id for the default watermark image.
 */
package app.res2;

public final class ResourceIds {

    public static final int ic_talrotia_watermark_default = 0x7f08029b;
}
