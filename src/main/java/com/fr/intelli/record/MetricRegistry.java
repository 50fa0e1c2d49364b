package com.fr.intelli.record;

import com.fr.intelli.record.scene.Metric;

/**
 * Holds the Metric that the host registers.
 */
public class MetricRegistry {

    private static volatile Metric metric;

    public static Metric getMetric() {
        return metric;
    }

    public static void register(Metric m) {
        metric = m;
    }
}
