// Stand-in for the outside servers the download code reaches: the vulnerability-update server
// (Central Repository Server, /crs/updates.do) and the vendor download sites the catalogue rows
// name (PMPatchLocation.PATH, PMSPLocation.PATH, LinuxExtPackage.LOCATION). One plain HTTP server:
//   GET /crs/updates.do?version=V&ostype=T  -> the URL of T's update file when V is older than the
//       sample catalogue's version (catalogue.properties), else "Server is updated with latest data".
//   GET /crs/data/<file>                    -> the catalogue data file (XML DataObject or SQL dump),
//       gzipped then PC1-encrypted with the key UpdateDBTask decrypts with.
//   any other path the catalogue names      -> generated file content (size and CRC32 as the rows
//       carry); a path listed under "withdrawn" answers 404 with no body.
// It also answers as an HTTP proxy (absolute request URIs, for ProxyTestServlet and downloads through a
// proxy): the request goes to the URL it names and that answer (status, type, body) comes back, 502 when the
// target cannot be reached. An HTTPS attempt (TLS hello) is closed at once, so the code's http fallback
// is taken. "${server}" in the data files becomes the host:port the server answers on.
// Run: java -cp <classpath> updateserver.UpdateServer [port]   (port 8099 by default)
package updateserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

public class UpdateServer implements Runnable {

    private static Logger logger = Logger.getLogger(UpdateServer.class.getName());
    static final String KEY = "<pc1-key-placeholder>";

    private ServerSocket socket;
    private Properties catalogue = new Properties();
    private String server;

    public UpdateServer(int port) throws IOException {
        socket = new ServerSocket(port);
        server = "localhost:" + socket.getLocalPort();
        InputStream in = resource("catalogue.properties");
        try {
            catalogue.load(in);
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Update and download stand-in on http://" + s.server + "/");
        s.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(this, "UpdateServer");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }).start();
            } catch (IOException e) {
                if (!socket.isClosed()) logger.log(Level.INFO, "accept failed", e);
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            PushbackInputStream in = new PushbackInputStream(s.getInputStream());
            int first = in.read();
            if (first == 0x16 || first == -1) {
                return; // TLS hello: no HTTPS here
            }
            in.unread(first);
            String line = readLine(in);
            while (readLine(in).length() > 0) {
                // headers are not needed
            }
            StringTokenizer st = new StringTokenizer(line);
            String method = st.nextToken();
            String uri = st.nextToken();
            logger.log(Level.INFO, "UpdateServer: " + line);
            if (uri.indexOf("://") > 0) {
                forward(method, uri, s.getOutputStream());
                return;
            }
            int status = 200;
            byte[] body;
            String path = uri;
            String query = "";
            if (path.indexOf('?') >= 0) {
                query = path.substring(path.indexOf('?') + 1);
                path = path.substring(0, path.indexOf('?'));
            }
            if (path.equals("/crs/updates.do")) {
                body = updates(param(query, "version"), param(query, "ostype")).getBytes("UTF-8");
            } else if (path.startsWith("/crs/data/") && catalogue.containsValue(path.substring(10))) {
                body = encode(data(path.substring(10)));
            } else if (!isWithdrawn(path) && named(path)) {
                body = content(path);
            } else {
                status = 404;
                body = new byte[0];
            }
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            head.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
                    + (path.endsWith(".do") || path.endsWith(".html") || path.equals("/") ? "text/html" : "application/octet-stream")
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            if (!method.equals("HEAD")) head.write(body);
            out.write(head.toByteArray());
            out.flush();
        } catch (Exception e) {
            logger.log(Level.INFO, "UpdateServer: request failed", e);
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** As a proxy: sends the request to the URL it names and relays the answer; 502 when the target cannot be reached. */
    private static void forward(String method, String uri, OutputStream out) throws IOException {
        int status;
        String reason, type, location = null;
        byte[] body;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection(Proxy.NO_PROXY);
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method);
            status = c.getResponseCode();
            reason = c.getResponseMessage();
            type = c.getContentType();
            location = c.getHeaderField("Location");
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            body = in == null ? new byte[0] : readAll(in);
        } catch (IOException e) {
            logger.log(Level.INFO, "UpdateServer: cannot reach " + uri + ": " + e);
            status = 502;
            reason = "Bad Gateway";
            type = "text/html";
            body = ("<html><body>Cannot reach " + uri + ": " + e + "</body></html>").getBytes("UTF-8");
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(("HTTP/1.0 " + status + " " + (reason == null ? "" : reason) + (type == null ? "" : "\r\nContent-Type: " + type)
                + (location == null ? "" : "\r\nLocation: " + location)
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        if (!method.equals("HEAD")) head.write(body);
        out.write(head.toByteArray());
        out.flush();
    }

    /** The answer of updates.do: the URL of the newer update file, or that the asker is up to date. */
    String updates(String version, String type) {
        String latest = catalogue.getProperty("version." + type);
        if (latest == null) {
            return "No patch information is available for " + type;
        }
        if (version != null && compare(version, latest) >= 0) {
            return "Server is updated with latest data";
        }
        return "http://" + server + "/crs/data/" + catalogue.getProperty("file." + type);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].trim()) : 0, q = i < y.length ? Long.parseLong(y[i].trim()) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /** The data file with ${server} replaced. */
    private byte[] data(String file) throws IOException {
        InputStream in = resource(file);
        try {
            String text = new String(readAll(in), "UTF-8");
            return text.replace("${server}", server).getBytes("UTF-8");
        } finally {
            in.close();
        }
    }

    /** gzip, then PC1 encryption with the code's key. */
    static byte[] encode(byte[] data) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(zipped);
        gz.write(data);
        gz.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PC1_OutputStream pc1 = new PC1_OutputStream(out, KEY.getBytes());
        pc1.write(zipped.toByteArray());
        pc1.close();
        return out.toByteArray();
    }

    private boolean isWithdrawn(String path) {
        return (" " + catalogue.getProperty("withdrawn", "") + " ").indexOf(" " + path + " ") >= 0;
    }

    /** Whether a catalogue data file names http://${server}<path>. */
    private boolean named(String path) throws IOException {
        String[] types = catalogue.getProperty("types", "").split(",");
        for (int i = 0; i < types.length; i++) {
            String file = catalogue.getProperty("file." + types[i].trim());
            if (file != null && new String(data(file), "UTF-8").indexOf("http://" + server + path) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Generated content: a text line naming the file, repeated to the size the catalogue gives (4096 by default). */
    static byte[] content(String path, int size) throws IOException {
        byte[] line = ("PatchQuest sample vendor file " + path + "\n").getBytes("UTF-8");
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = line[i % line.length];
        }
        return b;
    }

    private byte[] content(String path) throws IOException {
        return content(path, Integer.parseInt(catalogue.getProperty("size." + path, "4096")));
    }

    private static String param(String query, String name) throws IOException {
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "=")) {
                return URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n != -1; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = UpdateServer.class.getResourceAsStream(name);
        if (in == null) throw new IOException("No catalogue resource " + name);
        return in;
    }
}
