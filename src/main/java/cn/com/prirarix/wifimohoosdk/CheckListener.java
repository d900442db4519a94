/*
 * Callback that receives the ApInfo produced by the SDK's background check.
 */
package cn.com.prirarix.wifimohoosdk;

import cn.com.prirarix.wifimohoosdk.config.ApInfo;

public interface CheckListener {
    void onCheckResult(ApInfo apInfo);
}
