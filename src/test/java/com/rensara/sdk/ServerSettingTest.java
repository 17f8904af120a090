package com.rensara.sdk;

import android.util.Base64;

import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGRSASignature;
import com.rensara.utils.EGUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ServerSettingTest extends SdkTestBase {
    private static final String COLLECTOR_GENE_ID = "http://203.0.113.10:8080/dc/data/gene_id";

    @Test
    public void requestsGoToTheConfiguredServerNotTheUrlHost() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", "device-1");
        params.put("sign", EGUtil.getMd5Sign(params));
        JSONObject answer = new JSONObject(EGHttpUtil.doPost(COLLECTOR_GENE_ID, params));
        assertEquals(0, answer.getInt("code"));
        assertFalse(answer.getJSONObject("result").getString("gene_id").isEmpty());
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() throws Exception {
        String otherKey = Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        Map<String, String> params = new HashMap<>();
        params.put("device_id", "device-1");
        params.put("sign", EGRSASignature.sign("device_id=device-1", otherKey));
        assertEquals(-3, new JSONObject(EGHttpUtil.doPost(COLLECTOR_GENE_ID, params)).getInt("code"));
    }
}
