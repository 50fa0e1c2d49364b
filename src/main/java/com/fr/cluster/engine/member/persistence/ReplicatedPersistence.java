/*
 * Keeps cluster nodes in a replicated map keyed by node id and, at construction, settles which
 * entry is this machine. The current node is looked up first from configuration properties, then
 * as the database's current node. Failing both, it looks for a stored node not yet in the map
 * whose IP is a local address and whose port equals the detected port. If none is found, a new
 * node is built. That node then receives the machine id, a fresh uuid, the detected port and
 * freshly collected traits before it is put in the map. Later updates fetch a node, change it and
 * put it back under the same id.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.PortDetectorService;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;
import org.jgroups.blocks.ReplicatedMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于复制Map的集群节点持久化方式
 */
class ReplicatedPersistence implements ClusterPersistence {

    /**
     * 探测端口为该值时不用于覆盖节点端口
     */
    private static final int DEFAULT_HTTP_PORT = 58312;

    /**
     * 节点Map
     */
    private final ReplicatedMap<String, FineClusterNode> nodeMap;

    /**
     * 初始化，节点容器为外部传递
     * @param nodeMap 节点容器
     */
    ReplicatedPersistence(ReplicatedMap<String, FineClusterNode> nodeMap){
        // init catches and logs any exception, so construction succeeds even when the current node
        // could not be added; later lookups of the current id then return null.
        this.nodeMap = nodeMap;
        init();
    }

