/*
 * Copies a map's values, in the map's iteration order, into a new ArrayList the caller can change
 * freely.
 */
package cc.talletro.ihome.wan.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapUtil {

    public static<K,V> List<V> toList(Map<K,V> map){
        List<V> list = new ArrayList<V>();
        for (V v : map.values()) {
            list.add(v);
        }
        return list;
    }
}
