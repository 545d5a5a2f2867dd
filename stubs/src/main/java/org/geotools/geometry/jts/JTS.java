/*
 * Replacement of the called GeoTools members (GeoTools cannot be had here), which hands the
 * coordinate work to proj4j (through org.geotools.referencing.CRS).
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Envelope;
import org.opengis.referencing.operation.MathTransform;

public final class JTS {

    private JTS() {
    }

    /** the envelope of the four transformed corners */
    public static Envelope transform(Envelope envelope, MathTransform transform) {
        double[] corners = {envelope.getMinX(), envelope.getMinY(), envelope.getMinX(), envelope.getMaxY(),
                envelope.getMaxX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY()};
        // Only the four corners are mapped, unlike GeoTools, which also samples points along each
        // edge.
        transform.transform(corners, 0, corners, 0, 4);
        Envelope result = new Envelope();
        for (int i = 0; i < corners.length; i += 2) {
            result.expandToInclude(corners[i], corners[i + 1]);
        }
        return result;
    }
}
