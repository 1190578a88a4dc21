/*
 * Describes how a point may snap: either no snapping at all, or one of two snapping styles. Each
 * snapping style carries a free-style flag, a snap offset and an array of snap values. The two
 * concrete styles compare by array content rather than by identity, so equal configurations match
 * in equality checks and in hash-based collections.
 */
package com.talrotia.chart.library.main.model

import java.util.Objects

interface MagnetStyle {
    object NoMagnetStyle : MagnetStyle

    /**
     * Sealed, so its only subclasses are the two declared below, and both default to isFreeStyle
     * true and snapOffset 20f.
     */
    sealed class SnappingStyle(val isFreeStyle: Boolean, val snapOffset: Float) :
        MagnetStyle {
        enum class SnapValue {
            OPEN,
            HIGH,
            LOW,
            CLOSE
        }

        class SnapValuesStyle(
            val snapValues: Array<SnapValue> = SnapValue.values(),
            isFreeStyle: Boolean = true,
            snapOffset: Float = 20f
        ) : SnappingStyle(isFreeStyle, snapOffset) {
            /**
             * Arrays use identity equality, so contentEquals compares the elements in order;
             * [OPEN, HIGH] and [HIGH, OPEN] are not equal.
             */
            override fun equals(other: Any?): Boolean {
                val style = other as? SnapValuesStyle
                return style != null && snapValues.contentEquals(style.snapValues) &&
                    isFreeStyle == style.isFreeStyle && snapOffset == style.snapOffset
            }
            /**
             * Uses contentHashCode so the hash stays consistent with the content-based equals.
             */
            override fun hashCode(): Int =
                Objects.hash(snapValues.contentHashCode(), isFreeStyle, snapOffset)
        }

        class SnapValueSetStyle(
            val snapValues: Array<SnapValue> = SnapValue.values(),
            isFreeStyle: Boolean = true,
            snapOffset: Float = 20f
        ) : SnappingStyle(isFreeStyle, snapOffset) {
            override fun equals(other: Any?): Boolean {
                // Only another SnapValueSetStyle can match, never a SnapValuesStyle with the same
                // fields.
                val style = other as? SnapValueSetStyle
                return style != null && snapValues.contentEquals(style.snapValues) &&
                    isFreeStyle == style.isFreeStyle && snapOffset == style.snapOffset
            }
            override fun hashCode(): Int =
                Objects.hash(snapValues.contentHashCode(), isFreeStyle, snapOffset)

        }
    }
}
