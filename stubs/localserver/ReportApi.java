/*
 * Stands in for the app's stats and feedback servers (part of LocalServer):
 *  - stats.example api/c.php (/stats/): every call is accepted and its params recorded (LocalServer.getStats());
 *  - feedback (/feedback/): every message is accepted and kept (LocalServer.getFeedback()).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;

final class ReportApi implements HttpHandler {

    private final LocalServer server;

    ReportApi(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        try {
            Exchange ex = new Exchange(http);
            if (ex.path.startsWith("/stats/") && ex.name.equals("c.php")) {
                server.stats.add(new LinkedHashMap<>(ex.params));
                ex.reply("0", "", null);
            } else if (ex.path.startsWith("/feedback/")) {
                server.feedback.add(new LinkedHashMap<>(ex.params));
                ex.reply("0", "feedback received", null);
            } else {
                ex.notFound();
            }
        } finally {
            http.close();
        }
    }
}
