/*
 * recordConstructor links a rigid type to its constructor; reportUnclosed takes a SharedRef
 * together with a throwable.
 */
package unnamed;

/**
 * Housekeeping hooks (lock, unlock, reset, recordConstructor) and reporting of unclosed references.
 */
public interface MarkerOps {
    void lock();

    void unlock();

    void reset();

    void recordConstructor(RigidMarker type, ConstructorMarker constructor);

    void reportUnclosed(SharedRef ref, Throwable th);
}
