/*
 * Local replacement of the servers the app talks to, for runs and tests on this machine (not the real
 * servers): the Google sheet (version and ad flags, in the sheet's wrapped-JSON form), the Firebase Realtime
 * Database document of the stations (REST form "<address>/radioStation.json", read from
 * stubs/data/stations.json), the station logos (small PNGs) and the radio stations themselves (see
 * StationStream; "/station/untitled" sends no titles). One plain-socket HTTP server on 127.0.0.1, on a port the
 * OS chooses; daemon threads only.
 */
package com.rensafen.indiafmradio.stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class LocalServers {

    private static final int[] LOGO_COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00897B};

    private static volatile String sheetVersion = "1";
    private static volatile String sheetShowAds = "YES";
    private static volatile String sheetShowInterstitialAds = "YES";

    private static ServerSocket serverSocket;
    private static String baseAddress;

    /**
     * Starts the server once and returns its base address, e.g. "http://127.0.0.1:40123". The sheet,
     * the database and the stations all live under it (see sheetUrl, databaseUrl, stationUrl).
     */
    public static synchronized String start() throws IOException {
        if (serverSocket != null) {
            return baseAddress;
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        baseAddress = "http://127.0.0.1:" + serverSocket.getLocalPort();
        final ServerSocket listening = serverSocket;
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = listening.accept();
                    Thread connection = new Thread(() -> handle(socket), "local-server-connection");
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (IOException e) {
                // the server socket was closed
            }
        }, "local-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return baseAddress;
    }

    /** Points the app's settings at this server: the sheet address and the database address. */
    public static void setAppSettings() {
        System.setProperty("indiafmradio.sheet.url", sheetUrl());
        System.setProperty("firebase.database.url", databaseUrl());
    }

    public static String sheetUrl() {
        return baseAddress + "/tq?key=local-sheet";
    }

    public static String databaseUrl() {
        return baseAddress;
    }

    public static String stationUrl(String station) {
        return baseAddress + "/station/" + station;
    }

    /** The version the sheet reports; a value that differs from the stored one makes the app download again. */
    public static void setSheetVersion(String version) {
        sheetVersion = version;
    }

    /** The sheet's ad flags: "YES" keeps ads on, anything else switches them off in the app. */
    public static void setSheetAdsFlags(String showAds, String showInterstitialAds) {
        sheetShowAds = showAds;
        sheetShowInterstitialAds = showInterstitialAds;
    }

    /** How long each track title of the stations lasts (default 10 s). */
    public static void setTitleIntervalMillis(long millis) {
        StationStream.titleIntervalMillis = millis;
    }

    private static void handle(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            boolean icyMetadata = false;
            String header;
            while ((header = reader.readLine()) != null && header.length() > 0) {
                if (header.toLowerCase().startsWith("icy-metadata:") && header.substring(13).trim().equals("1")) {
                    icyMetadata = true;
                }
            }
            if (requestLine == null) {
                return;
            }
            String path = requestLine.split(" ")[1];
            if (path.indexOf('?') >= 0) {
                path = path.substring(0, path.indexOf('?'));
            }
            OutputStream out = socket.getOutputStream();
            if (path.equals("/tq")) {
                respond(out, "200 OK", "text/javascript; charset=UTF-8", sheetResponse().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/radioStation.json")) {
                respond(out, "200 OK", "application/json; charset=UTF-8", stationsDocument().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/image/") && path.endsWith(".png")) {
                respond(out, "200 OK", "image/png", logo(number(path.substring(7, path.length() - 4))));
            } else if (path.startsWith("/station/") && !path.equals("/station/offline")) {
                String station = path.substring(9);
                new StationStream(out, icyMetadata, number(station), !station.equals("untitled")).run();
            } else {
                respond(out, "404 Not Found", "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void respond(OutputStream out, String status, String contentType, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /**
     * The Google-visualization answer: the table is wrapped in a JavaScript call. The row holds the
     * label "indiafmradio", then the version, the ads flag and the interstitial flag.
     */
    private static String sheetResponse() {
        return "/*O_o*/\ngoogle.visualization.Query.setResponse({\"version\":\"0.6\",\"reqId\":\"0\",\"status\":\"ok\","
                + "\"sig\":\"1\",\"table\":{\"cols\":["
                + "{\"id\":\"A\",\"label\":\"\",\"type\":\"string\"},{\"id\":\"B\",\"label\":\"\",\"type\":\"string\"},"
                + "{\"id\":\"C\",\"label\":\"\",\"type\":\"string\"},{\"id\":\"D\",\"label\":\"\",\"type\":\"string\"}],"
                + "\"rows\":[{\"c\":[{\"v\":\"indiafmradio\"},{\"v\":" + quote(sheetVersion) + "},{\"v\":" + quote(sheetShowAds)
                + "},{\"v\":" + quote(sheetShowInterstitialAds) + "}]}],\"parsedNumHeaders\":0}});";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * stubs/data/stations.json (on the test class path as stubs/stations.json) without its leading "//"
     * comment lines and with its "{server}" placeholders replaced by this server's address.
     */
    private static String stationsDocument() throws IOException {
        try (InputStream in = LocalServers.class.getResourceAsStream("/stubs/stations.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.replaceAll("(?m)^//.*\n", "").replace("{server}", baseAddress);
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A 64x64 PNG of one colour, picked by the station number. */
    private static byte[] logo(int station) throws IOException {
        int size = 64;
        int colour = LOGO_COLOURS[station % LOGO_COLOURS.length];
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflater.write(0);
                for (int x = 0; x < size; x++) {
                    deflater.write(colour >> 16);
                    deflater.write(colour >> 8);
                    deflater.write(colour);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, data.length);
        png.write(typeBytes);
        png.write(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
