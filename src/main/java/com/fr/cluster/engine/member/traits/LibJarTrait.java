/*
 * Describes a cluster node by a map from jar name to MD5 string and compares two such maps.
 * compareTo runs three passes over this node's map and the other node's map and merges them into
 * one result keyed by exception type: jars only in this map, jars only in the other map, and jars
 * in both whose MD5 strings differ.
 */
package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.consistence.probe.jar.JarExceptionType;
import com.fr.stable.StringUtils;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LibJarTrait implements NodeTrait<Map<String, String>, Map<JarExceptionType, List<String>>> {

    //jar以及jar对应的md5码
    private Map<String, String> jarMd5s;

    public LibJarTrait(Map<String, String> jarMd5s) {
        this.jarMd5s = jarMd5s;
    }

    /**
     * The MD5 of each jar in the folder, by file name; none when there is no such folder.
     */
    public static LibJarTrait create(File libFolder) {
        Map<String, String> md5s = new HashMap<String, String>();
        File[] jars = libFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(jar.toPath()));
                md5s.put(jar.getName(), HexFormat.of().formatHex(digest));
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return new LibJarTrait(md5s);
    }

    @Override
    public Type traitType() {
        return Type.JAR;
    }

    @Override
    public Map<String, String> get() {
        return jarMd5s;
    }

    /**
     * The result always holds all three keys, in the order LACK, SURPLUS, INCONSISTENCE, each with
     * a possibly empty list. For example this {a:1, b:2} against the other {b:3, c:4} gives LACK
     * [a], SURPLUS [c], INCONSISTENCE [b].
     */
    @Override
    public Map<JarExceptionType, List<String>> compareTo(NodeTrait<Map<String, String>, Map<JarExceptionType, List<String>>> trait) {
        Map<String, String> thisJarMD5s = this.get();
        Map<String, String> thatJarMD5s = trait.get();
        Map<JarExceptionType, List<String>> result = new LinkedHashMap<JarExceptionType, List<String>>();
        result.putAll(getLackedOrSurplusJarInfo(thisJarMD5s, thatJarMD5s, JarExceptionType.LACK));
        // The arguments are swapped so the same helper reports names present only in the other
        // map.
        result.putAll(getLackedOrSurplusJarInfo(thatJarMD5s, thisJarMD5s, JarExceptionType.SURPLUS));
        result.putAll(getInconsistentJarInfo(thisJarMD5s, thatJarMD5s));

        return result;
    }

    private Map<JarExceptionType, List<String>> getLackedOrSurplusJarInfo(Map<String, String> thisJarMD5s, Map<String, String> thatJarMD5s, JarExceptionType jarExceptionType) {
        // Only keys decide the left-only entries, so a jar on both sides with a different MD5 is
        // not listed here; only the inconsistency pass reports it.
        MapDifference<String, String> difference = Maps.difference(thisJarMD5s, thatJarMD5s);
        Map<String, String> jarInfo = difference.entriesOnlyOnLeft();
        Map<JarExceptionType, List<String>> result = new HashMap<JarExceptionType, List<String>>();
        List<String> jarNames = new ArrayList<String>();
        Collections.addAll(jarNames, jarInfo.keySet().toArray(new String[0]));
        result.put(jarExceptionType, jarNames);

        return result;
    }

    private Map<JarExceptionType, List<String>> getInconsistentJarInfo(Map<String, String> thisJarMD5s, Map<String, String> thatJarMD5s) {
        Map<JarExceptionType, List<String>> result = new HashMap<JarExceptionType, List<String>>();
        List<String> inconsistenceJarList = new ArrayList<String>();
        // Jars missing from the other map are skipped because the two earlier passes already
        // report them.
        for (String jarName : thisJarMD5s.keySet()) {
            if (thatJarMD5s.containsKey(jarName) && !StringUtils.equals(thisJarMD5s.get(jarName), thatJarMD5s.get(jarName))) {
                inconsistenceJarList.add(jarName);
            }
        }
        result.put(JarExceptionType.INCONSISTENCE, inconsistenceJarList);
        return result;
    }
}
