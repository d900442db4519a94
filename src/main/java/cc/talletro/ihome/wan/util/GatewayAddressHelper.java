package cc.talletro.ihome.wan.util;

import cc.talletro.ihome.wan.StatusErrorException;
import cc.talletro.ihome.wan.core.http.HttpRequesterProvider;

import com.alibaba.fastjson.JSONObject;

/**
 * Addresses of the cloud's gateway data service. Requests about a gateway travel DES-encrypted
 * with the key taken from MD5(gwID), as hex text; the gateway id goes along in clear in the
 * address so the service can pick the key. The answer comes back encrypted the same way.
 */
public class GatewayAddressHelper {

    public static final String DATA_SERVER = "https://data.cloud.example";

    public static String buildQueryDeviceUrl(String gwId) {
        return ConstUtil.server(DATA_SERVER) + "/gateway/device/query?gwID=" + gwId;
    }

    /**
     * Returns the decrypted answer. An answer other than HTTP 200, or one that cannot be decrypted,
     * throws StatusErrorException.
     */
    public static String sendEncryptedRequest(String url, String gwId, JSONObject body) throws StatusErrorException {
        DesCipher cipher = new DesCipher();
        cipher.setKey(MD5Util.encrypt(gwId).substring(0, 8));
        JSONObject result = HttpRequesterProvider.getRequester().postString(url, null, cipher.encrypt(body.toJSONString()));
        if (!result.containsKey("body")) {
            throw new StatusErrorException("request failed: " + url);
        }
        String answer = cipher.decrypt(result.getString("body").trim());
        if (answer == null) {
            throw new StatusErrorException("answer can not be read: " + url);
        }
        return answer;
    }
}
