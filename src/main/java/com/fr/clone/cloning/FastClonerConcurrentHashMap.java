/*
 * Deep-copies a map into a new ConcurrentHashMap whatever the source map's type. Each key and
 * value goes through the supplied cloner, with the same mapFromRealToCopy passed to every call.
 */
package com.fr.clone.cloning;

import com.rits.cloning.IDeepCloner;
import com.rits.cloning.IFastCloner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FastClonerConcurrentHashMap implements IFastCloner {
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> mapFromRealToCopy) {
        @SuppressWarnings("rawtypes")
        Map realMap = (Map) obj;

        Map ret = new ConcurrentHashMap();
        for (Object o : realMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // ConcurrentHashMap rejects null keys and values with NullPointerException, so a
            // source entry whose key or value clones to null fails here.
            ret.put(cloner.deepClone(entry.getKey(), mapFromRealToCopy), cloner.deepClone(entry.getValue(), mapFromRealToCopy));
        }

        return ret;
    }
}
