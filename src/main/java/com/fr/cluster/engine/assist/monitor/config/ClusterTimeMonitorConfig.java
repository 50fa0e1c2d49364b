/*
 * Holds three cluster timeout monitor settings, each in a Conf holder named by its @Identifier:
 * sumCount defaults to 3, permitCount to 1 and permitError to 1000. getInstance fetches the single
 * instance from ConfigContext on first use and caches it in a volatile field. Getters and setters
 * read and write through the holders; clone gives the copy its own cloned holders.
 */
package com.fr.cluster.engine.assist.monitor.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 联通下的超时监视配置
 */
public class ClusterTimeMonitorConfig extends DefaultConfiguration {

    @Identifier("sumCount")
    private Conf<Integer> sumCount = Holders.simple(3);
    @Identifier("permitCount")
    private Conf<Integer> permitCount = Holders.simple(1);
    @Identifier("permitError")
    private Conf<Long> permitError = Holders.simple(1000L);

    private volatile static ClusterTimeMonitorConfig instance;

    /**
     * Lazily loaded; the volatile field makes a loaded instance visible to other threads.
     */
    public static ClusterTimeMonitorConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ClusterTimeMonitorConfig.class);
        }
        return instance;
    }

    public Integer getSumCount() {
        return sumCount.get();
    }

    public void setSumCount(Integer sumCount) {
        this.sumCount.set(sumCount);
    }

    public Integer getPermitCount() {
        return permitCount.get();
    }

    public void setPermitCount(Integer permitCount) {
        this.permitCount.set(permitCount);
    }

    public Long getPermitError() {
        return permitError.get();
    }

    public void setPermitError(Long permitError) {
        this.permitError.set(permitError);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // After the superclass clone, each Conf field is replaced with that holder's own clone(),
        // so the copy and this object do not refer to the same holder objects.
        ClusterTimeMonitorConfig config = (ClusterTimeMonitorConfig) super.clone();
        config.sumCount = this.sumCount.clone();
        config.permitCount = this.permitCount.clone();
        config.permitError = this.permitError.clone();

        return config;
    }

}
