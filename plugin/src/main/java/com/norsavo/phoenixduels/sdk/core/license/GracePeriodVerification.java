package com.norsavo.phoenixduels.sdk.core.license;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import lombok.AllArgsConstructor;

/**
 * Checks the grace period that lets the plugin run while the license server cannot be reached: the
 * expiry must lie ahead, and the signature must be the license server's SHA256withRSA signature of
 * the expiry (8 bytes, big-endian). The server's public key is the resource {@value #KEY_RESOURCE}
 * (X.509, Base64) of a release build. This build bundles no key, so no grace period is granted.
 */
@AllArgsConstructor
public class GracePeriodVerification {
    static final String KEY_RESOURCE = "license/grace-period.pub";

    private final byte[] signature;
    private final long expiry;

    public boolean validate() {
        if (expiry <= System.currentTimeMillis() || signature.length == 0) {
            return false;
        }
        PublicKey key = serverKey();
        if (key == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(ByteBuffer.allocate(Long.BYTES).putLong(expiry).array());
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static PublicKey serverKey() {
        try (InputStream in = GracePeriodVerification.class.getClassLoader().getResourceAsStream(KEY_RESOURCE)) {
            if (in == null) {
                return null;
            }
            byte[] der = Base64.getMimeDecoder().decode(new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim());
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
