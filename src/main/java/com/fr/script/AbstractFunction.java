package com.fr.script;

import com.fr.stable.script.Function;

/**
 * Base for formula functions. It reports the OTHER type unless a subclass overrides getType, and
 * it holds the Calculator that the parser sets before calling run.
 */
public abstract class AbstractFunction implements Function {
    /**
     * Null until setCalculator is called.
     */
    private Calculator calculator;

    public Type getType() {
        return OTHER;
    }

    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
    }

    public Calculator getCalculator() {
        return calculator;
    }
}
