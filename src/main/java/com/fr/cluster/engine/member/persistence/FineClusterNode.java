/*
 * Holds one cluster member's identity and status. The id, uuid, name, ip and HTTP port each sit in
 * a Conf holder tagged with an identifier. The state is kept as an enum name, and traits are kept
 * in a map keyed by trait type. Instances come either from the no-arg constructor, with every
 * setting at its default, or from build, which also generates a new uuid. Equality and hashing
 * cover only the five Conf-held settings, so two nodes that differ only in state or traits are
 * equal.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.NodeTrait;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.GeneralUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * ClusterNode的一般设计
 * Memory Pojo with all states.
 */
public class FineClusterNode extends UniqueKey implements ClusterNode, Serializable {

    @Identifier("id")
    private Conf<String> id = Holders.simple("");
    @Identifier("uuid")
    private Conf<String> uuid = Holders.simple("");
    @Identifier("name")
    private Conf<String> name = Holders.simple("");
    @Identifier("ip")
    private Conf<String> ip = Holders.simple("");
    @Identifier("httpPort")
    private Conf<Integer> httpPort =  Holders.simple(58321);
    // stored as enum name
    private String state = ClusterNodeState.NotStarted.name();


    /**
     * One trait per type: adding a trait whose traitType is already present replaces the earlier
     * one. The map takes no part in equals, hashCode or clone.
     */
    private final Map<NodeTrait.Type, NodeTrait> traits = new HashMap<NodeTrait.Type, NodeTrait>();

    public FineClusterNode() {

    }


    public static FineClusterNode build(String id, String name, int port, ClusterNodeState state, NodeTrait...traits){
        return new FineClusterNode(id, name, port, state, traits);
    }

    /**
     * Each call gets a fresh uuid, so two nodes built from the same arguments still differ under
     * equals. Null or empty traits leave the map empty.
     */
    private FineClusterNode(String id, String name, int port, ClusterNodeState state , NodeTrait...traits){
        this.setID(id);
        this.setName(name);
        this.setState(state);
        this.setHttpPort(port);
        this.setUuid(GeneralUtils.getUUID());
        if(ArrayUtils.isNotEmpty(traits)){
            for(NodeTrait trait : traits){
                this.traits.put(trait.traitType(), trait);
            }
        }
    }

    public void setID(String id) {
        this.id.set(id);
    }

    public void setState(ClusterNodeState state) {
        this.state = state.name();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public void setIP(String ip) {
        this.ip.set(ip);
    }

    public void setHttpPort(int port) {
        this.httpPort.set(port);
    }

    public String getUuid() {
        return uuid.get();
    }

    public void setUuid(String uuid) {
        this.uuid.set(uuid);
    }

    public void addTrait(NodeTrait trait) {
        this.traits.put(trait.traitType(), trait);
    }

    @Override
    public String getID() {
        return id.get();
    }

    @Override
    public String getName() {
        return name.get();
    }

    @Override
    public String getIP() {
        return ip.get();
    }

    @Override
    public int getHttpPort() {
        return httpPort.get();
    }

    @Override
    public ClusterNodeState getState() {
        return ClusterNodeState.valueOf(state);
    }

    @Override
    public NodeTrait[] getTraits() {
        return traits.values().toArray(new NodeTrait[0]);
    }

    @Override
    public <T,R> NodeTrait<T,R> getTrait(NodeTrait.Type type) {
        for (NodeTrait trait : traits.values()) {
            if (trait.traitType() == type) {
                return trait;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FineClusterNode
                && AssistUtils.equals(id, ((FineClusterNode) obj).id)
                && AssistUtils.equals(name, ((FineClusterNode) obj).name)
                && AssistUtils.equals(ip, ((FineClusterNode) obj).ip)
                && AssistUtils.equals(uuid, ((FineClusterNode) obj).uuid)
                && AssistUtils.equals(httpPort, ((FineClusterNode) obj).httpPort);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(id, name, ip, uuid, httpPort);
    }

    @Override
    public FineClusterNode clone() throws CloneNotSupportedException {
        FineClusterNode clonedSelf = new FineClusterNode();
        clonedSelf.id = id.clone();
        clonedSelf.uuid = uuid.clone();
        clonedSelf.name = name.clone();
        clonedSelf.ip = ip.clone();
        clonedSelf.httpPort = httpPort.clone();
        clonedSelf.state = state;
        return clonedSelf;
    }
}
