/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a register of engine objects by id, kept in memory.
 */
package com.northpool.service.manager.abstractclass;

import com.northpool.resources.command.QueryFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class AbstractManager<T> {

    protected final Map<String, T> items = new ConcurrentHashMap<>();
    private final Function<T, String> key;

    protected AbstractManager(Function<T, String> key) {
        this.key = key;
    }

    /**
     * The item with that id, or null.
     */
    public T get(String id) {
        return id == null ? null : items.get(id);
    }

    /**
     * The items that pass the filter, in a new list.
     */
    public List<T> list(QueryFilter filter) {
        return items.values().stream().filter(item -> filter == null || filter.accept(item))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Adds the item, replacing one with the same id.
     */
    public void register(T item) {
        items.put(key.apply(item), item);
    }

    public void update(T item) throws NotFoundException {
        String id = key.apply(item);
        if (items.replace(id, item) == null) {
            throw new NotFoundException(id);
        }
    }

    public void unRegister(String id) throws NotFoundException {
        if (id == null || items.remove(id) == null) {
            throw new NotFoundException(id);
        }
    }

    /**
     * Removes the items with these ids; the unknown ones are reported after the others are removed.
     */
    protected void removeAll(String[] ids) throws NotFoundException {
        List<String> missing = new ArrayList<>();
        for (String id : ids) {
            if (id == null || items.remove(id) == null) {
                missing.add(id);
            }
        }
        if (!missing.isEmpty()) {
            throw new NotFoundException(String.valueOf(missing));
        }
    }
}
