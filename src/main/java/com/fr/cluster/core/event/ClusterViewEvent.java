package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.event.Event;

/**
 * Events of a changing cluster view.
 */
public interface ClusterViewEvent {

    /** A node joined; the parameter is that node. */
    Event<ClusterNode> NODE_CONNECTED = new Event<ClusterNode>() {
    };

    /** A node left; the parameter is that node. */
    Event<ClusterNode> NODE_LEFT = new Event<ClusterNode>() {
    };

    /** The view changed; the parameter is a snapshot of the new view. */
    Event<ClusterView> VIEW_CHANGED = new Event<ClusterView>() {
    };

    /** Split sub-clusters merged again. */
    Event<ClusterMergeView> MERGE_VIEW = new Event<ClusterMergeView>() {
    };
}
