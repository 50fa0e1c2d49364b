/*
 * Keeps this node's cluster settings in the configuration layer. Each setting sits in a Conf
 * holder whose @Identifier names the key it is stored under, and the getters and setters read and
 * write those holders. The activator uses the cluster name as the channel name. Tickets use it
 * with suffixes such as -time and -event. The protocol selects the stack file for JChannelFactory.
 */
package com.fr.cluster.engine.base;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * The cluster settings of this node, kept in the configuration layer. Clustering is off by default.
 */
public class FineClusterConfig extends DefaultConfiguration implements ClusterConfig {

    /**
     * Off by default, so a node runs standalone until this is set.
     */
    @Identifier("cluster")
    private Conf<Boolean> cluster = Holders.simple(false);
    /**
     * Nodes join the same cluster only when this name matches.
     */
    @Identifier("clusterName")
    private Conf<String> clusterName = Holders.simple("cluster");
    @Identifier("mcastAddress")
    private Conf<String> mcastAddress = Holders.simple("");
    /**
     * TCP by default, which makes JChannelFactory load cluster-tcp.xml.
     */
    @Identifier("protocol")
    private Conf<ClusterConnectionProtocol> protocol = Holders.simple(ClusterConnectionProtocol.TCP);
    /**
     * No strategy is set by default.
     */
    @Identifier("ncSelectionStrategy")
    private Conf<ClusterNCSelectionStrategy> ncSelectionStrategy = Holders.simple(null);

    public static FineClusterConfig getInstance() {
        return ConfigContext.getConfigInstance(FineClusterConfig.class);
    }

    @Override
    public boolean isCluster() {
        // Unboxed from the holder's Boolean.
        return cluster.get();
    }

    @Override
    public void setCluster(boolean cluster) {
        this.cluster.set(cluster);
    }

    @Override
    public String getMCastAddress() {
        return mcastAddress.get();
    }

    @Override
    public String getClusterName() {
        return clusterName.get();
    }

    @Override
    public void setClusterName(String clusterName) {
        this.clusterName.set(clusterName);
    }

    @Override
    public ClusterConnectionProtocol getProtocol() {
        return protocol.get();
    }

    @Override
    public void setProtocol(ClusterConnectionProtocol protocol) {
        // Takes effect for channels created after the change, because JChannelFactory reads the
        // protocol each time it builds a channel.
        this.protocol.set(protocol);
    }

    @Override
    public ClusterNCSelectionStrategy getNCSelectionStrategy() {
        return ncSelectionStrategy.get();
    }

    @Override
    public void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy) {
        this.ncSelectionStrategy.set(strategy);
    }
}
