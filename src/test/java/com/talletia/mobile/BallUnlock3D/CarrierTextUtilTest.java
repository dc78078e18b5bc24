/*
 * Checks CarrierTextUtil under Robolectric. A known network name is mapped to its display form
 * ahead of the SIM name, an unknown name comes back unchanged, and an empty name with no SIM name
 * falls back to the default carrier string. getSpnValue is also checked against an already mapped
 * display name.
 */
package com.talletia.mobile.BallUnlock3D;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarrierTextUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNetworkNameWinsAndUnknownNamesShowAsTheyAre() {
        assertEquals("China Telecom", CarrierTextUtil.getCarrierText(app, "CHINA TELECOM", "CMCC")); // the last entry
        assertEquals("CU", CarrierTextUtil.getCarrierText(app, "CU", null)); // a SIM's name, not a network's
        assertEquals(app.getString(R.string.lockscreen_carrier_default), CarrierTextUtil.getCarrierText(app, "", null));
        assertEquals("China Telecom", CarrierTextUtil.getSpnValue(app, "China Telecom")); // the last entry
    }
}
