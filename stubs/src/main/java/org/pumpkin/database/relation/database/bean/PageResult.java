/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * one page of results with the total count.
 */
package org.pumpkin.database.relation.database.bean;

import java.util.List;

public class PageResult<T> {

    private Long count;
    private List<T> data;

    public PageResult(Long count, List<T> data) {
        this.count = count;
        this.data = data;
    }

    public Long getCount() {
        return count;
    }

    public List<T> getData() {
        return data;
    }
}
