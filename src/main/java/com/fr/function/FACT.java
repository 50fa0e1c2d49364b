package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * factorial function
 */
public class FACT extends AbstractFunction {

    /**
     * Run factorial
     *
     * @return the factorial of the first numeric argument
     */
    public Object run(Object[] v) {
        if (v.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object x = null;
        for (int i = 0; i < v.length; i++) {
            x = v[i];

            if (x instanceof Number) {
                double number = ((Number) x).doubleValue();

                if (number < 0) {
                    return Primitive.ERROR_VALUE;
                } else if (number == 0) {
                    return new Integer(1);
                } else {
                    long factResult = 1l;
                    // Past 20! a long overflows, so the product is also kept as a double
                    double bigResult = 1d;
                    int n = (int) number;
                    for (int j = 1; j <= n; j++) {
                        factResult *= j;
                        bigResult *= j;
                    }
                    return n > 20 ? (Object) new Double(bigResult) : new Long(factResult);
                }
            }
        }

        return new Integer(0);
    }

    /**
     * get function type
     *
     * @return Function type
     */
    public Function.Type getType() {
        return MATH;
    }
}
