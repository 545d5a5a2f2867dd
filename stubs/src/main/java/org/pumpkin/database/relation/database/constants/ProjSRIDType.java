/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * the spatial reference that map coordinates use.
 */
package org.pumpkin.database.relation.database.constants;

public class ProjSRIDType {

    public static final Integer ProjSRID = 4326;

    public static final String ProjSRIDUnit = "degree";
}
