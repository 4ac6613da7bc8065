// Stand-in for Play Games Services v2 (not served here): data from the service (never stale here).
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    public AnnotatedData(T data, boolean isStale) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
