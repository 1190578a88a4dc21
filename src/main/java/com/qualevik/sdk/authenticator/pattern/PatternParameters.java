/*
 * Holds the grid size and touch-point limits that PatternCollect checks first drawings against,
 * read from an extensions bundle or left at a 3-wide grid with 4 to 9 points.
 */
package com.qualevik.sdk.authenticator.pattern;

import android.os.Bundle;

/**
 * The pattern rules an authenticator's extensions set: grid size and the allowed number of
 * touched points.
 */
public class PatternParameters {

    public static final String GRID_SIZE = "pattern.grid.size";
    public static final String MIN_POINTS = "pattern.min.points";
    public static final String MAX_POINTS = "pattern.max.points";

    private int gridSize = 3;
    private int minNumberOfTouchPoints = 4;
    private int maxNumberOfTouchPoints = 9;

    public PatternParameters() {
    }

    public PatternParameters(Bundle extensions) {
        if (extensions != null) {
            // Grid size is read first because the maximum's default depends on it; a 4-wide grid
            // with no maximum given allows 16 points.
            gridSize = readInt(extensions, GRID_SIZE, gridSize);
            maxNumberOfTouchPoints = readInt(extensions, MAX_POINTS, gridSize * gridSize);
            minNumberOfTouchPoints = readInt(extensions, MIN_POINTS, minNumberOfTouchPoints);
        }
    }

    /**
     * Accepts an Integer or a numeric string with spaces around it allowed; any other type, a
     * missing key or unparsable text gives the default.
     */
    private static int readInt(Bundle bundle, String key, int defaultValue) {
        Object value = bundle.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public int getGridSize() {
        return gridSize;
    }

    public int getMinNumberOfTouchPoints() {
        return minNumberOfTouchPoints;
    }

    public int getMaxNumberOfTouchPoints() {
        return maxNumberOfTouchPoints;
    }
}
