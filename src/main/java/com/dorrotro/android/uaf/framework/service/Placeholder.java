/*
 * Declares an empty final class in this package, with no fields, methods or behaviour.
 */
package com.dorrotro.android.uaf.framework.service;

public final class Placeholder {}
