/*
 * Exchanges one command and its reply with a lock over service fff0: requests are written to
 * characteristic fff2, and replies arrive as notifications on fff3. otaSend subscribes to
 * notifications on its first call, resets the receive state, copies the payload and sends the
 * first frame. Every successful write callback then calls sendNextFrame, so frames go out one at a
 * time until buildNextPacket returns null. Each notification passes a repeat check and is appended
 * by handleRecvData, which asks ResultMonitor.checkReciecedData whether the reply is complete,
 * broken or partial and reports to the callback set by registerRecvCB, so register that callback
 * before sending.
 */
package com.jaldevel.blellibNew.bluetooth;

import android.content.Context;
import android.util.Log;

import com.jaldevel.blellibNew.datafactory.Methods;
import com.jaldevel.blellibNew.datafactory.ResultMonitor;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.inuker.bluetooth.library.utils.proxy.ProxyInterceptor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

public class LockerProtocol implements ProxyInterceptor {

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int REQUEST_CANCELED = -2;
    public static final UUID ServiceUUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CmdCharacteristicUUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WriteCharacteristicUUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID ReadCharacteristicUUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    /**
     * Uses the same characteristic as ReadCharacteristicUUID.
     */
    public static final UUID NotifyCharacteristicUUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");

    private byte[] otaData;
    /**
     * Reply accumulator, allocated lazily at 1024 bytes and set to null after each delivered reply
     * or overflow; recvLength counts its filled bytes.
     */
    private byte[] recvBuffer;
    /**
     * Index of the next unsent byte in otaData.
     */
    private int sentOffset;
    private Context context;
    private String macAddress;
    private boolean notifyEnabled;
    private ICBrecvData recvCallback;
    private int recvLength = 0;


