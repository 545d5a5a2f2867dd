/*
 * Holds map server settings bound from properties under the "mapserver" prefix and derives service
 * URLs from them.
 */
package org.lanvitia.manager.config;

import com.northpool.devtool.AbnormalCheck.MapserverCheck;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true, prefix = "mapserver")
@Component
public class MapServerConfig {

    /**
     * 地址
     */
    private String url;
    
    /**
     * 后端服务地址
     */
    private String backendUrl;

    /**
     * 地图中心点
     */
    private String defaultCenter;


    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBackendUrl() {
        // Falls back to url when backendUrl is null or empty, so one address can serve both roles.
        return StringUtils.isNotEmpty(backendUrl) ? backendUrl : url;
    }

    public String getBackendUrlAndCheck() {
        String urlPrefix = getBackendUrl();
        // Calls MapserverCheck on the chosen address before returning it.
        MapserverCheck.getInst(urlPrefix).check();
        return urlPrefix;
    }
    
    
    public void setBackendUrl(String backendUrl) {
        this.backendUrl = backendUrl;
    }

    public String getDefaultCenter() {
        return defaultCenter;
    }

    public void setDefaultCenter(String defaultCenter) {
        this.defaultCenter = defaultCenter;
    }

    public String getSaveStyleUrl() {
        // These URL builders always use url, never the backendUrl fallback. With url "/ms" this
        // gives "/ms/styleInfo/save.do", and an unset url yields a string starting with "null".
        return url + "/styleInfo/save.do";
    }

    public String getDefaultSourceUrl() {
        return url + "/serverInfo/";
    }

    public String getGenerateTmpStyleUrl() {
        return url + "/styleInfo/tmp";
    }
}
