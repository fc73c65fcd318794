// Stand-in for the Aliyun VOD player SDK (com.alivc.player), not served by any registry: the client random number sent with a
// media info request. The real player encrypts it natively with Aliyun's key; here it goes Base64-encoded.
package com.alivc.player;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class TBMPlayer {
    public static String getClientRand() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getEncryptRand(String clientRand) {
        return Base64.getEncoder().encodeToString(clientRand.getBytes(StandardCharsets.UTF_8));
    }
}
