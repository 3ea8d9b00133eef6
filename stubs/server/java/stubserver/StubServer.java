// Stand-in for the picture, status and feed servers that the app names. One plain-Java server on
// 127.0.0.1 that the JVM's proxy settings (http.proxyHost/https.proxyHost, see pom.xml) reach with
// the app's URLs unchanged. It answers from what stubs/server/data holds: the pictures, status.txt,
// and for the HTTPS feed host a key (feed-key.p12) whose certificate feed-trust.p12 holds.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Acts as an HTTP proxy that answers every request itself from files on disk instead of forwarding
 * it. A daemon acceptor thread hands each connection to its own daemon worker, which reads the
 * request line and either tunnels a CONNECT to the feed host through TLS or takes the host from a
 * plain request's absolute URI; both routes end in answer, which picks the reply by host and path.
 * Pictures are re-listed from disk on each request, while feedCount is shared across connections
 * and outlives stop and start.
 */
public final class StubServer {

    /**
     * Plain requests and CONNECT tunnels both arrive on this one port; serve also passes it as the
     * TLS socket's port.
     */
    public static final int PORT = 18089;
    /**
     * A relative path, so it resolves against the working directory and the tests must run from
     * the folder that holds stubs.
     */
    static final Path DATA = Paths.get("stubs/server/data");
    static final String FEED_HOST = "www.gallery-feed.example";
    /**
     * These hosts get either a picture or the JSON list of all pictures; any host outside them,
     * the feed host and status.example gets 404.
     */
    static final List<String> GALLERY_HOSTS = Arrays.asList("gallery-a.example", "gallery-b.example",
            "host-a.example", "host-b.example", "picture-host.example", "dp-images-one.example",
            "dp-images-two.example", "pics-server.example", "media-server.example");

    private static ServerSocket serverSocket;
    private static SSLContext tls;
    /**
     * Counts feed requests so that successive feed answers step through the sorted pictures.
     */
    private static int feedCount;

    /** The TLS side, made on first use so that it takes the security providers then in force. */
    private static synchronized SSLContext tls() throws Exception {
        // Built once under the class lock; later calls reuse the same context.
        if (tls == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(DATA.resolve("feed-key.p12"))) {
                keys.load(in, "stubpass".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stubpass".toCharArray());
            tls = SSLContext.getInstance("TLS");
            // Only the key managers are given; null trust managers and random source leave the
            // context on its defaults, and the server side never asks for a client certificate.
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    /** Starts listening unless this server already is. */
    public static synchronized void start() throws Exception {
        // Repeated calls return here, so each test class's @BeforeClass can call start safely.
        if (serverSocket != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        // Lets a new JVM bind the port while an earlier run's connections still linger.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        serverSocket = socket;
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread worker = new Thread(() -> serve(client));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Stops listening, so that the app's requests fail as with a server that is down. */
    public static synchronized void stop() throws IOException {
        if (serverSocket != null) {
            // Cleared so that a later start binds afresh.
            serverSocket.close();
            serverSocket = null;
        }
    }

    private static void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] requestLine = readHead(in);
            // A CONNECT line names host:port, and its client waits for the 200 before starting the
            // TLS handshake on this same socket.
            if (requestLine[0].equals("CONNECT")) {
                if (!requestLine[1].startsWith(FEED_HOST + ":")) {
                    respond(out, 404, "text/plain", new byte[0]);
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                // Wraps the already-open socket; with autoClose false the raw socket stays open
                // until the outer try-with-resources closes it.
                SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(socket, FEED_HOST, PORT, false);
                secure.setUseClientMode(false);
                String[] inner = readHead(secure.getInputStream());
                answer(secure.getOutputStream(), FEED_HOST, URI.create(inner[1]).getPath());
                secure.close();
            } else {
                // Through a proxy a plain request line carries the absolute URI, so the host comes
                // from it rather than from a Host header.
                URI uri = URI.create(requestLine[1]);
                answer(out, uri.getHost(), uri.getPath());
            }
        } catch (Exception e) {
            // The client went away or sent something that is not HTTP; nothing to answer.
        }
    }

    private static void answer(OutputStream out, String host, String path) throws IOException {
        List<String> pictures = pictures();
        if ("status.example".equals(host) && path.equals("/status.txt")) {
            respond(out, 200, "text/plain; charset=utf-8", Files.readAllBytes(DATA.resolve("status.txt")));
        } else if (FEED_HOST.equals(host) && path.equals("/server/get_a_gallery_from_db_for_notification.php")) {
            // With pictures a.png and b.png, feed calls give a.png, b.png, a.png, and so on; a.png
            // yields name "a" and title "A Photos".
            String picture = pictures.get(feedCount++ % pictures.size());
            String name = picture.substring(0, picture.indexOf('.'));
            String title = Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Photos";
            String json = "{\"STATUS\":\"OK\",\"URL\":\"https://" + FEED_HOST + "/gallery/" + name + "\",\"TITLE\":\""
                    + title + "\",\"IMAGE_URL\":\"https://" + FEED_HOST + "/server/images/galleryimages/" + picture + "\"}";
            respond(out, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (FEED_HOST.equals(host) && path.startsWith("/server/images/galleryimages/")
                || GALLERY_HOSTS.contains(host) && path.contains("/images/")) {
            respond(out, 200, "image/png", Files.readAllBytes(DATA.resolve("pictures").resolve(pictureFor(path, pictures))));
        } else if (GALLERY_HOSTS.contains(host)) {
            StringBuilder json = new StringBuilder("{\"response\":{\"images\":[");
            for (int i = 0; i < pictures.size(); i++) {
                json.append(i == 0 ? "" : ",").append("{\"file\":\"").append(pictures.get(i)).append("\"}");
            }
            respond(out, 200, "application/json", json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            respond(out, 404, "text/plain", new byte[0]);
        }
    }

    /** The picture of that name, or for a name it does not hold, one of its pictures chosen by the name. */
    private static String pictureFor(String path, List<String> pictures) {
        // Takes the last path segment; for "/x/images/cat.png" that is "cat.png".
        String name = path.substring(path.lastIndexOf('/') + 1);
        // floorMod keeps the index non-negative when hashCode is negative, and a given unknown
        // name always maps to the same picture.
        return pictures.contains(name) ? name : pictures.get(Math.floorMod(name.hashCode(), pictures.size()));
    }

    private static List<String> pictures() throws IOException {
        String[] names = DATA.resolve("pictures").toFile().list();
        // File.list gives no fixed order, so sorting keeps the feed cycle and the fallback choice
        // stable between runs.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        // Content-Length and Connection: close tell the client where the body ends and that the
        // socket then closes.
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** Reads the request line and headers byte by byte, so nothing after them is taken. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            // Stops at the blank line ending the headers; at end of stream the loop stops with
            // whatever bytes were read.
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
                break;
            }
        }
        // ISO-8859-1 turns each byte into one char, so no input can fail to decode.
        String text = head.toString("ISO-8859-1");
        // Yields method, target and version; a head with no CRLF makes substring throw, which
        // serve's catch absorbs.
        return text.substring(0, text.indexOf("\r\n")).split(" ");
    }
}
