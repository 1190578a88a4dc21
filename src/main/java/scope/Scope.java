/*
 * Declares an empty class with no fields or methods.
 */
package scope;

public class Scope {
}
