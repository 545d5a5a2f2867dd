/*
 * Launcher of the stand-in servers the program needs on this machine, all at the addresses in
 * application.yml (and config/application.yml where one lies over it, on the class path or in
 * the working folder): the MongoDB replacement
 * (mongo-java-server, memory backend) for mongodb.uri and cachemongodb.uri, and a real ZooKeeper
 * at zookeeper.address. Tests start the same servers in-process through start().
 */
package org.lanvitia.stubs;

import com.mongodb.ConnectionString;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.zookeeper.server.ServerConfig;
import org.apache.zookeeper.server.ZooKeeperServerMain;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.yaml.snakeyaml.Yaml;

public class StubLauncher {

    private static boolean started = false;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers started");
        Thread.currentThread().join();
    }

    /**
     * Starts every stand-in once per JVM.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Map<String, Object> settings = loadSettings();
        Set<String> mongoAddresses = new LinkedHashSet<>();
        for (String key : new String[]{"mongodb.uri", "cachemongodb.uri"}) {
            mongoAddresses.add(new ConnectionString(String.valueOf(settings.get(key))).getHosts().get(0));
        }
        for (String address : mongoAddresses) {
            String[] hostPort = address.split(":");
            new MongoServer(new MemoryBackend()).bind(hostPort[0], Integer.parseInt(hostPort[1]));
        }
        startZookeeper(String.valueOf(settings.get("zookeeper.address")).split(",")[0]);
        started = true;
    }

    private static void startZookeeper(String address) throws Exception {
        String[] hostPort = address.split(":");
        Properties properties = new Properties();
        properties.setProperty("dataDir", Files.createTempDirectory("zookeeper").toString());
        properties.setProperty("clientPort", hostPort[1]);
        properties.setProperty("clientPortAddress", hostPort[0]);
        properties.setProperty("admin.enableServer", "false");
        QuorumPeerConfig quorumConfig = new QuorumPeerConfig();
        quorumConfig.parseProperties(properties);
        ServerConfig config = new ServerConfig();
        config.readFrom(quorumConfig);
        Thread thread = new Thread(() -> {
            try {
                new ZooKeeperServerMain().runFromConfig(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "zookeeper");
        thread.setDaemon(true);
        thread.start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 200);
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("ZooKeeper did not start at " + address);
    }

    /**
     * application.yml, with config/application.yml laid over it, then ./config/application.yml of
     * the working folder, as Spring Boot reads them; as flat dotted keys.
     */
    static Map<String, Object> loadSettings() throws Exception {
        Map<String, Object> settings = new HashMap<>();
        for (String name : new String[]{"application.yml", "config/application.yml"}) {
            try (InputStream in = StubLauncher.class.getClassLoader().getResourceAsStream(name)) {
                if (in != null) {
                    flatten("", new Yaml().load(in), settings);
                }
            }
        }
        Path local = Paths.get("config", "application.yml");
        if (Files.exists(local)) {
            try (InputStream in = Files.newInputStream(local)) {
                flatten("", new Yaml().load(in), settings);
            }
        }
        return settings;
    }

    @SuppressWarnings("unchecked")
    private static void flatten(String prefix, Object value, Map<String, Object> settings) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                flatten(prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey(), entry.getValue(), settings);
            }
        } else {
            settings.put(prefix, value);
        }
    }
}
