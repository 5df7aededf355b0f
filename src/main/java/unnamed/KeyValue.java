/*
 * A String-keyed entry, whose value may be anything, for passing to MapFactory.of.
 */
package unnamed;

import java.util.AbstractMap;

/** One entry for `MapFactory.of`. */
public final class KeyValue extends AbstractMap.SimpleEntry<String, Object> {

    public KeyValue(String key, Object value) {
        super(key, value);
    }
}
