/*
 * Empty interface; ScanQRCodeActivity passes an anonymous instance to the scanner helper.
 */
package com.dorrotro.android.client.oobsdk;

public interface IScannerStateChangeListener {
}
