package com.dorrevik.util.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.dorrevik.SdkTestCase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SdkVersionTest extends SdkTestCase {

    @Test
    public void eachCheckHoldsFromItsLevelOn() {
        assertTrue(SdkVersion.isSdk9OrLater() && SdkVersion.isSdk17OrLater() && SdkVersion.isSdk19OrLater()
                && SdkVersion.isSdk21OrLater());
        int level = Build.VERSION.SDK_INT;
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
            assertTrue(SdkVersion.isSdk19OrLater() && SdkVersion.isSdk17OrLater());
            assertFalse(SdkVersion.isSdk21OrLater());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
            assertTrue(SdkVersion.isSdk9OrLater());
            assertFalse(SdkVersion.isSdk17OrLater());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        }
    }
}
