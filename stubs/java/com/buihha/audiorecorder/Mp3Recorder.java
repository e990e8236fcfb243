// Stand-in for the Mp3Recorder library (com.buihha.audiorecorder, not served by any Maven repository),
// playing a microphone that hears silence: stopRecording writes, at the output path, an MP3 of silent
// MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) as long as the recording lasted.
package com.buihha.audiorecorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {
    private static final int FRAME_BYTES = 417;           // 144 * 128000 / 44100
    private static final double FRAMES_PER_SECOND = 44100 / 1152.0;

    private String outputFile;
    private long startedAt = -1;

    public void setOutputFile(String path) {
        outputFile = path;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void startRecording() throws IOException {
        if (startedAt < 0) startedAt = System.currentTimeMillis();
    }

    public void stopRecording() throws IOException {
        if (startedAt < 0) return;
        long millis = System.currentTimeMillis() - startedAt;
        startedAt = -1;
        int frames = (int) Math.max(1, millis * FRAMES_PER_SECOND / 1000);
        byte[] frame = new byte[FRAME_BYTES];   // header, then zero side info and data: silence
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            for (int i = 0; i < frames; i++) out.write(frame);
        }
    }
}
