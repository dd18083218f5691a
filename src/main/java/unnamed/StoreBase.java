/*
 * A store whose current data is exposed as a Flow.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;

public interface StoreBase {
    Flow getData();
}
