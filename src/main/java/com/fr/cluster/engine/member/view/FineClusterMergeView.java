/*
 * Holds a merge view's creator, members and sub-views exactly as the constructor received them;
 * the lists are stored and returned as the same objects, so later changes by whoever holds them
 * show through the getters.
 */
package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;

import java.util.List;

public class FineClusterMergeView implements ClusterMergeView {

    private final ClusterNode creator;
    private final List<ClusterNode> members;
    private final List<SubView> subViews;

    public FineClusterMergeView(ClusterNode creator, List<ClusterNode> members, List<SubView> subViews) {
        this.creator = creator;
        this.members = members;
        this.subViews = subViews;
    }

    @Override
    public ClusterNode getCreator() {
        return creator;
    }

    @Override
    public List<ClusterNode> getMembers() {
        return members;
    }

    @Override
    public List<SubView> getSubViews() {
        return subViews;
    }
}
