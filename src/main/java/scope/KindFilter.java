/*
 * Subclasses BaseKindFilter without adding or overriding any members.
 */
package scope;

public class KindFilter extends BaseKindFilter {
}
