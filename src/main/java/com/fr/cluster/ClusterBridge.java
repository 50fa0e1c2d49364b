/*
 * Static access point to the current cluster and member detector, usable before either is
 * installed. Each cluster method forwards to the Cluster given to setCluster, or to EmptyCluster's
 * singleton while none is set. getMemberDetector likewise falls back to EmptyMemberDetector until
 * setMemberDetector runs. Both references are plain static fields, so every caller sees whatever
 * was set last.
 */
package com.fr.cluster;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.core.Cluster;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.EmptyCluster;
import com.fr.cluster.core.EmptyMemberDetector;
import com.fr.cluster.core.MemberDetector;
import com.fr.cluster.lock.ClusterLockFactory;

public class ClusterBridge {

    /**
     * Null until setCluster runs; every method below checks it on each call, so replacing it later
     * redirects calls made after that.
     */
    private static Cluster cluster;
    private static MemberDetector memberDetector;

    public static void setCluster(Cluster cluster) {
        ClusterBridge.cluster = cluster;
    }

    public static ClusterConfig getConfig() {
        if (cluster == null) {
            return EmptyCluster.getInstance().getConfig();
        }
        return cluster.getConfig();
    }

    public static boolean isClusterMode() {
        if (cluster == null) {
            return EmptyCluster.getInstance().isClusterMode();
        }
        return cluster.isClusterMode();
    }

    public static ClusterLockFactory getLockFactory() {
        if (cluster == null) {
            return EmptyCluster.getInstance().getLockFactory();
        }
        return cluster.getLockFactory();
    }

    public static ClusterView getView() {
        if (cluster == null) {
            return EmptyCluster.getInstance().getView();
        }
        return cluster.getView();
    }

    public static void setNodeName(String nodeID, String nodeName) {
        // Before setCluster, the name goes to EmptyCluster, whose setNodeName is empty, so it is
        // discarded rather than kept for a later cluster.
        if (cluster == null) {
            EmptyCluster.getInstance().setNodeName(nodeID, nodeName);
            return;
        }
        cluster.setNodeName(nodeID, nodeName);
    }

    public static void setNodeIP(String nodeID, String ip) {
        if (cluster == null) {
            EmptyCluster.getInstance().setNodeIP(nodeID, ip);
            return;
        }
        cluster.setNodeIP(nodeID, ip);
    }

    /**
     * Forwards to setNodeHttpPort; like the other setters it is discarded while no cluster is set.
     */
    public static void setNodHttpPort(String nodeID, int port) {
        if (cluster == null) {
            EmptyCluster.getInstance().setNodeHttpPort(nodeID, port);
            return;
        }
        cluster.setNodeHttpPort(nodeID, port);
    }

    public static MemberDetector getMemberDetector() {
        // Returns the shared empty detector instead of null, so callers need no null check.
        if (memberDetector == null) {
            return EmptyMemberDetector.getInstance();
        }
        return memberDetector;
    }

    public static void setMemberDetector(MemberDetector detector) {
        ClusterBridge.memberDetector = detector;
    }
}
