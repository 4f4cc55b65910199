// Stand-in for the maker's authorisation library class com.oplus.shield.utils.CertUtils (not
// published): the digest of an installed package's signing certificate.
package com.oplus.shield.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CertUtils {

    /**
     * The digest (algorithm such as "SHA256", "SHA1" or "MD5") of the package's first signing
     * certificate, as lower-case hex; "" when the package, its certificate or the algorithm is
     * unknown.
     */
    public static String getCertificateWithAlgorithm(Context context, String algorithm,
            String packageName) {
        try {
            Signature[] signatures = getSigners(context.getPackageManager(), packageName);
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance(digestName(algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            PLog.d("getCertificateWithAlgorithm " + packageName + ": " + e);
            return "";
        }
    }

    private static Signature[] getSigners(PackageManager pm, String packageName)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
        SigningInfo signingInfo = info.signingInfo;
        return signingInfo == null ? null : signingInfo.getApkContentsSigners();
    }

    /**
     * "SHA256" becomes "SHA-256", the name MessageDigest knows; other names pass unchanged.
     */
    private static String digestName(String algorithm) {
        return algorithm.matches("(?i)SHA\\d+") ? "SHA-" + algorithm.substring(3) : algorithm;
    }
}
