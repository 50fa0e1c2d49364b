package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Return date difference between two dates specifies the number of days between the start date and the end date,
 * based on a 360-day year (twelve 30-day months)
 * <p>
 * If the method is "TRUE", start and end dates falling on the 31st are both moved to the 30th
 * If the method is "FALSE" or omitted, a start date on the 31st becomes the 30th, and an end date on the 31st
 * moves to the next day when the start date is before the 30th
 */
public class DAYS360 extends AbstractFunction {

    /**
     * run
     *
     * @param v
     * @return The difference between the two dates
     */
    public Object run(Object[] v) {
        if (v.length < 2) {
            return Primitive.ERROR_NAME;
        }

        // check common type and value
        Object[] obj = new Object[]{null, null, null};
        obj[0] = v[0];
        obj[1] = v[1];
        Date startDate = DateUtils.object2Date(obj[0], false);
        Date endDate = DateUtils.object2Date(obj[1], false);

        if (startDate == null || endDate == null) {
            return Primitive.ERROR_VALUE;
        }

        // Work on copies of the start and end dates
        startDate = (Date) startDate.clone();
        endDate = (Date) endDate.clone();

        GregorianCalendar startCal = new GregorianCalendar();
        GregorianCalendar endCal = new GregorianCalendar();

        startCal.setTime(startDate);
        endCal.setTime(endDate);

        // if no method given (v.length == 2) or method is FALSE (v.length == 3, value = FALSE)
        if (v.length == 2) {
            fixRealDate(startDate, endDate, startCal, endCal);
        } else if (v.length == 3) {
            // A boolean method is read as its upper-case text
            obj[2] = v[2] instanceof Boolean ? v[2].toString().toUpperCase() : v[2];
             // if the third parameter is the string "FALSE"
            if (obj[2] instanceof String && obj[2].toString().equals("FALSE")) {
                fixRealDate(startDate, endDate, startCal, endCal);
            }
            // if the third parameter is the string "TRUE"
            if (obj[2] instanceof String && obj[2].toString().equals("TRUE")) {
                // A start or end date on the 31st becomes the 30th
                if (startCal.get(Calendar.DATE) == 31) {
                    startDate.setTime(startDate.getTime() - (1000 * 60 * 60 * 24));
                    startCal.setTime(startDate);
                }

                if (endCal.get(Calendar.DATE) == 31) {
                    endDate.setTime(endDate.getTime() - (1000 * 60 * 60 * 24));
                    endCal.setTime(endDate);
                }
            }
        }

        int days = 360 * (endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR));
        days += 30 * (endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH));
        days += endCal.get(Calendar.DATE) - startCal.get(Calendar.DATE);

        return new Integer(days);
    }

    /**
     * Standard correction, taken when the date is 31
     */
    private void fixRealDate(Date startDate, Date endDate, GregorianCalendar startCal, GregorianCalendar endCal) {
        int startDay = startCal.get(Calendar.DATE);

        // If the starting date is 31 adjusted one day
        if (startDay == 31) {
            startDate.setTime(startDate.getTime() - (1000 * 60 * 60 * 24));
            startCal.setTime(startDate);
        }

        // Standard correction, taken when the date is 31
        if (endCal.get(Calendar.DATE) == 31) {
            if (startDay < 30) {
                endDate.setTime(endDate.getTime() + (1000 * 60 * 60 * 24));
                endCal.setTime(endDate);
            }

            if (startDay >= 30) {
                endDate.setTime(endDate.getTime() - (1000 * 60 * 60 * 24));
                endCal.setTime(endDate);
            }
        }
    }


    /**
     * get function type
     *
     * @return Function type
     */
    public Function.Type getType() {
        return DATETIME;
    }
}
