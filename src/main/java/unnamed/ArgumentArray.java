/*
 * A mutable list of type arguments that also counts as an ArgumentListMarker.
 */
package unnamed;

import java.util.ArrayList;

public final class ArgumentArray extends ArrayList<ArgumentMarker> implements ArgumentListMarker {
}
