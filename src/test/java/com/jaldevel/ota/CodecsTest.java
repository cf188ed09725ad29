/*
 * Checks the byte helpers of both OTAFactory classes and the CharacterEncoder and CharacterDecoder
 * frameworks. The checksum and hex round trips use fixed numbers. AES decryption is checked
 * against a cipher text made here with the JDK. The two frameworks are driven through the small
 * hex subclasses below, whose overrides they call back.
 */
package com.jaldevel.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alvotec.CharacterDecoder;
import com.alvotec.CharacterEncoder;
import com.alvotec.DecodeStopException;
import com.jaldevel.blellibNew.datafactory.OTAFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CodecsTest {

    @Test
    public void checksumSumsLengthBytesFromTheStartIndex() {
        byte[] bytes = {9, 1, 2, 3, 9};
        // Only the three bytes from index 1 count, 1 + 2 + 3 = 6; the 9s at both ends are left
        // out.
        assertEquals(6, OTAFactory.getCheckSum(bytes, 1, 3));
        byte[] high = {(byte) 0x80, (byte) 0xFF};
        // Bytes add as unsigned, 0x80 + 0xFF = 128 + 255 = 383 = 0x17F, where signed bytes would
        // give -129.
        assertEquals(0x17F, OTAFactory.getCheckSum(high, 0, 2));
        // The codelibNew class, given 2 then 0 for its last two arguments, is expected to give the
        // same 0x17F, so it must sum both bytes.
        assertEquals(0x17F, com.jaldevel.codelibNew.bluetoothKeyUtils.OTAFactory.getCheckSum(high, 2, 0));
    }

    @Test
    public void aesHexDecryptGivesTheHexTextBehindTheCipher() throws Exception {
        String key = "0123456789abcdef";
        // 40 hex digits of "firmware-key-0123456", then padding to a block
        String plain = OTAFactory.Bytes2HexString("firmware-key-0123456".getBytes()) + "00000000";
        // NoPadding needs whole 16-byte blocks: the 40 hex digits plus eight zeros are 48 ASCII
        // bytes, three blocks.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        String hex = OTAFactory.Bytes2HexString(cipher.doFinal(plain.getBytes()));
        // The expected text lacks the padding, so the method is expected to hex-decode, decrypt,
        // read the hex text back to bytes and drop the trailing zero bytes.
        assertEquals("firmware-key-0123456", OTAFactory.AESDescyptFromHexString(hex, key));
        assertArrayEquals(plain.getBytes(), OTAFactory.hexStr2Byte(OTAFactory.Bytes2HexString(plain.getBytes())));
    }

    @Test
    public void encoderAndDecoderFrameworksRoundTripThroughSubclasses() throws Exception {
        byte[] data = {1, 2, 3, (byte) 0xFE, 5};
        String text = new HexEncoder().encodeToString(data);
        // Five bytes at four a line give lines of four and one; with no line ends the output runs
        // on, in upper-case digits.
        assertEquals("010203FE05", text);
        assertArrayEquals(data, new HexDecoder().decodeString(text));
    }

    /** Two hex digits a byte, four bytes a line, no line ends. */
    private static final class HexEncoder extends CharacterEncoder {
        @Override
        protected int getBytesPerUnit() {
            return 1;
        }

        @Override
        protected int getBytesPerLine() {
            return 4;
        }

        @Override
        protected void encodeLineEnd(OutputStream outputStream) {
        }

        @Override
        protected void encodeAtom(OutputStream outputStream, byte[] data, int offset, int length) throws IOException {
            outputStream.write(String.format("%02X", data[offset]).getBytes());
        }
    }

    private static final class HexDecoder extends CharacterDecoder {
        @Override
        protected int getUnitSize() {
            return 2;
        }

        @Override
        protected int getLineLength() {
            return 8;
        }

        @Override
        protected void decodeUnit(PushbackInputStream inputStream, OutputStream outputStream, int length)
                throws IOException {
            byte[] digits = new byte[2];
            // A short read at the end of the text stops decoding rather than writing half a byte.
            if (readBytes(inputStream, digits, 0, 2) != 2) {
                throw new DecodeStopException();
            }
            outputStream.write(Integer.parseInt(new String(digits), 16));
        }
    }
}
