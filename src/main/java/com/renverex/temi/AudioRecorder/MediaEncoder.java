/*
 * Encodes mono raw audio to AAC with the platform MediaCodec encoder and writes it as ADTS frames
 * to one fixed temporary file. Callers push buffers through onNextDataToEncode into an unbounded
 * queue. An encoding thread copies them into codec input buffers, while a writing thread drains
 * codec output, puts a seven-byte ADTS header before each frame and appends it to the file stream.
 * Both threads share the codec, and the call order is construct, start, feed, stop,
 * closeFileStream, then release. stop sends an end-of-stream marker through the codec so the
 * writer can finish before the codec stops.
 */
package com.renverex.temi.AudioRecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.renverex.temi.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

/**
 * This class encodes raw audio into AAC using the native android AAC encoder. The output is saved
 * as a temporary file in the app's files directory.
 */
public class MediaEncoder {
    private final String MIME_TYPE = "audio/mp4a-latm";
    private final int CHANNEL_COUNT = 1;
    private final int BIT_RATE = 24000;
    private final int ADTS_HEADER_SIZE = 7;
    /**
     * Ordered from high to low; each entry has its own case in getSampleRateFreqIndex, so none of
     * them falls to the default index.
     */
    private final static int[] SAMPLING_RATES = {
            44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    public static final String APP_DIR = "Temi";
    public static final String AUDIO_RECORDER_TEMP_FILE = "temporaryRecording.aac";

    private FileOutputStream _audioOutputFileStream;
    private MediaCodec _mediaCodec;
    private MediaFormat _mediaFormat;
    private int _sampleRate = 0;
    /**
     * The constructor overwrites this with the index for the chosen rate; it goes into the
     * frequency field of every ADTS header.
     */
    private int _sampleRateAACIndex = 4;
    /**
     * Unbounded hand-off between the caller's thread and the encoding thread: add never blocks,
     * and take blocks the encoder until data arrives.
     */
    private final BlockingQueue<ByteBuffer> _rawAudioQueue = new LinkedBlockingQueue<>();

    private Thread _encodingThread, _writingThread;

    public static int[] getSampleRates() {
        return SAMPLING_RATES;
    }

    /**
     * Returns the same path on every call, so each recording replaces the previous temporary file;
     * the Temi folder under the app files directory is created when it is missing.
     */
    public static String getTempFilename() {
        String filepath = MainApplication.getAppContext().getFilesDir().getPath();
        File file = new File(filepath, APP_DIR);

        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + AUDIO_RECORDER_TEMP_FILE;
    }

    public MediaEncoder(int sampleRate) throws IOException {
        _sampleRate = sampleRate;
        // Computed from _sampleRate, so the assignment above must come first.
        _sampleRateAACIndex = getSampleRateFreqIndex();

        _mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, CHANNEL_COUNT);
        // BIT_RATE is 24000 bits per second for the single channel.
        _mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
    }

    public void start() throws IOException {
        // A new codec is created on each start, because release discards the previous one. The
        // output file is opened before the threads start, since the writer writes to it as soon as
        // frames appear.
        _mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        _mediaCodec.configure(_mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        _mediaCodec.start();

        setupOutputFile();
        setupEncodingThread();
        setupWritingThread();

        _encodingThread.start();
        _writingThread.start();
    }

    /**
     * Order matters. The encoder thread is stopped first so it queues the end-of-stream buffer.
     * The writer exits when it sees that flag and is joined. Only then is the codec stopped,
     * because stopping it earlier would make the writer's dequeue calls throw.
     */
    public void stop() throws InterruptedException {
        if (_encodingThread != null && _encodingThread.isAlive()) {
            finalizeEncodingThread();
        }

        if (_writingThread != null && _writingThread.isAlive()) {
            _writingThread.join();
        }

        _mediaCodec.stop();
    }

    /**
     * Call after stop, once the writer has stopped writing; a second call does nothing because the
     * field is reset to null.
     */
    public void closeFileStream() throws IOException {
        if (_audioOutputFileStream != null) {
            _audioOutputFileStream.close();
            _audioOutputFileStream = null;
        }
    }

    /**
     * Needs a codec from start that has already been stopped; start must run again before the
     * encoder is reused.
     */
    public void release(boolean deleteOutputFile) throws IOException {
        _mediaCodec.release();
        _mediaCodec = null;

        if (deleteOutputFile) {
            deleteOutputFile();
        }
    }

    /**
     * The buffer is read later on the encoding thread, from index 0 to its limit, and its position
     * is moved, so the caller must not reuse it after handing it over.
     */
    public void onNextDataToEncode(ByteBuffer nextDataToEncode) {
        _rawAudioQueue.add(nextDataToEncode);
    }

    private void finalizeEncodingThread() throws InterruptedException {
        synchronized (this) {
            // Polls every 100 ms until the encoder has taken all queued buffers. The encoder
            // checks the interrupt flag only between buffers, so the last buffer it took is still
            // fed in full before it exits.
            while (!_rawAudioQueue.isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) { }
            }

            _encodingThread.interrupt();
            _encodingThread.join();
        }
    }

