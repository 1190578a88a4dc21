/*
 * Callbacks for a PIN pad: onEnter receives the finished pin, and onKeyDown reports a key press.
 */
package pin;

public interface PinPadListener {
	void onEnter(String pin);

	void onKeyDown();

}
