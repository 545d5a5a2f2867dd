/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a File Geodatabase data source (see OgrDataSource).
 */
package com.northpool.resources.datasource.ogr;

import com.northpool.resources.Constants;

public class FGDBDataSource extends OgrDataSource {

    public FGDBDataSource(String id, String url) {
        super(id, Constants.DATA_SOURCE_TYPE.fgdb);
    }
}
