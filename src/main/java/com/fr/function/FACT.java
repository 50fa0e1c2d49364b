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
                double xx = ((Number) x).doubleValue();

                if (xx < 0) {
                    return Primitive.ERROR_VALUE;
                } else if (xx == 0) {
                    return new Integer(1);
                } else {
                    long factResult = 1l;
                    // Past 20! a long overflows, so the product is also kept as a double
                    double bigResult = 1d;
                    int ii = (int) xx;
                    for (int j = 1; j <= ii; j++) {
                        factResult *= j;
                        bigResult *= j;
                    }
                    return ii > 20 ? (Object) new Double(bigResult) : new Long(factResult);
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
