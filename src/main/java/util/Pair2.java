/*
 * Two-value holder with final fields, whose equality and hash depend on both elements, either of
 * which may be null.
 */
package util;

/**
 * 保存两个值到容器，你可以通过 `first` 和 `second` 访问到各自保存在容器中的数据.
 */
public class Pair2<F, S> {

    public final F first;
    public final S second;

    /**
     * 创建一个新的对象。
     */
    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * 获取一个对象。
     */
    public static <A, B> Pair2<A, B> create(A a, B b) {
        return new Pair2<A, B>(a, b);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof ignores type arguments, so pairs with equal elements are equal whatever their
        // declared generic types.
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2 p = (Pair2) o;
        return ObjectUtils.equals(p.first, first) && ObjectUtils.equals(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of the element hashes, with null counting as 0, so (a,b) and (b,a) hash alike, and
        // (a,a) hashes to 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
