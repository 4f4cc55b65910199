package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;

import com.oplus.compat.content.ContextNative;
import com.oplus.coreapp.appfeature.AppFeatureCache;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.shield.authcode.AuthCache;
import com.oplus.shield.authcode.info.AuthResult;
import com.oplus.shield.utils.CertUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The maker's SDK pieces of the first commit, called as their callers call them. */
@RunWith(RobolectricTestRunner.class)
public class OplusSdkTest {
    /** The app's start work (worker threads) ends before the next test's fresh install. */
    @After
    public void settle() {
        Phone.settle();
    }


    /** A feature is on when the cache says so, else when the phone's feature provider lists it. */
    @Test
    public void featureSupport() {
        ContentResolver cr = Phone.app().getContentResolver();
        assertFalse(AppFeatureProviderUtils.isFeatureSupport(cr, "shelf.feature.a"));  // a plain phone
        MakerSystem.installFeatureProvider("shelf.feature.a");
        assertTrue(AppFeatureProviderUtils.isFeatureSupport(cr, "shelf.feature.a"));
        assertFalse(AppFeatureProviderUtils.isFeatureSupport(cr, "shelf.feature.b"));
        try {
            AppFeatureCache.mCachedEnabled = true;
            AppFeatureCache.AppFeatureCacheHolder.INSTANCE.put("shelf.feature.b", true);
            AppFeatureCache.AppFeatureCacheHolder.INSTANCE.put("shelf.feature.c", false);
            assertTrue(AppFeatureProviderUtils.isFeatureSupport(cr, "shelf.feature.b"));
            assertTrue(AppFeatureProviderUtils.isFeatureSupport(cr, "shelf.feature.a"));  // miss: asks the provider
            AppFeatureCache.mCachedMode = AppFeatureCache.CACHE_MODE.CACHE_ONLY;
            assertFalse(AppFeatureProviderUtils.isFeatureSupport(cr, "shelf.feature.a"));  // miss: off
            assertFalse(AppFeatureProviderUtils.isFeatureSupport(cr, "shelf.feature.c"));
        } finally {
            AppFeatureCache.mCachedEnabled = false;
            AppFeatureCache.mCachedMode = AppFeatureCache.CACHE_MODE.CACHE_FIRST;
        }
    }

    /** Epona calls are allowed for a cached caller only, by short or full action, epona or tingle. */
    @Test
    public void authCache() {
        AuthCache cache = new AuthCache(Phone.app());
        cache.putCache("org.example.caller", new AuthResult(Collections.singletonMap("epona", "startActivity,getInt")), "ab12");
        cache.putCache("org.example.old", new AuthResult(Collections.singletonMap("tingle", "android.content.Context.startActivity")), "cd34");
        assertTrue(cache.verifyEponaPermission("org.example.caller", "android.content.Context.startActivity", "x"));
        assertFalse(cache.verifyEponaPermission("org.example.caller", "android.content.Context.putInt", "y"));
        assertTrue(cache.verifyEponaPermission("org.example.old", "Context.bind", "android.content.Context.startActivity"));
        assertFalse(cache.verifyEponaPermission("org.example.other", "startActivity", "startActivity"));
        for (int i = 0; i < 40; i++) {  // evicted from the 40 kept: denied
            cache.putCache("org.example.app" + i, new AuthResult(Collections.emptyMap()), "");
        }
        assertFalse(cache.verifyEponaPermission("org.example.caller", "startActivity", "startActivity"));

        // the platform signature is the certificate of package "android"
        PackageInfo android = new PackageInfo();
        android.packageName = "android";
        android.signingInfo = new SigningInfo();
        shadowOf(android.signingInfo).setSignatures(new Signature[]{new Signature("0102030405")});
        shadowOf(Phone.app().getPackageManager()).installPackage(android);
        String platform = CertUtils.getCertificateWithAlgorithm(Phone.app(), "SHA256", "android");
        assertTrue(cache.isPlatformSignature(platform));
        assertFalse(cache.isPlatformSignature("ab12"));
    }

    /** ContextNative.startActivity has the system server start the activity through Epona. */
    @Test
    public void startActivityThroughEpona() throws Exception {
        Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
        MakerSystem.installEpona(false);
        ContextNative.startActivity(settings);  // no far side: only logged
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());

        MakerSystem.installEpona(true);
        ContextNative.startActivity(settings);
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MakerSystem.installEpona(false);
    }
}
