package collections;

import core.ValuePair;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtils {

    public static Map emptyMap() {
        return Collections.emptyMap();
    }

    // A hash map capacity that holds size entries without growing.
    public static int capacityFor(int size) {
        return size < 3 ? size + 1 : size + size / 3;
    }

    public static Map toMap(List<ValuePair> pairs) {
        Map map = new LinkedHashMap(capacityFor(pairs.size()));
        for (ValuePair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }
}
