package com.facebook.react.common;

/** Stand-in for React Native's lifecycle states. */
public enum LifecycleState {
    RESUMED
}
