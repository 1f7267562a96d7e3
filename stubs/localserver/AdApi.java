/*
 * Stands in for the app's ad server (part of LocalServer, under R.string.ag): getShanping.php (splash, position 1),
 * getInterstitial.php (save page, 2), getQuitAppAd.php (quit app, 7), getQuitPicEditAd.php (quit editor, 8).
 * Answers from the ad records in data/ads.json: the first record of the position, else type "0" (no ad).
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class AdApi {

    private final DataFiles data;

    AdApi(DataFiles data) {
        this.data = data;
    }

    private static int position(String name) {
        switch (name) {
            case "getShanping.php":
                return 1;
            case "getInterstitial.php":
                return 2;
            case "getQuitAppAd.php":
                return 7;
            case "getQuitPicEditAd.php":
                return 8;
            default:
                return 0;
        }
    }

    /** Answers an ad request; false if ex is not one. */
    boolean handle(Exchange ex) throws IOException {
        int position = position(ex.name);
        if (position == 0) {
            return false;
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", "0");
        for (JsonElement e : data.array("ads.json")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("position").getAsInt() != position) {
                continue;
            }
            String linkType = DataFiles.str(ad, "linkType");
            JsonObject bean = new JsonObject();
            bean.addProperty("id", DataFiles.str(ad, "id"));
            bean.addProperty("image", ContentApi.url(ex, DataFiles.str(ad, "image")));
            bean.addProperty("isStatAd", DataFiles.str(ad, "isStatAd"));
            bean.addProperty("linkType", linkType);
            bean.addProperty("linkId", "1".equals(linkType) || "3".equals(linkType)
                    ? ContentApi.url(ex, DataFiles.str(ad, "linkId")) : DataFiles.str(ad, "linkId"));
            result.addProperty("type", "1");
            result.add("interstitial", bean);
            break;
        }
        ex.reply("0", "", result);
        return true;
    }
}
