/*
 * Stands in for the app's content servers (part of LocalServer):
 *  - the content API under R.string.ag (/pins/): getPosterHome.php, getPosterConfig.php, getPoster.php,
 *    getPosterDetail.php, getWeather.php, and the ad endpoints (answered by AdApi);
 *  - api.camera-app.example (/camera-app/): cameraSeries/getConfig.php and cameraSeries/update.php;
 *  - the file server (/files/) for the .wf templates, cover images, web pages and the APK those replies name.
 * Data: categories.json, posters.json, home.json, weather.json, config.json, app.json, and the files under wf/,
 * covers/, web/, apk/. A template is data/wf/<poster id>.wf; its md5 is computed when it is listed.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

final class ContentApi implements HttpHandler {

    private final DataFiles data;
    private final AdApi ads;

    ContentApi(DataFiles data) {
        this.data = data;
        this.ads = new AdApi(data);
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        try {
            Exchange ex = new Exchange(http);
            if (ex.path.startsWith("/files/")) {
                files(ex);
                return;
            }
            switch (ex.name) {
                case "getPosterHome.php":
                    posterHome(ex);
                    break;
                case "getPosterConfig.php":
                    posterConfig(ex);
                    break;
                case "getPoster.php":
                    posters(ex);
                    break;
                case "getPosterDetail.php":
                    posterDetail(ex);
                    break;
                case "getWeather.php":
                    weather(ex);
                    break;
                case "getConfig.php":
                    config(ex);
                    break;
                case "update.php":
                    update(ex);
                    break;
                default:
                    if (!ads.handle(ex)) {
                        ex.notFound();
                    }
            }
        } finally {
            http.close();
        }
    }

    /** A path in the data folder as a URL of this server; URLs (http...) are kept. */
    static String url(Exchange ex, String relative) {
        if (relative == null || relative.isEmpty() || relative.startsWith("http")) {
            return relative;
        }
        return ex.base() + "files/" + relative;
    }

    private JsonObject findPoster(String id) throws IOException {
        for (JsonElement e : data.array("posters.json")) {
            if (DataFiles.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The .wf URL: .../files/wf/<layoutNum>_<id>_<md5>.wf (the app names its local copy after it). */
    private String wfUrl(Exchange ex, JsonObject poster, String md5) {
        return ex.base() + "files/wf/" + DataFiles.str(poster, "layoutNum") + "_" + DataFiles.str(poster, "id") + "_" + md5 + ".wf";
    }

    private void posterHome(Exchange ex) throws IOException {
        boolean isPay = "1".equals(ex.param("isPay"));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.array("home.json")) {
            JsonObject entry = e.getAsJsonObject();
            int type = entry.get("type").getAsInt();
            JsonObject bean = new JsonObject();
            bean.addProperty("type", type);
            if (type == 2) {
                bean.addProperty("free", "1");
                bean.addProperty("url", url(ex, DataFiles.str(entry, "url")));
                bean.addProperty("image", url(ex, DataFiles.str(entry, "image")));
            } else {
                JsonObject poster = findPoster(DataFiles.str(entry, "ppId"));
                if (poster == null) {
                    continue;
                }
                String id = DataFiles.str(poster, "id");
                String md5 = data.md5("wf/" + id + ".wf");
                bean.addProperty("free", isPay ? "1" : DataFiles.str(poster, "free"));
                bean.addProperty("url", wfUrl(ex, poster, md5));
                bean.addProperty("md5", md5);
                bean.addProperty("image", url(ex, DataFiles.str(poster, "cover")));
                bean.addProperty("ppcId", DataFiles.str(poster, "ppcId"));
                bean.addProperty("ppId", id);
            }
            list.add(bean);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        ex.reply("0", "", result);
    }

    private void posterConfig(Exchange ex) throws IOException {
        JsonObject result = new JsonObject();
        result.add("list", data.array("categories.json"));
        ex.reply("0", "", result);
    }

    private boolean categoryExists(String ppcId) throws IOException {
        for (JsonElement e : data.array("categories.json")) {
            if (DataFiles.str(e.getAsJsonObject(), "ppcId").equals(ppcId)) {
                return true;
            }
        }
        return false;
    }

    /** One page (index from 1, count per page) of the posters of category ppcId with the given scale. */
    private void posters(Exchange ex) throws IOException {
        String ppcId = ex.param("ppcId");
        String scale = ex.param("scale");
        String layoutNum = ex.param("layoutNum");
        int index;
        int count;
        try {
            index = Integer.parseInt(ex.param("index"));
            count = Integer.parseInt(ex.param("count"));
        } catch (NumberFormatException e) {
            ex.reply("1", "index and count must be numbers", null);
            return;
        }
        if (!categoryExists(ppcId)) {
            ex.reply("1", "no such category: " + ppcId, null);
            return;
        }
        if (index < 1 || count < 1) {
            ex.reply("1", "index and count start at 1", null);
            return;
        }
        JsonArray list = new JsonArray();
        int skip = (index - 1) * count;
        for (JsonElement e : data.array("posters.json")) {
            JsonObject poster = e.getAsJsonObject();
            if (!DataFiles.str(poster, "ppcId").equals(ppcId)
                    || (!scale.isEmpty() && !DataFiles.str(poster, "scale").equals(scale))
                    || (!layoutNum.isEmpty() && !layoutNum.equals("0") && !DataFiles.str(poster, "layoutNum").equals(layoutNum))) {
                continue;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            if (list.size() == count) {
                break;
            }
            String id = DataFiles.str(poster, "id");
            String md5 = data.md5("wf/" + id + ".wf");
            JsonObject bean = new JsonObject();
            bean.addProperty("id", id);
            bean.addProperty("url", wfUrl(ex, poster, md5));
            bean.addProperty("md5", md5);
            bean.addProperty("image", url(ex, DataFiles.str(poster, "cover")));
            bean.addProperty("free", DataFiles.str(poster, "free"));
            bean.addProperty("width", poster.get("width").getAsInt());
            bean.addProperty("height", poster.get("height").getAsInt());
            list.add(bean);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        ex.reply("0", "", result);
    }

    private void posterDetail(Exchange ex) throws IOException {
        JsonObject poster = findPoster(ex.param("ppId"));
        if (poster == null) {
            ex.reply("1", "no such poster: " + ex.param("ppId"), null);
            return;
        }
        JsonArray previews = new JsonArray();
        JsonArray names = poster.has("preview") ? poster.getAsJsonArray("preview") : new JsonArray();
        if (names.size() == 0) {
            names.add(DataFiles.str(poster, "cover"));
        }
        for (JsonElement name : names) {
            previews.add(url(ex, name.getAsString()));
        }
        JsonObject result = new JsonObject();
        result.addProperty("tip", DataFiles.str(poster, "tip"));
        result.add("previewList", previews);
        ex.reply("0", "", result);
    }

    /** The temperature of the place named by city, else of the place nearest to lat/lng. */
    private void weather(Exchange ex) throws IOException {
        JsonObject best = null;
        String city = ex.param("city");
        double bestDistance = Double.MAX_VALUE;
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(ex.param("lat"));
            lng = Double.parseDouble(ex.param("lng"));
        } catch (NumberFormatException e) {
            lat = Double.NaN;
            lng = Double.NaN;
        }
        for (JsonElement e : data.array("weather.json")) {
            JsonObject place = e.getAsJsonObject();
            if (!city.isEmpty() && city.equalsIgnoreCase(DataFiles.str(place, "city"))) {
                best = place;
                break;
            }
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLng = place.get("lng").getAsDouble() - lng;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        if (best == null) {
            ex.reply("1", "no location (lat, lng or city)", null);
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("temperature", DataFiles.str(best, "temperature"));
        ex.reply("0", "", result);
    }

    /** config.json, with the latest version from app.json; paying users (isPay=1) get every ad switched off. */
    private void config(Exchange ex) throws IOException {
        JsonObject config = data.object("config.json");
        config.addProperty("latestAppVer", DataFiles.str(data.object("app.json"), "version"));
        config.addProperty("helpUrl", url(ex, DataFiles.str(config, "helpUrl")));
        config.addProperty("shareUrl", url(ex, DataFiles.str(config, "shareUrl")));
        if ("1".equals(ex.param("isPay"))) {
            JsonObject adSwitch = config.getAsJsonObject("adSwitch");
            for (String key : adSwitch.keySet().toArray(new String[0])) {
                adSwitch.addProperty(key, false);
            }
        }
        JsonObject gift = config.getAsJsonObject("gift");
        if (gift != null) {
            gift.addProperty("icon", url(ex, DataFiles.str(gift, "icon")));
            gift.addProperty("url", url(ex, DataFiles.str(gift, "url")));
        }
        if (config.has("bottomTag")) {
            for (JsonElement e : config.getAsJsonArray("bottomTag")) {
                JsonObject tag = e.getAsJsonObject();
                tag.addProperty("icon", url(ex, DataFiles.str(tag, "icon")));
                if (tag.get("jumpType").getAsInt() != 1) {
                    tag.addProperty("jumpContent", url(ex, DataFiles.str(tag, "jumpContent")));
                }
            }
        }
        ex.reply("0", "", config);
    }

    /**
     * update.php: code "1" with the update when the client's appversion is older than app.json's version,
     * "2" when it is up to date, "0" when it sent no version.
     */
    private void update(Exchange ex) throws IOException {
        String clientVersion = ex.param("appversion");
        if (clientVersion.isEmpty()) {
            ex.reply("0", "", null);
            return;
        }
        JsonObject app = data.object("app.json");
        String latest = DataFiles.str(app, "version");
        if (compareVersions(clientVersion, latest) >= 0) {
            ex.reply("2", "already the latest version", null);
            return;
        }
        String apk = DataFiles.str(app, "apk");
        JsonObject info = new JsonObject();
        info.addProperty("version", latest);
        info.addProperty("description", DataFiles.str(app, "description"));
        info.addProperty("url", url(ex, apk));
        info.addProperty("md5", data.md5(apk));
        info.addProperty("forceUpdate", app.get("forceUpdate").getAsInt());
        info.addProperty("size", String.valueOf(data.file(apk).length()));
        ex.reply("1", "new version " + latest, info);
    }

    /** Compares "a.b.c.d" versions part by part as numbers. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? number(pa[i]) : 0;
            int vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** /files/<path>: data/<path>; a template /files/wf/<layoutNum>_<id>_<md5>.wf is data/wf/<id>.wf if md5 matches. */
    private void files(Exchange ex) throws IOException {
        String relative = ex.path.substring("/files/".length());
        if (relative.contains("..")) {
            ex.notFound();
            return;
        }
        if (relative.startsWith("wf/") && relative.endsWith(".wf")) {
            String[] parts = ex.name.substring(0, ex.name.length() - 3).split("_");
            if (parts.length != 3 || !parts[2].equals(data.md5("wf/" + parts[1] + ".wf"))) {
                ex.notFound();
                return;
            }
            relative = "wf/" + parts[1] + ".wf";
        }
        File file = data.file(relative);
        ex.sendFile(file);
    }
}
