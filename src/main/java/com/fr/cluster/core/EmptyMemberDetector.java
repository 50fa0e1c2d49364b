package com.fr.cluster.core;

/**
 * Detector used while none is set: it can reach no other node, so none is alive.
 */
public class EmptyMemberDetector implements MemberDetector {

    private static final EmptyMemberDetector INSTANCE = new EmptyMemberDetector();

    public static MemberDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean alive(ClusterNode node) {
        return false;
    }
}
