/*
 * Stand-in for the door lock itself, a plain device on the BluetoothKit stand-in's Radio. It is
 * made from its MAC address, 9-char serial, secret key (the sninfo's secretKey) and voltage. It
 * advertises its serial, image and lock state; joins the frames written to 0000fff2 into one 0xAA
 * frame; reads the command and option from the first AES block with the first 16 chars of its key
 * (the 0,3,32 frame is plain, and the plain status request asks for its status, which carries its
 * firmware version and, once one is set, its door sensor); and answers on
 * 0000fff3 with 0xAA, length, command, option, result, data and a checksum, in 20-byte
 * notifications, each further one when the phone asks with 0xFE. What it cannot read gets result 4.
 * Command 3,4 puts it into its OAD image (image A), where it takes a firmware image over the TI OAD
 * exchange on F000FFC0 in 244-byte blocks and goes back to its normal image after the last block.
 */
package com.standin.lock;

import com.inuker.bluetooth.library.Radio;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the per-connection transfer state (the reassembly buffer and the pending reply) apart from
 * the lock's own state, which onConnect leaves untouched, so lock position, counters, records,
 * fingerprints, passwords and received firmware outlast a disconnect. A write on the normal
 * service goes through onWrite to onFrame, which joins the pieces until the length byte is met and
 * then passes the whole frame to answer or answerPlain. Every answer goes out through send, which
 * drops any unsent rest of the previous reply. While imageA is set, writes to the normal service
 * are ignored and only the OAD characteristics are served.
 */
public class StandInLock implements Radio.Device {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    private static final UUID OAD_SERVICE = UUID.fromString("F000FFC0-0451-4000-B000-000000000000");
    private static final UUID OAD_IDENTIFY = UUID.fromString("F000FFC1-0451-4000-B000-000000000000");
    private static final UUID OAD_BLOCK = UUID.fromString("F000FFC2-0451-4000-B000-000000000000");
    private static final UUID OAD_CONTROL = UUID.fromString("F000FFC5-0451-4000-B000-000000000000");
    private static final int OAD_BLOCK_SIZE = 244;
    private static final int PAGE = 20;
    private static final int RESULT_OK = 0;
    private static final int RESULT_UNKNOWN_CMD = 4;
    private static final int RECORD_UNLOCK = 1;
    private static final int RECORD_LOCK = 2;

    private final String mac;
    private final String serial;
    private final String secretKey;
    private final float voltage;

    private Radio.Link link;
    private ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private byte[] reply;
    private int replySent;

    private boolean locked = true;
    private byte[] version = {1, 2, 0};
    /** Null while the lock has no door sensor. */
    private Boolean doorClosed;
    private boolean imageA;
    private int events;
    private long clockSeconds = System.currentTimeMillis() / 1000L;
    /** Each record is {type, time in seconds}. */
    private final List<int[]> records = new ArrayList<>();
    private final List<int[]> unread = new ArrayList<>();
    private final boolean[] fingerprints = new boolean[80];
    private final Map<Integer, String> passwords = new HashMap<>();

    private byte[] firmware;
    private int nextBlock;

    public StandInLock(String mac, String serial, String secretKey, float voltage) {
        this.mac = mac;
        this.serial = serial;
        this.secretKey = secretKey;
        this.voltage = voltage;
    }

    public boolean isConnected() {
        return link != null;
    }

    public boolean isLocked() {
        return locked;
    }

    public Map<Integer, String> getPasswords() {
        return passwords;
    }

    public byte[] getFirmware() {
        return firmware;
    }

    public void setVersion(int major, int minor, int patch) {
        version = new byte[]{(byte) major, (byte) minor, (byte) patch};
    }

    public void setDoorClosed(Boolean doorClosed) {
        this.doorClosed = doorClosed;
    }

    @Override
    public String getMac() {
        return mac;
    }

    @Override
    public int getRssi() {
        return -50;
    }

    @Override
    public byte[] getScanRecord() {
        byte[] record = new byte[31];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 0x1A;
        record[4] = (byte) 0xFF;
        // bytes 5..28 are what LockerAdvertising reads for marker 0xAB
        record[5] = (byte) 0xAB;
        System.arraycopy(serial.getBytes(), 0, record, 8, 9);
        putInt(record, 17, events);
        putInt(record, 21, (int) (clockSeconds / 60));
        record[25] = (byte) Math.round(voltage * 10);
        record[26] = (byte) ((imageA ? 0x04 : 0) | (locked ? 0 : 0x10));
        return record;
    }

    @Override
    public void onConnect(Radio.Link link) {
        this.link = link;
        incoming.reset();
        reply = null;
    }

    @Override
    public void onDisconnect() {
        link = null;
    }

    @Override
    public void onWrite(UUID service, UUID character, byte[] value) {
        if (imageA && OAD_SERVICE.equals(service)) {
            onOad(character, value);
        } else if (!imageA && SERVICE.equals(service) && WRITE.equals(character)) {
            onFrame(value);
        }
    }

    // ------------------------------------------------------------ command frames

