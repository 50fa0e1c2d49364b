/*
 * Formula function that returns the file name of an attachment or file object, or an array of
 * names when given an array of attachments.
 */
package com.fr.function;

import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.xml.FRFile;

/**
 * Operation attachment
 * <p>
 * a function that returns the name of the given attachment
 */

public class FILENAME extends AbstractFunction {

    public Object run(Object[] v) {
        if (v.length < 1) {
            return Primitive.ERROR_VALUE;
        }

        Object obj = v[0];
        if (Primitive.NULL == obj || obj == null) {
            return Primitive.NULL;
        }
        if (obj instanceof Attachment) {
            return (((Attachment) obj).getFilename());
        }
        if (obj instanceof FRFile) {
            return ((FRFile) obj).getFileName();
        }
        if (obj instanceof FArray) {
            obj = ((FArray) obj).asObjects();
        }
        // Every element must be an attachment; the first one that is not makes the whole call
        // return ERROR_NAME, and an empty array gives an empty result array.
        if (obj instanceof Object[]) {
            String[] resultObj = new String[((Object[]) obj).length];
            for (int i = 0; i < resultObj.length; i++) {
                if (!(((Object[]) obj)[i] instanceof Attachment)) {
                    return Primitive.ERROR_NAME;
                }
                resultObj[i] = ((Attachment) ((Object[]) obj)[i]).getFilename();
            }
            return new FArray(resultObj);
        }
        // Any other argument type, such as plain text, is rejected with ERROR_NAME.
        return Primitive.ERROR_NAME;

    }

}
