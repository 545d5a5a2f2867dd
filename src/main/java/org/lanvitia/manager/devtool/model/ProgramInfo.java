/*
 * Builds a single snapshot of the running application's settings when Spring creates this
 * component. The settings are the server port, the config location, the project version, the JDBC
 * data source, ZooKeeper, both MongoDB connections and the map server. All values are read once in
 * the constructor and copied into small info objects and maps, so later changes to the injected
 * configuration beans are not seen here. The getters return those same stored objects, and only
 * the port and config path can be replaced afterwards through setters.
 */
package org.lanvitia.manager.devtool.model;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.lanvitia.manager.config.CacheMongoDBConfig;
import org.lanvitia.manager.config.CorsConfig;
import org.lanvitia.manager.config.MapServerConfig;
import org.lanvitia.manager.config.MongoDbConfig;
import org.lanvitia.manager.config.ZookeeperConfig;

@Component
public class ProgramInfo {

  final DataSourceProperties dataSourceProperties;

  final ServerProperties serverProperties;

  Integer port;

  String configPath;

  String version;

  final CorsConfig corsConfig;

  final CacheMongoDBConfig cacheMongoDB;

  private ZookeeperInfo zookeeperInfo;

  private MongoDbInfo mongoDbInfo;


  private CacheMongoDbInfo cacheMongoDbInfo;


  private DataSourceInfo dataSourceInfo;


  private MapServerInfo mapServerInfo;


  /**
   * Insertion-ordered, so entries keep the order they are put in by the constructor: url first,
   * then driverClassName.
   */
  private Map<String, Object> dataSource = new LinkedHashMap<>();


  private Map<String, Object> tomcat = new LinkedHashMap<>();


  public ProgramInfo(DataSourceProperties dataSourceProperties,
      ServerProperties serverProperties, CorsConfig corsConfig,
      ZookeeperConfig zookeeper, MapServerConfig mapserver,
      MongoDbConfig mongo, CacheMongoDBConfig cacheMongoDB) {
    this.dataSourceProperties = dataSourceProperties;
    this.serverProperties = serverProperties;
    this.corsConfig = corsConfig;
    this.cacheMongoDB = cacheMongoDB;
    // Read from the JVM system property PROJECT_VERSION, so this stays null unless the launcher
    // sets it, for example with -DPROJECT_VERSION.
    version = System.getProperty("PROJECT_VERSION");
    URL resource = ClassUtils.getDefaultClassLoader().getResource("application.yml");
    // When application.yml is not found on the classpath, the literal "nacos" is stored in place
    // of a file path.
    this.configPath = (resource == null) ? "nacos" : resource.getPath();
    // Copied once at startup; it is null when no server port is configured.
    this.port = serverProperties.getPort();

    this.zookeeperInfo = new ZookeeperInfo(
        zookeeper.getAddress(), zookeeper.getRoot(), zookeeper.getTimeout()
    );

    this.mongoDbInfo = new MongoDbInfo(mongo.getUri());
    this.cacheMongoDbInfo = new CacheMongoDbInfo(cacheMongoDB.getUri());

    // Only the URL, the username and the driver class are copied; the password is not kept in this
    // object.
    this.dataSourceInfo = new DataSourceInfo(dataSourceProperties.getUrl(),
        dataSourceProperties.getUsername(), dataSourceProperties.getDriverClassName());

    this.mapServerInfo = new MapServerInfo(mapserver.getUrl(), mapserver.getBackendUrl(),
        mapserver.getDefaultCenter());

    dataSource.put("url",dataSourceProperties.getUrl());
    dataSource.put("driverClassName",dataSourceProperties.getDriverClassName());

    // Stores the Tomcat base directory exactly as ServerProperties holds it.
    tomcat.put("baseDir", serverProperties.getTomcat().getBasedir());
  }


  public String getVersion(){
    return this.version;
  }

  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public String getConfigPath() {
    return configPath;
  }

  public void setConfigPath(String configPath) {
    this.configPath = configPath;
  }

  public CorsConfig getCorsConfig() {
    return corsConfig;
  }


  public MapServerInfo getMapServerInfo() {
    return mapServerInfo;
  }

  public ZookeeperInfo getZookeeperInfo() {
    return zookeeperInfo;
  }

  public MongoDbInfo getMongoDbInfo() {
    return mongoDbInfo;
  }

  public CacheMongoDbInfo getCacheMongoDbInfo() {
    return cacheMongoDbInfo;
  }

  public DataSourceInfo getDataSourceInfo() {
    return dataSourceInfo;
  }
}
