/*
 * Checks that ProductVersionTrait.compareTo reports the differences between two lists of product
 * versions, keyed by product name.
 */
package com.fr.cluster.engine.member.traits;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.version.ProductVersion;
import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ProductVersionTraitTest {

    @Test
    public void reportsVersionDifferences() {
        ProductVersionTrait mine = new ProductVersionTrait(Arrays.asList(
                new ProductVersion("A", "t1"), new ProductVersion("B", "t2"), new ProductVersion("D", "t5")));
        ProductVersionTrait other = new ProductVersionTrait(Arrays.asList(
                new ProductVersion("A", "t3"), new ProductVersion("C", "t4"), new ProductVersion("D", "t5")));
        // A differs, so it maps to the other side's version. B exists only here, so it maps to the
        // loss text. C exists only on the other side, so it maps to the excess text. D matches and
        // is left out.
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("A", "t3");
        expected.put("B", InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Jar_Version_Loss"));
        expected.put("C", InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Jar_Version_Excess"));
        assertEquals(expected, mine.compareTo(other));
        // The keys must also come out in the order A, B, C.
        assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(mine.compareTo(other).keySet().toArray()));
    }
}