    public LockerProtocol(Context context, String macAddress) {
        this.context = context;
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void otaSend(byte[] sendByte) {
        Log.i("LockLib", "----------- otaSend  sendByte -> " + Methods.Bytes2HexString(sendByte));
        // The flag is set before the library reports the subscription result, so the subscription
        // is requested at most once per instance.
        if (notifyEnabled == false) {
            notifyEnabled = true;
            ClientManager.getClient(context).notify(macAddress, ServiceUUID, NotifyCharacteristicUUID, notifyResponse);
        }

        // Clearing both means the first notification of this exchange is never taken as a repeat
        // and starts a fresh reply buffer.
        lastNotifyValue = null;
        recvBuffer = null;
        if (sendByte == null || sendByte.length == 0) {
            return;
        }

        if (sentOffset != 0) {
            sentOffset = 0;
        }

        otaData = new byte[sendByte.length];
        for (int i = 0; i < sendByte.length; i++) {
            otaData[i] = sendByte[i];
        }

        sendNextFrame();
    }

    public void registerRecvCB(ICBrecvData recvCallback) {
        this.recvCallback = recvCallback;
    }

    /**
     * Returns null once every byte has been sent, which ends the write chain. Payloads of 20 bytes
     * or fewer go out raw in one write, and longer ones are split into 20-byte frames whose last
     * frame keeps its zero padding. For a 40-byte payload, frame 0 carries bytes 0–17, frame 1
     * carries bytes 18–35, and frame 2 carries bytes 36–39 plus 14 zeros.
     */
    private byte[] buildNextPacket() {
        int imgLen = otaData.length;
        int segLen = imgLen - sentOffset;

        Log.i("LockLib", "------------ subPackageOTAData");

        if (segLen <= 0)
            return null;
        else if (imgLen <= 20) {
            byte[] tem = Arrays.copyOfRange(otaData, sentOffset, imgLen);
            Log.i("LockLib", "tem -> " + Methods.Bytes2HexString(tem));
            sentOffset = imgLen;
            return tem;
        } else {
            int dataLen;
            if (segLen > 18) {
                dataLen = 18;
            } else {
                dataLen = segLen;
            }


            // frame layout: 0xff marker, packet index, up to 18 data bytes
            byte[] frame = new byte[20];
            frame[0] = ResultMonitor.FrameHead;
            // sentOffset is a multiple of 18 here, so this is the frame number; the byte cast
            // wraps it back to 0 at frame 256.
            frame[1] = (byte) (sentOffset / 18);

            for (int j = 0; j < dataLen; j++) {
                frame[j + 2] = otaData[sentOffset + j];
            }
            sentOffset += dataLen;
            return frame;
        }
    }

    /**
     * Written through writeResponse like any other frame, so its success also calls sendNextFrame,
     * which sends the next pending data frame or nothing.
     */
    private void sendRetryRequest() {
        byte[] frame = new byte[2];
        frame[0] = (byte) 0xfe;
        frame[1] = (byte) 1;
        writeFrame(frame);
    }

    private void sendNextFrame() {
        Log.i("LockLib", "----------- sendNextFrame ----------");
        byte[] frame = buildNextPacket();
        if (frame == null || frame.length == 0) {
            return;
        }

        Log.i("LockLib", "frame -> " + Methods.Bytes2HexString(frame));


        if (macAddress != null) {
            writeFrame(frame);
        }
    }

    private void writeFrame(byte[] frame) {
        Log.i("LockLib", "----------- writeCharacteristic ----------  frame -> " + Methods.Bytes2HexString(frame));
        ClientManager.getClient(context).write(macAddress, ServiceUUID, WriteCharacteristicUUID, frame, writeResponse);
    }

    /**
     * Null or empty input reports failure without touching the buffer. A chunk that would push the
     * total past 1024 bytes reports failure and discards the partial reply.
     */
    private void handleRecvData(byte[] frame) {

        if (frame == null || frame.length == 0) {
            if (recvCallback != null) {recvCallback.recv(null,false);}
            return;
        }

        if (recvBuffer == null) {
            recvBuffer = new byte[1024];
            recvLength = 0;
        }

        if (recvLength + frame.length > recvBuffer.length) {
            if (recvCallback != null) {recvCallback.recv(null,false);}
            recvBuffer = null;
            recvLength = 0;
            return;
        }

        int i;

        for (i = 0; i < frame.length; i++) {
            recvBuffer[recvLength + i] = frame[i];
        }
        recvLength += frame.length;
        ResultMonitor.PackStatus packStatus = ResultMonitor.checkReciecedData(recvBuffer, recvLength);

        if (packStatus == ResultMonitor.PackStatus.PackError) {
            if (recvCallback != null) {recvCallback.recv(null,false);}
            // Only the length is reset, so the same buffer is reused for the next attempt.
            recvLength = 0;
        } else if (packStatus == ResultMonitor.PackStatus.PackOK) {
            if (recvCallback != null) {
                // Hands over a copy trimmed to recvLength rather than the whole 1024-byte buffer.
                byte[] packData = new byte[recvLength];
                for (i = 0; i < recvLength; i++) {
                    packData[i] = recvBuffer[i];
                }
                recvCallback.recv(packData, true);
            }
            recvBuffer = null;
            recvLength = 0;
        } else if (packStatus == ResultMonitor.PackStatus.PackNoFull) {
            // Keeps the bytes collected so far and writes the same two-byte request that is used
            // for repeated notifications.
            sendRetryRequest();
        }
    }

    private final BleWriteResponse writeResponse = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            // A failed write stops the sequence, and nothing resends that frame.
            if (code == REQUEST_SUCCESS) {
                sendNextFrame();
            }
        }
    };


    private String lastNotifyValue;
    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            Log.e("LockLib", "onNotify  value -> " + ByteUtils.byteToString(value));

            if (service.equals(ServiceUUID) && character.equals(NotifyCharacteristicUUID)) {
                // a repeated notification asks the lock to resend
                if (lastNotifyValue != null) {
                    // Compares the library's string form of the bytes, so only an exact repeat of
                    // the immediately preceding notification matches, and that repeat is not
                    // appended.
                    if (lastNotifyValue.equals(ByteUtils.byteToString(value))) {
                        sendRetryRequest();
                        return;
                    } else {
                        lastNotifyValue = ByteUtils.byteToString(value);
                    }
                } else {
                    lastNotifyValue = ByteUtils.byteToString(value);
                }

                handleRecvData(value);
            }
        }

        @Override
        public void onResponse(int code) {
            Log.e("LockLib", "onResponse  code -> " + code);

        }
    };

    @Override
    public boolean onIntercept(Object o, Method method, Object[] objects) {
        return false;
    }

}
