package com.brimeto.shuidikt.provider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of providers. Each provider is built on its first request with the
 * registered context and kept under its getId().
 */
public class FactoryManager {
    private static FactoryManager ourInstance = new FactoryManager();
    private final Map<String, IService> mProviders = new HashMap<>();
    private Context mContext;

    public static FactoryManager getInstance() {
        return ourInstance;
    }

    private FactoryManager() {
    }

    /**
     * Providers built with another context are let go, so that none outlives the context it holds.
     */
    public synchronized void initContext(Context context) {
        if (context != mContext) {
            mContext = context;
            mProviders.clear();
        }
    }

    public synchronized IService create(Class<? extends AbstractProvider> cls) {
        for (IService provider : mProviders.values()) {
            if (provider.getClass() == cls) {
                return provider;
            }
        }
        try {
            AbstractProvider provider = cls.getConstructor(Context.class).newInstance(mContext);
            mProviders.put(provider.getId(), provider);
            return provider;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
