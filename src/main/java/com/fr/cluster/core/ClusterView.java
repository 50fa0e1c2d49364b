package com.fr.cluster.core;

import com.fr.stable.Filter;
import org.jgroups.View;

import java.util.List;

/**
 * The nodes of the cluster as the latest view shows them.
 */
public interface ClusterView {

    ClusterNode getCurrent();

    ClusterNode getNodeById(String id);

    List<ClusterNode> listNodes();

    List<ClusterNode> listNodes(Filter<ClusterNode> filter);

    /**
     * Takes the members of a new JGroups view.
     */
    void refresh(View view);
}
