/*
 * Runs a firmware update on a device that exposes service F000FFC0. oadUpgrade copies the image,
 * subscribes to notifications on FFC5 and FFC1, and writes a 22-byte image identification to FFC1.
 * Everything after that is driven by device notifications, which both subscriptions route to
 * onOtaRecv. There, a zero on FFC1 triggers control command 0x01, a 0x01 reply on FFC5 sets
 * blockSize and sends 0x03, and 0x12 replies either request a block by index or move the exchange
 * on. Write results are only logged, so a block is sent only when the device asks for it.
 */
package com.jaldevel.blellibNew.bluetooth;

import android.content.Context;
import android.util.Log;

import com.jaldevel.blellibNew.datafactory.OTAFactory;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.proxy.ProxyInterceptor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

public class OadLockerProtocol implements ProxyInterceptor {

    public static final int REQUEST_SUCCESS = 0;
    /**
     * Block size in bytes, including the 4-byte index header, used until the device reports its
     * own size.
     */
    public static final int DEFAULTBLOCKSIZE = 16;
    public static final UUID ServiceUUID = UUID.fromString("F000FFC0-0451-4000-B000-000000000000");
    public static final UUID CmdCharacteristicUUID = UUID.fromString("F000FFC1-0451-4000-B000-000000000000");
    public static final UUID WriteCharacteristicUUID = UUID.fromString("F000FFC2-0451-4000-B000-000000000000");
    public static final UUID NotifyCharacteristicUUID = UUID.fromString("F000FFC5-0451-4000-B000-000000000000");

    private String logTag = OadLockerProtocol.class.getSimpleName();

    private byte[] firmwareImage;
    private int currentOffset;
    private Context context;
    private String deviceAddress;
    /**
     * Replaced by the size in the device's 0x01 reply; both buildBlock and the progress
     * calculation depend on it.
     */
    private int blockSize;

    private ICBrecvProgress progressCallback;


    public OadLockerProtocol(Context context, String macAddress) {
        this.context = context;
        deviceAddress = macAddress;
        blockSize = DEFAULTBLOCKSIZE;
    }

    /**
     * The image must be at least 76 bytes long, because the header copy reads indices 0 through
     * 75. A null image throws on firmware.length, and an empty one is ignored.
     */
    public void oadUpgrade(byte[] firmware, ICBrecvProgress callback) {

        if (firmware.length == 0)
            return;
        progressCallback = callback;
        if (currentOffset != 0) {
            currentOffset = 0;
        }

        firmwareImage = new byte[firmware.length];
        for (int i = 0; i < firmware.length; i++) {
            firmwareImage[i] = firmware[i];
        }

        byte[] tempData = new byte[76];
        for (int i = 0; i < 76; i++) {
            tempData[i] = firmwareImage[i];
        }

        // image identification assembled from fixed header offsets
        byte[] imageID = new byte[22];

        for (int i = 0; i < 8; i++) {
            imageID[i] = tempData[i];
        }

        for (int i = 0; i < 2; i++) {
            imageID[i + 8] = tempData[12 + i];
        }

        for (int i = 0; i < 4; i++) {
            imageID[i + 10] = tempData[16 + i];
        }

        for (int i = 0; i < 4; i++) {
            imageID[i + 14] = tempData[24 + i];
        }

        for (int i = 0; i < 4; i++) {
            imageID[i + 18] = tempData[32 + i];
        }

        Log.i(logTag, "-------- oadUpgrade -------- \nimageID -> " + OTAFactory.Bytes2HexString(imageID) + "\nimage.length -> " + firmware.length);

        // Both subscriptions are requested before the ID write, so the device's replies on either
        // channel reach onOtaRecv.
        ClientManager.getClient(context).notify(deviceAddress, ServiceUUID, NotifyCharacteristicUUID, notifyResponse);
        ClientManager.getClient(context).notify(deviceAddress, ServiceUUID, CmdCharacteristicUUID, cmdNotifyResponse);

        writeValue(imageID, CmdCharacteristicUUID);
    }

    /**
     * Builds the packet for a device-requested index: a 4-byte little-endian index followed by
     * blockSize − 4 image bytes starting at index × (blockSize − 4), with a shorter last block.
     * With blockSize 16 and a 100-byte image, index 8 starts at byte 96; since 96 + 12 exceeds
     * 100, only 4 bytes are copied and an 8-byte block is returned.
     */
    private byte[] buildBlock(int index) {

        // Scratch space in which the header plus data must fit within 257 bytes, which caps a
        // usable blockSize at 257.
        byte[] block = new byte[257];

        block[0] = (byte) index;
        block[1] = (byte) (index >> 8);
        block[2] = (byte) (index >> 16);
        block[3] = (byte) (index >> 24);

        int dataLength = blockSize - 4;

        int cpLength;
        if (index * dataLength + dataLength > firmwareImage.length) {
            cpLength = firmwareImage.length - index * dataLength;
        } else {
            cpLength = dataLength;
        }

        byte[] tempData = Arrays.copyOfRange(firmwareImage, index * dataLength, index * (dataLength) + cpLength);
        for (int i = 0; i < tempData.length; i++) {
            block[i + 4] = tempData[i];
        }

        byte[] newBlock = Arrays.copyOfRange(block, 0, tempData.length + 4);
        return newBlock;
    }

