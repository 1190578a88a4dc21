/*
 * Declares an empty final class with no members.
 */
package com.dorravio.android.talrotia.setting.level_two;

public final class LevelTwoConstants {
}
