package homi.server;

import com.pellerex.homi.common.constants.ConstantsApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/** The tests' way to act as another user's app: an HTTP request with that user's token, which the socket login would give. */
public final class Requests {

    private Requests() {
    }

    /** GET pathAndQuery as the user; returns the envelope. */
    public static JSONObject get(User user, String pathAndQuery) throws Exception {
        return send(user, "GET", pathAndQuery, null);
    }

    /** POST the JSON body to path as the user; returns the envelope. */
    public static JSONObject post(User user, String path, JSONObject body) throws Exception {
        return send(user, "POST", path, body);
    }

    private static JSONObject send(User user, String method, String pathAndQuery, JSONObject body) throws Exception {
        synchronized (HomiServer.LOCK) {
            if (user.token == null) {
                user.token = UUID.randomUUID().toString().replace("-", "");
                Store.tokens.put(user.token, user.id);
            }
        }
        HttpURLConnection http = (HttpURLConnection) new URL(ConstantsApp.HTTP_HOST + pathAndQuery).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("token", user.token);
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            in.transferTo(data);
            return new JSONObject(data.toString("UTF-8"));
        }
    }
}
