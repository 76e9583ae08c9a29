// A small working replacement, on this machine, for YouTube's video info service that the player's
// util.youtube.YouTubeExtractor asks (set YouTubeExtractor.BASE_URL to this server's URL). It serves the
// videos of a folder: one sub-folder per video id, holding stream files named <height>p.<ext>
// (e.g. 360p.mp4, or 720p.m3u8 with its segments beside it) and an optional title.txt.
//   GET /get_video_info?video_id=ID -> {"title":"...","streams":[{"height":360,"hls":false,"url":".../videos/ID/360p.mp4"}]}, 404 for an unknown id
//   GET /videos/ID/FILE             -> the file, with byte ranges
// Start: java stubs/youtube-server/src/main/java/com/quadeno/zalo/youtubeserver/YouTubeServer.java FOLDER [PORT]
package com.quadeno.zalo.youtubeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeServer {

    private static final Pattern STREAM = Pattern.compile("(\\d+)p\\.(\\w+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final String ID = "[\\w-]+";

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static void main(String[] args) throws IOException {
        YouTubeServer server = new YouTubeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + server.getUrl());
    }

    /** Starts serving the folder on the loopback address; port 0 takes a free one. */
    public YouTubeServer(File folder, int port) throws IOException {
        this.folder = folder;
        // Binding to the loopback address means only clients on this machine can reach the server,
        // unlike YouTube's public service.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String[] parts = path.split("/");
        if (path.equals("/get_video_info") && query != null && query.matches("video_id=" + ID)) {
            sendInfo(exchange, query.substring(9));
        } else if (parts.length == 4 && parts[1].equals("videos") && parts[2].matches(ID) && parts[3].matches("[\\w-][\\w.-]*")
                && new File(folder, parts[2] + "/" + parts[3]).isFile()) {
            sendFile(exchange, new File(folder, parts[2] + "/" + parts[3]));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private void sendInfo(HttpExchange exchange, String id) throws IOException {
        File dir = new File(folder, id);
        File[] files = dir.listFiles();
        if (files == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        Arrays.sort(files);
        // Stream URLs are built from the request's Host header over plain http, so every stream
        // points back at this local server and folder rather than at YouTube's own hosts, unlike
        // the real service, whose stream URLs point at YouTube's servers.
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/videos/" + id + "/";
        StringBuilder streams = new StringBuilder();
        for (File file : files) {
            Matcher m = STREAM.matcher(file.getName());
            if (m.matches()) {
                streams.append(streams.length() == 0 ? "" : ",").append("{\"height\":").append(m.group(1))
                        .append(",\"hls\":").append(m.group(2).equals("m3u8"))
                        .append(",\"url\":\"").append(base).append(file.getName()).append("\"}");
            }
        }
        File titleFile = new File(dir, "title.txt");
        String title = titleFile.isFile() ? new String(Files.readAllBytes(titleFile.toPath()), StandardCharsets.UTF_8).trim() : id;
        byte[] body = ("{\"title\":\"" + title.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"streams\":[" + streams + "]}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        try (FileChannel channel = FileChannel.open(file.toPath())) {
            long from = 0;
            long to = channel.size() - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + channel.size());
            }
            exchange.sendResponseHeaders(m != null && m.matches() ? 206 : 200, to - from + 1);
            InputStream in = Channels.newInputStream(channel.position(from));
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[65536];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }
}
