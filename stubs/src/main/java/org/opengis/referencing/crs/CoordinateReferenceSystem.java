/*
 * Replacement of the called GeoTools members (GeoTools cannot be had here), which hands the
 * coordinate work to proj4j: a coordinate reference system, as org.geotools.referencing.CRS decodes it.
 */
package org.opengis.referencing.crs;

/**
 * Empty, unlike the OpenGIS interface.
 */
public interface CoordinateReferenceSystem {
}
