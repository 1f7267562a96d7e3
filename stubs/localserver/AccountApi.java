/*
 * Stands in for the app's billing, account and licence servers (part of LocalServer):
 *  - api.vendor.example app/getPayVerification.php (/vendor/): always unpaid, {"code":0,"data":{"isPay":false}},
 *    unless a test has called LocalServer.setPaid(true); its params are recorded (LocalServer.getVerifications());
 *  - api.camera-service.example app/getBindInfo.php (/camera-service/): the account is never bound (isBind "0");
 *  - the licence check (/licence/, for LicenseChecker): always refuses.
 */
package localserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;

final class AccountApi implements HttpHandler {

    private final LocalServer server;

    AccountApi(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        try {
            Exchange ex = new Exchange(http);
            if (ex.path.startsWith("/licence/")) {
                licence(ex);
            } else if (ex.name.equals("getPayVerification.php")) {
                payVerification(ex);
            } else if (ex.name.equals("getBindInfo.php")) {
                bindInfo(ex);
            } else {
                ex.notFound();
            }
        } finally {
            http.close();
        }
    }

    private void payVerification(Exchange ex) throws IOException {
        server.verifications.add(new LinkedHashMap<>(ex.params));
        if (ex.param("sign").isEmpty() || ex.param("uid").isEmpty()) {
            ex.reply(1, "uid and sign are required", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("isPay", server.paid);
        ex.reply(0, "", data);
    }

    private void bindInfo(Exchange ex) throws IOException {
        if (ex.param("puid").isEmpty()) {
            ex.reply(1, "puid is required", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("isBind", "0");
        data.addProperty("binded", "");
        data.addProperty("retcode", "");
        data.addProperty("msg", "not bound");
        ex.reply(0, "", data);
    }

    private void licence(Exchange ex) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("appId", ex.param("appId"));
        data.addProperty("licensed", false);
        ex.reply(1, "licence refused", data);
    }
}
