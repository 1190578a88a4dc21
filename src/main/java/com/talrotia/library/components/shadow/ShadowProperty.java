package com.talrotia.library.components.shadow;

/**
 * Shadow settings for shadow.ShadowHelper / ShadowDrawable: colour, blur radius and offsets in
 * pixels. Setters return this so a property can be built in one expression.
 */
public class ShadowProperty {
    private int shadowColor;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    /**
     * Room the shadow needs on each side: the blur radius plus the larger offset, or 0 with no
     * blur (radius 10, dy 5 give 15).
     */
    public int getShadowOffset() {
        return shadowRadius <= 0 ? 0 : shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy));
    }
}