    private void onFrame(byte[] value) {
        if ((value[0] & 0xFF) == 0xFE) {
            sendNextPart();
            return;
        }
        if ((value[0] & 0xFF) == 0xFF) {
            if (value[1] == 0) {
                incoming.reset();
            }
            incoming.write(value, 2, value.length - 2);
        } else {
            incoming.reset();
            incoming.write(value, 0, value.length);
        }
        byte[] buffer = incoming.toByteArray();
        if (buffer.length < 3 || (buffer[0] & 0xFF) != 0xAA || buffer.length < (buffer[2] & 0xFF) + 3) {
            return;
        }
        incoming.reset();
        answer(Arrays.copyOf(buffer, (buffer[2] & 0xFF) + 3));
    }

    private void answer(byte[] frame) {
        if (frame[1] != 0x10) {
            answerPlain(frame);
            return;
        }
        byte[] plain = decrypt(frame);
        if (plain == null || plain[2] != 0) {
            send(frame(0, 0, RESULT_UNKNOWN_CMD));
            return;
        }
        int cmd = plain[0];
        int opt = plain[1];
        if (cmd == 3 && (opt == 17 || opt == 18)) {
            locked = opt == 18;
            events++;
            log(locked ? RECORD_LOCK : RECORD_UNLOCK);
            send(frame(cmd, opt, RESULT_OK));
        } else if (cmd == 1 && opt == 3) {
            clockSeconds = readInt(plain, 4) & 0xFFFFFFFFL;
            send(frame(cmd, opt, RESULT_OK));
        } else if (cmd == 2 && opt == 2) {
            send(frame(cmd, opt, RESULT_OK, intBytes((int) (clockSeconds / 60))));
        } else if (cmd == 2 && opt == 3) {
            send(allRecords());
        } else if (cmd == 2 && opt == 7) {
            send(recordPage(plain));
        } else if (cmd == 3 && opt == 7) {
            if (plain[4] == 1) {
                int count = Math.min(readShort(plain, 5), unread.size());
                unread.subList(unread.size() - count, unread.size()).clear();
            }
            send(frame(cmd, opt, RESULT_OK));
        } else if (cmd == 3 && opt == 6) {
            records.clear();
            unread.clear();
            send(frame(cmd, opt, RESULT_OK));
        } else if (cmd == 3 && opt == 49) {
            send(enrolFingerprint());
        } else if (cmd == 3 && opt == 50) {
            if (plain[4] == 0) {
                fingerprints[readShort(plain, 5)] = false;
            } else {
                Arrays.fill(fingerprints, false);
            }
            send(frame(cmd, opt, RESULT_OK));
        } else if (cmd == 2 && opt == 48) {
            byte[] map = new byte[10];
            for (int slot = 0; slot < fingerprints.length; slot++) {
                if (fingerprints[slot]) {
                    map[slot / 8] |= 1 << (slot % 8);
                }
            }
            send(frame(cmd, opt, RESULT_OK, map));
        } else if (cmd == 3 && opt == 64) {
            int length = plain[15];
            passwords.put(plain[6] & 0xFF, new String(plain, 16, length));
            send(frame(cmd, opt, RESULT_OK));
        } else if (cmd == 3 && opt == 65) {
            passwords.remove(plain[7] & 0xFF);
            send(frame(cmd, opt, RESULT_OK));
        } else if (cmd == 3 && opt == 4) {
            send(frame(cmd, opt, RESULT_OK));
            // reboots into its OAD image
            imageA = true;
        } else if (cmd == 1 && (opt == 6 || opt == 8 || opt == 9 || opt == 49) || cmd == 3 && opt == 5) {
            send(frame(cmd, opt, RESULT_OK));
        } else {
            send(frame(cmd, opt, RESULT_UNKNOWN_CMD));
        }
    }

    private void answerPlain(byte[] frame) {
        if (frame[4] == 3 && frame[5] == 32) {
            send(frame(3, 32, RESULT_OK));
        } else if (frame.length > 15 && frame[14] == 2 && frame[15] == 4) {
            send(status());
        } else {
            send(frame(frame[4], frame[5], RESULT_UNKNOWN_CMD));
        }
    }

