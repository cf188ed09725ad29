/*
 * Encodes bytes as text line by line. encodeStream reads up to getBytesPerLine bytes and passes
 * the count to encodeBufferHeader. It then hands the line to encodeAtom in getBytesPerUnit slices
 * and ends each full line with encodeLineEnd. setOutput must run before encodeLineEnd, because
 * that step writes through the shared printStream field.
 */
package com.alvotec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class CharacterEncoder {

    protected abstract int getBytesPerUnit();

    protected abstract int getBytesPerLine();

    /**
     * Wraps the current output stream and is replaced on every encodeStream call.
     */
    protected PrintStream printStream;

    protected void setOutput(OutputStream outputStream) {
        printStream = new PrintStream(outputStream);
    }

    protected void endEncoding(OutputStream outputStream) {
    }

    protected void encodeLineEnd(OutputStream outputStream) {
        printStream.println();
    }

    protected void encodeBufferHeader(OutputStream outputStream, int length) {
    }

    protected abstract void encodeAtom(OutputStream outputStream, byte[] data,
                                       int offset, int length) throws IOException;

    /**
     * Returns the number of bytes read, or 0 when input is already at its end. Buffer slots past
     * that count keep bytes from the previous line.
     */
    protected int readBuffer(InputStream inputStream, byte[] buffer)
            throws IOException {
        for (int index = 0; index < buffer.length; ++index) {
            int value = inputStream.read();
            if (value == -1) {
                return index;
            }

            buffer[index] = (byte) value;
        }

        return buffer.length;
    }

    public void encodeStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[this.getBytesPerLine()];
        this.setOutput(outputStream);

        while (true) {
            int count = this.readBuffer(inputStream, buffer);
            if (count == 0) {
                break;
            }

            this.encodeBufferHeader(outputStream, count);

            // The last slice may be short: with 3-byte units and count 5, the atoms are (0,3) and
            // (3,2).
            for (int position = 0; position < count; position += this.getBytesPerUnit()) {
                if (position + this.getBytesPerUnit() <= count) {
                    this.encodeAtom(outputStream, buffer, position, this.getBytesPerUnit());
                } else {
                    this.encodeAtom(outputStream, buffer, position, count - position);
                }
            }

            // A short line means input is exhausted, so it gets no line end. An input that is an
            // exact multiple of the line size instead ends after a line end followed by a read
            // returning 0.
            if (count < this.getBytesPerLine()) {
                break;
            }

            this.encodeLineEnd(outputStream);
        }

        this.endEncoding(outputStream);
    }

    public String encodeToString(byte[] texts) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(texts);
        String result = null;

        try {
            this.encodeStream(byteArrayInputStream, byteArrayOutputStream);
            // ISO-8859-1 maps every byte to exactly one char, so the text holds the encoded bytes
            // one to one.
            return byteArrayOutputStream.toString("8859_1");
        } catch (Exception e) {
            // Any failure, including an IOException from the streams, becomes an Error.
            throw new Error("CharacterEncoder.encode internal error");
        }
    }
}
