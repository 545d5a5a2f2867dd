/*
 * Launcher of the stand-in servers the program needs on this machine, all at the addresses in
 * application.yml (and config/application.yml where one lies over it, on the class path or in
 * the working folder): the MongoDB replacement
 * (mongo-java-server, memory backend) for mongodb.uri and cachemongodb.uri, a real ZooKeeper
 * at zookeeper.address, and two plain HTTP stand-ins (JDK HttpServer): the map server at
 * mapserver.backend-url (it answers its address, and its image export
 * {backend-url}/vmap/{service}/export?bbox=..&l=.. with a blank JPEG of the requested width and
 * height, 256 x 256 when none is given) and the atlas map app at project.atlas-map-url (it
 * records what atlasVtile/publishServiceByManager.do receives, see atlasReceived()). Tests
 * start the same servers in-process through start().
 */
package org.lanvitia.stubs;

import com.mongodb.ConnectionString;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.apache.zookeeper.server.ServerConfig;
import org.apache.zookeeper.server.ZooKeeperServerMain;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts, once per JVM, the local servers the program connects to, at addresses read from the
 * layered application.yml files flattened into dotted keys. It binds an in-memory MongoDB for each
 * distinct first host of mongodb.uri and cachemongodb.uri, and a ZooKeeper at the first address in
 * zookeeper.address. It also starts JDK HTTP servers for the map server and the atlas app, which
 * share one HttpServer when both URLs have the same host and port. The MongoDB backend keeps data
 * only in memory, so everything stored is lost when the JVM ends.
 */
public class StubLauncher {

    private static boolean started = false;

    private static final List<Map<String, String>> atlasReceived = new CopyOnWriteArrayList<>();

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
            // Only the first host of each URI is used, and the set drops a repeated address so
            // that the same port is not bound twice when both URIs point at one server.
            mongoAddresses.add(new ConnectionString(String.valueOf(settings.get(key))).getHosts().get(0));
        }
        for (String address : mongoAddresses) {
            String[] hostPort = address.split(":");
            new MongoServer(new MemoryBackend()).bind(hostPort[0], Integer.parseInt(hostPort[1]));
        }
        startZookeeper(String.valueOf(settings.get("zookeeper.address")).split(",")[0]);
        startHttp(settings);
        started = true;
    }

    /**
     * The forms the atlas map app stand-in has received, oldest first.
     */
    public static List<Map<String, String>> atlasReceived() {
        return atlasReceived;
    }

    private static void startHttp(Map<String, Object> settings) throws IOException {
        Object backend = settings.get("mapserver.backend-url");
        // An empty or missing backend-url falls back to mapserver.url.
        URL mapserver = new URL(String.valueOf(backend == null || "".equals(backend) ? settings.get("mapserver.url") : backend));
        URL atlas = new URL(String.valueOf(settings.get("project.atlas-map-url")));
        Map<String, HttpServer> servers = new HashMap<>();
        server(servers, mapserver).createContext(mapserver.getPath(), StubLauncher::mapserver);
        server(servers, atlas).createContext(atlas.getPath(), StubLauncher::atlas);
        servers.values().forEach(HttpServer::start);
    }

    private static HttpServer server(Map<String, HttpServer> servers, URL url) throws IOException {
        String key = url.getHost() + ":" + url.getPort();
        if (!servers.containsKey(key)) {
            servers.put(key, HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0));
        }
        return servers.get(key);
    }

    /**
     * The map server: its address answers, and vmap/{service}/export draws a blank image of the
     * bbox at level l.
     */
    private static void mapserver(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        if (path.isEmpty() || "/".equals(path)) {
            respond(exchange, 200, "text/plain", "map server".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.matches("/vmap/[^/]+/export")) {
            respond(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        int width;
        int height;
        try {
            String[] bbox = query.getOrDefault("bbox", "").split(",");
            if (bbox.length != 4) {
                throw new IllegalArgumentException("bbox");
            }
            for (String value : bbox) {
                Double.parseDouble(value);
            }
            Integer.parseInt(query.get("l"));
            width = Integer.parseInt(query.getOrDefault("width", "256"));
            height = Integer.parseInt(query.getOrDefault("height", "256"));
        } catch (RuntimeException e) {
            respond(exchange, 400, "text/plain", ("bad export request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The image is always plain white: bbox and l are only checked to parse, and nothing of
        // the map is drawn, unlike a real map server export.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        respond(exchange, 200, "image/jpeg", out.toByteArray());
    }

    /**
     * The atlas map app: records each service published to it.
     */
    private static void atlas(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        if (!"/atlasVtile/publishServiceByManager.do".equals(path) || !"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        atlasReceived.add(form(new String(body, StandardCharsets.UTF_8)));
        respond(exchange, 200, "application/json", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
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
