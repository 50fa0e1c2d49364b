package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.traits.LibJarTrait;
import com.fr.cluster.engine.member.traits.StartTimeTrait;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;

/**
 * What a node learns about itself when it settles.
 */
class NodePersistenceUtils {

    /**
     * System properties that set this node's name, ip and http port.
     */
    static final String NAME = "cluster.node.name", IP = "cluster.node.ip", PORT = "cluster.node.port";

    /**
     * The current node as the properties describe it, or null when they name none. The id is left
     * for the caller to settle.
     */
    static FineClusterNode createNodeFromProperties() {
        String name = System.getProperty(NAME);
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        FineClusterNode node = new FineClusterNode();
        node.setName(name);
        node.setIP(System.getProperty(IP, ""));
        node.setHttpPort(Integer.getInteger(PORT, node.getHttpPort()));
        return node;
    }

    /**
     * The start time of this JVM and the jars of the folder this code was loaded from.
     */
    static NodeTrait[] collectTraits() {
        try {
            File lib = new File(LibJarTrait.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
            return new NodeTrait[]{
                    new StartTimeTrait(ManagementFactory.getRuntimeMXBean().getStartTime()),
                    LibJarTrait.create(lib)
            };
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
