/** Stand-in for the WeChat SDK's payment response (not served): only the inherited error code. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
