/*
 * One shared immutable empty list; adding to it throws.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/** The empty list. */
public final class NoItems {

    public static final List<Object> INSTANCE = Collections.emptyList();
}