    private void init() {
        try {
            readAndAddCurrentNode();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void readAndAddCurrentNode() {
        FineClusterNode current = searchForCurrent();
        if (current == null) {
            current = createNewCurrentNode();
        }
        // Completion runs on every path, including a newly built node, so the id, uuid, port and
        // traits are refreshed before the node is put in the map.
        completeCurrentNode(current);
        addNode(current);
    }

    /**
     * 寻找当前节点
     * @return 节点
     */
    private FineClusterNode searchForCurrent() {
        FineClusterNode current = readCurrentNodeFromProp();
        // 配置属性中没有当前节点，从数据库中查找
        if (current == null) {
            current = (FineClusterNode) ClusterDBPersistence.getInstance().getCurrent();
        }
        // 数据库中也没有，用ip-port匹配可能的当前节点
        if (current == null) {
            current = findPossibleCurrentNode();
        }
        return current;
    }

    /**
     * 查找到可能为当前节点的集群节点并对数据库修正
     * @return 集群节点
     */
    private FineClusterNode findPossibleCurrentNode() {
        // Only stored nodes whose ids are not yet keys in the replicated map are candidates.
        ClusterNode[] possibleNodes = ClusterDBPersistence.getInstance().getNodes(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode clusterNode) {
                return !nodeMap.containsKey(clusterNode.getID());
            }
        });
        FineClusterNode current = null;
        // The loop does not stop at the first match. Every matching stored node is removed from
        // the database, and the clone of the last match is returned. That clone keeps name, ip, port
        // and state but takes the machine id; its traits start empty and are filled in later.
        for (ClusterNode clusterNode : possibleNodes) {
            FineClusterNode possibleNode = (FineClusterNode) clusterNode;
            if (isIPPortIdentical(possibleNode)) {
                try {
                    current = possibleNode.clone();
                    current.setID(MachineMarker.currentID());
                    ClusterDBPersistence.getInstance().removeNode(possibleNode.getID());
                } catch (CloneNotSupportedException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return current;
    }

    private boolean isIPPortIdentical(FineClusterNode node) {
        // Example: with a detected port of 8080, a stored node with a local IP and port 8080
        // matches. If the detected port equals DEFAULT_HTTP_PORT, no node matches, whatever its
        // fields.
        int port = PortDetectorService.getDetectorPort();
        return ClusterEngineUtils.getAllAddresses().contains(node.getIP())
                && port != DEFAULT_HTTP_PORT
                && node.getHttpPort() == port;
    }

    /**
     * 从配置属性中读取当前节点
     * @return 返回当前节点
     */
    private FineClusterNode readCurrentNodeFromProp() {
        return NodePersistenceUtils.createNodeFromProperties();

    }

    /**
     * 补完节点信息，并纠正错误信息
     * @param current 当前节点
     */
    private void completeCurrentNode(FineClusterNode current) {
        // A node found through properties, the database or an IP match may carry another id. The
        // database entry under that old id is removed, and the node takes the machine id.
        if (!current.getID().equals(MachineMarker.currentID())) {
            ClusterDBPersistence.getInstance().removeNode(current.getID());
            current.setID(MachineMarker.currentID());
        }
        // Each start gives the current node a new uuid, so it compares unequal to any earlier copy
        // that has the same other fields.
        current.setUuid(GeneralUtils.getUUID());
        int port = PortDetectorService.getDetectorPort();
        // The detected port overrides the existing one only when it differs from
        // DEFAULT_HTTP_PORT; otherwise the port read from properties or the database is kept.
        if (port != DEFAULT_HTTP_PORT){
            current.setHttpPort(port);
        }
        NodeTrait[] traits = NodePersistenceUtils.collectTraits();
        // addTrait replaces by type, so freshly collected traits overwrite any existing trait of
        // the same type.
        for (NodeTrait trait : traits) {
            current.addTrait(trait);
        }
    }

    /**
     * 创建新的当前节点
     * @return 新创建的当前节点
     */
    private FineClusterNode createNewCurrentNode() {
        return FineClusterNode.build(
                MachineMarker.currentID(),
                MachineMarker.currentName(),
                PortDetectorService.getDetectorPort(),
                ClusterNodeState.NotStarted,
                NodePersistenceUtils.collectTraits()
        );
    }

    /**
     * 更新当前节点
     * @param state 集群节点状态
     */
    public void updateCurrentNode(ClusterNodeState state){
        // Requires the machine's entry to exist in the map. The changed node is put back, so the
        // other members see the new state.
        FineClusterNode current = nodeMap.get(MachineMarker.currentID());
        current.setState(state);
        nodeMap.put(current.getID(), current);
    }


    /**
     * 添加新节点实体
     * @param node 节点
     */
    private void addNode(FineClusterNode node) {
        nodeMap.put(node.getID(), node);
    }

    /**
     * 删除节点实体
     * @param id 集群节点ID
     */
    public void removeNode(String id) {
        nodeMap.remove(id);
    }

    /**
     * 更新集群节点状态
     */
    public void updateConnectivity(ClusterView clusterView) {
        // Nodes absent from the view are probed with the member detector: a live one becomes
        // Suspend, while an unreachable one becomes NotStarted and is put back into the map. A
        // node present in the view moves from Suspend to Member, and its other states are left as
        // they are.
        for (final FineClusterNode node : nodeMap.values()) {
            // 不在最新视图中的节点：仍存活则置为Suspend，否则置为NotStarted
            // 在最新视图中且处于Suspend的节点置为Member
            if (clusterView.getNodeById(node.getID()) == null) {
                if (ClusterBridge.getMemberDetector().alive(node)) {
                    FineLoggerFactory.getLogger().info("Node {} is alive, reset it's status to '{}'.",
                            node.getID(), ClusterNodeState.Suspend);
                    node.setState(ClusterNodeState.Suspend);
                } else {
                    FineLoggerFactory.getLogger().info(
                            "Node {} is not in latest view, reset it's status to '{}'.",
                            node.getID(),
                            ClusterNodeState.NotStarted);
                    node.setState(ClusterNodeState.NotStarted);
                    nodeMap.put(node.getID(), node);
                }
            } else {
                if (node.getState() == ClusterNodeState.Suspend) {
                    FineLoggerFactory.getLogger().info(
                            "Node {} is in latest view, reset it's status to '{}'.",
                            node.getID(),
                            ClusterNodeState.Member);
                    node.setState(ClusterNodeState.Member);
                }
            }
        }
    }

    /**
     * 获取节点实体
     * @param id 集群节点ID
     * @return 实体
     */
    @Override
    public ClusterNode getNode(String id) {
        return nodeMap.get(id);
    }

    /**
     * 获取当前节点实体
     * @return 当前节点实体
     */
    @Override
    public ClusterNode getCurrent() {
        return getNode(MachineMarker.currentID());
    }

    /**
     * 返回所有节点
     * @return 返回所有节点
     */
    @Override
    public ClusterNode[] getAll() {
        return getNodes(Filters.all());
    }

    /**
     * 获取所有满足条件的集群节点
     * @param filter 过滤器
     * @return 满足条件的节点
     */
    @Override
    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        List<ClusterNode> result = new ArrayList<ClusterNode>();
        // A null filter means every node is accepted.
        filter = filter == null ? Filters.<ClusterNode>all() : filter;
        for (FineClusterNode node : nodeMap.values()) {
            if (filter.accept(node)) {
                result.add(node);
            }
        }

        return result.toArray(new ClusterNode[0]);
    }

    /**
     * 更新集群节点名字
     * @param id 集群节点ID
     * @param name 集群名称
     */
    @Override
    public void updateNodeName(String id, String name) {
        if(StringUtils.isNotBlank(id) && nodeMap.containsKey(id)) {
            FineClusterNode node = nodeMap.get(id);
            node.setName(name);
            // Putting the changed node back sends the change through the map's put rather than
            // only altering the local object.
            nodeMap.put(id, node);
        }
    }




    /**
     * 更新ip
     * @param id 节点ID
     * @param ip ip地址
     */
    @Override
    public void updateNodeIp(String id, String ip) {
        if(StringUtils.isNotBlank(id) && nodeMap.containsKey(id)) {
            FineClusterNode node = nodeMap.get(id);
            node.setIP(ip);
            nodeMap.put(id, node);
        }
    }

    /**
     * 更新端口
     * @param id 节点ID
     * @param port 端口号
     */
    @Override
    public void updateNodeHttpPort(String id, Integer port) {
        // Requests with a blank id, a null or zero port, or an unknown id are ignored without
        // error; for example, port 0 leaves the stored port unchanged.
        if(StringUtils.isNotBlank(id) && port !=null && port != 0 && nodeMap.containsKey(id)) {
            FineClusterNode node = nodeMap.get(id);
            node.setHttpPort(port);
            nodeMap.put(id, node);
        }
    }


    /**
     * 更新节点特性
     * @param id 集群节点ID
     * @param trait 节点特性
     */
    @Override
    public void updateNodeTrait(String id, NodeTrait trait) {
        // The id check uses isNotEmpty rather than isNotBlank, so an id of spaces passes the first
        // test and then depends only on containsKey.
        if (StringUtils.isNotEmpty(id) && trait != null && nodeMap.containsKey(id)) {
            FineClusterNode node = nodeMap.get(id);
            node.addTrait(trait);
            nodeMap.put(id, node);
        }

    }
}
