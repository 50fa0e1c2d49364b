/*
 * Formula functions implement this. Calculator creates one by reflection, calls setCalculator and
 * then run with the evaluated arguments. getType places a function in one of the five Type
 * categories, which are repeated as constants.
 */
package com.fr.stable.script;

import com.fr.script.Calculator;

/**
 * A formula function: run gets the evaluated arguments.
 */
public interface Function {
    /**
     * The constants repeat the enum values so that implementers can write OTHER directly, as
     * AbstractFunction does.
     */
    Type MATH = Type.MATH;
    Type TEXT = Type.TEXT;
    Type DATETIME = Type.DATETIME;
    Type REPORT = Type.REPORT;
    Type OTHER = Type.OTHER;

    Object run(Object[] args);

    Type getType();

    void setCalculator(Calculator calculator);

    Calculator getCalculator();

    enum Type {
        MATH, TEXT, DATETIME, REPORT, OTHER
    }
}
