/** Stand-in for the WeChat SDK's response base class (not served): only the error code. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 is success, -2 is "user cancelled". */
    public int errCode;
}
