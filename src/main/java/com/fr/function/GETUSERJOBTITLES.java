/*
 * Formula function that returns the distinct job titles of the current user's positions, taken
 * from the jobTitle field of each object in the $fine_position value, in the order first seen.
 * Arguments are ignored.
 */
package com.fr.function;

import com.fr.base.BaseFormula;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.script.Function;

/**
 * representative the jobtitles of the current logged in user.
 */
public class GETUSERJOBTITLES extends AbstractFunction {

    public Object run(Object[] v) {

        FArray arr = new FArray();
        Calculator calculator = this.getCalculator();
        BaseFormula baseFormula = BaseFormula.createFormulaBuilder().build("$fine_position");
        try{
            Object o = calculator.eval(baseFormula);
            if(o instanceof FArray){
                FArray tempArr = (FArray) o;
                for(int i = 0; i < tempArr.length(); i++){
                    String jobTitle = ((JSONObject)tempArr.elementAt(i)).getString("jobTitle");
                    // Skips titles already collected, so a title held in several positions appears
                    // once; the check scans the collected array each time.
                    if(!ArrayUtils.contains(arr.asObjects(), jobTitle)){
                        arr.add(jobTitle);
                    }
                }
            }
        } catch (Exception e){
            // Any failure while evaluating or reading the positions is logged, and the titles
            // gathered so far, possibly none, are returned.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return arr;
    }

    private String buildRes(String[] departments, int[] index){

        StringBuffer stringBuffer = new StringBuffer();
        int m = 0;
        for(;m < index.length; m++){
            int i = index[m];
            if(departments.length >= i){
                stringBuffer.append(departments[i - 1]).append(",");
            }
        }

        return stringBuffer.substring(0, stringBuffer.length() > 0 ? stringBuffer.length() - 1 : 0);
    }
    /**
     * how to get the function type.
     *
     * @return return other
     */
    public Function.Type getType() {
        return OTHER;
    }
}
