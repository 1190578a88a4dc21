/*
 * Holds a fixed integer resource id for a default watermark drawable.
 */
package resources;

public final class DrawableIds {
    public static final int ic_talrotia_watermark_default = 2131231393;
}
