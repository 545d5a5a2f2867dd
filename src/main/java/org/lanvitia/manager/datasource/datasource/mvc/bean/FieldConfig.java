/*
 * Describes one field of a MongoDB layer configuration: its name, its type, its position index and
 * whether it is the identifier field. index is boxed and may be null, while id is a primitive that
 * defaults to false.
 */
package org.lanvitia.manager.datasource.datasource.mvc.bean;

/**
 * MongoDB 图层配置中的字段
 */
public class FieldConfig {

    private String name;

    private String type;

    private Integer index;

    private boolean id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public boolean isId() {
        return id;
    }

    public void setId(boolean id) {
        this.id = id;
    }
}
