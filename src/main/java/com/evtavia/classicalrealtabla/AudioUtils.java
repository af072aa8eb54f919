/*
 * Turns recorded 16-bit samples into bytes and wraps a raw PCM file in a 44-byte WAV header.
 * toByteArray prepares sample buffers for writing; rawToWave then reads the finished raw file in
 * chunks and copies it behind the header into the wave file.
 */
package com.evtavia.classicalrealtabla;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** Raw 16-bit PCM to bytes and to a WAV file. */
public class AudioUtils {
    /** The first count samples as little-endian 16-bit bytes. */
    public static byte[] toByteArray(short[] samples, int count) {
        // Two bytes per sample, low byte first: 0x1234 gives 0x34 then 0x12, and -2 gives 0xFE
        // then 0xFF; count must not exceed samples.length.
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[i * 2] = (byte) (samples[i] & 0xff);
            bytes[i * 2 + 1] = (byte) ((samples[i] >> 8) & 0xff);
        }
        return bytes;
    }

    /** Writes wave: a mono PCM WAV header for sampleRate and bitsPerSample, then raw's bytes. */
    public static void rawToWave(File raw, File wave, long sampleRate, byte bitsPerSample, int bufferSize) throws FileNotFoundException {
        // The data size is the raw file's length, read once before copying; the RIFF size field is
        // that plus the 36 header bytes after it.
        long dataLength = raw.length();
        // Mono, so bytes per second is sampleRate times bytes per sample: 44100 Hz at 16 bits
        // gives 88200, and the block size written at offset 32 is 2.
        long byteRate = sampleRate * bitsPerSample / 8;
        try (FileInputStream in = new FileInputStream(raw); FileOutputStream out = new FileOutputStream(wave)) {
            byte[] header = new byte[44];
            ascii(header, 0, "RIFF");
            littleEndian(header, 4, 36 + dataLength, 4);
            ascii(header, 8, "WAVE");
            ascii(header, 12, "fmt ");
            littleEndian(header, 16, 16, 4);
            littleEndian(header, 20, 1, 2);
            littleEndian(header, 22, 1, 2);
            littleEndian(header, 24, sampleRate, 4);
            littleEndian(header, 28, byteRate, 4);
            littleEndian(header, 32, bitsPerSample / 8, 2);
            littleEndian(header, 34, bitsPerSample, 2);
            ascii(header, 36, "data");
            littleEndian(header, 40, dataLength, 4);
            out.write(header);
            // A zero or negative bufferSize is raised to one byte.
            byte[] buffer = new byte[Math.max(bufferSize, 1)];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            // A missing input or an output that cannot be opened reaches the caller; other I/O
            // errors are only printed and the method returns normally.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void ascii(byte[] header, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void littleEndian(byte[] header, int offset, long value, int size) {
        for (int i = 0; i < size; i++) {
            header[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
        }
    }
}
