package com.rensafen.indiafmradio.cutter;

import java.nio.ByteBuffer;

/**
 * The header of an .m4a file holding one AAC track: ftyp, moov (mvhd, trak with its sample
 * tables) and the mdat box header, written by RecordCutter before the encoder output.
 */
public class MP4Header {

    private static final int[] SAMPLE_RATES =
            {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * frameSizes holds the size of each encoder output in the order it is written after the
     * header: the first is the 2-byte codec config, then one AAC frame of 1024 samples each;
     * slots left unused at the end are 0. duration is in seconds.
     */
    public static byte[] getMP4Header(int sampleRate, int numChannels, int[] frameSizes, int bitrate, int duration) {
        int numFrames = 0;
        int maxFrameSize = 0;
        int dataSize = frameSizes[0];
        while (numFrames + 1 < frameSizes.length && frameSizes[numFrames + 1] > 0) {
            numFrames++;
            dataSize += frameSizes[numFrames];
            maxFrameSize = Math.max(maxFrameSize, frameSizes[numFrames]);
        }

        ByteBuffer sampleSizes = ByteBuffer.allocate(8 + 4 * numFrames).putInt(0).putInt(numFrames);
        for (int i = 1; i <= numFrames; i++) {
            sampleSizes.putInt(frameSizes[i]);
        }

        // AudioSpecificConfig: AAC LC, sampling frequency index, channel configuration.
        int frequencyIndex = 0;
        while (SAMPLE_RATES[frequencyIndex] != sampleRate) {
            frequencyIndex++;
        }
        short audioSpecificConfig = (short) ((2 << 11) | (frequencyIndex << 7) | (numChannels << 3));
        byte[] esDescriptor = ByteBuffer.allocate(27)
                .put((byte) 0x03).put((byte) 25).putShort((short) 0).put((byte) 0)
                .put((byte) 0x04).put((byte) 17).put((byte) 0x40).put((byte) 0x15)
                .put((byte) (maxFrameSize >> 16)).putShort((short) maxFrameSize).putInt(bitrate).putInt(bitrate)
                .put((byte) 0x05).put((byte) 2).putShort(audioSpecificConfig)
                .put((byte) 0x06).put((byte) 1).put((byte) 2)
                .array();
        byte[] mp4a = box("mp4a",
                ByteBuffer.allocate(28).put(new byte[6]).putShort((short) 1).putLong(0)
                        .putShort((short) numChannels).putShort((short) 16).putInt(0).putInt(sampleRate << 16).array(),
                fullBox("esds", 0, esDescriptor));

        byte[] stbl = box("stbl",
                fullBox("stsd", 0, ByteBuffer.allocate(4).putInt(1).array(), mp4a),
                fullBox("stts", 0, ByteBuffer.allocate(12).putInt(1).putInt(numFrames).putInt(1024).array()),
                fullBox("stsc", 0, ByteBuffer.allocate(16).putInt(1).putInt(1).putInt(numFrames).putInt(1).array()),
                fullBox("stsz", 0, sampleSizes.array()),
                fullBox("stco", 0, ByteBuffer.allocate(8).putInt(1).putInt(0).array()));
        byte[] minf = box("minf",
                fullBox("smhd", 0, new byte[4]),
                box("dinf", fullBox("dref", 0, ByteBuffer.allocate(4).putInt(1).array(), fullBox("url ", 1))),
                stbl);
        byte[] mdia = box("mdia",
                fullBox("mdhd", 0, ByteBuffer.allocate(20).putInt(0).putInt(0).putInt(sampleRate)
                        .putInt(numFrames * 1024).putShort((short) 0x55C4).putShort((short) 0).array()),  // language "und"
                fullBox("hdlr", 0, ByteBuffer.allocate(33).putInt(0).put("soun".getBytes()).put(new byte[12])
                        .put("SoundHandler".getBytes()).put((byte) 0).array()),
                minf);
        byte[] tkhd = fullBox("tkhd", 7, putMatrix(ByteBuffer.allocate(80).putInt(0).putInt(0).putInt(1).putInt(0)
                .putInt(duration * 1000).putLong(0).putShort((short) 0).putShort((short) 0).putShort((short) 0x0100).putShort((short) 0))
                .putInt(0).putInt(0).array());
        byte[] mvhd = fullBox("mvhd", 0, putMatrix(ByteBuffer.allocate(96).putInt(0).putInt(0).putInt(1000)
                .putInt(duration * 1000).putInt(0x00010000).putShort((short) 0x0100).putShort((short) 0).putLong(0))
                .put(new byte[24]).putInt(2).array());
        byte[] moov = box("moov", mvhd, box("trak", tkhd, mdia));
        byte[] ftyp = box("ftyp", ByteBuffer.allocate(20).put("M4A ".getBytes()).putInt(0)
                .put("M4A ".getBytes()).put("mp42".getBytes()).put("isom".getBytes()).array());

        // stco is the last box of moov, so its chunk offset is moov's last 4 bytes. The one chunk
        // starts after the header and the codec config bytes.
        int headerSize = ftyp.length + moov.length + 8;
        ByteBuffer.wrap(moov).putInt(moov.length - 4, headerSize + frameSizes[0]);

        return ByteBuffer.allocate(headerSize).put(ftyp).put(moov).putInt(8 + dataSize).put("mdat".getBytes()).array();
    }

    private static ByteBuffer putMatrix(ByteBuffer buffer) {
        return buffer.putInt(0x00010000).putInt(0).putInt(0)
                .putInt(0).putInt(0x00010000).putInt(0)
                .putInt(0).putInt(0).putInt(0x40000000);
    }

    private static byte[] box(String type, byte[]... contents) {
        int size = 8;
        for (byte[] content : contents) {
            size += content.length;
        }
        ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
        for (byte[] content : contents) {
            box.put(content);
        }
        return box.array();
    }

    /**
     * A box whose content starts with version 0 and the given flags.
     */
    private static byte[] fullBox(String type, int flags, byte[]... contents) {
        byte[][] all = new byte[contents.length + 1][];
        all[0] = ByteBuffer.allocate(4).putInt(flags).array();
        System.arraycopy(contents, 0, all, 1, contents.length);
        return box(type, all);
    }
}
