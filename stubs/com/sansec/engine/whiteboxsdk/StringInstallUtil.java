/*
 * Stand-in for the Sansec whitebox SDK's key installer (not the real SDK): a small working
 * replacement. The whitebox string (the secret key) determines an RSA key pair; setupWhiteboxString
 * derives it and installs the private key for (alias, device key) in the directory that
 * NativeInterface.setPath set. The verifying side (the web-API stand-in) gets the matching public key
 * from publicKeySpec with the same secret.
 */
package com.sansec.engine.whiteboxsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Random;

public class StringInstallUtil {

    private static final BigInteger E = BigInteger.valueOf(65537);
    private static final int PRIME_BITS = 512;

    private final String alias;
    private final byte[] key;

    public StringInstallUtil(String alias, byte[] key) {
        this.alias = alias;
        this.key = key;
    }

    /** Installs the key derived from secretKey into the certificate directory. */
    public void setupWhiteboxString(String secretKey, String second) throws IOException {
        String path = NativeInterface.getPath();
        if (path == null) {
            throw new IOException("whitebox path not set");
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        BigInteger[] k = deriveKey(secretKey);
        String text = "n=" + k[0].toString(16) + "\nd=" + k[2].toString(16) + "\n";
        try (OutputStream out = new FileOutputStream(keyFile(path, alias, key))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The public key that verifies signatures made with the key installed from secretKey. */
    public static RSAPublicKeySpec publicKeySpec(String secretKey) {
        BigInteger[] k = deriveKey(secretKey);
        return new RSAPublicKeySpec(k[0], k[1]);
    }

    /** The key file of one alias and device key in a certificate directory. */
    static File keyFile(String path, String alias, byte[] key) {
        StringBuilder sb = new StringBuilder(alias).append('_');
        for (byte b : key) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return new File(path, sb.append(".wbk").toString());
    }

    /** {n, e, d}, computed deterministically from the secret, so both sides get the same pair. */
    static BigInteger[] deriveKey(String secretKey) {
        Random rnd = new SeededRandom(secretKey);
        while (true) {
            BigInteger p = BigInteger.probablePrime(PRIME_BITS, rnd);
            BigInteger q = BigInteger.probablePrime(PRIME_BITS, rnd);
            if (p.equals(q)) {
                continue;
            }
            BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
            if (!phi.gcd(E).equals(BigInteger.ONE)) {
                continue;
            }
            return new BigInteger[]{p.multiply(q), E, E.modInverse(phi)};
        }
    }

    /** A random stream from SHA-256(secret || counter), the same on every run. */
    private static final class SeededRandom extends Random {
        private final byte[] seed;
        private byte[] block = new byte[0];
        private int pos;
        private long counter;

        SeededRandom(String secret) {
            this.seed = secret.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected int next(int bits) {
            int v = 0;
            for (int i = 0; i < 4; i++) {
                v = (v << 8) | (nextByte() & 0xFF);
            }
            return v >>> (32 - bits);
        }

        private byte nextByte() {
            if (block == null || pos >= block.length) {
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(seed);
                    md.update(BigInteger.valueOf(counter++).toByteArray());
                    block = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
                pos = 0;
            }
            return block[pos++];
        }
    }
}
