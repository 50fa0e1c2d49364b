/*
 * Formula function that formats a number with a DecimalFormat pattern or a date with a
 * SimpleDateFormat pattern. Text arguments are first converted to a number or a date. An optional
 * third argument names the locale for date output.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.DateUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Format the data for display output.
 */
public class FORMAT extends AbstractFunction {

    /**
     * run function
     *
     * @param list
     * @return the formatted value
     */
    public Object run(Object[] list) {
        if (list.length < 2) {
            return Primitive.ERROR_NAME;
        }

        // The arguments
        Object v = list[0];
        if (v == null) {
            FineLoggerFactory.getLogger().error("警告，FORMAT函数的操作数为空！");
            return Primitive.NULL;
        }

        // The pattern is trimmed, so leading or trailing spaces in it never reach the formatter.
        String formatStr = list[1].toString().trim();

        // Text is tried as a number first and as a date only if that fails. Integer text is then
        // reinterpreted as a date; if that throws, the Integer is kept and formatted as a number.
        if (!(v instanceof Number) && !(v instanceof Date)) {
            String str = v.toString();
            // 1. numeric
            v = Utils.string2Number(str);
            // 2. date
            if (v == null) {
                v = DateUtils.string2Date(str, true);
            } else {
                if (v instanceof Integer) {
                    try {
                        v = DateUtils.IntegerForm2Date(str);
                    } catch (IllegalArgumentException e) {
                        FineLoggerFactory.getLogger().error(str + " can't be parsed to Date");
                    }
                }
            }
        }

        if (v instanceof Number) {
            DecimalFormat formatter = new DecimalFormat(formatStr);// num
            // The formatter uses the default locale's symbols; in an English locale, 1234.5 with
            // pattern #,##0.00 gives 1,234.50.
            return formatter.format(v);
        } else if (v instanceof Date) {
            Locale locale = Locale.getDefault();
            if (list.length > 2) {
                Object localeStr = list[2];
                // The third argument's text is used as the language of the locale.
                locale = new Locale(localeStr.toString());
            }

            SimpleDateFormat formatter = new SimpleDateFormat(formatStr, locale);
            return formatter.format(v);
        } else {
            // Values that are neither numbers nor dates after conversion are returned as they are.
            return v;
        }
    }


    /**
     * get function type
     *
     * @return Function type
     */
    public Function.Type getType() {
        return TEXT;
    }

}
