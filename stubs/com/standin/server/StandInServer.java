// Stand-in for the outside servers the app talks to: the licence/config/activation server behind
// SplashActivity.apiHost, the app-update manifest and APK, the EPG server (PlayerActivity.epgBaseUrl
// + channel name) and the on-demand catalogue. One small HTTP server on 127.0.0.1 and a free port.
// The licence route refuses every request (HTTP 403): no key is made and nothing passes the
// licence check. Every other answer is computed from the data files in the folder the server is
// given; the files' content (including the app's JSON keys) is the business of whoever writes them.
// It reads requests leniently (a ServerSocket, not com.sun.net.httpserver): the app sends header
// lines whose hidden names are empty text, which a strict server answers with 400.
//
// Routes (the path names the file; the app appends names to a base URL, so filters are path parts):
//   ANY /licence/...                       403 with a short refusal, whatever is asked
//   GET /update/<file>                     <data>/update/<file>, the update manifest (JSON)
//   GET /apk/<file>                        <data>/apk/<file>, bytes with their Content-Length
//   GET /epg/<name>                        <data>/epg/<name>, the EPG of the channel so named
//   GET /vod/<file>[/class/<c>][/search/<words>]
//                                          <data>/vod/<file>, a JSON catalogue; with class and/or
//                                          search, only the entries (the members of its arrays)
//                                          holding a value equal to <c> and every one of <words>
//   anything else                          404
package com.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String TEXT_TYPE = "text/plain; charset=utf-8";
    private final Path dataDir;
    private ServerSocket serverSocket;
    private ExecutorService executor;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir.toPath().toAbsolutePath().normalize();
    }

    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true); // never keeps a test JVM alive
            return thread;
        });
        serverSocket = socket;
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    executor.execute(() -> serve(client));
                } catch (IOException | RuntimeException e) {
                    // closed by stop(), or refused after it
                }
            }
        });
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            executor.shutdownNow();
            serverSocket = null;
        }
    }

    /** http://127.0.0.1:PORT, without a closing slash. */
    public synchronized String baseUrl() {
        if (serverSocket == null) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** One request per connection: request line, header lines (all but Content-Length skipped), body. */
    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in).trim();
            int length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
                }
            }
            in.readNBytes(length); // the app's bodies (licence requests) are read and dropped
            // METHOD SP target SP VERSION; a target holding raw spaces keeps them
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            String target = first > 0 && last > first ? requestLine.substring(first + 1, last) : "/";
            String path = URLDecoder.decode(target.replaceFirst("\\?.*", "").replace("+", "%2B"), StandardCharsets.UTF_8);
            answer(socket.getOutputStream(), path);
        } catch (IOException | RuntimeException e) {
            // a broken request or a client gone: the connection just ends
        }
    }

    private void answer(OutputStream out, String path) throws IOException {
        String[] parts = path.replaceFirst("^/+", "").split("/+", 2);
        String route = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        try {
            if (route.equals("licence")) {
                send(out, 403, TEXT_TYPE, bytes("refused: no licence is granted here\n"));
            } else if (route.equals("update") || route.equals("epg")) {
                sendFile(out, route, rest, JSON_TYPE);
            } else if (route.equals("apk")) {
                sendFile(out, route, rest, "application/vnd.android.package-archive");
            } else if (route.equals("vod")) {
                catalogue(out, rest);
            } else {
                send(out, 404, TEXT_TYPE, bytes("no such route\n"));
            }
        } catch (RuntimeException e) {
            send(out, 500, TEXT_TYPE, bytes("bad data file: " + e + "\n"));
        }
    }

    private void sendFile(OutputStream out, String folder, String name, String type) throws IOException {
        Path file = resolve(folder, name);
        if (file == null) {
            send(out, 404, TEXT_TYPE, bytes("no such file\n"));
        } else {
            send(out, 200, type, Files.readAllBytes(file));
        }
    }

    private void catalogue(OutputStream out, String rest) throws IOException {
        String[] parts = rest.split("/");
        Path file = resolve("vod", parts[0]);
        if (file == null) {
            send(out, 404, TEXT_TYPE, bytes("no such catalogue\n"));
            return;
        }
        String wantedClass = null;
        List<String> words = new ArrayList<>();
        for (int i = 1; i + 1 < parts.length; i += 2) {
            if (parts[i].equals("class")) {
                wantedClass = parts[i + 1];
            } else if (parts[i].equals("search")) {
                for (String word : parts[i + 1].split("[\\s+]+")) {
                    if (!word.isEmpty()) {
                        words.add(word.toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        byte[] data = Files.readAllBytes(file);
        if (wantedClass != null || !words.isEmpty()) {
            Object json = JSON.parse(new String(data, StandardCharsets.UTF_8), Feature.OrderedField);
            data = bytes(JSON.toJSONString(filter(json, wantedClass, words)));
        }
        send(out, 200, JSON_TYPE, data);
    }

    /** The arrays of the file (itself, or its members) keep only the entries that match. */
    private static Object filter(Object json, String wantedClass, List<String> words) {
        if (json instanceof JSONArray) {
            JSONArray kept = new JSONArray();
            for (Object entry : (JSONArray) json) {
                if (matches(entry, wantedClass, words)) {
                    kept.add(entry);
                }
            }
            return kept;
        }
        if (json instanceof JSONObject) {
            JSONObject out = new JSONObject(true);
            for (Map.Entry<String, Object> member : ((JSONObject) json).entrySet()) {
                Object value = member.getValue();
                out.put(member.getKey(), value instanceof JSONArray ? filter(value, wantedClass, words) : value);
            }
            return out;
        }
        return json;
    }

    /** An entry matches when one of its values (at any depth) is the class and its values hold every word. */
    private static boolean matches(Object entry, String wantedClass, List<String> words) {
        List<String> values = new ArrayList<>();
        collectValues(entry, values);
        String text = String.join("\n", values).toLowerCase(Locale.ROOT);
        return (wantedClass == null || values.stream().anyMatch(wantedClass::equalsIgnoreCase))
                && words.stream().allMatch(text::contains);
    }

    private static void collectValues(Object json, List<String> values) {
        if (json instanceof Map || json instanceof List) {
            for (Object value : json instanceof Map ? ((Map<?, ?>) json).values() : (List<?>) json) {
                collectValues(value, values);
            }
        } else if (json != null) {
            values.add(String.valueOf(json));
        }
    }

    /** The file the request names inside the route's folder, or null if there is none. */
    private Path resolve(String folder, String name) {
        if (name.isEmpty()) {
            return null;
        }
        Path base = dataDir.resolve(folder).normalize();
        Path file = base.resolve(name).normalize();
        return file.startsWith(base) && Files.isRegularFile(file) ? file : null;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                if (line.size() == 0) {
                    throw new IOException("connection closed");
                }
                break;
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** Starts a server on the folder given (default: the current one) and prints its base URL. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."));
        server.start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
