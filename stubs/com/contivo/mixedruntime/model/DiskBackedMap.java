// Stand-in for the runtime class DiskBackedMap: here a thread-safe in-memory map.
package com.contivo.mixedruntime.model;

import java.util.concurrent.ConcurrentHashMap;

public class DiskBackedMap<K, V> extends ConcurrentHashMap<K, V> {
}
