/*
 * Checks that CurveFilter blends the control points of an .acv curve asset with the identity curve
 * according to its intensity. The private point arrays are read by reflection. Expected values are
 * curve values from 0 to 255 divided by 255.
 */
package com.privevel.textcandy.gpu;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CurveFilterTest {

    private static PointF point(CurveFilter filter, String curve, int index) {
        // Reads one point from the named private PointF array; the name must match the field
        // exactly.
        return ((PointF[]) ReflectionHelpers.getField(filter, curve))[index];
    }

    @Test
    public void intensityMixesTheAssetCurveWithTheIdentity() throws Exception {
        // As the editor's filter bar does: blf45.acv at half intensity.
        CurveFilter filter = new CurveFilter(0.5f);
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("filter/blf45.acv")) {
            // The curve is loaded after construction, and the intensity from the constructor must
            // already apply to it.
            filter.loadCurve(in);
        }
        // Composite point (64 -> 84) lands halfway, at 74; red (0 -> 10) at 5; green stays identity.
        assertEquals(64 / 255f, point(filter, "rgbCompositeControlPoints", 1).x, 1e-6);
        assertEquals(74 / 255f, point(filter, "rgbCompositeControlPoints", 1).y, 1e-6);
        assertEquals(5 / 255f, point(filter, "redControlPoints", 0).y, 1e-6);
        assertEquals(1f, point(filter, "greenControlPoints", 1).y, 1e-6);

        // Full intensity gives the asset's points unchanged, for example 84 and 235. Zero gives
        // the identity, where each y equals its x, here 192.
        filter.setIntensity(1f);
        assertEquals(84 / 255f, point(filter, "rgbCompositeControlPoints", 1).y, 1e-6);
        assertEquals(235 / 255f, point(filter, "blueControlPoints", 1).y, 1e-6);
        filter.setIntensity(0f);
        assertEquals(192 / 255f, point(filter, "rgbCompositeControlPoints", 2).y, 1e-6);
    }
}
