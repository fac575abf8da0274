/*
 * Checks that ids in R, as compiled into the tests, resolve to the expected names in the resources
 * the test application loads, one id for each resource type used. A mismatch means R and the
 * linked resources disagree.
 */
package com.welvirex.tool;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void theCommittedRNamesTheLinkedResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("com.welvirex.tool:layout/popup_bt", resources.getResourceName(R.layout.popup_bt));
        assertEquals("com.welvirex.tool:drawable/w10", resources.getResourceName(R.drawable.w10));
        assertEquals("com.welvirex.tool:id/iv_bt0", resources.getResourceName(R.id.iv_bt0));
        assertEquals("com.welvirex.tool:menu/gatt_services", resources.getResourceName(R.menu.gatt_services));
        assertEquals("com.welvirex.tool:mipmap/btn_up_press", resources.getResourceName(R.mipmap.btn_up_press));
        assertEquals("com.welvirex.tool:string/ble_not_supported", resources.getResourceName(R.string.ble_not_supported));
        // The resource name keeps the dot in Theme.WelvirexBT, while the R field replaces it with
        // an underscore.
        assertEquals("com.welvirex.tool:style/Theme.WelvirexBT", resources.getResourceName(R.style.Theme_WelvirexBT));
    }
}
