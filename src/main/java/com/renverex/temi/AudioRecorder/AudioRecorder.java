/*
 * The recorder runs as a small state machine: record opens the microphone and an encoder, then
 * starts a thread that feeds each PCM chunk to the encoder, counts samples and publishes a level
 * and the elapsed time. pause joins that thread and closes the microphone but keeps the encoder
 * and sample count, so a later record resumes into the same file at the same rate.
 * completeRecording and cancel both go through finish, which resets everything and then stops the
 * encoder. The public state-changing methods are synchronized; the reading thread shares
 * isReading, sampleRate and samplesRecorded with them through volatile fields.
 */
package com.renverex.temi.AudioRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

/**
 * The one recorder of the process: reads 16-bit mono PCM from the microphone, hands it to a
 * MediaEncoder that writes the AAC file, and publishes state, time and level updates.
 */
public class AudioRecorder {
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Two bytes per sample, matching ENCODING_PCM_16BIT mono; used to turn byte counts into sample
     * counts.
     */
    private static final int BYTES_PER_SAMPLE = 2;

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static AudioRecorder instance;

    /**
     * State and time replay their latest value to a new subscriber; updates and errors pass on new
     * items only.
     */
    public final BehaviorSubject<RecordingState> stateObservable = BehaviorSubject.createDefault(RecordingState.NoRecording);
    /**
     * Elapsed milliseconds, updated after each chunk and reset to 0 by finish.
     */
    public final BehaviorSubject<Long> currentTimeMillisecondsSubject = BehaviorSubject.createDefault(0L);
    /**
     * Each update carries the chunk's RMS level and the elapsed whole seconds.
     */
    public final PublishSubject<RecordingUpdate> recordingUpdateObservable = PublishSubject.create();
    /**
     * Only the reading thread publishes here, with RECORDING_FAILURE.
     */
    public final PublishSubject<AudioRecorderError> recordingErrorSubject = PublishSubject.create();

    /**
     * Non-null only between a successful openMicrophone and releaseMicrophone.
     */
    private AudioRecord audioRecord;
    private MediaEncoder mediaEncoder;
    private Thread readingThread;
    private volatile boolean isReading;
    /**
     * Zero until the first successful open; kept across pause so a resume reopens at the rate the
     * encoder was built for.
     */
    private volatile int sampleRate;
    /**
     * The minimum buffer size for the chosen rate, also the size of each read.
     */
    private int bufferSize;
    /**
     * Incremented only by the reading thread; finish resets it after that thread has been joined.
     */
    private volatile long samplesRecorded;

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    private AudioRecorder() {
    }

    /**
     * Starts a new recording, or resumes a paused one into the same file; does nothing while
     * recording. Throws, leaving NoRecording, when the microphone or the encoder cannot start.
     */
    public synchronized void record() throws IOException {
        // A second record while recording does nothing.
        if (getRecordingState() == RecordingState.Recording) {
            return;
        }

        if (getRecordingState() == RecordingState.NoRecording) {
            // SetupRecording is published before the microphone opens, so subscribers see the
            // setup phase.
            stateObservable.onNext(RecordingState.SetupRecording);
            try {
                // openMicrophone sets sampleRate, so it must run before the encoder is built with
                // that rate.
                openMicrophone(MediaEncoder.getSampleRates());
                mediaEncoder = new MediaEncoder(sampleRate);
                mediaEncoder.start();
            } catch (IOException | RuntimeException e) {
                // Closes a microphone that opened before the encoder failed; releaseMicrophone is
                // a no-op when it never opened.
                releaseMicrophone();
                mediaEncoder = null;
                stateObservable.onNext(RecordingState.NoRecording);
                throw e;
            }
        } else {
            // Paused: only the original rate is tried, keeping the file at one rate; if the device
            // refuses it, IllegalStateException leaves the state Paused.
            openMicrophone(new int[] {sampleRate});
        }

        // The thread is running before Recording is published.
        startReading();
        stateObservable.onNext(RecordingState.Recording);
    }

    /**
     * Stops reading and releases the microphone; the encoder and the elapsed time are kept.
     */
    public synchronized void pause() {
        // Paused, NoRecording and SetupRecording all make pause a no-op.
        if (getRecordingState() != RecordingState.Recording) {
            return;
        }
        // The thread is joined before the microphone is released, so no read runs on a released
        // AudioRecord.
        stopReading();
        releaseMicrophone();
        stateObservable.onNext(RecordingState.Paused);
    }

    /**
     * Ends the recording and keeps the AAC file at MediaEncoder.getTempFilename().
     */
    public synchronized void completeRecording() throws IOException, InterruptedException {
        finish(false);
    }

    /**
     * Ends the recording and deletes its file.
     */
    public synchronized void cancel() throws IOException, InterruptedException {
        finish(true);
    }

    public long getCurrentLengthInMilliseconds() {
        // Samples over rate: 44100 samples at 44100 Hz gives 1000 ms. The max guards the division
        // while sampleRate is still 0.
        return samplesRecorded * 1000 / Math.max(sampleRate, 1);
    }

