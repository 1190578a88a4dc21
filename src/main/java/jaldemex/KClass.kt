/*
 * Describes a class at runtime: its names, singleton instance, modifier flags and an instance
 * test.
 */
package jaldemex

public interface KClass<T : Any> : KDeclarationContainer, KAnnotatedElement, KClassifier {
    val objectInstance: T?

    val qualifiedName: String?

    val simpleName: String?

    val isAbstract: Boolean

    val isInner: Boolean

    fun isInstance(value: Any?): Boolean

    val isSealed: Boolean

    val isValue: Boolean
}
