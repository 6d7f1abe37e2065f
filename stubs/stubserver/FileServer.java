// Stand-in for the app's two servers, the more-apps list (https://apps.example/moreapps/list.php)
// and the ideas images (http://media.example/idea/<category>/1 (<n>).jpg): one small HTTP server on
// this machine that serves the files of a folder for GET and POST. The request path, URL-decoded,
// names a file under the folder ("/idea/love/1%20(7).jpg" -> "idea/love/1 (7).jpg"); a missing file
// gives 404. It has no canned answers. The app reaches it through the settings "more_apps_url" and
// "ideas_url". Desktop-only (JDK com.sun.net.httpserver); the app never calls it.
//
// Run: java stubserver.FileServer <folder> <port>   (port 0 = a free port; prints the bound port)
// In-process: FileServer server = FileServer.start(folder, 0); server.getPort(); ... server.stop();
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class FileServer {

    private final HttpServer server;
    private final File folder;

    private FileServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Serves folder on the loopback address at port (0 = a free port) until stop() is called. */
    public static FileServer start(File folder, int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final FileServer fileServer = new FileServer(httpServer, folder.getCanonicalFile());
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                fileServer.handle(exchange);
            }
        });
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.start();
        return fileServer;
    }

    /** The port the server is bound to. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A POST body is read and ignored: GET and POST both answer with the file.
            InputStream body = exchange.getRequestBody();
            byte[] skip = new byte[4096];
            while (body.read(skip) != -1) {
                // drain
            }
            String method = exchange.getRequestMethod();
            File file = resolve(exchange.getRequestURI().getRawPath());
            if (!("GET".equals(method) || "POST".equals(method) || "HEAD".equals(method))) {
                exchange.sendResponseHeaders(405, -1);
            } else if (file == null || !file.isFile()) {
                byte[] message = "Not found".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(404, message.length);
                exchange.getResponseBody().write(message);
            } else {
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                if ("HEAD".equals(method)) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream out = exchange.getResponseBody();
                    Files.copy(file.toPath(), out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** The file a raw request path names, or null when it leaves the folder. */
    private File resolve(String rawPath) throws IOException {
        // URLDecoder turns "+" into a space, which a path does not; keep "+" as it is.
        String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        File file = new File(folder, path).getCanonicalFile();
        if (!file.toPath().startsWith(folder.toPath())) {
            return null;
        }
        return file;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        } else if (lower.endsWith(".json") || lower.endsWith(".php")) {
            // list.php holds the JSON the real script would print.
            return "application/json; charset=utf-8";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (lower.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubserver.FileServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        FileServer server = start(new File(args[0]), port);
        System.out.println(server.getPort());
    }
}
