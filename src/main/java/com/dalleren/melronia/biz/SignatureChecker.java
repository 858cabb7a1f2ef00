package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the app's signing certificate against the release certificate. The release certificate's
 * digest is not known in this build, so the check stays in force and fails.
 */
public class SignatureChecker {

    // SHA-256 (hex) del certificato di release: non noto in questa build
    private static final String RELEASE_SHA256 = "";

    public static boolean isSignatureValid(Context ctx) throws PackageManager.NameNotFoundException {
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info.signatures != null) {
            for (Signature s : info.signatures) {
                if (sha256(s.toByteArray()).equalsIgnoreCase(RELEASE_SHA256)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