    private void setupEncodingThread() {
        _encodingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer[] inputBuffers = null;

                // Before API 21 the input buffers come as one array fetched once; later versions
                // look up each buffer by index.
                if (Build.VERSION.SDK_INT < 21) {
                    inputBuffers = _mediaCodec.getInputBuffers();
                }

                while (!Thread.interrupted()) {
                    try {
                        // Blocks until audio arrives; an interrupt while waiting here throws and
                        // ends the loop.
                        ByteBuffer buffer = _rawAudioQueue.take();
                        ByteBuffer inputBuffer;

                        int bufferOffset = 0;
                        // Splits the buffer into chunks no larger than a codec input buffer. For
                        // example, 5000 bytes with a 4096-byte input buffer go in as 4096 and then
                        // 904. A dequeue that times out after 100 microseconds just retries.
                        while (bufferOffset < buffer.limit()) {
                            int inputBufferIndex = _mediaCodec.dequeueInputBuffer(100);

                            if (inputBufferIndex >= 0) {
                                if (Build.VERSION.SDK_INT >= 21) {
                                    inputBuffer = _mediaCodec.getInputBuffer(inputBufferIndex);
                                } else {
                                    inputBuffer = inputBuffers[inputBufferIndex];
                                }

                                inputBuffer.clear();

                                // Seeks back to the offset so each chunk starts right after the
                                // previous one.
                                buffer.position(bufferOffset);
                                int dataLength = buffer.limit() - buffer.position();
                                dataLength = Math.min(dataLength, inputBuffer.limit());

                                byte[] bytes = new byte[dataLength];
                                buffer.get(bytes,0, bytes.length);
                                inputBuffer.put(bytes,0, bytes.length);
                                bufferOffset += dataLength;

                                _mediaCodec.queueInputBuffer(inputBufferIndex, 0, bytes.length, 100, 0);
                            }
                        }
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e) {
                        RaygunClient.send(e);
                    }
                }

                // Waits as long as it takes for an input buffer to free up, since the writer
                // thread only exits once end of stream has been queued.
                int finalInputBufferIndex = _mediaCodec.dequeueInputBuffer(-1);

                if (finalInputBufferIndex >= 0) {
                    if (Build.VERSION.SDK_INT < 21) {
                        inputBuffers[finalInputBufferIndex].clear();
                    } else {
                        _mediaCodec.getInputBuffer(finalInputBufferIndex).clear();
                    }

                    // This is simulating the end of stream notification
                    _mediaCodec.queueInputBuffer(finalInputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }
        });
    }

    private void setupWritingThread() {
        _writingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer outputBuffer;
                ByteBuffer[] outputBuffers = null;

                if (Build.VERSION.SDK_INT < 21) {
                    outputBuffers = _mediaCodec.getOutputBuffers();
                }

                while (true) {
                    // A new BufferInfo on each pass, filled in by dequeueOutputBuffer.
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                    try {
                        // Waits for encoded samples to be output
                        int outIndex = _mediaCodec.dequeueOutputBuffer(bufferInfo, 100);

                        // Negative indexes, from a timeout or a status code, are ignored and the
                        // loop polls again.
                        if (outIndex >= 0) {
                            // Skips configuration format as in here the data can be discarded
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                _mediaCodec.releaseOutputBuffer(outIndex, false);
                                continue;
                            }

                            // End of stream is the normal exit; it arrives after the encoder
                            // thread queues its final empty buffer.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                _mediaCodec.releaseOutputBuffer(outIndex, false);
                                break;
                            }

                            if (Build.VERSION.SDK_INT >= 21) {
                                outputBuffer = _mediaCodec.getOutputBuffer(outIndex);
                            } else {
                                outputBuffer = outputBuffers[outIndex];
                            }

                            int outSize = bufferInfo.size;
                            // Bounds the buffer to this frame's bytes so that get copies exactly
                            // outSize of them.
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + outSize);

                            // The ADTS frame length includes the header, so a 200-byte frame
                            // becomes a 207-byte packet.
                            int actualDataSize = outSize + ADTS_HEADER_SIZE;

                            byte[] data = new byte[actualDataSize];
                            addADTSToPacket(data, actualDataSize);

                            outputBuffer.get(data, ADTS_HEADER_SIZE, outSize);
                            _audioOutputFileStream.write(data,0 , data.length);

                            _mediaCodec.releaseOutputBuffer(outIndex, false);
                        }
                    } catch (IllegalStateException e) {
                        RaygunClient.send(e);
                        break;
                    } catch (Exception e) {
                        RaygunClient.send(e);
                    }
                }
            }
        });
    }

    /**
     * Fills the first seven bytes of packet. The profile, frequency index and channel count go
     * into bytes 2 and 3, and the 13-bit frame length is split over bytes 3 to 5. For packetLength
     * 207, index 8 and one channel, byte 2 is 96, byte 3 is 64, byte 4 is 25 and byte 5 is 0xFF.
     */
    private void addADTSToPacket(byte[] packet, int packetLength) {
        int profile = 2;

        int freqIdx = _sampleRateAACIndex;
        int chanCfg = CHANNEL_COUNT;

        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLength >> 11));
        packet[4] = (byte) ((packetLength & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Maps each supported rate to its ADTS sampling-frequency index.
     */
    private int getSampleRateFreqIndex(){
        switch (_sampleRate) {
            case 7350: return 12;
            case 8000: return 11;
            case 11025: return 10;
            case 12000: return 9;
            case 16000: return 8;
            case 22050: return 7;
            case 24000: return 6;
            case 32000: return 5;
            case 44100: return 4;
            default:
                return 8; // set to 16kHz as default
        }
    }

    private void deleteOutputFile() throws IOException {
        File file = new File(getTempFilename());
        if (file.exists()) {
            file.delete();
        }
    }

    private void setupOutputFile() throws IOException {
        // Keeps a stream that is already open. Otherwise it opens the temp file, and
        // FileOutputStream truncates any earlier contents.
        if (_audioOutputFileStream == null) {
            File outputFile = new File(getTempFilename());

            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            _audioOutputFileStream = new FileOutputStream(outputFile);
        }
    }
}
