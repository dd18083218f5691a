/*
 * Declares the queries that inference asks of types: whether and how a type was captured and what
 * its captured parts are, which integer types a literal may take, how to substitute into a type,
 * and how to merge several types into one intersection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Set;

/**
 * Captured types, integer literals, substitution and intersection.
 */
public interface InferenceOps {
    CapturedMarker asCaptured(PlainType type);

    CapturedMarker asCapturedOriginal(RigidMarker type);

    boolean isCaptured(RigidMarker type);

    boolean isNewCaptured(CapturedMarker type);

    CapturedConstructor getCapturedConstructor(CapturedMarker type);

    CaptureMode getCaptureMode(CapturedMarker type);

    ResolvedType getLowerType(CapturedMarker type);

    boolean hasNotNullProjection(CapturedMarker type);

    ArgumentMarker getProjection(CapturedConstructorMarker constructor);

    Set getPossibleIntegerTypes(RigidMarker type);

    boolean isNonNullIntegerLiteral(RigidMarker type);

    SubstitutionSupplier getSubstitutionSupplier(RigidMarker type);

    ResolvedType intersectTypes(ArrayList types);
}
