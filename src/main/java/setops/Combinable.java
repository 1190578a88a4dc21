/*
 * Self-typed base for values that merge or intersect with another of their type and expose a d_2
 * key.
 */
package setops;

import jaldemex.d_2;

public abstract class Combinable<T extends Combinable<T>> {
	public abstract T add(T other);
	public abstract T intersect(T other);
	public abstract d_2<? extends T> getKey();
}
