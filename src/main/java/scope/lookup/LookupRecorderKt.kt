package scope.lookup

import names.Name
import tracking.LookupLocation
import tracking.LookupTracker
import visibility.PackageScopeOwner
import visibility.ScopeOwner

fun LookupTracker.record(
    from: LookupLocation,
    scopeOwner: PackageScopeOwner,
    name: Name
) {
    // The owner is keyed by its fqName string, and the DO_NOTHING check happens in
    // recordPackageLookup.
    recordPackageLookup(from, scopeOwner.fqName.asString(), name.asString())
}

fun LookupTracker.record(
    from: LookupLocation,
    scopeOwner: ScopeOwner,
    name: Name
) {
    // This is an identity check, so the no-op tracker returns before from.location is read.
    if (this === LookupTracker.DO_NOTHING) return
    // The location is read but nothing is recorded.
    from.location
}

fun LookupTracker.recordPackageLookup(
    from: LookupLocation,
    packageFqName: String,
    name: String
) {
    if (this === LookupTracker.DO_NOTHING) return
    // The location is read but nothing is recorded.
    from.location
}
