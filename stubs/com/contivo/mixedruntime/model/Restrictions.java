// Stand-in for the runtime interface Restrictions.
package com.contivo.mixedruntime.model;

import java.util.Map;

public interface Restrictions {
    Map<String, String[][]> getRestrictions();
}
