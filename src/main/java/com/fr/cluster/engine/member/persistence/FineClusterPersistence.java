/*
 * Fronts two stores behind one ReadWriteLock: a ReplicatedPersistence over a replicated map for
 * live node data, and the ClusterDBPersistence singleton for stored node data. Reads of single
 * nodes, the current node and filtered nodes come from the replicated map only, while getAll joins
 * both stores, each node once. Name, IP and port updates are written to the replicated store first and then to the
 * database. State, connectivity and trait updates touch only the replicated store. Every method
 * holds the read or write lock for its whole body, so a writer never interleaves with another call
 * on the same instance.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.stable.Filter;
import org.jgroups.blocks.ReplicatedMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据库和复制Map联合持久化方式.
 * 动态信息放在复制 Map里，静态信息放在数据库中。
 */
public class FineClusterPersistence implements ClusterPersistence {

    private ClusterDBPersistence dbPersistence = ClusterDBPersistence.getInstance();
    private ReplicatedPersistence replicatedPersistence;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock read = lock.readLock();
    private final Lock write = lock.writeLock();

    /**
     * 构造
     * @param nodeMap 待持久化的map
     */
    public FineClusterPersistence(ReplicatedMap<String, FineClusterNode> nodeMap) {
        // The ReplicatedPersistence constructor locates or creates the current node and puts it
        // into the map; init relies on that before it checks the database.
        this.replicatedPersistence = new ReplicatedPersistence(nodeMap);
        init();
    }

    private void init() {
        // 数据库中缺失当前节点,需要补回来
        ClusterNode current = replicatedPersistence.getCurrent();
        // Runs without the lock, during construction. The cast holds because the replicated map
        // stores only FineClusterNode values.
        if (dbPersistence.getNode(current.getID()) == null) {
            dbPersistence.addNode((FineClusterNode) current);
        }
    }

    /**
     * 更新集群节点状态
     * @param state 集群状态
     */
    @Override
    public void updateCurrentNode(ClusterNodeState state) {
        try{
            this.write.lock();
            // State changes stay in the replicated map; the database copy of the node is not
            // updated.
            replicatedPersistence.updateCurrentNode(state);
        } finally {
            this.write.unlock();
        }
    }

    /**
     * 更新集群状况
     * @param clusterView 集群状况
     */
    @Override
    public void updateConnectivity(ClusterView clusterView) {
        try{
            this.write.lock();
            this.replicatedPersistence.updateConnectivity(clusterView);
        } finally {
            this.write.unlock();
        }
    }

    /**
     * 获取节点实体
     * @param id 集群节点ID
     * @return 实体
     */
    @Override
    public ClusterNode getNode(String id) {
        try{
            this.read.lock();
            return replicatedPersistence.getNode(id);
        } finally {
            this.read.unlock();
        }
    }

    /**
     * 获取当前节点实体
     * @return 当前节点实体
     */
    @Override
    public ClusterNode getCurrent() {
        try{
            this.read.lock();
            return replicatedPersistence.getCurrent();
        } finally {
            this.read.unlock();
        }
    }

    /**
     * 返回所有节点
     * @return 返回所有节点
     */
    @Override
    public ClusterNode[] getAll() {
        try{

            this.read.lock();
            // Replicated nodes first and then the database nodes that the replicated map does not
            // hold, so a node stored in both places appears once.
            List<ClusterNode> holder = new ArrayList<ClusterNode>();
            Collections.addAll(holder, replicatedPersistence.getAll());
            for (ClusterNode node : dbPersistence.getAll()) {
                if (replicatedPersistence.getNode(node.getID()) == null) {
                    holder.add(node);
                }
            }
            return holder.toArray(new ClusterNode[0]);
        } finally {
            this.read.unlock();
        }
    }

    /**
     * 获取所有满足条件的集群节点
     * @param filter 过滤器
     * @return 满足条件的节点
     */
    @Override
    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        try{
            this.read.lock();
            return replicatedPersistence.getNodes(filter);
        } finally {
            this.read.unlock();
        }
    }

    /**
     * 更新集群节点名字
     * @param id 集群节点ID
     * @param name 集群名称
     */
    @Override
    public void updateNodeName(String id, String name) {
        try{
            this.write.lock();
            // The database write runs only if the replicated update returns normally, and both
            // happen under the same write lock.
            replicatedPersistence.updateNodeName(id, name);
            dbPersistence.updateNodeName(id, name);
        } finally {
            this.write.unlock();
        }
    }

    /**
     * 更新ip
     * @param id 节点ID
     * @param ip ip地址
     */
    @Override
    public void updateNodeIp(String id, String ip) {
        try{
            this.write.lock();
            replicatedPersistence.updateNodeIp(id, ip);
            dbPersistence.updateNodeIp(id, ip);
        } finally {
            this.write.unlock();
        }
    }

    /**
     * 更新端口
     * @param id 节点ID
     * @param port 端口号
     */
    @Override
    public void updateNodeHttpPort(String id, Integer port) {
        try{
            this.write.lock();
            // The replicated side ignores a null or zero port, while the database side is passed
            // the same value regardless.
            replicatedPersistence.updateNodeHttpPort(id, port);
            dbPersistence.updateNodeHttpPort(id,port);
        } finally {
            this.write.unlock();
        }

    }

    /**
     * 更新节点特性
     * @param id 集群节点ID
     * @param trait 节点特性
     */
    @Override
    public void updateNodeTrait(String id, NodeTrait trait) {
        try{
            this.write.lock();
            // Traits go to the replicated map only; the database is not updated.
            replicatedPersistence.updateNodeTrait(id, trait);
        } finally {
            this.write.unlock();
        }
    }
}
