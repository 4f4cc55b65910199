/*
 * Decides whether the app calling in over Binder is signed with one of a fixed set of
 * certificates. It resolves the caller's package from the calling uid and takes the first APK
 * contents signer. It hashes that signer with SHA-1, hex-encodes the digest in lowercase and tests
 * membership in SIGNATURE_LIST.
 */
package net.ixlalor.shelf.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SignatureCheckUtil {

    /**
     * Entries must be 40-character lowercase hex to match what byteArrayToHexString produces for a
     * SHA-1 digest.
     */
    public static final ArrayList<String> SIGNATURE_LIST = new ArrayList<>();

    static {
        SIGNATURE_LIST.add("23527ef30c2eb107dc50d2800794b5d58e6067fc");
        SIGNATURE_LIST.add("ca821dbecd45accccb36e8c43521afeb0c0628d8");
        SIGNATURE_LIST.add("8c2e44f5c2c0212e90548a7288dfac574dec269f");
        SIGNATURE_LIST.add("8976387033a43c955f38aa54c91521c9f659361b");
        SIGNATURE_LIST.add("5b6cf05ea53b2dabd1b86b1eb003e416b4d4f832");
        SIGNATURE_LIST.add("b79145d79f8f14c26c68ecbb278d56ae4365b161");
        SIGNATURE_LIST.add("cfeb888c0785ded885121c301bbcfaa505a0fe4c");
        SIGNATURE_LIST.add("40d3f82c9a7a8e6ae53d37e40404f261b4a40d61");
        SIGNATURE_LIST.add("e32e03da2c9a664a3a5a39585ddee568cbbec18e");
    }

    /**
     * Must run while handling an incoming binder call; outside one, Binder.getCallingUid returns
     * this process's own uid. If the package lookup or the digest fails, signaturestr stays null
     * and the list holds no null, so the result is false.
     */
    public static boolean isValidSignature(Context context) {
        String callingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        Log.i("SignatureCheckUtil", "callingPackage is " + callingPackage);

        String signaturestr = null;

        try {
            Signature[] signature = context.getPackageManager()
                    .getPackageInfo(callingPackage, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo.getApkContentsSigners();
            // Only the first signer is compared; additional signers are ignored.
            if (signature != null && signature.length != 0) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signature[0].toByteArray());
                byte[] digest = md.digest();
                signaturestr = byteArrayToHexString(digest);
            }
        }
        catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (!SIGNATURE_LIST.contains(signaturestr)) {
            return false;
        }
        return true;
    }

    public static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
    /**
     * Each byte yields two characters, high nibble first. Masking with 0xFF turns byte -81 into
     * 175, and 175 >>> 4 = 10 and 175 & 0x0F = 15 give "af".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
}
