package com.dorrevik.util;

import java.util.HashMap;

/**
 * Helps read custom attrs whose ids are found at run time: obtainStyledAttributes needs the attr
 * ids in ascending order, so the array is sorted in place and each name's index in it returned.
 */
public final class StyleableUtil {

    /**
     * Sorts attrIds (names[i] names attrIds[i]) and returns each name's index in the sorted array.
     */
    public static HashMap<String, Integer> getIndexMap(int[] attrIds, String[] names) {
        HashMap<Integer, String> idToName = new HashMap<Integer, String>();
        for (int i = 0; i < attrIds.length; i++) {
            idToName.put(attrIds[i], names[i]);
        }
        java.util.Arrays.sort(attrIds);
        HashMap<String, Integer> indexes = new HashMap<String, Integer>();
        for (int i = 0; i < attrIds.length; i++) {
            indexes.put(idToName.get(attrIds[i]), i);
        }
        return indexes;
    }
}
