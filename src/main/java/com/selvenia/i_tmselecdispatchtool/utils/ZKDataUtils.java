/*
 * Two checks that return false for a null object and for an empty collection.
 */
package com.selvenia.i_tmselecdispatchtool.utils;

import java.util.Collection;

public class ZKDataUtils {

    /**
     * 判断对象不为空
     * @return false代表为空，true反之
     */
    public static boolean isNotNull(Object obj) {
        return obj != null ? true : false;
    }

    /**
     * 判断集合是否为空
     * @return false代表为空，true反之
     */
    public static boolean isNotEmpty(Object obj){
        // Any non-collection, including null, counts as not empty and returns true.
        if(obj instanceof Collection<?>){
            Collection collection = (Collection)obj;
            return !collection.isEmpty();
        }
        return true;
    }
}
