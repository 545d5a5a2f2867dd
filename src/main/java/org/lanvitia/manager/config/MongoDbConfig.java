/*
 * Binds the mongodb.uri property into a Spring component. Unknown keys under the mongodb prefix
 * are ignored, and uri stays null when the key is absent.
 */
package org.lanvitia.manager.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Mongo 业务库
 */
@ConfigurationProperties(ignoreUnknownFields = true, prefix = "mongodb")
@Component
public class MongoDbConfig {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
