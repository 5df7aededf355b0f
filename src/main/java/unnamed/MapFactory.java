/*
 * Builds a LinkedHashMap in argument order; a repeated key keeps its first position but takes its
 * last value.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds ordered maps. */
public final class MapFactory {

    public static Map<String, Object> of(KeyValue... entries) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (KeyValue entry : entries) map.put(entry.getKey(), entry.getValue());
        return map;
    }
}
