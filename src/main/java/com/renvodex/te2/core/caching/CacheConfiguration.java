/*
 * Fixed once built, apart from the ttl map, which is held, not copied.
 */
package com.renvodex.te2.core.caching;

import java.util.Map;

/**
 * How a module's CacheManager keeps its data: in memory, on disk, and the default time to live
 * (milliseconds) of each kind of data, keyed by the data's id.
 */
public class CacheConfiguration {

    private final boolean memoryCacheEnabled;
    private final boolean diskCacheEnabled;
    /**
     * Null when the two-argument constructor is used, so readers must check it first.
     */
    private final Map<String, Object> defaultTtlValues;

    public CacheConfiguration(boolean memoryCacheEnabled, boolean diskCacheEnabled) {
        this(memoryCacheEnabled, diskCacheEnabled, null);
    }

    public CacheConfiguration(boolean memoryCacheEnabled, boolean diskCacheEnabled, Map<String, ?> defaultTtlValues) {
        this.memoryCacheEnabled = memoryCacheEnabled;
        this.diskCacheEnabled = diskCacheEnabled;
        //noinspection unchecked
        this.defaultTtlValues = (Map<String, Object>) defaultTtlValues;
    }

    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    public Map<String, Object> getDefaultTtlValues() {
        return defaultTtlValues;
    }
}
