/*
 * Turns JGroups addresses and views into cluster nodes by reading the node id and name that a
 * MachineMarker address carries. It also lists this machine's IP addresses.
 */
package com.fr.cluster.engine.base;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import org.jgroups.Address;
import org.jgroups.View;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Translates JGroups addresses and views into cluster nodes.
 */
public class ClusterEngineUtils {

    /**
     * The node id an address carries, or null for an address that is no MachineMarker.
     */
    public static String getIDFromAddress(Address address) {
        return address instanceof MachineMarker ? ((MachineMarker) address).getID() : null;
    }

    /**
     * A node with the id and name the address carries, or null.
     */
    public static ClusterNode transformAddress(Address address) {
        if (!(address instanceof MachineMarker)) {
            return null;
        }
        MachineMarker marker = (MachineMarker) address;
        // The node has only an id, a name and the state Member. Its port is 0 and it has no IP,
        // since an address carries neither.
        return FineClusterNode.build(marker.getID(), marker.getName(), 0, ClusterNodeState.Member);
    }

    public static List<ClusterNode> translateMembers(List<Address> members) {
        List<ClusterNode> nodes = new ArrayList<ClusterNode>();
        for (Address address : members) {
            // An address that is no MachineMarker adds a null entry, so the list keeps one entry
            // per member, in order.
            nodes.add(transformAddress(address));
        }
        return nodes;
    }

    public static List<ClusterMergeView.SubView> translateMergeSubView(List<View> subgroups) {
        List<ClusterMergeView.SubView> subViews = new ArrayList<ClusterMergeView.SubView>();
        for (View view : subgroups) {
            // Each sub-view keeps its creator and members in the order the JGroups view lists
            // them.
            subViews.add(new ClusterMergeView.SubView(transformAddress(view.getCreator()), translateMembers(view.getMembers())));
        }
        return subViews;
    }

    /**
     * The IP addresses of all network interfaces of this machine, loopback included.
     */
    public static Set<String> getAllAddresses() {
        // A set, so an address that several interfaces share appears once.
        Set<String> addresses = new HashSet<String>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    addresses.add(address.getHostAddress());
                }
            }
        } catch (SocketException e) {
            // The SocketException is rethrown unchecked, so callers get either the full set or an
            // exception.
            throw new IllegalStateException(e);
        }
        return addresses;
    }
}
