package com.facebook.react.bridge;

import javax.annotation.Nullable;

/** Stand-in for React Native: the promise that JavaScript's call waits on. */
public interface Promise {
    void resolve(@Nullable Object value);

    void reject(String code, String message);
}
