/*
 * Checks that an offline exception built from node id "n1" carries the fixed code "000000" and a
 * message that names the node.
 */
package com.fr.cluster.base;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClusterNodeOfflineExceptionTest {

    @Test
    public void carriesErrorCode() {
        ClusterNodeOfflineException e = new ClusterNodeOfflineException("n1");
        assertEquals("000000", e.errorCode());
        assertEquals("The node n1 is off line", e.getMessage());
    }
}
