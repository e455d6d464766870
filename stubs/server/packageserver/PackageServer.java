/* Stand-in for the app's package server (not reachable here): serves the packages of a folder,
 * <folder>/<id>/ with SVG pictures, package.properties (name, name_ru, step) and icon.png, as the JSON
 * manifest that ColoringPackageInfo maps, a zip of <id>/ and <id>/*.svg for each package and its icon;
 * anything else is 404. Plain Java, on 127.0.0.1; the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort.  Run alone: java stubs/server/packageserver/PackageServer.java PORT stubs/packages */
package packageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers every request through one context at "/". A path starting with /manifest gets a JSON
 * array with one entry per package folder, sorted by id, whose links are built from the request's
 * Host header. /<id>.zip and /<id>/icon.png are served only when <id> is a folder, and anything
 * else gets 404 with no body. Each zip is rebuilt in memory on every request, and the manifest
 * builds every zip too, only to give its size in megabytes.
 */
public class PackageServer {
    private static final Pattern PACKAGE_FILE = Pattern.compile("/([a-z0-9_]+)(\\.zip|/icon\\.png)");

    private final HttpServer server;
    private final File folder;

    public PackageServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PackageServer server = new PackageServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Package server on 127.0.0.1:" + server.getPort() + " serving " + args[1]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher packageFile = PACKAGE_FILE.matcher(path);
        byte[] body = null;
        if (path.startsWith("/manifest")) {
            body = manifest("http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        } else if (packageFile.matches() && new File(folder, packageFile.group(1)).isDirectory()) {
            body = packageFile.group(2).equals(".zip") ? zip(packageFile.group(1))
                    : Files.readAllBytes(new File(folder, packageFile.group(1) + "/icon.png").toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String manifest(String base) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String id : packageIds()) {
            Properties names = new Properties();
            try (Reader reader = new InputStreamReader(
                    new FileInputStream(new File(folder, id + "/package.properties")), StandardCharsets.UTF_8)) {
                names.load(reader);
            }
            json.append(json.length() > 1 ? "," : "").append(String.format(Locale.US,
                    "{\"id\":%s,\"name\":%s,\"name_ru\":%s,\"arch_link\":%s,\"icon_link\":%s,\"size_mb\":\"%.2f\",\"step\":%d}",
                    quote(id), quote(names.getProperty("name", id)), quote(names.getProperty("name_ru", id)),
                    quote(base + "/" + id + ".zip"), quote(base + "/" + id + "/icon.png"),
                    zip(id).length / 1048576.0, Integer.parseInt(names.getProperty("step", "0"))));
        }
        return json.append("]").toString();
    }

    private String[] packageIds() {
        String[] ids = folder.list((dir, name) -> new File(dir, name).isDirectory());
        Arrays.sort(ids);
        return ids;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private byte[] zip(String id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[] pictures = new File(folder, id).list((dir, name) -> name.endsWith(".svg"));
            Arrays.sort(pictures);
            zip.putNextEntry(new ZipEntry(id + "/")); // the folder first, as zip -r writes it
            for (String picture : pictures) {
                zip.putNextEntry(new ZipEntry(id + "/" + picture));
                zip.write(Files.readAllBytes(new File(folder, id + "/" + picture).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
