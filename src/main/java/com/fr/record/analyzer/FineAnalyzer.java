/*
 * Installs a ByteBuddy class transformer into the running JVM, at most once. It first takes the
 * Instrumentation from an agent that is already loaded, or else tries to attach one. Each
 * configuration with its own transformer adds a type rule, in the order given. Configurations
 * without one instead add their assistant to a shared FineAnalyzerClassTransformer, and that
 * transformer is registered last for classes annotated with EnableMetrics. getInstrumentation
 * works only after a successful init.
 */
package com.fr.record.analyzer;

import com.fr.intelli.signal.Ignore;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher.Junction;
import net.bytebuddy.utility.JavaModule;

import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import static net.bytebuddy.matcher.ElementMatchers.isAnnotatedWith;
import static net.bytebuddy.matcher.ElementMatchers.nameStartsWith;
import static net.bytebuddy.matcher.ElementMatchers.not;

public class FineAnalyzer {

    static {

        // Runs when the class is loaded, so FineAssist is set up before init can be called.
        FineAssist.initialize();
    }

    private FineAnalyzer() {
    }

    /**
     * Set only after installOn succeeds, so a failed or unattached attempt leaves it false and
     * init can be tried again.
     */
    private static volatile boolean initialized = false;
    private static Instrumentation instrumentation = null;

    public synchronized static void init(AnalyzerConfiguration... configs) {
        if (initialized) {
            FineLoggerFactory.getLogger().info("Fine analyzer has been started.");
            return;
        }

        instrumentation = findInstrumentation();
        // No agent could be found or attached; init returns quietly and stays uninitialized.
        if (instrumentation == null) {
            return;
        }

        FineLoggerFactory.getLogger().info("Success to start fine analyzer: {}.", instrumentation);

        // The chain groups from left to right as ((com.fr, minus com.fr.third and com.fr.plugin.A)
        // or com.finebi) and annotated with EnableMetrics, so classes under either prefix need the
        // annotation.
        Junction<TypeDescription> finalType = nameStartsWith("com.fr").and(not(nameStartsWith("com.fr.third"))).and(not(nameStartsWith("com.fr.plugin.A"))).or(nameStartsWith("com.finebi")).and(isAnnotatedWith(EnableMetrics.class));

        FineAnalyzerClassTransformer transformer = new FineAnalyzerClassTransformer();
        try {

            AgentBuilder.Identified.Extendable extendable = null;
            // With no configurations, or none that have a transformer, extendable stays null and
            // the final build below creates the builder itself.
            for (AnalyzerConfiguration each : configs) {
                AgentBuilder.Transformer transform = each.getTransformer();
                if (transform != null) {
                    extendable = build(extendable, each.getMatcher(), transform);
                } else {
                    transformer.addConditionBuilder(each.getAssistant());
                }
            }

            // The metrics rule is chained last, after every configuration-specific rule, and the
            // listener and install apply to the whole chain.
            build(extendable, finalType, transformer)
                    .with(new FineAnalyzerTransformListener())
                    .installOn(instrumentation);

            initialized = true;

            FineLoggerFactory.getLogger().info("Success to install instrumentation.");
        } catch (Throwable throwable) {
            // Any failure while building or installing, including linkage errors, is logged here
            // and leaves initialized false.
            FineLoggerFactory.getLogger().error("Failed to start fine analyzer, please check the tools.jar is in the classpath.");
            FineLoggerFactory.getLogger().warn(throwable.getMessage(), throwable);
        }
    }

    private static AgentBuilder.Identified.Extendable build(AgentBuilder.Identified.Extendable extendable,
                                                           Junction<? super TypeDescription> matcher,
                                                           AgentBuilder.Transformer transformer) {
        // The ignore rule is set only when the builder is first created, and later calls extend
        // that builder, so the rule covers every type rule in the chain.
        if (extendable == null) {
            return new AgentBuilder.Default()
                    .ignore(new AgentBuilder.RawMatcher() {
                        @Override
                        public boolean matches(TypeDescription typeDescription, ClassLoader classLoader, JavaModule javaModule, Class<?> aClass, ProtectionDomain protectionDomain) {
                            // A null loader means the bootstrap loader, so JDK core classes are
                            // skipped; classes from loaders whose class is marked Ignore are also
                            // skipped.
                            if (classLoader == null) {
                                return true;
                            }

                            Ignore ignore = classLoader.getClass().getAnnotation(Ignore.class);
                            return ignore != null;
                        }
                    }).type(matcher).transform(transformer);
        }
        return extendable.type(matcher).transform(transformer);
    }

    private static Instrumentation findInstrumentation() {
        try {
            // ByteBuddyAgent throws IllegalStateException when no agent is installed; that case
            // falls through to self-attachment.
            return ByteBuddyAgent.getInstrumentation();
        } catch (IllegalStateException e) {
            // 未安装时尝试自行挂载
        }
        try {
            // The compound provider tries EmbbedAttachmentProvider first, then ByteBuddy's default
            // providers; any failure returns null.
            return ByteBuddyAgent.install(new ByteBuddyAgent.AttachmentProvider.Compound(new ByteBuddyAgent.AttachmentProvider[]{new EmbbedAttachmentProvider(), ByteBuddyAgent.AttachmentProvider.DEFAULT}));
        } catch (Throwable throwable) {
            FineLoggerFactory.getLogger().warn(throwable.getMessage(), throwable);
            return null;
        }
    }


    public static Instrumentation getInstrumentation() throws IllegalStateException {
        // Throws until init has installed the agent, even if an Instrumentation was found during a
        // failed attempt.
        if (!initialized) {
            throw new IllegalStateException("Instrumentation has not been installed.");
        }

        return instrumentation;
    }

}
