/*
 * Like DataCallback, but success also carries the response headers, which CacheUtils.extractTtl
 * can read.
 */
package com.renvodex.te2.core;

import java.util.Map;

/**
 * Receives the body and the response headers of a web request, or the error that ended it.
 */
public interface RequestDataCallback<T> {
    void onSuccess(T data, Map<String, String> headers);

    void onFailure(Throwable throwable);
}
