/*
 * Static entry points for data received from a lock, each handing off to LockPacketParser. They
 * check whether a buffer holds a whole packet, read result codes and frame types, build a
 * LockerAdvertising from advertisement bytes, and parse time values, power-off records, record
 * summaries and fingerprint index lists. The class keeps no state.
 */
package com.jaldevel.blellibNew.datafactory;

import com.jaldevel.ota.LockPacketParser;

import java.util.List;
import java.util.Map;

public class ResultMonitor {

    public static final byte PackerHead = (byte) 0xAA;
    public static final byte FrameHead = (byte) 0xFF;
    /**
     * Result of checkReciecedData: a malformed packet, a packet still short of bytes, or a
     * complete packet.
     */
    public enum PackStatus{
        PackError,PackNoFull,PackOK
    }

    /**
     * Only the first len bytes of targetBytes count as received.
     */
    public static PackStatus checkReciecedData(byte[] targetBytes, int len){
        return LockPacketParser.checkPackStatus(targetBytes, len);
    }

    public static int resultCode(byte[] rec){
        return LockPacketParser.getSubCommand(rec);
    }

    public static boolean isAdvertising(byte[] rec){
        return LockPacketParser.isAckPacket(rec);
    }

    /**
     * The serial number is passed along with the raw advertisement bytes, as the (sn, rawdata)
     * form of LockerAdvertising takes them.
     */
    public static LockerAdvertising transferDataToAdv(String sn, byte[] rawAdv){
        return LockPacketParser.createAdvertising(sn, rawAdv);
    }

    public static long getTimeFromData(byte[] v){
        return LockPacketParser.parseLong(v);
    }

    public static List<PowerOffRecord> transferDataToRecords(byte[] v){
        return LockPacketParser.parsePowerOffRecords(v);
    }

    public static List<Map<String, Object>> transferDataToRecordsNew(byte[] v){
        return LockPacketParser.parsePowerOffRecordMaps(v);
    }

    public static Map<String, Object> transferDataToRecordsNew1(byte[] v){
        return LockPacketParser.parseRecordSummary(v);
    }

    public static int checkDataType(byte[] v){
        return LockPacketParser.getFrameType(v);
    }

    public static byte[] checkData(byte[] v){
        return LockPacketParser.copyValidFrame(v);
    }

    public static List<Integer> transferDataToFingerprintDistribution(byte[] data){
        return LockPacketParser.parseFingerprintIndexes(data);
    }

}
