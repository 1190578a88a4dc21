/*
 * Declares an empty final class with no fields or methods.
 */
package com.talrotia.library.mq.bs;

public final class BSWebPlaceholder {
}
