/*
 * Empty subclass that takes all its behaviour from QuoteBaseSupport.
 */
package base;

public class QuoteBase extends QuoteBaseSupport {
}