    private byte[] decrypt(byte[] frame) {
        int length = frame.length - 4 - 9;
        if (length < 16 || length % 16 != 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.substring(0, 16).getBytes("utf-8"), "AES"));
            return cipher.doFinal(frame, 4, length);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] status() {
        byte[] data = new byte[12];
        data[0] = (byte) 0xF0;
        System.arraycopy(version, 0, data, 1, 3);
        putInt(data, 4, events);
        int centivolts = Math.round(voltage * 100);
        putShort(data, 8, centivolts);
        data[10] = (byte) (locked ? 0x10 : 0x00);
        // a door sensor: enabled bit, then the door state (1 closed) in bits 5..6
        data[11] = (byte) (doorClosed == null ? 0 : 0x80 | (doorClosed ? 0x20 : 0));
        return frame(2, 4, RESULT_OK, data);
    }

    private void log(int type) {
        int[] record = {type, (int) clockSeconds};
        records.add(record);
        unread.add(record);
    }

    private byte[] allRecords() {
        int count = Math.min(records.size(), 127);
        byte[] data = new byte[2 + 7 * count];
        data[1] = (byte) count;
        for (int i = 0; i < count; i++) {
            putRecord(data, 2 + 7 * i, i, records.get(records.size() - count + i));
        }
        return frame(2, 3, RESULT_OK, data);
    }

    /** Option 0 asks for the counters; option 1 for the unread records from index end to start. */
    private byte[] recordPage(byte[] plain) {
        List<int[]> page = new ArrayList<>();
        int start = 0;
        int end = 0;
        if (plain[4] == 1) {
            start = readShort(plain, 5);
            end = readShort(plain, 7);
            for (int i = end; i <= start && i < unread.size() && page.size() < PAGE; i++) {
                page.add(unread.get(i));
            }
        }
        byte[] data = new byte[10 + 7 * page.size()];
        putShort(data, 0, records.size());
        putShort(data, 2, unread.size());
        putShort(data, 4, page.size());
        putShort(data, 6, start);
        putShort(data, 8, end);
        for (int i = 0; i < page.size(); i++) {
            putRecord(data, 10 + 7 * i, end + i, page.get(i));
        }
        return frame(2, 7, RESULT_OK, data);
    }

    private byte[] enrolFingerprint() {
        int slot = 0;
        while (slot < fingerprints.length && fingerprints[slot]) {
            slot++;
        }
        byte[] data = new byte[4];
        if (slot == fingerprints.length) {
            data[0] = 2;
        } else {
            fingerprints[slot] = true;
            data[0] = 1;
            // the phone reads these two bytes in base 255
            data[2] = (byte) (slot / 255);
            data[3] = (byte) (slot % 255);
        }
        return frame(3, 49, RESULT_OK, data);
    }

    private static void putRecord(byte[] data, int offset, int index, int[] record) {
        data[offset] = (byte) index;
        data[offset + 2] = (byte) record[0];
        putInt(data, offset + 3, record[1]);
    }

    private static byte[] frame(int cmd, int opt, int result, byte... data) {
        byte[] frame = new byte[7 + data.length];
        frame[0] = (byte) 0xAA;
        frame[2] = (byte) (frame.length - 3);
        frame[3] = (byte) cmd;
        frame[4] = (byte) opt;
        frame[5] = (byte) result;
        System.arraycopy(data, 0, frame, 6, data.length);
        int sum = 0;
        for (int i = 3; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    private void send(byte[] frame) {
        reply = frame;
        replySent = 0;
        sendNextPart();
    }

    private void sendNextPart() {
        if (reply == null || replySent >= reply.length || link == null) {
            return;
        }
        int end = Math.min(replySent + 20, reply.length);
        link.notify(SERVICE, NOTIFY, Arrays.copyOfRange(reply, replySent, end));
        replySent = end;
    }

    // ------------------------------------------------------------ OAD image

    private void onOad(UUID character, byte[] value) {
        if (OAD_IDENTIFY.equals(character)) {
            // image identity: the image length sits at bytes 14..17, little-endian
            int length = readLittleEndianInt(value, 14);
            firmware = new byte[length];
            link.notify(OAD_SERVICE, OAD_IDENTIFY, new byte[]{0});
        } else if (OAD_CONTROL.equals(character) && value[0] == 0x01) {
            link.notify(OAD_SERVICE, OAD_CONTROL, new byte[]{0x01, (byte) OAD_BLOCK_SIZE, 0});
        } else if (OAD_CONTROL.equals(character) && value[0] == 0x03) {
            nextBlock = 0;
            requestBlock();
        } else if (OAD_BLOCK.equals(character)) {
            int index = readLittleEndianInt(value, 0);
            int offset = index * (OAD_BLOCK_SIZE - 4);
            System.arraycopy(value, 4, firmware, offset, Math.min(value.length - 4, firmware.length - offset));
            nextBlock = index + 1;
            if (nextBlock * (OAD_BLOCK_SIZE - 4) < firmware.length) {
                requestBlock();
            } else {
                link.notify(OAD_SERVICE, OAD_CONTROL, new byte[]{0x12, 0x0E});
                // back to the normal image
                imageA = false;
            }
        }
    }

    private void requestBlock() {
        link.notify(OAD_SERVICE, OAD_CONTROL, new byte[]{0x12, 0x00, (byte) nextBlock, (byte) (nextBlock >> 8),
                (byte) (nextBlock >> 16), (byte) (nextBlock >> 24)});
    }

    // ------------------------------------------------------------ bytes

    private static void putInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    private static void putShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    private static byte[] intBytes(int value) {
        byte[] data = new byte[4];
        putInt(data, 0, value);
        return data;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
                | data[offset + 3] & 0xFF;
    }

    private static int readLittleEndianInt(byte[] data, int offset) {
        return data[offset] & 0xFF | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    private static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
    }
}
