/*
 * One shared immutable empty map; putting into it throws.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

/** The empty map. */
public final class NoEntries {

    public static final Map<Object, Object> INSTANCE = Collections.emptyMap();
}
