/*
 * Stands in for all the servers the app talks to, on this machine (127.0.0.1, port 18080). The app's hosts
 * (src/main/res/values/hosts.xml) point here, one path prefix per server:
 *   /pins/          content API (R.string.ag): posters, ads, weather        -> ContentApi
 *   /camera-app/    api.camera-app.example: cameraSeries/update.php, getConfig.php -> ContentApi
 *   /files/         the files those replies name: .wf templates, covers, APK   -> ContentApi
 *   /vendor/        api.vendor.example: app/getPayVerification.php        -> AccountApi
 *   /camera-service/ api.camera-service.example: app/getBindInfo.php      -> AccountApi
 *   /licence/       licence check (LicenseChecker)                        -> AccountApi
 *   /stats/         stats.example: api/c.php                              -> ReportApi
 *   /feedback/      feedback                                              -> ReportApi
 * Every reply is computed from the request and the JSON files in the data folder (stubs/localserver/data).
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class LocalServer {

    public static final int PORT = 18080;

    private static LocalServer running;

    final DataFiles data;
    private final HttpServer server;
    private final ExecutorService executor;

    /** Whether getPayVerification.php answers paid; only a test sets it, for itself (start/stop reset it). */
    volatile boolean paid;
    final List<Map<String, String>> stats = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> verifications = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    private LocalServer(File dataDir, int port) throws IOException {
        data = new DataFiles(dataDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ContentApi content = new ContentApi(data);
        AccountApi account = new AccountApi(this);
        ReportApi report = new ReportApi(this);
        server.createContext("/pins/", content);
        server.createContext("/camera-app/", content);
        server.createContext("/files/", content);
        server.createContext("/vendor/", account);
        server.createContext("/camera-service/", account);
        server.createContext("/licence/", account);
        server.createContext("/stats/", report);
        server.createContext("/feedback/", report);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "localserver");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
    }

    /**
     * Starts the server on 127.0.0.1:18080 with the data folder stubs/localserver/data (or the system property
     * localserver.data), or returns the one already running.
     */
    public static synchronized LocalServer start() throws IOException {
        return start(new File(System.getProperty("localserver.data", "stubs/localserver/data")), PORT);
    }

    public static synchronized LocalServer start(File dataDir, int port) throws IOException {
        if (running == null) {
            running = new LocalServer(dataDir, port);
            running.server.start();
        }
        return running;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** Makes getPayVerification.php answer paid (true) or unpaid (false, the default). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The params of every stats call (c.php) received, oldest first. */
    public List<Map<String, String>> getStats() {
        return Collections.unmodifiableList(stats);
    }

    /** The params of every pay verification (getPayVerification.php) received, oldest first. */
    public List<Map<String, String>> getVerifications() {
        return Collections.unmodifiableList(verifications);
    }

    /** The params of every feedback received, oldest first. */
    public List<Map<String, String>> getFeedback() {
        return Collections.unmodifiableList(feedback);
    }

    /** Start command: runs the server until the process is stopped. Optional argument: the data folder. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            start(new File(args[0]), PORT);
        } else {
            start();
        }
        System.out.println("localserver: http://127.0.0.1:" + PORT + "/ (data " + running.data.dir.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
