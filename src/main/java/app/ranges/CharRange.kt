/*
 * Declares CharRange as a CharProgression subclass with no members of its own.
 */
package app.ranges

class CharRange : CharProgression() {

}
