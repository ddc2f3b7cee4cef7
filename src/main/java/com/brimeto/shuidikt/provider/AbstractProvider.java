/*
 * Base for services that keep a Context; each reports its simple class name as its id, so
 * UserProvider's id is "UserProvider".
 */
package com.brimeto.shuidikt.provider;

import android.content.Context;

public abstract class AbstractProvider implements IService {
    protected Context mContext;

    public AbstractProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getId() {
        return getClass().getSimpleName();
    }
}