    private void sendControlCmd(byte cmd) {
        byte[] tempData = new byte[1];
        tempData[0] = cmd;
        Log.i(logTag, "------------ OADControlCmd ------------ \nstartOad -> " + OTAFactory.Bytes2HexString(tempData));
        // Control commands go to FFC5, the same characteristic that carries the device's status
        // replies.
        writeValue(tempData, NotifyCharacteristicUUID);
    }

    private void writeValue(byte[] frame, UUID characteristicUUID) {
        Log.i(logTag, "------------ writeValue ------------ \nframe -> " + OTAFactory.Bytes2HexString(frame) + "\ncharacteristicUUID.toString -> " + characteristicUUID.toString());
        ClientManager.getClient(context).write(deviceAddress, ServiceUUID, characteristicUUID, frame, writeResponse);
    }

    /**
     * Dispatches first on the characteristic and then on the leading status byte; values not
     * listed fall through with no reply.
     */
    private void onOtaRecv(UUID characteristicUUID, byte[] recvBytes) {

        Log.i(logTag, "------------ otaRecv ------------ recvBytes = " + OTAFactory.Bytes2HexString(recvBytes));
        Log.i(logTag, "characteristicUUID.toString() -> " + characteristicUUID.toString());

        if (characteristicUUID.equals(CmdCharacteristicUUID)) {
            if (recvBytes[0] == 0) {
                sendControlCmd((byte) 0x01);
            }
        } else if (characteristicUUID.equals(NotifyCharacteristicUUID)) {
            switch (recvBytes[0]) {
                case 0x01: {
                    // Little-endian size taken from bytes 1–2: a reply of 01 F4 00 gives 0xF4 + 0
                    // × 256 = 244.
                    int deviceBlockSize = (recvBytes[1] & 0xff) + (recvBytes[2] & 0xff) * 256;
                    Log.i(logTag, "deviceBlockSize -> " + deviceBlockSize);
                    if (deviceBlockSize != blockSize) {
                        blockSize = deviceBlockSize;
                    }

                    sendControlCmd((byte) 0x03);
                    break;
                }
                case 0x12: {
                    switch (recvBytes[1]) {
                        case 0x00: {
                            // Little-endian block index taken from bytes 2–5: a reply of 12 00 05
                            // 00 00 00 requests block 5.
                            int index = (0xff & recvBytes[5]) << 24 | (0xff & recvBytes[4]) << 16 |
                                    (0xff & recvBytes[3]) << 8 | (0xff & recvBytes[2]);
                            Log.i(logTag, "index -> " + index);
                            byte[] block = buildBlock(index);
                            Log.i(logTag, "block[] -> "+ OTAFactory.Bytes2HexString(block));
                            if (progressCallback != null){
                                // Fraction of the image covered once this block is sent, reported
                                // before the write result is known. With blockSize 16, a 100-byte
                                // image and index 8, (12 × 8 + 4) / 100 = 1.0.
                                float progress = (float) ((blockSize - 4)*index + (block.length - 4)) / firmwareImage.length ;
                                progressCallback.upgradeProgress(progress);
                            }
                            writeValue(block, WriteCharacteristicUUID);
                            break;
                        }
                        case 0x03: {
                            // Status 0x03 is answered with control command 0x01 again.
                            sendControlCmd((byte) 0x01);
                            break;
                        }
                        case 0x01: {
                            Log.i(logTag, "CRC-----------------------------------");
                            break;
                        }
                        // Status 0x0E is answered with control command 0x04, while statuses 0x01,
                        // 0x05 and 0x04 are only logged.
                        case 0x0E: {
                            Log.i(logTag, "固件下载完成，需要一个指令啊啊啊啊啊a");
                            sendControlCmd((byte) 0x04);
                            break;
                        }
                        case 0x05: {
                            Log.i(logTag, "OAD_NOT_STARTED-----------------------");
                            break;
                        }
                        case 0x04: {
                            Log.i(logTag, "OAD_ALREADY_STARTED-------------------");
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Only logs the result; unlike the write callback in LockerProtocol, it never sends the next
     * packet, because blocks are sent on request.
     */
    private final BleWriteResponse writeResponse = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                Log.i(logTag, "BleWriteResponse -> success");
            } else {
                Log.i(logTag, "BleWriteResponse -> failed");
            }
        }
    };

    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(ServiceUUID)) {
                onOtaRecv(character, value);
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                Log.i(logTag, "mNotifyRsp -> success");
            } else {
                Log.i(logTag, "mNotifyRsp -> failed");
            }
        }
    };

    /**
     * Routes bytes the same way as notifyResponse; the characteristic passed to onOtaRecv decides
     * which branch handles them.
     */
    private final BleNotifyResponse cmdNotifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(ServiceUUID)) {
                onOtaRecv(character, value);
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                Log.i(logTag, "mCmdNotifyRsp -> success");
            } else {
                Log.i(logTag, "mCmdNotifyRsp -> failed");
            }
        }
    };


    @Override
    public boolean onIntercept(Object o, Method method, Object[] objects) {
        return false;
    }
}
