// Stand-in for the runtime class QueryGroupNode: only its AttrField type is named here.
package com.contivo.mixedruntime.runtime.database;

public class QueryGroupNode {
    public static class AttrField {
    }
}
