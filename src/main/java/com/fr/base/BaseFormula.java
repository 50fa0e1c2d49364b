package com.fr.base;

/**
 * A formula text such as {@code FACT(5)} or {@code $fine_position}, evaluated by a Calculator.
 */
public class BaseFormula {
    private final String content;

    private BaseFormula(String content) {
        this.content = content;
    }

    public static Builder createFormulaBuilder() {
        return new Builder();
    }

    public String getContent() {
        return content;
    }

    public static class Builder {
        public BaseFormula build(String content) {
            return new BaseFormula(content);
        }
    }
}
