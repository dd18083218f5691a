/*
 * An update in continuation-passing form, taking a transform and the caller's continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface StoreFeature {
    Object updateData(Function2 transform, Continuation<?> continuation);
}
