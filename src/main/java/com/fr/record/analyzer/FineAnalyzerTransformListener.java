/*
 * Only logs and changes nothing. A successful transformation is logged at info level with the
 * type's name, and a failure at error level with its cause. Every other listener callback keeps
 * the Adapter's empty behavior.
 */
package com.fr.record.analyzer;

import com.fr.log.FineLoggerFactory;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.utility.JavaModule;

/**
 * Logs each class the analyzer transforms and each one it fails on.
 */
public class FineAnalyzerTransformListener extends AgentBuilder.Listener.Adapter {

    @Override
    public void onTransformation(TypeDescription typeDescription, ClassLoader classLoader, JavaModule module, boolean loaded, DynamicType dynamicType) {
        FineLoggerFactory.getLogger().info("Fine analyzer transformed {}.", typeDescription.getName());
    }

    @Override
    public void onError(String typeName, ClassLoader classLoader, JavaModule module, boolean loaded, Throwable throwable) {
        FineLoggerFactory.getLogger().error("Fine analyzer failed on " + typeName, throwable);
    }
}
