/*
 * An empty base class whose only content is implementing Cloneable.
 */
package base2;

public class CloneableBase implements Cloneable {
}
