package org.lanvitia.manager.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true, prefix = "project")
@Component
public class ProjectConfig {


    /**
     * 当前项目启动的模式
     */
    private String model;

    /*登录模式*/
    private String login;

    /*工具URL*/
    private String toolsUrl;

    /*切图URL*/
    private String tileExportUrl;

    /*版权信息*/
    private String copyright;

    /*定时更新切图时间表达式*/
    private String updateCron;

    /**
     * 项目启动模式
     */
    public static enum Model {
        /**
         * WebMvcConfig compares the model string with "debug" ignoring case; any other value, or
         * none, selects the file-system static resources.
         */
        online, debug
    }

    /*登录模式*/
    public static enum LoginMode {
        /**
         * Nothing in this class checks the login string against these names.
         */
        disable, local,oauth2
    }

    /*更新切片时是否删除旧切片*/
    private Boolean updateRemoveOldTile = false;

    /*切片时是否需要验证*/
    private Boolean validateAtlas = false;

    /*切片时是否需要校验参数*/
    private Boolean dataSourceCheck = true;

    /*资源文件存放： 源数据、影像切片文件、矢量切片存放路径*/
    private String tempPath = "atlas-vtile";

    /**
     * 私有云上传的急速切片地址
     */
    private String atlasMapUrl = "";

    /**
     * 私有云商店，是否有注册
     */
    private Boolean hasStoreRegister=false;

    /**
     * 是否校验序列号
     */
    private Boolean checkLicense=true;

    /**
     * Diagnostic logging switch, off unless configured.
     */
    private Boolean diagnoseLog = false;
    
    /**
     * 切图线程数
     */
    private Integer cutThreadCount=0;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getToolsUrl() {
        return toolsUrl;
    }

    public void setToolsUrl(String toolsUrl) {
        this.toolsUrl = toolsUrl;
    }

    public String getTileExportUrl() {
        return tileExportUrl;
    }

    public void setTileExportUrl(String tileExportUrl) {
        this.tileExportUrl = tileExportUrl;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getUpdateCron() {
        return updateCron;
    }

    public void setUpdateCron(String updateCron) {
        this.updateCron = updateCron;
    }

    public Boolean getValidateAtlas() {
        return validateAtlas;
    }

    public void setValidateAtlas(Boolean validateAtlas) {
        this.validateAtlas = validateAtlas;
    }

    /**
     * Returns the raw bound text, not validated against Model.
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Boolean getDataSourceCheck() {
        return dataSourceCheck;
    }

    public void setDataSourceCheck(Boolean dataSourceCheck) {
        this.dataSourceCheck = dataSourceCheck;
    }

    public Boolean getUpdateRemoveOldTile() {
        return updateRemoveOldTile;
    }

    public void setUpdateRemoveOldTile(Boolean updateRemoveOldTile) {
        this.updateRemoveOldTile = updateRemoveOldTile;
    }

    /**
     * The default is a relative path, so "atlas-vtile" resolves against the working directory
     * wherever it is used as a file path.
     */
    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getAtlasMapUrl() {
        return atlasMapUrl;
    }

    public void setAtlasMapUrl(String atlasMapUrl) {
        this.atlasMapUrl = atlasMapUrl;
    }

    public Boolean getHasStoreRegister() {
        return hasStoreRegister;
    }

    public void setHasStoreRegister(Boolean hasStoreRegister) {
        this.hasStoreRegister = hasStoreRegister;
    }

    public Boolean getCheckLicense() {
        return checkLicense;
    }

    public void setCheckLicense(Boolean checkLicense) {
        this.checkLicense = checkLicense;
    }

    public Boolean getDiagnoseLog() {
        return diagnoseLog;
    }

    public void setDiagnoseLog(Boolean diagnoseLog) {
        this.diagnoseLog = diagnoseLog;
    }

    /**
     * 0 unless configured; this class gives zero no special meaning.
     */
    public Integer getCutThreadCount() {
        return cutThreadCount;
    }

    public void setCutThreadCount(Integer cutThreadCount) {
        this.cutThreadCount = cutThreadCount;
    }
}