    public RecordingState getRecordingState() {
        // The subject starts at NoRecording, so this is never null.
        return stateObservable.getValue();
    }

    /**
     * Works from any state: with no encoder it only resets time and state. Counters and state are
     * reset before the encoder is stopped, so subscribers see NoRecording even when stopping the
     * encoder throws.
     */
    private void finish(boolean deleteOutputFile) throws IOException, InterruptedException {
        stopReading();
        releaseMicrophone();
        MediaEncoder encoder = mediaEncoder;
        mediaEncoder = null;
        samplesRecorded = 0;
        currentTimeMillisecondsSubject.onNext(0L);
        stateObservable.onNext(RecordingState.NoRecording);

        if (encoder != null) {
            encoder.stop();
            encoder.closeFileStream();
            encoder.release(deleteOutputFile);
        }
    }

    /**
     * Opens the microphone at the first of the given rates that the device accepts.
     */
    private void openMicrophone(int[] sampleRates) {
        // Rates are tried in the given order; the first one that opens, starts and reports
        // RECORDSTATE_RECORDING wins.
        for (int rate : sampleRates) {
            int minBufferSize = AudioRecord.getMinBufferSize(rate, CHANNEL_CONFIG, AUDIO_FORMAT);
            // getMinBufferSize returns a negative error code for a rate or format the device does
            // not support.
            if (minBufferSize <= 0) {
                continue;
            }
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, CHANNEL_CONFIG, AUDIO_FORMAT, minBufferSize);
            // Each refused AudioRecord is released before the next rate is tried.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                continue;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                record.release();
                continue;
            }
            audioRecord = record;
            sampleRate = rate;
            bufferSize = minBufferSize;
            return;
        }
        // Reached when every rate failed, or the array was empty.
        throw new IllegalStateException("The microphone could not be started");
    }

    private void releaseMicrophone() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void startReading() {
        // Local copies let the thread keep its record and encoder even after finish nulls the
        // fields.
        final AudioRecord record = audioRecord;
        final MediaEncoder encoder = mediaEncoder;
        final byte[] buffer = new byte[bufferSize];

        // Set before the thread starts so its first loop check sees true.
        isReading = true;
        readingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // stopReading clears the flag; the current read finishes first, so the loop
                    // ends after at most one more chunk.
                    while (isReading) {
                        int bytesRead = record.read(buffer, 0, buffer.length);
                        // A negative result is an AudioRecord error code; throwing sends it to the
                        // catch below.
                        if (bytesRead < 0) {
                            throw new IOException("Reading from the microphone failed: " + bytesRead);
                        }
                        if (bytesRead == 0) {
                            continue;
                        }

                        // The chunk is copied because the buffer is overwritten by the next read;
                        // flip sets position 0 and limit to bytesRead.
                        ByteBuffer chunk = ByteBuffer.allocate(bytesRead);
                        chunk.put(buffer, 0, bytesRead);
                        chunk.flip();
                        encoder.onNextDataToEncode(chunk);

                        // For example 3528 bytes is 1764 samples, adding 40 ms at 44100 Hz.
                        samplesRecorded += bytesRead / BYTES_PER_SAMPLE;
                        long milliseconds = getCurrentLengthInMilliseconds();
                        // Integer division gives whole seconds: 1999 ms is reported as 1.
                        recordingUpdateObservable.onNext(new RecordingUpdate(rms(buffer, bytesRead), milliseconds / 1000));
                        currentTimeMillisecondsSubject.onNext(milliseconds);
                    }
                } catch (Exception e) {
                    RaygunClient.send(e);
                    recordingErrorSubject.onNext(AudioRecorderError.RECORDING_FAILURE);
                }
            }
        });
        readingThread.start();
    }

    private void stopReading() {
        // Clearing the flag before join lets the loop exit so join can return.
        isReading = false;
        if (readingThread != null) {
            try {
                readingThread.join();
            } catch (InterruptedException e) {
                // On interruption the flag is restored and the thread reference is dropped without
                // waiting.
                Thread.currentThread().interrupt();
            }
            readingThread = null;
        }
    }

    /**
     * Root mean square of the chunk's little-endian 16-bit samples.
     */
    private static double rms(byte[] buffer, int length) {
        // An odd trailing byte is ignored; a chunk of one byte gives 0.
        int samples = length / BYTES_PER_SAMPLE;
        if (samples == 0) {
            return 0;
        }
        double sumOfSquares = 0;
        for (int i = 0; i < samples; i++) {
            // Little-endian: the low byte is masked to 0..255 and the high byte keeps its sign.
            // Bytes 0x10, 0x00 give 16; 0x00, 0x80 give -32768.
            short sample = (short) ((buffer[2 * i] & 0xFF) | (buffer[2 * i + 1] << 8));
            // The largest square, 32768 squared, still fits in an int.
            sumOfSquares += sample * sample;
        }
        // A steady tone alternating 1000 and -1000 gives an RMS of 1000.
        return Math.sqrt(sumOfSquares / samples);
    }
}
