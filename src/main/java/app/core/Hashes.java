/*
 * Streams the input through MD5 in 64 KiB chunks and turns the 16-byte digest into 32 hex
 * characters. The stream is read to its end but not closed here.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Content hashes. */
public final class Hashes {
    private Hashes() {
    }

    /** The MD5 of everything the stream holds, as lower-case hex. */
    public static String md5(InputStream in) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        byte[] buffer = new byte[65536];
        int read;
        while ((read = in.read(buffer)) > 0) {
            digest.update(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // High nibble first; the & 15 after the shift drops sign extension. Byte -1 gives 15
            // and 15, so "ff".
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }
}
