package com.privevel.textcandy.gpu;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * A tone curve read from a Photoshop .acv stream, applied with an intensity: 0 leaves the picture
 * as it is, 1 applies the full curve. Each control point is moved that part of the way from the
 * identity line to the curve; the spline through the points is then that same mix of the two.
 */
public class CurveFilter extends GPUImageToneCurveFilter {

    private float intensity = 1f;
    // Composite, red, green and blue control points as read from the stream.
    private PointF[][] curves;

    public CurveFilter() {
    }

    public CurveFilter(float intensity) {
        this.intensity = intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        applyCurves();
    }

    /** Reads an .acv file: version, curve count, then per curve its count and (output, input) pairs in 0..255. */
    public void loadCurve(InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        in.readShort();
        int count = in.readShort();
        PointF[][] read = new PointF[4][];
        for (int i = 0; i < count; i++) {
            PointF[] points = new PointF[in.readShort()];
            for (int j = 0; j < points.length; j++) {
                float y = in.readShort() / 255f;
                points[j] = new PointF(in.readShort() / 255f, y);
            }
            if (i < 4) {
                read[i] = points;
            }
        }
        curves = read;
        applyCurves();
    }

    private void applyCurves() {
        if (curves == null) {
            return;
        }
        PointF[][] mixed = new PointF[4][];
        for (int i = 0; i < 4; i++) {
            mixed[i] = new PointF[curves[i].length];
            for (int j = 0; j < curves[i].length; j++) {
                PointF p = curves[i][j];
                mixed[i][j] = new PointF(p.x, p.x + (p.y - p.x) * intensity);
            }
        }
        setRgbCompositeControlPoints(mixed[0]);
        setRedControlPoints(mixed[1]);
        setGreenControlPoints(mixed[2]);
        setBlueControlPoints(mixed[3]);
    }
}
