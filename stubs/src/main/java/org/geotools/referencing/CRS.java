/*
 * Replacement of the called GeoTools members (GeoTools cannot be had here), which hands the
 * coordinate work to proj4j. As in GeoTools, an EPSG geographic system keeps the authority's axis
 * order: latitude as x, longitude as y; projected systems take easting as x, northing as y.
 */
package org.geotools.referencing;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

public final class CRS {

    private CRS() {
    }

    /** code such as "EPSG:4326" */
    public static CoordinateReferenceSystem decode(String code) {
        return new Decoded(new CRSFactory().createFromName(code));
    }

    /**
     * lenient is ignored here; in GeoTools it lets a transform be made without datum-shift
     * information.
     */
    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target, boolean lenient) {
        Decoded src = (Decoded) source;
        Decoded dst = (Decoded) target;
        CoordinateTransform transform = new CoordinateTransformFactory().createTransform(src.crs, dst.crs);
        return (in, inOff, out, outOff, numPts) -> {
            ProjCoordinate p = new ProjCoordinate();
            ProjCoordinate q = new ProjCoordinate();
            for (int i = 0; i < 2 * numPts; i += 2) {
                double first = in[inOff + i];
                double second = in[inOff + i + 1];
                p.x = src.latFirst ? second : first;
                p.y = src.latFirst ? first : second;
                transform.transform(p, q);
                out[outOff + i] = dst.latFirst ? q.y : q.x;
                out[outOff + i + 1] = dst.latFirst ? q.x : q.y;
            }
        };
    }

    private static final class Decoded implements CoordinateReferenceSystem {

        private final org.locationtech.proj4j.CoordinateReferenceSystem crs;
        private final boolean latFirst;

        private Decoded(org.locationtech.proj4j.CoordinateReferenceSystem crs) {
            this.crs = crs;
            this.latFirst = Boolean.TRUE.equals(crs.isGeographic());
        }
    }
}
