/*
 * Merges collections into insertion-ordered sets and gathers usable scopes into a ScopeList. When
 * collection is empty, concat returns col1 as is, even if it is null. listOfNonEmptyScopes skips
 * null scopes and ResolutionScope.Empty.
 */
package collections

import scopes.ResolutionScope
import lists.ScopeList

fun <T> concat(col1: Collection<T>?, collection: Collection<T>): Collection<T>? {
    if (collection.isEmpty()) {
        return col1
    }

    if (col1 == null) {
        return collection
    }

    // An existing LinkedHashSet is extended in place instead of being copied
    if (col1 is LinkedHashSet) {
        (col1 as LinkedHashSet<T>).addAll(collection)
        return col1
    }

    // Any other collection is copied, so duplicates across both inputs collapse and first-seen
    // order is kept.
    val result = LinkedHashSet<T>(col1)
    result.addAll(collection)

    return result
}

fun listOfNonEmptyScopes(scopes: Iterable<ResolutionScope?>): ScopeList<ResolutionScope> {
    return scopes.fold(ScopeList<ResolutionScope>()) { result, scope ->
        if (scope != null && scope !== ResolutionScope.Empty) {
            result.add(scope)
        }

        result
    }
}
