/*
 * Declares how to move between the views of a type (plain, resolved, dynamic, argument list) and
 * how to read its structure. That covers its constructor, kind checks and normalization, and its
 * arguments by index with their types, variances and star flags. Arguments can be read straight
 * from the type by index, or through an argument-list view sized by getListSize.
 */
package unnamed;

/**
 * The structure of types: their views, constructors and arguments.
 */
public interface TypeModelContext {
    PlainType toPlainType(TypeHandle type);

    PlainType asPlain(TypeMarker type);

    ResolvedType toResolved(TypeMarker type);

    DynamicMarker asDynamic(TypeMarker type);

    boolean isStubMarker(TypeMarker type);

    boolean isStub(RigidMarker type);

    ConstructorNode getConstructor(TypeMarker type);

    ConstructorNode constructorOf(RigidMarker type);

    boolean isClassType(RigidMarker type);

    boolean isDenotableType(RigidMarker type);

    void checkSingleClassifier(RigidMarker type);

    void checkPrimitive(RigidMarker type);

    TypeMarker normalize(TypeMarker type);

    int getArgumentsCount(TypeMarker type);

    ArgumentMarker getArgumentAt(TypeMarker type, int index);

    ArgumentMarker getArgumentOrNull(RigidMarker type, int index);

    ArgumentListMarker toArgumentList(RigidMarker type);

    int getListSize(ArgumentListMarker list);

    ArgumentMarker getListArgument(ArgumentListMarker list, int index);

    ResolvedType getArgumentTypeOf(ArgumentMarker argument);

    VarianceKind getArgumentVariance(ArgumentMarker argument);

    boolean isStar(ArgumentMarker argument);

    boolean haveIdenticalArguments(RigidMarker first, RigidMarker second);
}
