package com.rensafen.indiafmradio.cutter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes the first audio track to 16-bit PCM held in memory, computes per-frame gains, and writes
 * a time range as WAV or AAC in MP4.
 */
public class RecordCutter {
    private File mInputFile = null;
    private String mFileType;
    private int mFileSize;
    private int mAvgBitRate;  // Average bit rate in kbps.
    private int mSampleRate;
    private int mChannels;
    private int mNumSamples;  // total number of samples per channel in audio file
    private ShortBuffer mDecodedSamples;  // shared buffer with mDecodedBytes.
    // mDecodedSamples has sampleRate * channels * duration shorts.
    // (Shorts in a different byteOrder, because we're reading in little-endian.)
    private ByteBuffer mDecodedBytes;  // Decoded PCM audio.
    private int mNumFrames;
    private int[] mFrameGains;
    private int[] mFrameLens;
    private int[] mFrameOffsets;

    public void writeWAVFile(File outputFile, float startTime, float endTime) throws IOException {
        // The sample index is truncated before scaling, so the offset stays on a whole frame of
        // all channels; 1.5 s at 44100 Hz stereo gives 66150 * 4 = 264600 bytes.
        int startOffset = (int)(startTime * mSampleRate) * 2 * mChannels;  // 2 bytes per short.
        int numSamples = (int)((endTime - startTime) * mSampleRate);
        FileOutputStream fos = new FileOutputStream(outputFile);
        byte[] header = WAVHeader.getWAVHeader(mSampleRate, mChannels, numSamples);
        fos.write(header);

        final int bufferSize = 1024 * mChannels * 2;  // 1024 samples per channel.
        byte[] tempBuffer = new byte[bufferSize];

        ((Buffer) mDecodedBytes).position(startOffset);
        int numBytesLeft = numSamples * mChannels * 2;  // 2 bytes per short.
        // Writes full 1024-sample blocks; past the end of the decoded data the block is
        // zero-padded, so the written length always matches the header.
        while (numBytesLeft >= tempBuffer.length) {
            if (mDecodedBytes.remaining() < tempBuffer.length) {
                // Fill tempBuffer to the end with zeroes.
                for (int i = mDecodedBytes.remaining(); i < tempBuffer.length; i++) {
                    tempBuffer[i] = 0;
                }
                mDecodedBytes.get(tempBuffer, 0, mDecodedBytes.remaining());
            } else {
                mDecodedBytes.get(tempBuffer);
            }
            numBytesLeft -= tempBuffer.length;
            // Every stereo block has its channels swapped before writing.
            if (mChannels == 2) {
                swapLeftRightChannels(tempBuffer);
            }
            fos.write(tempBuffer);
        }
        // In the tail, the swap runs over the whole buffer, but only numBytesLeft bytes are
        // written.
        if (numBytesLeft > 0) {
            if (mDecodedBytes.remaining() < numBytesLeft) {
                // Fill tempBuffer to the end with zeroes.
                for (int i = mDecodedBytes.remaining(); i < numBytesLeft; i++) {
                    tempBuffer[i] = 0;
                }
                mDecodedBytes.get(tempBuffer, 0, mDecodedBytes.remaining());
            } else {
                mDecodedBytes.get(tempBuffer, 0, numBytesLeft);
            }
            if (mChannels == 2) {
                swapLeftRightChannels(tempBuffer);
            }
            fos.write(tempBuffer, 0, numBytesLeft);
        }

        fos.close();
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void readFile(File inputFile) throws Exception{
        MediaExtractor extractor = new MediaExtractor();

        mInputFile = inputFile;
        //get the file extension from filepath
        String[] pathParts = mInputFile.getPath().split("\\.");
        mFileType = pathParts[pathParts.length - 1];

        mFileSize = (int) mInputFile.length();
        extractor.setDataSource(mInputFile.getPath());
        int numTracks = extractor.getTrackCount();
        // find and select the first audio track present in the file.
        int i;
        MediaFormat format = null;
        // If no audio track exists, i ends at numTracks and format holds the last track's format,
        // so the index check below decides, not a null check.
        for (i = 0; i < numTracks; i++) {
            format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                break;
            }
        }
        if (i == numTracks) {
            extractor.release();
            throw new Exception("No audio track found in " + mInputFile);
        }
        mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Expected total number of samples per channel.
        int expectedNumSamples =
                (int)((format.getLong(MediaFormat.KEY_DURATION) / 1000000.f) * mSampleRate + 0.5f);

        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        // This is the buffer of decoded audio bytes we will eventually save into.
        ByteBuffer decodedSamplesByteBuffer =
                ByteBuffer.allocate(1<<20);
        // Whether the input has ended.
        boolean sawInputEOS = false;
        // Extract audio from file and feed to decoder.
        // Decode bytes and save what we get from decoder (output buffers).
        boolean isFirst = true;
        int decodedSize = 0;
        byte[] decodedBytes = null;
        int totalSizeRead = 0;
        do {
            int inputBufIndex = codec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputBufIndex >= 0) {
                ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                int sampleSize = extractor.readSampleData(dstBuf, 0 /* offset */);
                /*
                 * Sometimes the first sample is zero byte long, and the real first data chunk is
                 * at second sample. We handle that case.
                 */
                if (isFirst && format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)
                        && sampleSize == 2) {
                    extractor.advance();
                    totalSizeRead += sampleSize;
                } else if (sampleSize < 0) {
                    codec.queueInputBuffer(inputBufIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;
                } else {
                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                    totalSizeRead += sampleSize;
                }
                isFirst = false;
            }
            // Get decoded stream from the decoder output buffers.
            int outputBufIndex = codec.dequeueOutputBuffer(info, 100);
            if (outputBufIndex >= 0 && info.size > 0) {

                // The scratch array only grows, to the largest output chunk seen so far.
                if (decodedSize < info.size) {
                    decodedSize = info.size;
                    decodedBytes = new byte[decodedSize];
                }
                codecOutputBuffers[outputBufIndex].get(decodedBytes, 0, info.size);
                ((Buffer) codecOutputBuffers[outputBufIndex]).clear();
                if (decodedSamplesByteBuffer.remaining() < info.size) {
                    //size needed to store all the samples in that sequence
                    int position = decodedSamplesByteBuffer.position();
                    // Extrapolates the final PCM size from the compressed bytes read so far, plus
                    // 20%; 1 MiB decoded after 100,000 of 1,000,000 bytes gives 12,582,912. The
                    // size is at least info.size + 5 MiB beyond position.
                    int newSize = (int)(position * (mFileSize * 1.0 / totalSizeRead) * 1.2);
                    if (newSize - position < info.size + 5 * (1<<20)) {
                        newSize = position + info.size + 5 * (1<<20);
                    }
                    ByteBuffer newDecodedBytes = null;

                    // Try to allocate memory. If we are OOM, retry up to 10 times.
                    int retry = 10;
                    while (retry > 0) {
                        try {
                            newDecodedBytes = ByteBuffer.allocate(newSize);
                            break;
                        } catch (OutOfMemoryError oome) {
                            retry--;
                        }
                    }
                    // After 10 failed allocations, decoding stops and the samples decoded so far
                    // are kept.
                    if (retry == 0) {
                        // Failed to allocate memory... Stop reading more data and finalize the
                        // instance with the data decoded so far.
                        break;
                    }
                    ((Buffer) decodedSamplesByteBuffer).rewind();
                    // Copies the whole old buffer up to its limit; the position is then restored,
                    // so new PCM is appended after the existing data.
                    newDecodedBytes.put(decodedSamplesByteBuffer);
                    decodedSamplesByteBuffer = newDecodedBytes;
                    ((Buffer) decodedSamplesByteBuffer).position(position);
                }
                decodedSamplesByteBuffer.put(decodedBytes, 0, info.size);
                codec.releaseOutputBuffer(outputBufIndex, false /* render */);
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // We stop writing the data and stop reading more data from the decoder,
            // and finalize the instance with the data decoded so far.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
            //stop reading more data from decoder if sample has reached the number required
            if (decodedSamplesByteBuffer.position() / (2 * mChannels) >= expectedNumSamples) {
                break;
            }
        } while (true);

        mDecodedBytes = decodedSamplesByteBuffer;
        mNumSamples = decodedSamplesByteBuffer.position() / (mChannels * 2);  // One sample = 2 bytes.

        int numDecodedSamples = decodedSamplesByteBuffer.position() / (mChannels * 2);  // One sample = 2 bytes.
        ((Buffer) decodedSamplesByteBuffer).rewind();
        // The order is set before asShortBuffer because the view takes the byte order in effect
        // when it is created; it spans from byte 0 to the buffer's limit.
        decodedSamplesByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        mDecodedSamples = decodedSamplesByteBuffer.asShortBuffer();
        //samples per second relative to decoded samples
        float rate = (float)mSampleRate / numDecodedSamples;
        // Bits in the file divided by the decoded duration, in kbps: 3,000,000 bytes over 180 s
        // gives 133.
        mAvgBitRate = (int)(mFileSize * 8 * rate / 1000.0f);

        extractor.release();
        codec.stop();
        codec.release();

        /**
         * Compute gains
         */
        mNumFrames = mNumSamples / getSamplesPerFrame();
        if (mNumSamples % getSamplesPerFrame() != 0) {
            mNumFrames++;
        }
        mFrameGains = new int[mNumFrames];
        mFrameLens = new int[mNumFrames];
        mFrameOffsets = new int[mNumFrames];
        int gain, value,frameLen;
        // Estimated bytes per frame at the average bit rate: 133 kbps at 44100 Hz gives about 386.
        frameLen = (int)((mAvgBitRate*1000)/8 *((float) getSamplesPerFrame()/mSampleRate));
        for (i = 0; i < mNumFrames; i++) {
            gain = -1;
            // Gain is the peak over the frame of the channel-averaged absolute sample; samples
            // past the end count as 0.
            for(int j = 0; j < getSamplesPerFrame(); j++) {
                value = 0;
                for (int k = 0; k < mChannels; k++) {
                    if (mDecodedSamples.remaining() > 0) {
                        value += Math.abs(mDecodedSamples.get());
                    }
                }
                value /= mChannels;
                if (gain < value) {
                    gain = value;
                }
            }
            mFrameGains[i] = (int)Math.sqrt(gain);  // sqrt of the frame's peak channel-averaged amplitude
            mFrameLens[i] = frameLen;
            mFrameOffsets[i] = (int)((mAvgBitRate*1000)/8 * i * ((float) getSamplesPerFrame()/mSampleRate));
        }
        ((Buffer) mDecodedSamples).rewind();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void writeFile(File outputFile, float startTime, float endTime) throws IOException {
        int startOffset = (int)(startTime * mSampleRate) * 2 * mChannels;  // 2 bytes per short.
        int numSamples = (int)((endTime - startTime) * mSampleRate);
        // Mono input is encoded as stereo.
        int numChannels = (mChannels == 1) ? 2 : mChannels;
        // Create an MP4 encoder, and configure it with the correct bit rate, number of channels,
        // sample rate, codec, etc.
        MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        // Encodes at 64 kbps per output channel.
        int bitRate = 64000 * numChannels;
        MediaFormat format = MediaFormat.createAudioFormat(
                "audio/mp4a-latm", mSampleRate, numChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        float duration = (endTime - startTime);
        // Starting size with a 10% margin: 128000 / 8 * 10 s * 1.1 = 176000 bytes.
        int tmpBufferSize = (int) (bitRate / 8 * duration * 1.1);

        ByteBuffer encodedBytes = ByteBuffer.allocate(tmpBufferSize);
        ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();

        // put the samples in tempBuffer and then encode.

        final int bufferSize = 1024 * numChannels * 2;  // 1024 samples per channel.
        byte[] tempBuffer = new byte[bufferSize];

        ((Buffer) mDecodedBytes).position(startOffset);
        // Number of bytes we'll write to the file.
        numSamples += 2 * 1024;  // Assuming we're encoding to AAC.
        // Counted in source channels: each queued buffer consumes 1024 source samples per channel,
        // even when mono is duplicated to stereo.
        int numBytesLeft = numSamples * mChannels * 2;     // 2 bytes: short.
        int maxOutputBytes = 0;
        int numFrames = numSamples / 1024 + 1;
        int index = 0;  // Index into frameSizes.
        int numInputFrames = 0;  // Number of frames queued to the encoder.
        // 46148 samples gives 45 + 1 = 46 frames; since it is not a multiple of 1024, the array
        // gets 47 slots.
        int[] frameSizes = new int[(numSamples % 1024 == 0) ? numFrames : (numFrames + 1)];
        byte[] outputBytes = null;
        boolean sawEOS = false;
        do {
            int inputBufIndex = codec.dequeueInputBuffer(100);
            if ((!sawEOS) && (inputBufIndex >= 0)) {
                if (numBytesLeft <= 0) {
                    codec.queueInputBuffer(inputBufIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawEOS = true;
                } else {
                    ((Buffer) codecInputBuffers[inputBufIndex]).clear();
                    if (tempBuffer.length > codecInputBuffers[inputBufIndex].remaining()) {
                        continue;
                    }
                    // For mono, only half the buffer is read (1024 samples of 2 bytes), leaving
                    // room for duplication.
                    int sizeToEncode = (mChannels == 1) ?
                            (tempBuffer.length / 2) : tempBuffer.length;

                    // Fill tempBuffer to the end with zeroes.
                    if (mDecodedBytes.remaining() < sizeToEncode) {
                        for (int i = mDecodedBytes.remaining(); i < sizeToEncode; i++) {
                            tempBuffer[i] = 0;
                        }
                        mDecodedBytes.get(tempBuffer, 0, mDecodedBytes.remaining());
                    } else {
                        mDecodedBytes.get(tempBuffer, 0, sizeToEncode);  // Try to fill entire buffer...
                    }
                    // If mono, duplicate each sample into both channels.
                    // This is the reason why sizeToEncode is half of the tempBuffer size.
                    if (mChannels == 1) {
                        // Works backwards so unread source bytes are not overwritten. Each 2-byte
                        // sample at i-1..i goes to 2i-2..2i+1; for example, bytes 2046..2047 go to
                        // 4092..4095.
                        for (int i = sizeToEncode - 1; i >= 1; i -= 2) {
                            tempBuffer[2 * i + 1] = tempBuffer[i];
                            tempBuffer[2 * i] = tempBuffer[i - 1];
                            tempBuffer[2 * i - 1] = tempBuffer[2 * i + 1];
                            tempBuffer[2 * i - 2] = tempBuffer[2 * i];
                        }
                    }

                    numBytesLeft -= 1024 * mChannels * 2;
                    codecInputBuffers[inputBufIndex].put(tempBuffer);
                    // Timestamps come from the frame count; frame 10 at 44100 Hz is at 232199 us.
                    long presentationTimeUs = (long)((numInputFrames * 1024 * 1000000.0) / mSampleRate);
                    numInputFrames++;
                    codec.queueInputBuffer(inputBufIndex, 0, tempBuffer.length, presentationTimeUs,
                            0);
                }
            }
            // Get the encoded bytes from the encoder...
            int outputBufIndex = codec.dequeueOutputBuffer(outBuffInfo, 100);
            // Only chunks with data and a non-negative timestamp are recorded.
            if (outputBufIndex >= 0 && outBuffInfo.size > 0 && outBuffInfo.presentationTimeUs >= 0) {
                // Chunks past the array's end are still written, but their sizes are not recorded
                // for the header.
                if (index < frameSizes.length) {
                    //get the size of each frame
                    frameSizes[index++] = outBuffInfo.size;
                }
                if (maxOutputBytes < outBuffInfo.size) {
                    // increase encodedbyte buffer size when size greater than currently computed.
                    maxOutputBytes = outBuffInfo.size;
                    outputBytes = new byte[maxOutputBytes];
                }
                codecOutputBuffers[outputBufIndex].get(outputBytes, 0, outBuffInfo.size);
                ((Buffer) codecOutputBuffers[outputBufIndex]).clear();
                codec.releaseOutputBuffer(outputBufIndex, false);
                // Enlarge the encodedBytes ByteBuffer, if needed...
                if (encodedBytes.remaining() < outBuffInfo.size) {
                    // Grows by 20%, or to fit the chunk when that is more, copying the existing
                    // bytes and restoring the write position.
                    tmpBufferSize = Math.max((int) (tmpBufferSize * 1.2), encodedBytes.position() + outBuffInfo.size);
                    ByteBuffer tmp = ByteBuffer.allocate(tmpBufferSize);
                    int position = encodedBytes.position();
                    ((Buffer) encodedBytes).rewind();
                    tmp.put(encodedBytes);
                    ((Buffer) tmp).position(position);
                    encodedBytes = tmp;
                }
                encodedBytes.put(outputBytes, 0, outBuffInfo.size);
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }
            if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // Finalize the instance with the data provided so far. Don't care much about the
                // data being ignored...
                int encodedSize = encodedBytes.position();
                ((Buffer) encodedBytes).rewind();

                codec.stop();
                codec.release();
                FileOutputStream outputStream = null;
                byte[] buffer = new byte[4096];
                try {
                    outputStream = new FileOutputStream(outputFile);
                    byte[] header = MP4Header.getMP4Header(
                            mSampleRate, numChannels, frameSizes, bitRate, (int) duration);
                    outputStream.write(header);
                    // The strict comparison leaves an exact final 4096 bytes to the remainder
                    // branch.
                    while (encodedSize - encodedBytes.position() > buffer.length) {
                        encodedBytes.get(buffer);
                        outputStream.write(buffer);
                    }
                    int remainingBytes = encodedSize - encodedBytes.position();
                    if (remainingBytes > 0) {
                        encodedBytes.get(buffer, 0, remainingBytes);
                        outputStream.write(buffer, 0, remainingBytes);
                    }
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The file is closed and the failure goes to the caller, which reports it.
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    throw e;
                }
                break;
            }
        } while (true);
    }

    // Swap left and right channels in the byte array passed in. Only needed for stereo audio.
    private void swapLeftRightChannels(byte[] byteArr) {
        byte leftLow = 0;
        byte leftHigh = 0;
        byte rightLow = 0;
        byte rightHigh = 0;
        // Arrays whose length is not a multiple of 4 are left unchanged; each 4 bytes hold one
        // 16-bit left and one 16-bit right sample.
        if (byteArr.length % 4 != 0) {
            return;
        }
        for (int i = 0; i < byteArr.length; i += 4) {
            leftLow = byteArr[i];
            leftHigh = byteArr[i + 1];
            rightLow = byteArr[i + 2];
            rightHigh = byteArr[i + 3];
            byteArr[i] = rightLow;
            byteArr[i + 1] = rightHigh;
            byteArr[i + 2] = leftLow;
            byteArr[i + 3] = leftHigh;
        }
    }

    /**
     * This fixed frame size sets both the gain frame length and the encoder's input block size.
     */
    public int getSamplesPerFrame() {
        return 1024; // corresponds to the frame size used in AAC (Advanced Audio Coding)
    }
}
