/*
 * Formula function that returns the departments of the current user's positions, read from the
 * $fine_position value. Arguments are 1-based indexes into each comma-separated department text,
 * keeping only those parts. With no arguments, each department text is returned whole.
 */
package com.fr.function;

import com.fr.base.BaseFormula;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * representative the departments of the current logged in user.
 */
public class GETUSERDEPARTMENTS extends AbstractFunction {

    public Object run(Object[] v) {

        int[] index = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            // Each argument must be a positive Integer; otherwise the whole call returns
            // ERROR_NAME.
            if ((!(v[i] instanceof Integer)) || (Integer) v[i] <= 0) {
                return Primitive.ERROR_NAME;
            }
            index[i] = (Integer) v[i];
        }

        FArray arr = new FArray();
        Calculator calculator = this.getCalculator();
        BaseFormula baseFormula = BaseFormula.createFormulaBuilder().build("$fine_position");
        try{
            // Only an FArray result is read, one JSON object per element; any other result gives
            // an empty array, and any exception is logged while the departments collected so far
            // are still returned.
            Object result = calculator.eval(baseFormula);
            if(result instanceof FArray){
                FArray finallyResult = (FArray)result;
                for(int i = 0; i < finallyResult.length(); i++){
                    String departments = ((JSONObject)finallyResult.elementAt(i)).getString("departments");
                    if(index.length == 0){
                        arr.add(departments);
                    } else{
                        arr.add(buildRes(departments.split(","), index));
                    }
                }
            }

        } catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return arr;
    }

    /**
     * Picks the parts at the given 1-based indexes in the given order and joins them with commas,
     * skipping indexes past the end. For A,B,C with indexes 3, 1 and 5 it returns C,A; if nothing
     * matches, it returns an empty string.
     */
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
