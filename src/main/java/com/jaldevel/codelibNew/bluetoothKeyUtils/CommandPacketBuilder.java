/*
 * Turns a PackConfig and a device, command and option triple into one byte array for a lock, and
 * supplies the keyed Sha1Digest routines that sign it. The three variable-length builders share
 * one pipeline on a 256-byte scratch buffer. Each writes a header, then an option-specific
 * payload, and for many options encrypts everything from the command byte on with AesEncrypter.
 * Each then appends the 8-byte result of hmacWithCounterAndData under a key chosen by device type,
 * then writes the checksum and length and copies out the used bytes. Where encryption runs it
 * comes before the MAC, so the MAC covers ciphertext. buildHandshakeFrame and buildInfoFrame
 * produce fixed-size frames without a MAC.
 */
package com.jaldevel.codelibNew.bluetoothKeyUtils;

import android.util.Log;
import com.jaldevel.codelibNew.crypto.AesEncrypter;
import com.jaldevel.codelibNew.model.PackConfig;
import com.jaldevel.codelibNew.otp.Sha1Digest;

/**
 * Builds the byte frames sent to a lock. A frame starts with 0xAA and a length field, carries the
 * device, command and option types and an optional payload (partly AES-encrypted in some variants),
 * followed by an 8-byte MAC and a checksum byte.
 * Also holds the HMAC-style helpers used to compute those MACs.
 */
public class CommandPacketBuilder {

    /**
     * Layout here is 0xAA, two length bytes, device type, the first ten secret-key bytes in clear,
     * command, option, payload, 8-byte MAC and checksum, with nothing encrypted. For an unknown
     * command type, or command 3 with option 3, no payload or MAC is added, so the result is the
     * 16 header bytes plus the checksum, 17 bytes in all.
     */
    public static byte[] buildSecureCommand(PackConfig param, int deviceType, int cmdType, int optType) {

        // aesKey and aesKey16 are separate byte arrays from the same secret key. aesKey feeds
        // payloads and derived MAC keys, and aesKey16 supplies the ten header bytes. Command 1
        // option 1 reads 20 bytes, so the key must encode to at least that many there.
        byte[] aesKey = param.getSecretKey().getBytes();
        byte[] aesKey16 = param.getSecretKey().getBytes();
        // The guest serial is copied as 20 raw bytes into the command-1 option-4 payload and into
        // the device-type-4 MAC key for command 2, so it must encode to at least 20 bytes on those
        // paths.
        byte[] hmacKey = param.getGuestSerial().getBytes();
        // The landlord serial keys every command-1 MAC, where its first 20 bytes are read. Some
        // command-3 paths copy all of it into a 21-byte buffer, so those paths need it to encode
        // to 20 or 21 bytes, otherwise an array index exception is thrown.
        byte[] hmacKeyLock = param.getLandlordSerial().getBytes();
        String serialNo = param.getSerialNo();
        // Scratch buffer for every layout built here; bytes never written stay zero, which is
        // where the unfilled gaps inside payloads get their zero value.
        byte[] data = new byte[256];
        // Index 0 holds the marker, and indices 1 and 2 hold the length, which is written last
        // once the size is known, so building starts at index 3.
        int pos = 3;
        data[0] = -86;
        data[pos] = (byte) deviceType;
        ++pos;
        // Ten key bytes sit in clear between device type and command, so command and option land
        // at indices 14 and 15 and every payload starts at 16.
        for (int i = 0; i < 10; i++) {
            data[pos + i] = aesKey16[i];
        }
        pos += 10;
        data[pos++] = (byte) cmdType;
        data[pos++] = (byte) optType;
        int counter;
        String aesData;
        byte[] hmac;
        if (cmdType == 1) {
            if (optType == 1) {
                // Option 1 carries the first 20 secret-key bytes: pos goes 16 to 36, the MAC takes
                // it to 44, and the checksum sits at 44. That gives a 45-byte frame with length
                // field 42.
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = aesKey[i];
                }
                pos += 20;
            } else if (optType == 2) {
                // Only the low 32 bits of the deadline are sent, most significant byte first.
                // Because the upper four bytes are dropped, the unsigned shift gives the same four
                // bytes a signed shift would.
                long weekDeadline = param.getWeekDeadline();
                data[pos] = (byte) (weekDeadline >>> 24);
                data[pos + 1] = (byte) (weekDeadline >>> 16);
                data[pos + 2] = (byte) (weekDeadline >>> 8);
                data[pos + 3] = (byte) weekDeadline;
                pos += 4;
            } else if (optType == 3) {
                // The deadline is divided by 1000 and then moved on by keyIndex hours. For
                // example, 1,700,000,000,000 with keyIndex 2 gives 1,700,000,000 + 7,200 =
                // 1,700,007,200, sent big-endian.
                long weekValidTime = param.getWeekDeadline() / 1000 + param.getKeyIndex() * 60 * 60;
                data[pos] = (byte) (weekValidTime >>> 24);
                data[pos + 1] = (byte) (weekValidTime >>> 16);
                data[pos + 2] = (byte) (weekValidTime >>> 8);
                data[pos + 3] = (byte) weekValidTime;
                pos += 4;
            } else if (optType == 4) {
                // Nine serial characters, each cast to its low byte, precede 20 guest-serial
                // bytes. A serial shorter than nine characters throws
                // StringIndexOutOfBoundsException, and the payload is 29 bytes.
                for (int i = 0; i < 9; i++) {
                    data[pos + i] = (byte) serialNo.charAt(i);
                }
                pos += 9;
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = hmacKey[i];
                }
                pos += 20;
            } else if (optType == 6) {
                // Each of these four fields is cut to its low byte, so values above 255 wrap, for
                // example a counter of 300 is sent as 44.
                data[pos] = (byte) param.getPermission();
                data[pos + 1] = (byte) param.getUserType();
                data[pos + 2] = (byte) param.getCounter();
                data[pos + 3] = (byte) param.getSyncTime();
                // two bytes left empty, then the timestamp
                long lastTime = param.getLastTime();
                // The last time follows at offsets 6 to 9 of the payload as its low 32 bits,
                // big-endian, making the payload ten bytes.
                data[pos + 6] = (byte) (lastTime >> 24);
                data[pos + 7] = (byte) (lastTime >> 16);
                data[pos + 8] = (byte) (lastTime >> 8);
                data[pos + 9] = (byte) lastTime;
                pos += 10;
            }

