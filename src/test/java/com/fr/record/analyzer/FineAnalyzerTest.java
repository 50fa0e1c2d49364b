/*
 * Installs FineAnalyzer with a Byte Buddy transformer that makes value() return "measured". It
 * then checks that a class annotated with EnableMetrics and loaded afterwards is rewritten while
 * an unannotated one is not. It also checks that a second init does not install the transformer
 * again.
 */
package com.fr.record.analyzer;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.implementation.FixedValue;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static net.bytebuddy.matcher.ElementMatchers.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class FineAnalyzerTest {

    @EnableMetrics
    static class MeteredProbe {
        String value() {
            return "plain";
        }
    }

    static class PlainProbe {
        String value() {
            return "plain";
        }
    }

    @Test
    public void initInstallsOnceAndTransformsMetricsClassesLoadedLater() {
        AtomicInteger applied = new AtomicInteger();
        // Counts its own calls, so the test can tell how many classes were transformed.
        AgentBuilder.Transformer assistant = (builder, type, loader, module, domain) -> {
            applied.incrementAndGet();
            return builder.method(named("value")).intercept(FixedValue.value("measured"));
        };
        FineAnalyzer.init(new AnalyzerConfiguration(assistant));
        FineAnalyzer.init(new AnalyzerConfiguration(assistant));
        assertNotNull(FineAnalyzer.getInstrumentation());

        // Both probe classes are first loaded here, after init, so the installed agent sees them
        // as they load.
        assertEquals("measured", new MeteredProbe().value());
        assertEquals("plain", new PlainProbe().value());
        // One call means the transformer ran for MeteredProbe alone, and the repeated init added
        // no second run.
        assertEquals(1, applied.get());
    }
}
