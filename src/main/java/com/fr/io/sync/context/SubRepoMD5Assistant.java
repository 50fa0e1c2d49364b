package com.fr.io.sync.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The MD5 of each resource the sub repository holds, by key.
 */
public class SubRepoMD5Assistant {

    private final Map<String, String> md5s = new ConcurrentHashMap<>();

    public void update(String key, String md5) {
        md5s.put(key, md5);
    }

    public void remove(String key) {
        md5s.remove(key);
    }

    public String getMD5(String key) {
        return md5s.get(key);
    }
}
