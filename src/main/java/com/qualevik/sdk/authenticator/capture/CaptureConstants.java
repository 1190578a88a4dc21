/*
 * Declares an empty final class; it holds no constants or members.
 */
package com.qualevik.sdk.authenticator.capture;

public final class CaptureConstants {

}
