/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's register of map styles, by uuid.
 */
package com.northpool.service.manager.style;

import com.northpool.resources.command.QueryFilter;
import com.northpool.service.config.style.IStyleService;
import com.northpool.service.manager.abstractclass.NotFoundException;

import java.util.List;

public interface IStyleManager {

    /**
     * The style of that service with that name, or null.
     */
    IStyleService get(String ownServer, String name);

    List<IStyleService> list(QueryFilter filter);

    /**
     * Adds the style, replacing one with the same uuid.
     */
    void save(IStyleService style);

    void remove(String[] uuids) throws NotFoundException;
}
