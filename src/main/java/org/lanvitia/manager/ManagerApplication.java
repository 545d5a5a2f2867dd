/*
 * Boots the Spring Boot application, either through main or as a war deployment through
 * SpringBootServletInitializer. Scheduling is enabled and Spring's MongoDB auto-configuration is
 * excluded. main publishes the version as a system property, starts the context, and then sets
 * APP_HOME from the class-path root.
 */
package org.lanvitia.manager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.lanvitia.manager.devtool.abnormalcheck.AbnormalCheckFactory;

/**
 * Excluding both Mongo auto-configurations stops Spring from building default Mongo client beans
 * of its own.
 */
@EnableScheduling
@SpringBootApplication(exclude = {MongoAutoConfiguration.class, MongoDataAutoConfiguration.class})
@EnableConfigurationProperties
public class ManagerApplication extends SpringBootServletInitializer {

	private static Logger logger = LoggerFactory.getLogger(ManagerApplication.class);
	
	private static final String version = "AtlasVtile V3.3.5";
	
    public static void main(String[] args) {

        // The property is set before the context starts, so it can be read during start-up.
        System.setProperty("PROJECT_VERSION", version );
        logger.info("系统版本：{}", version);

    	try {
            SpringApplication.run(ManagerApplication.class, args);
		} catch (Exception e) {
			// Start-up exceptions go to AbnormalCheckFactory instead of propagating, and main then
			// goes on to set APP_HOME.
			AbnormalCheckFactory.check(e);
		}

		try {
			String curPath = Thread.currentThread().getContextClassLoader().getResource("").getPath();
			curPath = URLDecoder.decode(curPath, "utf-8");
			// The path is URL-decoded first so that "%20" becomes a space, then its first
			// character is dropped: "/D:/app/classes/" becomes "D:/app/classes/".
			curPath = curPath.substring(1);
			System.setProperty("APP_HOME",curPath);
		} catch (UnsupportedEncodingException e) {
			logger.error("设置APP_HOME失败： ",e);
		}
	}
    
    // This hook is used when the application is deployed as a war and is active only under the
    // "war" profile.
    @Profile("war")
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        return builder.sources(ManagerApplication.class);
    }
    
}
