/*
 * Opens the microphone as mono 16-bit PCM at 44100 Hz and reports loudness as the largest absolute
 * sample in one buffer. startRecording must run before getAmplitude or stopRecording.
 * stopRecording releases the AudioRecord, so any later use needs a new startRecording.
 */
package com.cyveria.decibel;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecorder
{
    static final int SAMPLE_RATE = 44100;

    AudioRecord record;
    short[] buffer;

    public AudioRecorder(Context context)
    {
    }

    public void startRecording()
    {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // getMinBufferSize counts bytes and each sample takes two, so 3528 bytes give 1764 shorts.
        buffer = new short[size / 2];
        record.startRecording();
    }

    /** The largest absolute sample of one buffer read from the microphone. */
    public int getAmplitude()
    {
        int read = record.read(buffer, 0, buffer.length);
        int max = 0;
        // Only the samples actually read are scanned, so stale data is ignored; a negative error
        // code skips the loop and gives 0.
        for (int i = 0; i < read; i++)
            max = Math.max(max, Math.abs(buffer[i]));
        return max;
    }

    public void stopRecording()
    {
        record.stop();
        record.release();
    }
}
