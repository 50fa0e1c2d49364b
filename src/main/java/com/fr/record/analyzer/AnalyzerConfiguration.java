package com.fr.record.analyzer;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher.Junction;

/**
 * One rule for FineAnalyzer: either a transformer for the types a matcher picks, or an
 * assistant that joins the transformation of the classes annotated with EnableMetrics.
 */
public class AnalyzerConfiguration {
    private final Junction<? super TypeDescription> matcher;
    private final AgentBuilder.Transformer transformer;
    private final AgentBuilder.Transformer assistant;

    public AnalyzerConfiguration(Junction<? super TypeDescription> matcher, AgentBuilder.Transformer transformer) {
        this.matcher = matcher;
        this.transformer = transformer;
        this.assistant = null;
    }

    public AnalyzerConfiguration(AgentBuilder.Transformer assistant) {
        this.matcher = null;
        this.transformer = null;
        this.assistant = assistant;
    }

    public Junction<? super TypeDescription> getMatcher() {
        return matcher;
    }

    public AgentBuilder.Transformer getTransformer() {
        return transformer;
    }

    public AgentBuilder.Transformer getAssistant() {
        return assistant;
    }
}
