/** Stand-in for the WeChat SDK's request base class (not served): carries no fields. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
