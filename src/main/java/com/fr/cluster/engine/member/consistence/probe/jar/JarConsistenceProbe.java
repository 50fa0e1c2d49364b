/*
 * Compares the JAR trait of a reference node with the JAR trait of another node and turns the
 * result into a ConsistentMessage. analyze gets a map from difference category to JAR names
 * through the trait's compareTo. It treats the pair as consistent only when every list in that map
 * is empty. Otherwise it logs a warning, pushes a templated notice into the shared message pool,
 * and returns a map holding the reference node name and the difference text. Each inconsistent
 * call pushes one more notice.
 */
package com.fr.cluster.engine.member.consistence.probe.jar;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.consistence.ConsistentMessage;
import com.fr.cluster.engine.member.consistence.probe.TraitConsistenceProbe;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.impl.BaseMessagePoolImpl;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 比较集群中的jar是否相同
 * 若不同,则报错,且告诉用户哪些jar不同
 * 若相同,则ok
 */
public class JarConsistenceProbe implements TraitConsistenceProbe {

    /**
     * Placeholder keys in the notice parameters: the reference node's name goes under REF_NODE and
     * the compared node's name goes under COMPARE_NODE.
     */
    private static final String REF_NODE = "#node1name#";
    private static final String COMPARE_NODE = "#nodename#";
    /**
     * Keys of the map returned as the failure detail in the ConsistentMessage.
     */
    private static final String REFERENCE_NODE = "referenceNode";
    private static final String DIFFERENCE_DETAILS = "differenceDetails";


    private static final int TEMPLATE_ID = 89;

    @Override
    public NodeTrait.Type interestType() {
        return NodeTrait.Type.JAR;
    }

    @Override
    public ConsistentMessage analyze(ClusterNode node1, ClusterNode compare) {
        // The cast assumes the JAR trait's compareTo yields a map from difference category to JAR
        // names; node1 is the reference side of the comparison.
        Map<JarExceptionType,List<String>> diffInfo = (Map<JarExceptionType,List<String>>)node1.getTrait(NodeTrait.Type.JAR).compareTo(compare.getTrait(NodeTrait.Type.JAR));
        if (!checkJarDiffInfo(diffInfo)) {
            return new ConsistentMessage(node1, compare, false, buildMessage(node1, compare, diffInfo));
        }
        return new ConsistentMessage(node1, compare, true, "OK");
    }

    /**
     * 构建错误信息
     */
    private Map<String, String> buildMessage(ClusterNode node1, ClusterNode compareNode, Map<JarExceptionType,List<String>> diffInfo) {
        // Runs only on a mismatch; the warning and the pooled notice are produced before the
        // detail map is built.
        FineLoggerFactory.getLogger().warn("New cluster node's jar doesn't consist with first cluster node's jar");
        // 构建base-message
        BaseMessage message = buildBaseMessage(node1, compareNode);
        // 推送集群中的机器不一致消息
        BaseMessagePoolImpl.getInstance().insertMessage(message);
        return buildExceptionMessage(node1.getName(), diffInfo);
    }

    /**
     * 判断jar版本一致性
     */
    private boolean checkJarDiffInfo(Map<JarExceptionType,List<String>> diffInfo) {
        List<String> list = new ArrayList<String>();
        // Flattens every category into one list. For example, {A: [x.jar], B: []} gives one entry,
        // so the pair counts as inconsistent.
        for (JarExceptionType messageType: diffInfo.keySet()) {
            list.addAll(diffInfo.get(messageType));
        }
        return list.isEmpty();
    }

    /**
     * 构建exception-message
     */
    private Map<String, String> buildExceptionMessage(String referenceNode, Map<JarExceptionType,List<String>> exceptionMap) {
        Map<String, String> exceptionMessage = new HashMap<String, String>();
        StringBuilder details = new StringBuilder();
        for (JarExceptionType exceptionType: exceptionMap.keySet()) {
            String info = StableUtils.join(exceptionMap.get(exceptionType), ", ");
            // Categories whose list joins to an empty string are left out. As a result, details
            // holds one line per non-empty category: the category description followed by names
            // such as "a.jar, b.jar".
            if (StringUtils.isNotEmpty(info)) {
                details.append(exceptionType.getDescription()).append(info).append("\n");
            }
        }
        exceptionMessage.put(REFERENCE_NODE, referenceNode);
        exceptionMessage.put(DIFFERENCE_DETAILS, details.toString());
        return exceptionMessage;
    }

    /**
     * 产生消息,以节点1的消息模版为参照
     */
    private BaseMessage buildBaseMessage(ClusterNode node1, ClusterNode compareNode) {
        JSONObject params = JSONObject.create();
        params.put(COMPARE_NODE,compareNode.getName());
        params.put(REF_NODE, node1.getName());
        params.put("#template_id#", TEMPLATE_ID);
        return BaseMessage.createBaseMessage(params, InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Not_Consistence", compareNode.getName(), node1.getName()), "");
    }
}
