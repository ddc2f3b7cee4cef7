/*
 * Keeps the current user as a Map in memory and persists it as a JSON string under key "user" in
 * the private preferences file "userData". The constructor loads any stored copy. setUser changes
 * only the in-memory copy until saveUser writes it, and clear drops both copies.
 */
package com.brimeto.shuidikt.provider;

import android.content.Context;

import com.brimeto.shuidikt.util.JSONUtil;

import java.util.Map;

public class UserProvider extends AbstractProvider {
    private Map mCurrentUserData;

    public UserProvider(Context context) {
        super(context);
        // Reads from preferences at construction, so getUser returns the stored user at once, or
        // null when nothing was saved.
        mCurrentUserData = getUserFromLocal();
    }

    public Map getUser() {
        return mCurrentUserData;
    }

    public void setUser(Map userMap) {
        mCurrentUserData = userMap;
    }

    protected Map getUserFromLocal() {
        String user = mContext.getSharedPreferences("userData", Context.MODE_PRIVATE)
                .getString("user", null);
        if (user != null) {
            return JSONUtil.fromString(user);
        }

        return null;
    }

    public void saveUser() {
        // A null user is never written, so stored data stays as it was; clear is the way to erase
        // it.
        if (mCurrentUserData == null) {
            return;
        }

         mContext.getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit()
                .putString("user", JSONUtil.toString(mCurrentUserData))
                .commit();
    }

    public void clear() {
        mCurrentUserData = null;
        // Clears the whole "userData" file, not just the "user" key; commit writes synchronously.
        mContext.getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();
    }
}
