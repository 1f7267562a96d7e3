/*
 * Part of the local stand-in for the app's servers (see LocalServer): reads its data folder (JSON records and the
 * files they name) and computes files' md5.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class DataFiles {

    final File dir;

    DataFiles(File dir) {
        this.dir = dir;
    }

    /** The JSON in data/<name> (read on each call, so edits to the data show at once). */
    JsonElement json(String name) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    JsonArray array(String name) throws IOException {
        return json(name).getAsJsonArray();
    }

    JsonObject object(String name) throws IOException {
        return json(name).getAsJsonObject();
    }

    File file(String relative) {
        return new File(dir, relative);
    }

    /** Lower-case hex md5 of data/<relative>, or "" if there is no such file. */
    String md5(String relative) throws IOException {
        File f = file(relative);
        if (!f.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
