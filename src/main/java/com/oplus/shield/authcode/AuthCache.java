/*
 * Caches up to 40 authorization results in memory and answers permission checks from them.
 * putCache prepares each result's permission table, stamps the current time and signing hash, then
 * stores it. verifyEponaPermission looks results up by caller package and allows an action if
 * either the epona or tingle group permits its short or full name. isPlatformSignature compares a
 * hash with the android package's SHA-256 certificate.
 */
package com.oplus.shield.authcode;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.oplus.shield.authcode.info.AuthResult;
import com.oplus.shield.utils.CertUtils;
import com.oplus.shield.utils.PLog;

/**
 * 说明: 鉴权信息缓存类
 * 功能: 鉴权信息缓存
 */
public class AuthCache {

    public final LruCache<String, AuthResult> mCache = new LruCache<>(40);
    public String mPlatformSignature;
    public final Context mContext;

    public AuthCache(Context context) {
        mContext = context;
    }

    public boolean isPlatformSignature(String sigSha256) {
        if (TextUtils.isEmpty(mPlatformSignature)) {
            // Fetched only while the stored value is empty, so an empty result is fetched again on
            // the next call.
            mPlatformSignature = CertUtils.getCertificateWithAlgorithm(mContext, "SHA256", "android");
        }
        return TextUtils.equals(mPlatformSignature, sigSha256);
    }

    public void putCache(String uuid, AuthResult result, String sigSha256) {
        result.initPermissionTable();
        result.mUpdateTime = System.currentTimeMillis();
        result.mSigSHA256 = sigSha256;
        mCache.put(uuid, result);
    }

    // 验证调用方是否具有 epona 或 tingle 的 action 权限
    public boolean verifyEponaPermission(String callerPkg, String action, String fullAction) {
        boolean result;
        AuthResult authResult = mCache.get(callerPkg);
        if (authResult != null) {
            // Example: "a.b.c.open" splits into four pieces, so only "open" is checked alongside
            // fullAction, while "b.open" is kept whole.
            if (ShelfHelpers.getSplitString(action, ".").size() > 2) {
                action = action.substring(action.lastIndexOf(".") + 1);
            }

            boolean epona = authResult.checkPermission("epona", action) || authResult.checkPermission("epona", fullAction);
            boolean tingle = authResult.checkPermission("tingle", action) || authResult.checkPermission("tingle", fullAction);
            if (!epona && tingle) {
                PLog.d("Action : [" + action + "/" + fullAction + "] is re-wrapped form Tingle, Caller : [" + callerPkg + "]");
            }
            result = epona || tingle;
        } else {
            result = false;
        }
        return result;
    }
}
