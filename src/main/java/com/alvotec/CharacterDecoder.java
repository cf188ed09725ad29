/*
 * Decodes character input back into bytes through overridable steps. decodeStream wraps the input
 * in a PushbackInputStream and calls beginDecoding once. For each line it asks readLineLength for
 * a length, splits that length into decodeUnit calls, and then calls endLine. It calls endDecoding
 * once a DecodeStopException ends the loop. Every step receives the same pushback stream, so bytes
 * one step reads or pushes back are what the next step sees.
 */
package com.alvotec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class CharacterDecoder {
    protected abstract int getUnitSize();

    protected abstract int getLineLength();

    protected void beginDecoding(PushbackInputStream inputStream, OutputStream outputStream) {
    }

    protected void endDecoding(PushbackInputStream inputStream, OutputStream outputStream) {
    }

    protected int readLineLength(PushbackInputStream inputStream, OutputStream outputStream) {
        return this.getLineLength();
    }

    protected void endLine(PushbackInputStream inputStream, OutputStream outputStream) {
    }

    protected void decodeUnit(PushbackInputStream inputStream, OutputStream outputStream,
                              int length) throws IOException {
        // The default throws at once, so a subclass that does not override this decodes nothing
        // and goes straight to endDecoding.
        throw new DecodeStopException();
    }

    /**
     * Fills buffer from offset one byte at a time. Returns -1 only if input ends before any byte
     * is read; otherwise returns the count read, which is below length when input runs out early.
     */
    protected int readBytes(InputStream inputStream, byte[] buffer, int offset, int length)
            throws IOException {
        for (int index = 0; index < length; ++index) {
            int value = inputStream.read();
            if (value == -1) {
                return index == 0 ? -1 : index;
            }

            buffer[index + offset] = (byte) value;
        }

        return length;
    }

    public void decodeStream(InputStream inputStreams, OutputStream outputStreams) throws IOException {
        int totalBytes = 0;
        PushbackInputStream pushbackStream = new PushbackInputStream(inputStreams);
        this.beginDecoding(pushbackStream, outputStreams);

        // Decoding runs until decodeUnit signals the end of input with DecodeStopException.
        try {
            while (true) {
                int lineLength = this.readLineLength(pushbackStream, outputStreams);

                int position;
                // Full units are decoded while another unit still fits strictly before the line
                // end. With unit 4 and line length 10, this runs at positions 0 and 4 and stops at
                // 8.
                for (position = 0; position + this.getUnitSize() < lineLength; position += this.getUnitSize()) {
                    this.decodeUnit(pushbackStream, outputStreams, this.getUnitSize());
                    totalBytes += this.getUnitSize();
                }

                // Exactly one more call follows. It gets a full unit when the line ends on a unit
                // boundary (length 8 after position 4), otherwise the remainder (10 - 8 = 2 in the
                // example above).
                if (position + this.getUnitSize() == lineLength) {
                    this.decodeUnit(pushbackStream, outputStreams, this.getUnitSize());
                    totalBytes += this.getUnitSize();
                } else {
                    this.decodeUnit(pushbackStream, outputStreams, lineLength - position);
                    totalBytes += lineLength - position;
                }

                this.endLine(pushbackStream, outputStreams);
            }
        } catch (DecodeStopException e) {
            this.endDecoding(pushbackStream, outputStreams);
        }
    }

    public byte[] decodeString(String string)
            throws IOException {
        byte[] bytes = new byte[string.length()];
        // Each byte takes the low 8 bits of the matching char, so chars above 0xFF lose their high
        // bits.
        string.getBytes(0, string.length(), bytes, 0);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        this.decodeStream(byteArrayInputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
