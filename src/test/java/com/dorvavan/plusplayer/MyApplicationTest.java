/*
 * Checks under Robolectric that the started application registers itself as the static instance,
 * fills the static ad ids and country code, and draws ranNumber; under the vi-rVN locale the
 * country becomes VN and the draw is fixed at 1.
 */
package com.dorvavan.plusplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startReadsTheNativeIdsAndCountry() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // assertSame checks identity, so the static field must hold the very object Robolectric
        // created as the application.
        assertSame(app, MyApplication.instance);
        assertEquals("stand-in-app-id", MyApplication.adMobAppId);
        assertEquals("stand-in-banner-id", MyApplication.adMobHomeBannerId);
        assertEquals("stand-in-interstitial-id", MyApplication.adMobInterId);
        assertEquals("US", MyApplication.countryCode);
        // Outside Vietnam the value is drawn, so only its range is checked: any value from 0 to 7
        // inclusive passes.
        assertTrue(app.ranNumber >= 0 && app.ranNumber <= 7);
    }

    @Test
    @Config(qualifiers = "vi-rVN")
    public void vietnamAlwaysGetsNumberOne() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("VN", MyApplication.countryCode);
        // The country is read from the locale set by the qualifier, so both assertions follow from
        // vi-rVN alone.
        assertEquals(1, app.ranNumber);
    }
}
