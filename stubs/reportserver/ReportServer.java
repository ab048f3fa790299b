package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Small working replacement for the report server, which can't be had: on 127.0.0.1 at a given
 * port, it appends each POST body to the file rows.txt and stores each PUT to /upload/NAME as the
 * file NAME, both in its folder. It answers with status, 200 unless a caller sets another.
 * Command line: java -cp target/classes reportserver.ReportServer PORT FOLDER
 */
public class ReportServer {
    public static final String ROWS = "rows.txt";

    public volatile int status = 200;

    private final HttpServer server;
    private final File folder;

    public ReportServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = status;
        String path = exchange.getRequestURI().getPath();
        File target = null;
        boolean append = false;
        if ("POST".equals(exchange.getRequestMethod())) {
            target = new File(folder, ROWS);
            append = true;
        } else if ("PUT".equals(exchange.getRequestMethod()) && path.startsWith("/upload/")) {
            target = new File(folder, new File(path).getName());
        } else {
            code = 404;
        }
        if (code == 200) {
            try (InputStream in = exchange.getRequestBody();
                 OutputStream out = new FileOutputStream(target, append)) {
                in.transferTo(out);
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ReportServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("report server on 127.0.0.1:" + args[0] + ", folder " + args[1]);
    }
}
