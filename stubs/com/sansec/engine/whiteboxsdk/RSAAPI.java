/*
 * Stand-in for the Sansec whitebox SDK's RSA API (not the real SDK): a small working replacement.
 * It signs with the private key that StringInstallUtil installed for (alias, device key) in the
 * certificate directory: RSA PKCS#1 v1.5 over a SHA-256 digest (the same bytes a standard
 * "SHA256withRSA" verifier checks).
 */
package com.sansec.engine.whiteboxsdk;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RSAAPI {

    /** DER prefix of a SHA-256 DigestInfo. */
    private static final byte[] SHA256_PREFIX = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01,
            0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

    private final String alias;
    private final byte[] key;

    public RSAAPI(String alias, byte[] key) {
        this.alias = alias;
        this.key = key;
    }

    /** Whether the key for this alias and device is installed. */
    public boolean checkWhitebox() {
        String path = NativeInterface.getPath();
        return path != null && StringInstallUtil.keyFile(path, alias, key).isFile();
    }

    /** Signs a 32-byte SHA-256 digest with the installed key. */
    public byte[] WSS_Sign(byte[] digest) throws IOException {
        String path = NativeInterface.getPath();
        if (path == null) {
            throw new IOException("whitebox path not set");
        }
        File file = StringInstallUtil.keyFile(path, alias, key);
        if (!file.isFile()) {
            throw new IOException("whitebox key not installed: " + file);
        }
        BigInteger n = null;
        BigInteger d = null;
        for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("n=")) {
                n = new BigInteger(line.substring(2).trim(), 16);
            } else if (line.startsWith("d=")) {
                d = new BigInteger(line.substring(2).trim(), 16);
            }
        }
        if (n == null || d == null) {
            throw new IOException("bad whitebox key file: " + file);
        }
        int k = (n.bitLength() + 7) / 8;
        // EM = 00 01 FF..FF 00 DigestInfo
        byte[] em = new byte[k];
        int tLen = SHA256_PREFIX.length + digest.length;
        em[1] = 0x01;
        for (int i = 2; i < k - tLen - 1; i++) {
            em[i] = (byte) 0xFF;
        }
        System.arraycopy(SHA256_PREFIX, 0, em, k - tLen, SHA256_PREFIX.length);
        System.arraycopy(digest, 0, em, k - digest.length, digest.length);
        byte[] s = new BigInteger(1, em).modPow(d, n).toByteArray();
        // fixed length k: drop a sign byte or left-pad with zeros
        byte[] out = new byte[k];
        if (s.length > k) {
            System.arraycopy(s, s.length - k, out, 0, k);
        } else {
            System.arraycopy(s, 0, out, k - s.length, s.length);
        }
        return out;
    }
}
