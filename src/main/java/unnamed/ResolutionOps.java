/*
 * Declares queries on type constructors: their supertypes, their parameters by index with each
 * one's variance and recursive-bound check, the kinds a constructor can be, and whether two
 * constructors are the same. It also declares refinement of a type within a context. getSupertypes
 * returns a raw Collection, so callers cast its elements.
 */
package unnamed;

import java.util.Collection;

/**
 * Type constructors, their parameters and supertypes, and type refinement.
 */
public interface ResolutionOps {
    Collection getSupertypes(ConstructorMarker constructor);

    int getParametersCount(ConstructorMarker constructor);

    ParameterMarker getParameterAt(ConstructorMarker constructor, int index);

    VarianceKind getParameterVariance(ParameterMarker parameter);

    boolean parameterHasRecursiveBounds(ParameterMarker parameter, ConstructorMarker constructor);

    boolean isAny(ConstructorMarker constructor);

    boolean isNothing(ConstructorMarker constructor);

    boolean isClass(ConstructorMarker constructor);

    boolean isTypeParameter(ConstructorMarker constructor);

    boolean isIntersection(ConstructorMarker constructor);

    boolean isIntegerLiteral(ConstructorMarker constructor);

    boolean isDenotableConstructor(ConstructorMarker constructor);

    boolean areSameConstructors(ConstructorMarker first, ConstructorMarker second);

    RefinedType refine(RefinedType type, RefinementContext context);
}
