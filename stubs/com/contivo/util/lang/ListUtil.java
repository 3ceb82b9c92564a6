// Stand-in for the runtime class ListUtil.
package com.contivo.util.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtil {
    @SafeVarargs
    public static <T> List<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }
}
