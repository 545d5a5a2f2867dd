/*
 * Holds the cors allowedOrigins list bound by Spring Boot. It defaults to an empty array, so
 * without configuration the list is empty rather than null.
 */
package org.lanvitia.manager.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true, prefix = "cors")
@Component
public class CorsConfig {

    /**
     * 允许跨域的来源
     */
    private String[] allowedOrigins = {};

    public String[] getAllowedOrigins() {
        return allowedOrigins;
    }

    public void setAllowedOrigins(String[] allowedOrigins) {
        this.allowedOrigins = allowedOrigins;
    }
}
