/*
 * Contract for a type constructor: its type parameters, its supertypes, whether it is denotable,
 * its declaring descriptor and its built-ins. It also has refine, which yields a constructor
 * adjusted by a given refiner.
 */
package setops;

import java.util.Collection;
import java.util.List;

import builtins.KotlinBuiltIns;
import descriptors.DeclarationDescriptor;
import descriptors.TypeParameterDescriptor;
import refinement.KotlinTypeRefiner;
import typesystem.TypeConstructorMarker;

/**
 * Describes type constructor
 */
public interface TypeConstructor extends TypeConstructorMarker {
    List<TypeParameterDescriptor> getParameters();

    Collection<KotlinType> getSupertypes();

    boolean isDenotable();

    DeclarationDescriptor getDeclarationDescriptor();

    KotlinBuiltIns getBuiltIns();

    TypeConstructor refine(KotlinTypeRefiner kotlinTypeRefiner);
}
