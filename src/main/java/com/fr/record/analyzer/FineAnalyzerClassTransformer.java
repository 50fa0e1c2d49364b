/*
 * Chains transformers for a class. Each assistant registered through addConditionBuilder receives
 * the builder returned by the one before it, so later assistants see and extend earlier changes,
 * and the last builder is the result.
 */
package com.fr.record.analyzer;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.utility.JavaModule;

import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Applies the assistants added to it, in order, to each class it transforms.
 */
public class FineAnalyzerClassTransformer implements AgentBuilder.Transformer {
    /**
     * Copy-on-write, so assistants can be added while classes are transformed on other threads; a
     * transform already running keeps iterating the snapshot it started with.
     */
    private final List<AgentBuilder.Transformer> assistants = new CopyOnWriteArrayList<AgentBuilder.Transformer>();

    public void addConditionBuilder(AgentBuilder.Transformer assistant) {
        assistants.add(assistant);
    }

    @Override
    public DynamicType.Builder<?> transform(DynamicType.Builder<?> builder, TypeDescription typeDescription, ClassLoader classLoader, JavaModule module, ProtectionDomain protectionDomain) {
        // With no assistants the builder is returned unchanged.
        for (AgentBuilder.Transformer each : assistants) {
            builder = each.transform(builder, typeDescription, classLoader, module, protectionDomain);
        }
        return builder;
    }
}
