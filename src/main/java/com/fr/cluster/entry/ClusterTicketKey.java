package com.fr.cluster.entry;

import com.fr.module.StableKey;

public class ClusterTicketKey {

    /**
     * Modules add their cluster tickets under this key.
     */
    public static final StableKey<ClusterTicket> KEY = new StableKey<ClusterTicket>();
}
