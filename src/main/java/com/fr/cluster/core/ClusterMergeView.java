package com.fr.cluster.core;

import java.util.List;

/**
 * A view that merges sub-clusters which had split apart.
 */
public interface ClusterMergeView {

    ClusterNode getCreator();

    List<ClusterNode> getMembers();

    List<SubView> getSubViews();

    /**
     * One of the merged sub-clusters.
     */
    class SubView {
        private final ClusterNode creator;
        private final List<ClusterNode> members;

        public SubView(ClusterNode creator, List<ClusterNode> members) {
            this.creator = creator;
            this.members = members;
        }

        public ClusterNode getCreator() {
            return creator;
        }

        public List<ClusterNode> getMembers() {
            return members;
        }
    }
}
