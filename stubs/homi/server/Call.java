/*
 * Part of the stand-in backend (see HomiServer): one HTTP request as a route sees it. The caller
 * from the "token" header, query parameters (the app sends them unencoded; decoded leniently),
 * the JSON body (the app posts JSON as text/plain), and multipart uploads (text parts become
 * parameters, file parts become Uploads that can be saved and served).
 */
package homi.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class Call {

    /** A file part of a multipart request. */
    public static final class Upload {
        public final String name;
        public final byte[] data;

        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }

        /** Saves under dir with a fresh name ending in the original file name; returns the served URL. */
        public String save(String dir) {
            return HomiServer.saveFile(dir + "/" + Store.nextId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_"), data);
        }

        /** Saves at exactly this path; returns the served URL. */
        public String saveAs(String path) {
            return HomiServer.saveFile(path, data);
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    public final String method;
    public final String path;
    private final HttpExchange exchange;
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, List<Upload>> files = new HashMap<String, List<Upload>>();
    private JSONObject body = new JSONObject();

    Call(HttpExchange exchange, byte[] data) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        this.path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (!pair.isEmpty()) {
                    params.put(decode(pair), "");
                }
            }
        }
        String contentType = header("Content-Type");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(contentType, data);
        } else if (data.length > 0) {
            String text = new String(data, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                try {
                    body = new JSONObject(text);
                } catch (JSONException e) {
                    throw HomiServer.fail(400001, "request body is not a JSON object");
                }
            }
        }
    }

    /** The logged-in caller; answers 403001 (token expired) when the token is unknown. */
    public User user() {
        User user = userOrNull();
        if (user == null) {
            throw HomiServer.fail(403001, "token expired");
        }
        return user;
    }

    public User userOrNull() {
        return Store.byToken(header("token"));
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query parameter or multipart text part; null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String otherwise) {
        String value = params.get(name);
        return value == null ? otherwise : value;
    }

    public int intParam(String name, int otherwise) {
        return (int) longParam(name, otherwise);
    }

    public long longParam(String name, long otherwise) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            return otherwise;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw HomiServer.fail(400001, "bad parameter " + name + "=" + value);
        }
    }

    /** The JSON body; an empty object when there is none. */
    public JSONObject body() {
        return body;
    }

    public List<Upload> files(String part) {
        List<Upload> list = files.get(part);
        return list == null ? Collections.<Upload>emptyList() : list;
    }

    /** The first file of that part; answers 400001 when there is none. */
    public Upload file(String part) {
        List<Upload> list = files(part);
        if (list.isEmpty()) {
            throw HomiServer.fail(400001, "no file in part " + part);
        }
        return list.get(0);
    }

    /** %XX (UTF-8) and raw bytes (read as ISO-8859-1 by the HTTP server) both give text. */
    private static String decode(String raw) {
        byte[] bytes = raw.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
                out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private void parseMultipart(String contentType, byte[] data) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw HomiServer.fail(400001, "multipart without boundary");
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(data, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            int next = indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            int contentEnd = next >= 2 && data[next - 2] == '\r' && data[next - 1] == '\n' ? next - 2 : next;
            byte[] content = new byte[Math.max(0, contentEnd - headersEnd - 4)];
            System.arraycopy(data, headersEnd + 4, content, 0, content.length);
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            Matcher name = PART_NAME.matcher(disposition);
            Matcher file = PART_FILE.matcher(disposition);
            if (name.find()) {
                if (file.find()) {
                    List<Upload> list = files.get(name.group(1));
                    if (list == null) {
                        list = new ArrayList<Upload>();
                        files.put(name.group(1), list);
                    }
                    list.add(new Upload(file.group(1), content));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
