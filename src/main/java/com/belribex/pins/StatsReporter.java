/*
 * Sends statistics events for ads without waiting for an answer. Each public method passes its own
 * fixed event id to sendReport, which issues a GET to the stats host's api/c.php and ignores the
 * response.
 */
package com.belribex.pins;

import com.cameras.pintucam.R;

import java.util.HashMap;
import java.util.Map;

public final class StatsReporter {
    public static void reportAdShow(int postType, String id, String device) {
        sendReport(postType, "10002", id, device);
    }

    public static void reportAdClick(int postType, String id, String device) {
        sendReport(postType, "10003", id, device);
    }

    public static void reportAdDownload(int postType, String id, String device) {
        sendReport(postType, "10004", id, device);
    }

    public static void reportAdDownloadFinished(int postType, String id, String device) {
        sendReport(postType, "10005", id, device);
    }

    private static void sendReport(int postType, String eventId, String id, String device) {
        Map<String, String> params = new HashMap<>();
        // appId comes from PinsStrings.titleText; postType is sent as decimal text, and id and
        // device are sent as given.
        params.put("appId", PinsStrings.titleText);
        params.put("postType", String.valueOf(postType));
        params.put("eventId", eventId);
        params.put("id", id);
        params.put("device", device);

        // The path is appended directly to the host_stats resource, so that value needs a trailing
        // slash to form the URL.
        HttpRequest request = HttpClient.get(PinsApplication.instance.getString(R.string.host_stats) + "api/c.php")
                .params(params);

        request.execute(new HttpCallback() {
            @Override
            public final void onResponse(HttpResult<String> response) {
            }
        });
    }
}
