/*
 * Size of a list, with null counted as empty, giving zero.
 */
package com.elvenor.advlib.__remote__.core.proto.utils;

import java.util.List;

public class ListUtils {
    public static int getListSize(List list) {
        return list == null ? 0 : list.size();
    }
}
