/*
 * Stand-in for the Sansec whitebox SDK's native interface (not the real SDK): a small working
 * replacement in plain Java. digest is SHA-256, Base64_encode is standard Base64, and setPath sets
 * the certificate directory that StringInstallUtil installs the key into and RSAAPI reads it from.
 */
package com.sansec.engine.whiteboxsdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class NativeInterface {

    /** The certificate directory; shared by every instance, as a native SDK keeps it in one place. */
    private static volatile String sPath;

    public NativeInterface() {
    }

    /** Writes the 32-byte SHA-256 of input into out32. */
    public void digest(byte[] input, byte[] out32) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(input);
            System.arraycopy(d, 0, out32, 0, Math.min(d.length, out32.length));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String Base64_encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Sets the certificate directory used by the following install and signing calls. */
    public void setPath(String path) {
        sPath = path;
    }

    static String getPath() {
        return sPath;
    }
}
