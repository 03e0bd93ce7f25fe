/*
 * Local replacement of a live radio station, for runs and tests on this machine (not a real station): an
 * endless MP3 stream of silent frames (MPEG-1 Layer III, 128 kbit/s, 48 kHz, mono), sent in real time after a
 * first burst, as an Icecast/Shoutcast server sends it. When the client asked for "Icy-MetaData: 1" the answer
 * carries "icy-metaint" and a metadata block after every METADATA_INTERVAL bytes of audio, holding
 * "StreamTitle='...';" when the title has changed since the last block (an empty block otherwise). The title
 * changes every LocalServers.setTitleIntervalMillis milliseconds. A station without titles sends its blocks
 * with "StreamUrl='...';" only. The stream ends when the client disconnects or the server stops.
 */
package com.rensafen.indiafmradio.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StationStream {

    static final int METADATA_INTERVAL = 16000;
    static volatile long titleIntervalMillis = 10000;

    private static final int BYTES_PER_SECOND = 16000;
    private static final int BURST_BYTES = 64000;
    private static final int FRAME_MILLIS = 24;
    public static final byte[] SILENT_FRAME = new byte[384];
    private static final String[] TITLES = {
            "Asha Verma - Monsoon Dreams",
            "Ravi Kumar - City Lights",
            "Meera Iyer - Morning Raga",
    };

    static {
        // frame header: sync, MPEG-1, Layer III, no CRC; 128 kbit/s, 48 kHz, no padding; mono, original.
        // The 17 bytes of side information and the main data stay zero: a silent frame of 384 bytes.
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x94;
        SILENT_FRAME[3] = (byte) 0xC4;
    }

    private final OutputStream out;
    private final boolean icyMetadata;
    private final int station;
    private final boolean titled;
    private int bytesUntilMetadata = METADATA_INTERVAL;
    private String lastTitle = "";

    StationStream(OutputStream out, boolean icyMetadata, int station, boolean titled) {
        this.out = out;
        this.icyMetadata = icyMetadata;
        this.station = station;
        this.titled = titled;
    }

    void run() throws IOException, InterruptedException {
        String head = "HTTP/1.0 200 OK\r\n"
                + "Content-Type: audio/mpeg\r\n"
                + (icyMetadata ? "icy-metaint: " + METADATA_INTERVAL + "\r\n" : "")
                + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        long start = System.currentTimeMillis();
        long sent = 0;
        while (true) {
            long due = BURST_BYTES + (System.currentTimeMillis() - start) * BYTES_PER_SECOND / 1000;
            if (sent >= due) {
                Thread.sleep(FRAME_MILLIS);
                continue;
            }
            writeAudio(SILENT_FRAME);
            sent += SILENT_FRAME.length;
        }
    }

    private void writeAudio(byte[] audio) throws IOException {
        if (!icyMetadata) {
            out.write(audio);
            return;
        }
        int offset = 0;
        while (offset < audio.length) {
            int length = Math.min(bytesUntilMetadata, audio.length - offset);
            out.write(audio, offset, length);
            offset += length;
            bytesUntilMetadata -= length;
            if (bytesUntilMetadata == 0) {
                out.write(metadataBlock());
                bytesUntilMetadata = METADATA_INTERVAL;
            }
        }
    }

    /** One length byte (in units of 16 bytes), then the text padded with zeros to that length. */
    private byte[] metadataBlock() {
        String title = TITLES[(int) ((System.currentTimeMillis() / titleIntervalMillis + station) % TITLES.length)];
        if (title.equals(lastTitle)) {
            return new byte[1];
        }
        lastTitle = title;
        byte[] text = (titled ? "StreamTitle='" + title + "';" : "StreamUrl='';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