            // Every command-1 option signs with the landlord serial as key and the config's count
            // as counter. The signed message is the frame from device type to the end of the
            // payload, including the ten clear key bytes, as turned into a string by
            // OTAFactory.Bytes2AsciiString with arguments 3 and pos.
            counter = param.getCount();
            aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
            hmac = hmacWithCounterAndData(hmacKeyLock, counter, aesData);
            for (int i = 0; i < hmac.length; i++) {
                // Only eight bytes come back from hmacWithCounterAndData, which is why pos
                // advances by exactly 8 after the copy.
                data[pos + i] = hmac[i];
            }
            pos += 8;

        } else if (cmdType == 2) {
            // Device type 4 uses a 21-byte zero buffer holding the guest serial's first 20 bytes.
            // Other device types get a 20-byte key from hmacWithCounter on the secret key and the
            // config's mode. Command 2 adds no payload, so its MAC covers only the header.
            hmac = new byte[21];
            if (deviceType == 4) {
                for (int i = 0; i < 20; i++) {
                    hmac[i] = hmacKey[i];
                }
            } else {
                hmac = hmacWithCounter(aesKey, param.getMode());
            }
            counter = param.getCount();
            aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
            hmac = hmacWithCounterAndData(hmac, counter, aesData);
            for (int i = 0; i < hmac.length; i++) {
                data[pos + i] = hmac[i];
            }
            pos += 8;

        } else if (cmdType == 3) {
            // This 21-byte buffer survives only where key bytes are copied into it, meaning device
            // types outside 0 to 3 for options 1 and 2, and option 4. The other paths replace it
            // with a derived key.
            hmac = new byte[21];
            if (optType == 1 || optType == 2) {
                int slot = 0;
                // Device types 0 and 1 get a 12-byte block of slot, start and end, each 32-bit
                // big-endian. The slot comes from getSlot for type 1 and from getMode for type 0.
                if (deviceType == 0 || deviceType == 1) {
                    if (deviceType == 1) {
                        slot = param.getSlot();
                    } else {
                        slot = param.getMode();
                    }
                    long startTime = 0;
                    // A start of 0 is sent unchanged, while any other start, and always the end,
                    // is moved by keyIndex * 60. For example, start 1000, end 5000 and keyIndex 3
                    // give 1180 and 5180.
                    if (param.getStartTime() == 0) {
                        startTime = 0;
                    } else {
                        startTime = (param.getStartTime() + param.getKeyIndex() * 60);
                    }
                    long endTime = (param.getEndTime() + param.getKeyIndex() * 60);
                    data[pos++] = (byte) (slot >> 24);
                    data[pos++] = (byte) (slot >> 16);
                    data[pos++] = (byte) (slot >> 8);
                    data[pos++] = (byte) slot;
                    data[pos++] = (byte) (startTime >> 24);
                    data[pos++] = (byte) (startTime >> 16);
                    data[pos++] = (byte) (startTime >> 8);
                    data[pos++] = (byte) startTime;
                    data[pos++] = (byte) (endTime >> 24);
                    data[pos++] = (byte) (endTime >> 16);
                    data[pos++] = (byte) (endTime >> 8);
                    data[pos++] = (byte) endTime;
                } else if (deviceType == 2 || deviceType == 3 || deviceType == 4) {
                    int circleMode = param.getMode();
                    data[pos++] = (byte) (circleMode >> 24);
                    data[pos++] = (byte) (circleMode >> 16);
                    data[pos++] = (byte) (circleMode >> 8);
                    data[pos++] = (byte) circleMode;
                }
                // Types 0 and 1 derive the key with hmacBytesWithKey, using the hex string of the
                // secret key, the slot as counter and the serial as message. Types 2 and 3 use
                // hmacWithCounter on the mode, and all remaining types copy the landlord serial
                // bytes.
                if (deviceType == 0 || deviceType == 1) {
                    hmac = hmacBytesWithKey(OTAFactory.Bytes2HexString(aesKey), slot, serialNo);
                } else if (deviceType == 2 || deviceType == 3) {
                    hmac = hmacWithCounter(aesKey, param.getMode());
                } else {
                    for (int i = 0; i < hmacKeyLock.length; i++) {
                        hmac[i] = hmacKeyLock[i];
                    }
                }

                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 3) {


            } else if (optType == 4) {
                // Option 4 sends no payload and uses the landlord serial's first 20 bytes as key,
                // which throws if that serial encodes to fewer than 20 bytes.
                for (int i = 0; i < 20; i++) {
                    hmac[i] = hmacKeyLock[i];
                }

                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 5) {
                // Option 5 also has no payload and keys the MAC with hmacWithCounter on the secret
                // key and mode, whatever the device type.
                hmac = hmacWithCounter(aesKey, param.getMode());
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 17 || optType == 18) {
                // Options 17 and 18 write by absolute index, since the payload starts at 16 in
                // this layout. They put a 1 at 16, the last time at 17 to 20 and zeros at 21 to
                // 25, exactly the ten bytes pos then skips.
                data[16] = 1;
                long lastTime = param.getLastTime();
                data[17] = (byte) (lastTime >> 24);
                data[18] = (byte) (lastTime >> 16);
                data[19] = (byte) (lastTime >> 8);
                data[20] = (byte) lastTime;
                data[21] = 0;
                data[22] = 0;
                data[23] = 0;
                data[24] = 0;
                data[25] = 0;
                pos += 10;
                hmac = hmacWithCounter(aesKey, param.getMode());
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            }
        }
        // The checksum byte goes right after the MAC. Its arguments pos - 3 and 3 equal the count
        // and first index of the bytes from device type through the MAC.
        data[pos] = (byte) OTAFactory.getCheckSum(data, pos - 3, 3);
        // The length field counts device type through checksum, which is pos - 2 bytes, for
        // example 28 gives 26. Lowering pos here makes the copy below, of pos + 3 bytes, end right
        // after the checksum.
        pos -= 2;
        // The high length byte is fixed at 0 and the low byte is a plain cast, so a length above
        // 127 reads as negative in Java but keeps its unsigned value on the wire.
        data[1] = 0;
        data[2] = (byte) pos;
        byte[] temp = new byte[pos + 3];
        for (int i = 0; i < pos + 3; i++) {
            temp[i] = data[i];
        }
        return temp;
    }

    /**
     * Takes the same command and option codes as buildSecureCommand, but drops the ten clear key
     * bytes, so payloads start at index 8, and sets the first length byte to 0x10. Command 1
     * option 6, command 2, and command 3 options 4, 17 and 18 are AES-encrypted under the first 16
     * landlord-serial characters before the MAC. The other options go in clear. Returns null if
     * encryption throws, including when that serial has fewer than 16 characters, because the
     * substring is taken inside the try.
     */
    public static byte[] buildSecureCommandAlt(PackConfig param, int deviceType, int cmdType, int optType) {

        // The secret key is used both as raw payload, for command 1 option 1 where 20 bytes are
        // read, and as input to the MAC keys derived by hmacWithCounter and hmacBytesWithKey.
        byte[] aesKey16 = param.getSecretKey().getBytes();
        byte[] hmacKey = param.getGuestSerial().getBytes();
        byte[] hmacKeyLock = param.getLandlordSerial().getBytes();
        String serialNo = param.getSerialNo();
        byte[] data = new byte[256];
        int pos = 3;
        data[0] = -86;
        data[pos] = (byte) deviceType;
        ++pos;
        data[pos++] = (byte) cmdType;
        data[pos++] = (byte) optType;
        // Two zero bytes pad the header to eight bytes. Command-3 options 1 and 2 write over them
        // at indices 6 and 7 by absolute index.
        data[pos++] = 0;
        data[pos++] = 0;
        int counter;
        String aesData;
        byte[] hmac;
        if (cmdType == 1) {
            if (optType == 1) {
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = aesKey16[i];
                }
                pos += 20;
            } else if (optType == 2) {
                long weekDeadline = param.getWeekDeadline();
                data[pos] = (byte) (weekDeadline >>> 24);
                data[pos + 1] = (byte) (weekDeadline >>> 16);
                data[pos + 2] = (byte) (weekDeadline >>> 8);
                data[pos + 3] = (byte) weekDeadline;
                pos += 4;
            } else if (optType == 3) {
                long weekValidTime = param.getWeekDeadline() / 1000 + param.getKeyIndex() * 60 * 60;
                data[pos] = (byte) (weekValidTime >>> 24);
                data[pos + 1] = (byte) (weekValidTime >>> 16);
                data[pos + 2] = (byte) (weekValidTime >>> 8);
                data[pos + 3] = (byte) weekValidTime;
                pos += 4;
            } else if (optType == 4) {
                for (int i = 0; i < 9; i++) {
                    data[pos + i] = (byte) serialNo.charAt(i);
                }
                pos += 9;
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = hmacKey[i];
                }
                pos += 20;
            } else if (optType == 6) {
                data[pos] = (byte) param.getPermission();
                data[pos + 1] = (byte) param.getUserType();
                data[pos + 2] = (byte) param.getCounter();
                data[pos + 3] = (byte) param.getSyncTime();
                // two bytes left empty, then the timestamp
                long lastTime = param.getLastTime();
                data[pos + 6] = (byte) (lastTime >> 24);
                data[pos + 7] = (byte) (lastTime >> 16);
                data[pos + 8] = (byte) (lastTime >> 8);
                data[pos + 9] = (byte) lastTime;
                pos += 10;
                // The encrypted block runs from the command byte to the end of the payload. For
                // option 6 that is the 4 header bytes plus 10 payload bytes, so 14 bytes, not a
                // multiple of 16, and the whole ciphertext is kept.
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getLandlordSerial().substring(0, 16));
                    // a block-aligned payload drops the trailing padding block
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // Ciphertext replaces the plain bytes from index 4 on, so the device type at index
                // 3 stays in clear and is still part of the MAC input that begins at index 3.
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                // Everything after the new end is cleared, so plaintext left beyond the ciphertext
                // cannot reach the MAC slot, the checksum or the copied frame.
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }
            }

            // For option 6 the MAC covers the encrypted bytes; for the other command-1 options it
            // covers the clear payload.
            counter = param.getCount();
            aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
            hmac = hmacWithCounterAndData(hmacKeyLock, counter, aesData);
            for (int i = 0; i < hmac.length; i++) {
                data[pos + i] = hmac[i];
            }
            pos += 8;

        } else if (cmdType == 2) {

            // Command 2 has no payload, so only the four bytes from the command on are encrypted.
            // A 4-byte input is not a multiple of 16, so the whole ciphertext is kept.
            byte[] waitEncrypt = new byte[pos - 4];
            System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
            byte[] encrypt;
            byte[] encrypt2 = null;
            try {
                encrypt = AesEncrypter.encrypt(waitEncrypt, param.getLandlordSerial().substring(0, 16));
                if (waitEncrypt.length == 16) {
                    encrypt2 = new byte[16];
                    System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                } else if (waitEncrypt.length % 16 != 0) {
                    encrypt2 = encrypt;
                } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                    encrypt2 = new byte[encrypt.length - 16];
                    System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                    encrypt2 = new byte[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            for (int i = 0; i < encrypt2.length; i++) {
                data[i + 4] = encrypt2[i];
            }
            pos = 4 + encrypt2.length;
            for (int i = pos; i < data.length; i++) {
                data[i] = 0x00;
            }

            // The key choice matches the first builder: guest-serial bytes for device type 4,
            // otherwise hmacWithCounter on the secret key and mode.
            hmac = new byte[21];
            if (deviceType == 4) {
                for (int i = 0; i < 20; i++) {
                    hmac[i] = hmacKey[i];
                }
            } else {
                hmac = hmacWithCounter(aesKey16, param.getMode());
            }
            counter = param.getCount();
            aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
            hmac = hmacWithCounterAndData(hmac, counter, aesData);
            for (int i = 0; i < hmac.length; i++) {
                data[pos + i] = hmac[i];
            }
            pos += 8;

        } else if (cmdType == 3) {
            hmac = new byte[21];
            if (optType == 1 || optType == 2) {
                int slot = 0;
                if (deviceType == 0 || deviceType == 1) {
                    if (deviceType == 1) {
                        slot = param.getSlot();
                    } else {
                        slot = param.getMode();
                    }
                    long startTime = 0;
                    if (param.getStartTime() == 0) {
                        startTime = 0;
                    } else {
                        startTime = (param.getStartTime() + param.getKeyIndex() * 60);
                    }
                    long endTime = (param.getEndTime() + param.getKeyIndex() * 60);
                    // These writes go to fixed indices 6 to 17, over the two zero header bytes.
                    // pos grows from 8 to 20, so bytes 18 and 19 stay zero and fall inside the MAC
                    // input.
                    data[6] = (byte) (slot >> 24);
                    data[7] = (byte) (slot >> 16);
                    data[8] = (byte) (slot >> 8);
                    data[9] = (byte) slot;
                    data[10] = (byte) (startTime >> 24);
                    data[11] = (byte) (startTime >> 16);
                    data[12] = (byte) (startTime >> 8);
                    data[13] = (byte) startTime;
                    data[14] = (byte) (endTime >> 24);
                    data[15] = (byte) (endTime >> 16);
                    data[16] = (byte) (endTime >> 8);
                    data[17] = (byte) endTime;
                    pos += 12;
                } else if (deviceType == 2 || deviceType == 3 || deviceType == 4) {
                    int circleMode = param.getMode();
                    // The mode fills indices 6 to 9 and pos moves from 8 to 12, leaving the zero
                    // bytes at 10 and 11 inside the MAC input.
                    data[6] = (byte) (circleMode >> 24);
                    data[7] = (byte) (circleMode >> 16);
                    data[8] = (byte) (circleMode >> 8);
                    data[9] = (byte) circleMode;
                    pos += 4;
                }
                if (deviceType == 0 || deviceType == 1) {
                    hmac = hmacBytesWithKey(OTAFactory.Bytes2HexString(aesKey16), slot, serialNo);
                } else if (deviceType == 2 || deviceType == 3) {
                    hmac = hmacWithCounter(aesKey16, param.getMode());
                } else {
                    for (int i = 0; i < hmacKeyLock.length; i++) {
                        hmac[i] = hmacKeyLock[i];
                    }
                }

                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 3) {


            } else if (optType == 4) {

                // Option 4 encrypts only the four header bytes from the command on, then signs
                // with the landlord serial's first 20 bytes.
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getLandlordSerial().substring(0, 16));
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }


                for (int i = 0; i < 20; i++) {
                    hmac[i] = hmacKeyLock[i];
                }

                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 5) {
                // Option 5 is not encrypted in this builder; only the MAC, keyed by
                // hmacWithCounter on the secret key and mode, is added.
                hmac = hmacWithCounter(aesKey16, param.getMode());
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 17 || optType == 18) {
                // These are the ten bytes at 8 to 17: a 1, the last time big-endian, then five
                // zeros. pos becomes 18, so 14 bytes from the command on are encrypted.
                data[8] = 1;
                long lastTime = param.getLastTime();
                data[9] = (byte) (lastTime >> 24);
                data[10] = (byte) (lastTime >> 16);
                data[11] = (byte) (lastTime >> 8);
                data[12] = (byte) lastTime;
                data[13] = 0;
                data[14] = 0;
                data[15] = 0;
                data[16] = 0;
                data[17] = 0;
                pos += 10;
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getLandlordSerial().substring(0, 16));
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }

                // Options 17 and 18 key the MAC with hmacWithCounter for every device type,
                // including type 4.
                hmac = hmacWithCounter(aesKey16, param.getMode());
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            }
        }
        // The trailer is as in the first builder, except that index 1 holds 0x10 and the copy
        // length is written directly as pos + 1. For unencrypted command 3 option 5, pos goes 8 to
        // 16, the checksum sits at 16, the length is 14 and 17 bytes are returned.
        data[pos] = (byte) OTAFactory.getCheckSum(data, pos - 3, 3);
        data[1] = 0x10;
        data[2] = (byte) (pos - 2);
        byte[] temp = new byte[pos + 1];
        for (int i = 0; i < pos + 1; i++) {
            temp[i] = data[i];
        }
        return temp;
    }

    /**
     * Uses the header of buildSecureCommandAlt, but encrypts every command-1 and command-2 frame,
     * usually under the guest serial rather than the landlord serial. Command 3 also accepts
     * options 6, 7, 8, 49, 50, 64 and 65. Returns null whenever encryption throws.
     */
    public static byte[] buildLoggedCommand(PackConfig param, int deviceType, int cmdType, int optType) {
        // The caller's config object itself is changed here, so any later use of it sees mode and
        // slot 0. It also means every hmacWithCounter key in this method is derived with counter 0
        // and every command-3 slot field is 0.
        param.setMode(0);
        param.setSlot(0);

        byte[] aesKey = param.getSecretKey().getBytes();
        byte[] hmacKey = param.getGuestSerial().getBytes();
        byte[] hmacKeyLock = param.getLandlordSerial().getBytes();
        String serialNo = param.getSerialNo();
        byte[] data = new byte[256];
        int pos = 3;
        data[0] = -86;
        data[pos] = (byte) deviceType;
        ++pos;
        data[pos++] = (byte) cmdType;
        data[pos++] = (byte) optType;
        data[pos++] = 0;
        data[pos++] = 0;
        int counter;
        String aesData;
        byte[] hmac;
        if (cmdType == 1) {
            if (optType == 1) {
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = aesKey[i];
                }
                pos += 20;
            } else if (optType == 7) {
                // A 7-character serial gets two zero bytes, so the field is nine bytes either way.
                // Any other length copies nine characters and throws if there are fewer.
                if (serialNo.length() == 7) {
                    for (int i = 0; i < 7; i++) {
                        data[pos + i] = (byte) serialNo.charAt(i);
                    }
                    pos += 7;
                    data[pos++] = 0;
                    data[pos++] = 0;
                } else {
                    for (int i = 0; i < 9; i++) {
                        data[pos + i] = (byte) serialNo.charAt(i);
                    }
                    pos += 9;
                }
                // Option 7 appends 20 guest-serial bytes and then 20 secret-key bytes, so the
                // encrypted block is 4 + 9 + 20 + 20 = 53 bytes.
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = hmacKey[i];
                }
                pos += 20;
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = aesKey[i];
                }
                pos += 20;
            } else if (optType == 8) {
                // The token must encode to at least 20 bytes; only the first 20 are sent.
                byte[] token = param.getToken().getBytes();
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = token[i];
                }

                pos += 20;
            } else if (optType == 9) {
                // Duration is a single byte, so values above 255 wrap.
                data[pos++] = (byte) param.getDuration();
            } else if (optType == 2) {
                long weekDeadline = param.getWeekDeadline();
                data[pos] = (byte) (weekDeadline >>> 24);
                data[pos + 1] = (byte) (weekDeadline >>> 16);
                data[pos + 2] = (byte) (weekDeadline >>> 8);
                data[pos + 3] = (byte) weekDeadline;
                pos += 4;
            } else if (optType == 3) {
                // In this builder option 3 carries the config's last time directly, not a deadline
                // derived from keyIndex.
                long lastTime = param.getLastTime();
                data[pos] = (byte) (lastTime >>> 24);
                data[pos + 1] = (byte) (lastTime >>> 16);
                data[pos + 2] = (byte) (lastTime >>> 8);
                data[pos + 3] = (byte) lastTime;
                pos += 4;
            } else if (optType == 4) {
                if (serialNo.length() == 7) {
                    for (int i = 0; i < 7; i++) {
                        data[pos + i] = (byte) serialNo.charAt(i);
                    }
                    pos += 7;
                    data[pos++] = 0;
                    data[pos++] = 0;
                } else {
                    for (int i = 0; i < 9; i++) {
                        data[pos + i] = (byte) serialNo.charAt(i);
                    }
                    pos += 9;
                }
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = hmacKey[i];
                }
                pos += 20;
            } else if (optType == 6) {
                data[pos] = (byte) param.getPermission();
                data[pos + 1] = (byte) param.getUserType();
                // Active configs fill all six option bytes. Inactive ones fill only the first
                // four, leaving the fifth and sixth zero before the timestamp.
                if (param.isActive()) {
                    data[pos + 2] = (byte) param.getPwdExpiry();
                    data[pos + 3] = (byte) param.getCounter();
                    data[pos + 4] = (byte) param.getStatus();
                    data[pos + 5] = (byte) param.getLevel();
                } else {
                    data[pos + 2] = (byte) param.getCounter();
                    data[pos + 3] = (byte) param.getSyncTime();
                }
                // timestamp after the six option bytes
                long lastTime = param.getLastTime();
                data[pos + 6] = (byte) (lastTime >> 24);
                data[pos + 7] = (byte) (lastTime >> 16);
                data[pos + 8] = (byte) (lastTime >> 8);
                data[pos + 9] = (byte) lastTime;
                pos += 10;
            } else if (optType == 49 || optType == 50) {
                // The passcode field is nine bytes, padded the same way as the serial, and is
                // followed by 20 remark bytes and 20 code bytes. Remark and code must each encode
                // to at least 20 bytes, giving a 53-byte encrypted block.
                byte[] code = param.getCode().getBytes();
                byte[] remarks = param.getRemark().getBytes();
                byte[] guestToken = param.getPasscode().getBytes();
                if (guestToken.length == 7) {
                    for (int i = 0; i < 7; i++) {
                        data[pos + i] = guestToken[i];
                    }
                    pos += 7;
                    data[pos++] = 0;
                    data[pos++] = 0;
                } else {
                    for (int i = 0; i < 9; i++) {
                        data[pos + i] = guestToken[i];
                    }
                    pos += 9;
                }
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = remarks[i];
                }
                pos += 20;
                for (int i = 0; i < 20; i++) {
                    data[pos + i] = code[i];
                }
                pos += 20;
            }

            // Encryption runs for every command-1 option, including unlisted ones, which then
            // encrypt only the four bytes from the command on.
            byte[] waitEncrypt = new byte[pos - 4];
            System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
            byte[] encrypt;
            byte[] encrypt2 = null;
            try {
                // Option 7 uses a fixed literal as AES key and, on device type 4, also as MAC key.
                // Every other option passes the whole guest serial string, not the 16-character
                // cut used in command 3 options 1 and 2.
                if (optType == 7) {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, "12345678901234567890");
                } else {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                }
                // a block-aligned payload drops the trailing padding block
                if (waitEncrypt.length == 16) {
                    encrypt2 = new byte[16];
                    System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                } else if (waitEncrypt.length % 16 != 0) {
                    encrypt2 = encrypt;
                } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                    encrypt2 = new byte[encrypt.length - 16];
                    System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                    encrypt2 = new byte[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            for (int i = 0; i < encrypt2.length; i++) {
                data[i + 4] = encrypt2[i];
            }
            pos = 4 + encrypt2.length;
            for (int i = pos; i < data.length; i++) {
                data[i] = 0x00;
            }
            hmac = new byte[21];
            // For device type 4 the 21-byte key buffer holds 20 bytes of the literal or of the
            // guest serial. Other types use hmacWithCounter on the secret key with mode 0.
            if (deviceType == 4) {

                if (optType == 7) {
                    byte[] key = "12345678901234567890".getBytes();
                    for (int i = 0; i < 20; i++) {
                        hmac[i] = key[i];
                    }
                } else {
                    for (int i = 0; i < 20; i++) {
                        hmac[i] = hmacKey[i];
                    }
                }
            } else {
                hmac = hmacWithCounter(aesKey, param.getMode());
            }
            counter = param.getCount();
            aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
            hmac = hmacWithCounterAndData(hmac, counter, aesData);
            for (int i = 0; i < hmac.length; i++) {
                data[pos + i] = hmac[i];
            }
            pos += 8;
        } else if (cmdType == 2) {
            if (optType == 7) {
                // Index 7 is the second zero header byte, so the value set here sits inside the
                // encrypted block.
                data[7] = 8;
                data[pos++] = (byte) param.getOpenMode();
                // Close mode and delay each contribute elements 2 and 3 of the array returned by
                // BaseUtils.intToButeArray, two bytes apiece.
                byte[] timedelay = BaseUtils.intToButeArray(param.getCloseMode());
                for (int i = 2; i < 4; i++) {
                    data[pos + i - 2] = timedelay[i];
                }
                pos += 2;
                byte[] delayopen = BaseUtils.intToButeArray(param.getDelay());
                for (int i = 2; i < 4; i++) {
                    data[pos + i - 2] = delayopen[i];
                }
                pos += 2;
                // Three zero bytes close the block, which is 1 + 2 + 2 + 3 = 8 bytes, so with the
                // 4 header bytes 12 bytes are encrypted.
                pos += 3;
            }

            // This log line runs for every command-2 option, not only option 7, and prints the
            // whole 256-byte buffer in hex.
            Log.i("LockLib", "optype==7,加密前的数据为:" + OTAFactory.Bytes2HexString(data));
            byte[] waitEncrypt = new byte[pos - 4];
            System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
            byte[] encrypt;
            byte[] encrypt2 = null;
            try {
                encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                if (waitEncrypt.length == 16) {
                    encrypt2 = new byte[16];
                    System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                } else if (waitEncrypt.length % 16 != 0) {
                    encrypt2 = encrypt;
                } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                    encrypt2 = new byte[encrypt.length - 16];
                    System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                    encrypt2 = new byte[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            for (int i = 0; i < encrypt2.length; i++) {
                data[i + 4] = encrypt2[i];
            }
            pos = 4 + encrypt2.length;
            for (int i = pos; i < data.length; i++) {
                data[i] = 0x00;
            }

            // Device type 4 keys the MAC with the guest serial's first 20 bytes, and other types
            // with hmacWithCounter on the secret key and mode 0.
            hmac = new byte[21];
            if (deviceType == 4) {
                for (int i = 0; i < 20; i++) {
                    hmac[i] = hmacKey[i];
                }
            } else {
                hmac = hmacWithCounter(aesKey, param.getMode());
            }
            counter = param.getCount();
            aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
            hmac = hmacWithCounterAndData(hmac, counter, aesData);
            for (int i = 0; i < hmac.length; i++) {
                data[pos + i] = hmac[i];
            }
            pos += 8;
        } else if (cmdType == 3) {
            hmac = new byte[21];
            if (optType == 1 || optType == 2) {
                // the slot is always sent as 0 in this command
                int slot = 0;
                if (deviceType == 0 || deviceType == 1) {
                    long startTime = 0;
                    if (param.getStartTime() == 0) {
                        startTime = 0;
                    } else {
                        startTime = (param.getStartTime() + param.getKeyIndex() * 60);
                    }
                    long endTime = (param.getEndTime() + param.getKeyIndex() * 60);
                    // The slot is 0 here, so indices 6 to 9 carry four zero bytes before start and
                    // end, and pos ends at 20 with indices 18 and 19 zero.
                    data[6] = (byte) (slot >> 24);
                    data[7] = (byte) (slot >> 16);
                    data[8] = (byte) (slot >> 8);
                    data[9] = (byte) slot;
                    data[10] = (byte) (startTime >> 24);
                    data[11] = (byte) (startTime >> 16);
                    data[12] = (byte) (startTime >> 8);
                    data[13] = (byte) startTime;
                    data[14] = (byte) (endTime >> 24);
                    data[15] = (byte) (endTime >> 16);
                    data[16] = (byte) (endTime >> 8);
                    data[17] = (byte) endTime;
                    pos += 12;
                } else if (deviceType == 2 || deviceType == 3 || deviceType == 4) {
                    // Types 2 to 4 send four zero bytes where the other builders send the mode,
                    // which agrees with the mode having been zeroed.
                    data[6] = 0;
                    data[7] = 0;
                    data[8] = 0;
                    data[9] = 0;
                    pos += 4;
                }
                Log.i("LockLib", "加密前的数据为:" + OTAFactory.Bytes2HexString(data));
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    // This is the only place in this builder that cuts the guest serial to 16
                    // characters, so a guest serial shorter than 16 makes options 1 and 2 return
                    // null.
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial().substring(0, 16));
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }
                // With the slot fixed at 0, types 0 and 1 derive the key with hmacBytesWithKey
                // using counter 0 and the serial as message.
                if (deviceType == 0 || deviceType == 1) {
                    hmac = hmacBytesWithKey(OTAFactory.Bytes2HexString(aesKey), slot, serialNo);
                } else if (deviceType == 2 || deviceType == 3) {
                    hmac = hmacWithCounter(aesKey, param.getMode());
                } else {
                    for (int i = 0; i < hmacKeyLock.length; i++) {
                        hmac[i] = hmacKeyLock[i];
                    }
                }
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 3) {


            } else if (optType == 4) {

                // Option 4 encrypts the four-byte header block and then signs with the landlord
                // serial copied into the 21-byte buffer.
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }

                for (int i = 0; i < 20; i++) {
                    hmac[i] = hmacKeyLock[i];
                }

                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 5) {
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }
                // Device type 4 passes the landlord serial array itself. The array stays unchanged
                // because hmacWithCounterAndData copies key bytes into new buffers before XORing
                // them.
                if (deviceType != 4) {
                    hmac = hmacWithCounter(aesKey, param.getMode());
                } else {
                    hmac = hmacKeyLock;
                }
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 8) {
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }

                if (deviceType != 4) {
                    hmac = hmacWithCounter(aesKey, param.getMode());
                } else {
                    hmac = hmacKeyLock;
                }
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 17 || optType == 18) {
                // Options 17 and 18 repeat the ten-byte block of buildSecureCommandAlt at 8 to 17
                // and encrypt 14 bytes, but under the guest serial.
                data[8] = 1;
                long lastTime = param.getLastTime();
                data[9] = (byte) (lastTime >> 24);
                data[10] = (byte) (lastTime >> 16);
                data[11] = (byte) (lastTime >> 8);
                data[12] = (byte) lastTime;
                data[13] = 0;
                data[14] = 0;
                data[15] = 0;
                data[16] = 0;
                data[17] = 0;
                pos += 10;

                Log.i("LockLib", "加密前的数据为:" + OTAFactory.Bytes2HexString(data));
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }

                // These options use hmacWithCounter for every device type, with counter 0 because
                // of the reset at the top.
                hmac = hmacWithCounter(aesKey, param.getMode());
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 6 || optType == 49) {
                // Options 6 and 49 add no payload in command 3, so only the four bytes from the
                // command on are encrypted.
                Log.i("LockLib", "加密前的数据为:" + OTAFactory.Bytes2HexString(data));
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }
                if (deviceType != 4) {
                    hmac = hmacWithCounter(aesKey, param.getMode());
                } else {
                    hmac = hmacKeyLock;
                }
                hmac = hmacWithCounterAndData(hmac, param.getCount(), OTAFactory.Bytes2AsciiString(data, 3, pos));
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 50) {
                // The lock mode byte is followed by two version bytes only when the lock mode is
                // 0, so the encrypted block is 5 or 7 bytes.
                data[pos++] = (byte) param.getLockMode();
                if (param.getLockMode() == 0) {
                    byte[] version = BaseUtils.intToButeArray(param.getVersion());
                    for (int i = 2; i < 4; i++) {
                        data[pos + i - 2] = version[i];
                    }
                    pos += 2;
                }

                Log.i("LockLib", "加密前的数据为:" + OTAFactory.Bytes2HexString(data));
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }
                // Options 50, 64 and 65 always key the MAC with the landlord serial, whatever the
                // device type.
                hmac = hmacWithCounterAndData(hmacKeyLock, param.getCount(), OTAFactory.Bytes2AsciiString(data, 3, pos));
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 64) {
                if (param.getChannel() == 1) {
                    // The two-byte value is 21 when the channel is 1 and 20 otherwise, laid out by
                    // BaseUtils.unsignedShortToByte2.
                    data[pos] = BaseUtils.unsignedShortToByte2(21)[0];
                    data[pos + 1] = BaseUtils.unsignedShortToByte2(21)[1];
                } else {
                    data[pos] = BaseUtils.unsignedShortToByte2(20)[0];
                    data[pos + 1] = BaseUtils.unsignedShortToByte2(20)[1];
                }
                pos += 2;
                data[pos++] = (byte) param.getPort();

                long startTime = param.getStartTime();
                data[pos++] = (byte) (startTime >> 24);
                data[pos++] = (byte) (startTime >> 16);
                data[pos++] = (byte) (startTime >> 8);
                data[pos++] = (byte) startTime;
                long endTime = param.getEndTime();
                data[pos++] = (byte) (endTime >> 24);
                data[pos++] = (byte) (endTime >> 16);
                data[pos++] = (byte) (endTime >> 8);
                data[pos++] = (byte) endTime;
                String mac = param.getMac();
                // The real mac length goes in a byte of its own ahead of the characters, each cast
                // to its low byte.
                data[pos++] = (byte) mac.length();
                for (int i = 0; i < mac.length(); i++) {
                    data[pos + i] = (byte) mac.charAt(i);
                }
                pos += 10;  //固定10位
                Log.i("LockLib", "加密前的数据为:" + OTAFactory.Bytes2HexString(data));
                // The mac field takes ten bytes whatever its length. A shorter mac leaves zero
                // bytes, and characters past the tenth lie beyond pos and stay out of the block.
                // The block is 4 + 2 + 1 + 4 + 4 + 1 + 10 = 26 bytes.
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }
                hmac = hmacWithCounterAndData(hmacKeyLock, param.getCount(), OTAFactory.Bytes2AsciiString(data, 3, pos));
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 65) {
                // Option 65 sends a fixed two-byte 2, then the rssi and port bytes, so the block
                // is 8 bytes with the header.
                data[pos] = BaseUtils.unsignedShortToByte2(2)[0];
                data[pos + 1] = BaseUtils.unsignedShortToByte2(2)[1];
                pos += 2;
                data[pos++] = (byte) param.getRssi();
                data[pos++] = (byte) param.getPort();
                Log.i("LockLib", "加密前的数据为:" + OTAFactory.Bytes2HexString(data));
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }
                hmac = hmacWithCounterAndData(hmacKeyLock, param.getCount(), OTAFactory.Bytes2AsciiString(data, 3, pos));
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            } else if (optType == 7) {
                // As in command 2 option 7, index 7 is set inside the encrypted header. The block
                // is the retry count, two bytes from the limit and five zeros, 8 bytes, or 12 with
                // the header.
                data[7] = 8;
                data[pos++] = (byte) param.getRetryCount();
                byte[] timedelay = BaseUtils.intToButeArray(param.getLimit());
                for (int i = 2; i < 4; i++) {
                    data[pos + i - 2] = timedelay[i];
                }
                pos += 2;
                pos += 5;
                Log.i("LockLib", "加密前的数据为:" + OTAFactory.Bytes2HexString(data));
                byte[] waitEncrypt = new byte[pos - 4];
                System.arraycopy(data, 4, waitEncrypt, 0, pos - 4);
                byte[] encrypt;
                byte[] encrypt2 = null;
                try {
                    encrypt = AesEncrypter.encrypt(waitEncrypt, param.getGuestSerial());
                    if (waitEncrypt.length == 16) {
                        encrypt2 = new byte[16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, 16);
                    } else if (waitEncrypt.length % 16 != 0) {
                        encrypt2 = encrypt;
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length != 0) {
                        encrypt2 = new byte[encrypt.length - 16];
                        System.arraycopy(encrypt, 0, encrypt2, 0, encrypt.length - 16);
                    } else if (waitEncrypt.length % 16 == 0 && waitEncrypt.length == 0) {
                        encrypt2 = new byte[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                for (int i = 0; i < encrypt2.length; i++) {
                    data[i + 4] = encrypt2[i];
                }
                pos = 4 + encrypt2.length;
                for (int i = pos; i < data.length; i++) {
                    data[i] = 0x00;
                }
                // Device type 4 uses the landlord serial array directly, and others use
                // hmacWithCounter with mode 0.
                if (deviceType == 4) {
                    hmac = hmacKeyLock;
                } else {
                    hmac = hmacWithCounter(aesKey, param.getMode());
                }
                counter = param.getCount();
                aesData = OTAFactory.Bytes2AsciiString(data, 3, pos);
                hmac = hmacWithCounterAndData(hmac, counter, aesData);
                for (int i = 0; i < hmac.length; i++) {
                    data[pos + i] = hmac[i];
                }
                pos += 8;
            }
        }

        // Command 3 option 3, any unlisted command-3 option and unknown command types skip
        // payload, encryption and MAC. They leave pos at 8, so the frame is 9 bytes with length
        // field 6.
        data[pos] = (byte) OTAFactory.getCheckSum(data, pos - 3, 3);
        data[1] = 0x10;
        data[2] = (byte) (pos - 2);
        byte[] temp = new byte[pos + 1];
        for (int i = 0; i < pos + 1; i++) {
            temp[i] = data[i];
        }
        return temp;
    }

    /**
     * Fixed 17-byte frame without a MAC: length field 14, four zero bytes at 6 to 9, then the
     * first six bytes of randomKey in the platform default charset. randomKey must encode to at
     * least six bytes.
     */
    public static byte[] buildHandshakeFrame(int devType, int cmdType, int optType, String randomKey) {
        byte[] data = new byte[17];
        data[0] = -86;
        data[1] = 0;
        data[2] = 14;
        data[3] = (byte) devType;
        data[4] = (byte) cmdType;
        data[5] = (byte) optType;
        data[6] = 0;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;
        byte[] bytes = randomKey.getBytes();
        for (int i = 0; i < 6; i++) {
            data[10 + i] = bytes[i];
        }
        // The checksum covers the 13 bytes from device type through the last key byte.
        data[16] = (byte) OTAFactory.getCheckSum(data, 13, 3);
        return data;
    }

    /**
     * Fixed 21-byte frame with length field 18, followed by the first 14 nonce characters, each
     * cast to its low byte. A shorter nonce throws StringIndexOutOfBoundsException.
     */
    public static byte[] buildInfoFrame(int devType, int cmdType, int optType, PackConfig param) {
        byte[] data = new byte[21];
        data[0] = -86;
        data[1] = 0;
        data[2] = 18;
        data[3] = (byte) devType;
        data[4] = (byte) cmdType;
        data[5] = (byte) optType;
        String nonce = param.getNonce();
        for (int i = 0; i < 14; i++) {
            data[6 + i] = (byte) nonce.charAt(i);
        }
        // The checksum covers the 17 bytes from index 3 to 19, and the finished frame is logged in
        // hex before it is returned.
        data[20] = (byte) OTAFactory.getCheckSum(data, 17, 3);
        Log.i("LockLib", "指令数据为:" + OTAFactory.Bytes2HexString(data));
        return data;
    }

    // HMAC-style digest of a 4-byte counter: inner pad 0x36, outer pad 0x5c
    public static byte[] hmacWithCounter(byte[] keyBytes, int iter) {
        // The inner block is 72 bytes: 64 pad bytes and an eight-byte counter whose upper four
        // bytes stay zero. Key bytes past 64 would fall into the counter area, so keys are
        // expected to be at most 64 bytes, and more than 72 throws.
        byte[] ipadk = new byte[72];
        for (int i = 0; i < keyBytes.length; i++) {
            ipadk[i] = keyBytes[i];
        }
        // The XOR runs in place on this copy, so the caller's key array is untouched, and unused
        // pad positions, being zero, become the pad byte itself.
        byte[] res = xorInnerPad(ipadk);
        // The counter goes big-endian into the last four bytes; for example mode 1 gives 00 00 00
        // 00 00 00 00 01 across indices 64 to 71.
        res[68] = (byte) (iter >> 24);
        res[69] = (byte) (iter >> 16);
        res[70] = (byte) (iter >> 8);
        res[71] = (byte) iter;
        byte[] mac = new Sha1Digest().digest(res);
        // The outer block is 64 pad bytes plus the 20-byte inner digest. The whole 20-byte result
        // is returned, unlike hmacWithCounterAndData, which shortens its result to 8 bytes.
        byte[] opadk = new byte[84];
        for (int i = 0; i < keyBytes.length; i++) {
            opadk[i] = keyBytes[i];
        }
        byte[] opad = xorOuterPad(opadk);
        for (int i = 0; i < mac.length; i++) {
            opad[64 + i] = mac[i];
        }
        byte[] ret = new Sha1Digest().digest(opad);
        return ret;
    }

    /**
     * Only the first 20 characters of key are used by hashWithKey. The builders pass the hex
     * string of the secret key, so it is the start of that string that counts.
     */
    public static byte[] hmacBytesWithKey(String key, int iter, String message) {
        // The buffer holds the counter at 0 to 3, zeros at 4 to 6, the message characters from 7
        // and one trailing zero. A 9-character serial gives 17 bytes. OTAFactory.byteToString
        // turns it into the string that hashWithKey signs.
        byte[] mac = new byte[message.length() + 8];
        mac[0] = (byte) (iter >> 24);
        mac[1] = (byte) (iter >> 16);
        mac[2] = (byte) (iter >> 8);
        mac[3] = (byte) iter;
        for (int i = 0; i < message.length(); i++) {
            mac[7 + i] = (byte) message.charAt(i);
        }
        String data = OTAFactory.byteToString(mac);
        return hashWithKey(key, data);
    }

    /**
     * Two-pass keyed Sha1Digest over a string: the key is the first 20 characters, each cast to
     * its low byte, so it must have at least 20. The message follows the 64-byte pad with no
     * length limit, and the full 20-byte digest is returned.
     */
    public static byte[] hashWithKey(String key, String message) {
        byte[] ipadk = new byte[64 + message.length()];
        for (int i = 0; i < 20; i++) {
            ipadk[i] = (byte) key.charAt(i);
        }
        byte[] res = xorInnerPad(ipadk);
        for (int i = 0; i < message.length(); i++) {
            // Message characters are cut to their low byte, so only characters up to 0xFF keep
            // their value.
            res[64 + i] = (byte) message.charAt(i);
        }
        byte[] hash1 = new Sha1Digest().digest(res);
        byte[] opadk = new byte[84];
        for (int i = 0; i < 20; i++) {
            opadk[i] = (byte) key.charAt(i);
        }
        byte[] opad = xorOuterPad(opadk);
        for (int i = 0; i < hash1.length; i++) {
            opad[64 + i] = hash1[i];
        }
        byte[] ret = new Sha1Digest().digest(opad);
        return ret;
    }

    // digest of the message followed by the counter, reduced to an 8-byte MAC
    public static byte[] hmacWithCounterAndData(byte[] keyBytes, int iter, String message) {
        // The inner block holds 64 pad bytes, the message characters, then the counter big-endian.
        // A 30-character message gives 64 + 30 + 4 = 98 bytes.
        int msgLen = message.length();
        byte[] ipadk = new byte[message.length() + 68];
        // Exactly 20 key bytes are read: longer keys are cut, and shorter ones throw
        // ArrayIndexOutOfBoundsException. That is why the 21-byte and derived 20-byte keys used by
        // the builders both work.
        for (int i = 0; i < 20; i++) {
            ipadk[i] = keyBytes[i];
        }
        byte[] res = xorInnerPad(ipadk);
        for (int i = 0; i < message.length(); i++) {
            res[64 + i] = (byte) message.charAt(i);
        }
        res[64 + msgLen] = (byte) (iter >> 24);
        res[64 + msgLen + 1] = (byte) (iter >> 16);
        res[64 + msgLen + 2] = (byte) (iter >> 8);
        res[64 + msgLen + 3] = (byte) iter;
        byte[] hash1 = new Sha1Digest().digest(res);
        byte[] opadk = new byte[84];
        for (int i = 0; i < 20; i++) {
            opadk[i] = keyBytes[i];
        }
        byte[] opad = xorOuterPad(opadk);
        for (int i = 0; i < hash1.length; i++) {
            opad[64 + i] = hash1[i];
        }
        byte[] ret = new Sha1Digest().digest(opad);
        // The 20-byte result is shortened to 8 bytes by toHexAscii, and those 8 bytes are the MAC
        // every builder appends.
        return toHexAscii(ret);
    }

    /**
     * Builds 8 bytes from digest bytes 16 to 19. Each byte's high and low nibble, 0 to 15, is used
     * as an index back into the digest, and the byte found there is output. For example, 0x3A at
     * index 16 yields hmac[3] then hmac[10]. The digest must be at least 20 bytes.
     */
    public static byte[] toHexAscii(byte[] hmac) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 4; i++) {
            byte b = hmac[16 + i];
            // The mask after the shift keeps negative bytes in range: 0xF1, held as -15, gives
            // index 15 and then index 1.
            bytes[i * 2] = hmac[((b >> 4) & 0x0f)];
            bytes[(i * 2) + 1] = hmac[b & 0x0f];
        }
        return bytes;
    }

    /**
     * The low nibble of byte 19 picks an offset from 0 to 15, and the four bytes there form a
     * 31-bit value. Its last eight decimal digits are returned as ASCII, so the digest needs at
     * least 19 + 1 bytes.
     */
    public static byte[] toDecimalCode8(byte[] hmac) {
        byte[] bytes = new byte[8];
        int idx = (int) (hmac[19] & 0x0f);
        int value = bytesToInt31(hmac, idx);
        value = value % 100000000;
        byte val;
        // Digits are written from the right, and once value reaches 0 each step adds '0', so short
        // values are zero-filled; for example 123456 gives 00123456.
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                bytes[7 - i] = '0';
            }
            val = (byte) ('0' + (value % 10));
            bytes[7 - i] = val;
            value /= 10;
        }
        return bytes;
    }

    // big-endian int with the sign bit cleared
    public static int bytesToInt31(byte[] bytes, int offset) {
        // The result ranges over 0 to 2^31 - 1, for example 0x80 00 00 01 gives 1. offset + 3 must
        // lie inside the array, which holds for offsets up to 16 on a 20-byte digest.
        return (bytes[offset] & 0x7f) << 24
                | (bytes[offset + 1] & 0xff) << 16
                | (bytes[offset + 2] & 0xff) << 8
                | bytes[offset + 3] & 0xff;
    }

    /**
     * Changes the given array in place over its first 64 bytes and returns that same array, which
     * is why each caller first copies the key into a fresh buffer. Every caller allocates at least
     * 64 bytes, and shorter arrays would throw.
     */
    private static byte[] xorInnerPad(byte[] key) {
        final byte IPAD = 0x36;
        for (int i = 0; i < 64; ++i) {
            key[i] = (byte) (key[i] ^ IPAD);
        }
        return key;
    }

    /**
     * Follows the same in-place rule with the outer pad. The 84-byte buffers it receives leave
     * bytes 64 to 83 free for the 20-byte inner digest copied in afterwards.
     */
    private static byte[] xorOuterPad(byte[] key) {
        final byte OPAD = 0x5C;
        for (int i = 0; i < 64; ++i) {
            key[i] = (byte) (key[i] ^ OPAD);
        }
        return key;
    }
}
