package com.rensafen.indiafmradio.cutter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte RIFF/WAVE header of a 16-bit PCM file, written by RecordCutter before its samples.
 */
public class WAVHeader {

    /**
     * numSamples counts samples per channel; the data that follows is numSamples * numChannels *
     * 2 bytes long.
     */
    public static byte[] getWAVHeader(int sampleRate, int numChannels, int numSamples) {
        int dataSize = numSamples * numChannels * 2;  // 2 bytes per short.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1)  // PCM
                .putShort((short) numChannels)
                .putInt(sampleRate)
                .putInt(sampleRate * numChannels * 2)  // byte rate
                .putShort((short) (numChannels * 2))  // block align
                .putShort((short) 16);  // bits per sample
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
