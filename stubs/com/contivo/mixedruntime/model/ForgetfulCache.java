// Stand-in for the runtime class ForgetfulCache: here a thread-safe in-memory map that forgets nothing.
package com.contivo.mixedruntime.model;

public class ForgetfulCache<K, V> extends DiskBackedMap<K, V> {
    public ForgetfulCache(String name, boolean threadSafe) {
    }
}
