/*
 * Immutable value for one parsed filter condition: property name, raw value, field type,
 * comparison, and how it joins the condition before it. QueryParamUtil.parseParam builds these
 * from items such as Q_name_S_EQ=value, mapping the type letters S, N, D and B onto FieldType.
 */
package org.lanvitia.manager.base.orm.query;

/**
 * 一个过滤条件：Q_属性_字段类型_操作=值
 */
public class QueryFilterParam {

    /**
     * 与前面条件的连接方式
     */
    public enum JoinModel {
        AND, OR
    }

    /**
     * 比较操作
     */
    public enum OperationModel {
        EQ, NE, GE, LE, GT, LT, IN, LK, LFK, RHK, BTW, NULL, NOTNULL
    }

    /**
     * 字段类型：S 字符串，N 数值，D 日期，B 布尔，NULL 空值判断
     */
    public enum FieldType {
        StringField, NumberField, DateField, BoolField, NULL
    }

    private String paramName;

    /**
     * As built by QueryParamUtil, this is the unconverted text after the equals sign. For
     * NULL-type conditions it is the same text the operation was read from.
     */
    private Object paramValue;

    private FieldType fieldType;

    private OperationModel operationMode;

    private JoinModel joinModel;

    public QueryFilterParam(String paramName, Object paramValue, FieldType fieldType,
                            OperationModel operationMode, JoinModel joinModel) {
        this.paramName = paramName;
        this.paramValue = paramValue;
        this.fieldType = fieldType;
        this.operationMode = operationMode;
        this.joinModel = joinModel;
    }

    public String getParamName() {
        return paramName;
    }

    public Object getParamValue() {
        return paramValue;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public OperationModel getOperationMode() {
        return operationMode;
    }

    public JoinModel getJoinModel() {
        return joinModel;
    }
}
