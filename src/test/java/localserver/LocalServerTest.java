package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Plain smoke run of the local server (no app classes). */
public class LocalServerTest {

    private static final String BASE = "http://127.0.0.1:" + LocalServer.PORT + "/";
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private static JsonObject call(String path, String postBody) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
        if (postBody != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void postersArePagedAndTheShortPageIsLast() throws Exception {
        JsonArray page1 = call("pins/getPoster.php?ppcId=1&scale=1:1&index=1&count=50", null)
                .getAsJsonObject("data").getAsJsonArray("list");
        JsonArray page2 = call("pins/getPoster.php?ppcId=1&scale=1:1&index=2&count=50", null)
                .getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(50, page1.size());
        assertEquals(5, page2.size());
        assertEquals("1051", page2.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("1", call("pins/getPoster.php?ppcId=404&scale=1:1&index=1&count=50", null).get("code").getAsString());
    }

    @Test
    public void payVerificationIsUnpaidUntilTheTestSetsPaid() throws Exception {
        String form = "uid=u1&sign=s1";
        assertEquals(false, call("vendor/app/getPayVerification.php", form).getAsJsonObject("data").get("isPay").getAsBoolean());
        server.setPaid(true);
        assertEquals(true, call("vendor/app/getPayVerification.php", form).getAsJsonObject("data").get("isPay").getAsBoolean());
    }

    @Test
    public void statsAreRecorded() throws Exception {
        call("stats/api/c.php?eventId=10003&id=201", null);
        assertTrue(server.getStats().size() == 1);
        assertEquals("10003", server.getStats().get(0).get("eventId"));
    }
}
