// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any Maven repository): an answer from
// the WeChat app; errCode is ErrCode.ERR_OK on success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
