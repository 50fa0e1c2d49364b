/*
 * Formula function that returns the size of an attachment or file in kilobytes, rounded to at most
 * three decimals, or an array of such sizes for an array of attachments.
 */
package com.fr.function;

import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.xml.FRFile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Operation attachment
 * <p>
 * a function used to find the size of a file (formatted)
 */

public class FILESIZE extends AbstractFunction {
    /**
     * Bytes per kilobyte, used as the divisor for every size.
     */
    private double kb = 1024d;

    public Object run(Object[] v) {
        if (v.length < 1) {
            return Primitive.ERROR_VALUE;
        }
        Object obj = v[0];
        if (Primitive.NULL == obj || obj == null) {
            return Primitive.NULL;
        }
        // Sizes are formatted with up to three decimals and parsed back into a Double, which
        // rounds them. English symbols keep the decimal separator a point, so the parse works
        // whatever the default locale is. For example, 1536 bytes gives 1.5, and 100 bytes gives
        // 0.09765625, formatted as .098 and read back as 0.098.
        DecimalFormat df = new DecimalFormat(".###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        if (obj instanceof FArray) {
            obj = ((FArray) obj).asObjects();
            if (obj instanceof Object[]) {
                Double[] resultObj = new Double[((Object[]) obj).length];
                for (int i = 0; i < resultObj.length; i++) {
                    // Each element must be an attachment; FRFile is accepted only as a single
                    // value, not inside an array.
                    if (!(((Object[]) obj)[i] instanceof Attachment)) {
                        return Primitive.ERROR_NAME;
                    }
                    double resultDouble = new Double(((Attachment) ((Object[]) obj)[i]).getBytes().length) / kb;
                    resultObj[i] = new Double(df.format(resultDouble));
                }
                return new FArray(resultObj);
            }
            return Primitive.ERROR_NAME;

        } else {
            // Stays 0 for a single value that is neither an attachment nor an FRFile.
            double temp = 0;
            if (obj instanceof Attachment) {
                temp = new Double(((Attachment) obj).getBytes().length) / kb;
            } else if (obj instanceof FRFile) {
                temp = new Double(((FRFile) obj).getBytes().length) / kb;
            }
            return new Double(df.format(temp));
        }

    }

}
