/*
 * Carries the parameters of a data source create or update request. connectionContent holds the
 * connection json as one string, and the two Boolean flags start as false. The data service name
 * and group id sit beside the registerDataService flag.
 */
package org.lanvitia.manager.datasource.datasource.mvc.bean.query;

/**
 * 数据源保存参数；与 TbDatasourceEntity 同名的属性复制到实体
 */
public class DataSourceSaveBean {

    /**
     * Of these properties, id, name, type, connectionContent, description and source have
     * namesakes in TbDatasourceEntity. changeUserAndPwd, registerDataService, dataServiceName and
     * dataServiceGroupId have none, so a name-based copy leaves them behind.
     */
    private String id;
    private String name;
    private Integer type;
    /**
     * 连接信息 json：{"address":..,"user":..,"password":..}
     */
    private String connectionContent;
    private String description;
    private Integer source;
    /**
     * 修改时是否使用新的用户名和密码
     */
    private Boolean changeUserAndPwd = false;
    /**
     * 是否同时注册默认数据服务
     */
    private Boolean registerDataService = false;
    private String dataServiceName;
    private String dataServiceGroupId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getConnectionContent() {
        return connectionContent;
    }

    public void setConnectionContent(String connectionContent) {
        this.connectionContent = connectionContent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    /**
     * Returns the boxed flag, which is false unless set but null if a null was set. Unboxing a
     * null throws NullPointerException, while Boolean.TRUE.equals(...) yields false.
     */
    public Boolean getChangeUserAndPwd() {
        return changeUserAndPwd;
    }

    public void setChangeUserAndPwd(Boolean changeUserAndPwd) {
        this.changeUserAndPwd = changeUserAndPwd;
    }

    /**
     * The same null rule as for changeUserAndPwd applies to this flag.
     */
    public Boolean getRegisterDataService() {
        return registerDataService;
    }

    public void setRegisterDataService(Boolean registerDataService) {
        this.registerDataService = registerDataService;
    }

    public String getDataServiceName() {
        return dataServiceName;
    }

    public void setDataServiceName(String dataServiceName) {
        this.dataServiceName = dataServiceName;
    }

    public String getDataServiceGroupId() {
        return dataServiceGroupId;
    }

    public void setDataServiceGroupId(String dataServiceGroupId) {
        this.dataServiceGroupId = dataServiceGroupId;
    }
}
