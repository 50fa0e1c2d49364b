/*
 * Describes a node by its list of product versions and compares two nodes' lists, producing an
 * ordered map from each version's name locale key to either the other node's jar time or a
 * localized message. compareTo first records names both lists share but with different jar times,
 * then names only this node has, then names only the other node has. All three passes write into
 * one shared LinkedHashMap, which the two later passes fill in place.
 */
package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.version.ProductVersion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductVersionTrait implements NodeTrait<List<ProductVersion>, Map<String, String>> {

    private final List<ProductVersion> productVersions;

    public ProductVersionTrait(List<ProductVersion> productVersions) {
        this.productVersions = productVersions;
    }

    @Override
    public Type traitType() {
        return Type.PRODUCT_VERSION;
    }

    @Override
    public List<ProductVersion> get() {
        return productVersions;
    }

    @Override
    public Map<String, String> compareTo(NodeTrait<List<ProductVersion>, Map<String, String>> trait) {

        List<ProductVersion> thisProductVersions = this.get();
        List<ProductVersion> compareProductVersions = trait.get();


        // Entry order in the returned map follows these three calls. For example this [A at t1, B
        // at t2] against the other [A at t3, C at t4] gives {A: t3, B: the loss text, C: the
        // excess text}.
        Map<String, String> dropDownList = getFineJarVersionDifferIfBothHas(thisProductVersions, compareProductVersions);
        getFineJarVersionDifferIfOneHas(thisProductVersions, compareProductVersions, dropDownList,
                InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Jar_Version_Loss"));
        getFineJarVersionDifferIfOneHas(compareProductVersions, thisProductVersions, dropDownList,
                InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Jar_Version_Excess"));

        return dropDownList;

    }

    private static Map<String, String> getFineJarVersionDifferIfBothHas(List<ProductVersion> thisProductVersions, List<ProductVersion> compareProductVersions) {

        Map<String, String> dropDownList = new LinkedHashMap<String, String>();
        for (ProductVersion thisVersion : thisProductVersions) {
            String thisVersionName = thisVersion.getNameLocaleKey();
            for (ProductVersion compareVersion : compareProductVersions) {
                String compareVersionName = compareVersion.getNameLocaleKey();
                if (StringUtils.equals(thisVersionName, compareVersionName)) {
                    String compareVersionJarTime = compareVersion.getJarTime();
                    if (!StringUtils.equals(thisVersion.getJarTime(), compareVersionJarTime)) {
                        // The value stored is the other node's jar time, not this node's.
                        dropDownList.put(compareVersionName, compareVersionJarTime);
                    }
                    // Only the first version with a matching name is compared; later entries with
                    // the same name in the other list are ignored.
                    break;
                }
            }
        }

        return dropDownList;
    }


    /**
     * Adds to the passed map rather than returning a new one, so entries from the earlier passes
     * are kept.
     */
    private static void getFineJarVersionDifferIfOneHas(List<ProductVersion> thisProductVersions, List<ProductVersion> compareProductVersions,
                                                        Map<String, String> dropDownList, String message) {

        for (ProductVersion thisProductVersion : thisProductVersions) {
            String thisVersionName = thisProductVersion.getNameLocaleKey();
            boolean hasItem = false;
            // The inner loop does not stop at a match, so every entry of the other list is
            // scanned; a name is reported only when no entry matches it.
            for (ProductVersion compareProductVersion : compareProductVersions) {
                String compareVersionName = compareProductVersion.getNameLocaleKey();
                if (StringUtils.equals(thisVersionName, compareVersionName)) {
                    hasItem = true;
                }
            }
            if (!hasItem) {
                dropDownList.put(thisVersionName, message);
            }
        }


    }
}
