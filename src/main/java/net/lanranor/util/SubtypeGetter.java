/*
 * Splits a bit-flag value into its powers of two, largest first. For 13 the candidates are 8, 4, 2
 * and 1, which give 8, 4 and 1. Zero or negative input returns an empty list.
 */
package net.lanranor.util;

import java.util.ArrayList;
import java.util.List;

public class SubtypeGetter {

    public static List<Integer> getAll(int bundledType) {

        List<Integer> types = new ArrayList<>();

        List<Integer> intList = new ArrayList<>();

        int i = 0;
        while(Math.pow(2, i) <= bundledType) {
            intList.add(0, (int)Math.pow(2, i));
            i++;
        }

        for(int currentType: intList) {
            if(currentType <= bundledType) {
                types.add(currentType);
                bundledType -= currentType;
            }
            if(bundledType == 0)
                break;
        }

        return types;
    }
}
