package com.jaldevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.inuker.bluetooth.library.Radio;
import com.jaldevel.blellibNew.sqlite.DBHelper;
import com.jaldevel.sdk.callback.IAddfingerprintCallback;
import com.jaldevel.sdk.callback.IAddpwdCallback;
import com.jaldevel.sdk.callback.IAssociateDeviceCallback;
import com.jaldevel.sdk.callback.IConfigCallback;
import com.jaldevel.sdk.callback.IConfigTongueCallback;
import com.jaldevel.sdk.callback.IConnectDeviceCallback;
import com.jaldevel.sdk.callback.IDeletefingerprintCallback;
import com.jaldevel.sdk.callback.IDeletepwdCallback;
import com.jaldevel.sdk.callback.IDeleterecordsCallback;
import com.jaldevel.sdk.callback.IGetDeviceStatusCallback;
import com.jaldevel.sdk.callback.IGetDeviceVoltageCallback;
import com.jaldevel.sdk.callback.IGetRecordCallback;
import com.jaldevel.sdk.callback.IGetfingerprintDistributionCallback;
import com.jaldevel.sdk.callback.IGettimeCallback;
import com.jaldevel.sdk.callback.ILockCallback;
import com.jaldevel.sdk.callback.IResetKeyCallback;
import com.jaldevel.sdk.callback.ISyncpwdtimeCallback;
import com.jaldevel.sdk.callback.ISynctimeCallback;
import com.jaldevel.sdk.callback.IUnassociateDeviceCallback;
import com.jaldevel.sdk.callback.IUnlockCallback;
import com.jaldevel.codelibNew.bluetoothKeyUtils.BaseUtils;
import com.jaldevel.codelibNew.bluetoothKeyUtils.OTAFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Each lock job through sdk MainApi on an Activity, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    private LockFixture fixture;
    private String sninfo;
    private MainApi api;

    @Before
    public void connect() {
        fixture = new LockFixture();
        sninfo = LockFixture.sninfo("U104");
        api = new MainApi(fixture.activity, sninfo, LockFixture.SDK_KEY);
        api.connect(fixture.record(IConnectDeviceCallback.class), fixture.record(IGetDeviceStatusCallback.class));
        // Waiting on "onSuccess" alone works here because the list starts empty and only the
        // connect callback answers onSuccess.
        assertEquals("onSuccess", fixture.answer("onSuccess"));
        // the status callback hears the lock's state: locked
        assertEquals("states [1]", fixture.answer("states"));
        // Tests start with an empty list, which those reading answers.get(0) rely on.
        fixture.answers.clear();
    }

    /**
     * Many callbacks answer with the same prefix, so without clearing, the next ask("onSuccess")
     * would return this answer at once instead of waiting for its own.
     */
    private String ask(String prefix) {
        String answer = fixture.answer(prefix);
        fixture.answers.clear();
        return answer;
    }

    /**
     * Each pair leaves two entries in the lock's log, an unlock and then a lock.
     */
    private void unlockThenLock() {
        api.unlock(sninfo, fixture.record(IUnlockCallback.class));
        ask("onSuccess");
        api.lock(sninfo, fixture.record(ILockCallback.class));
        ask("onSuccess");
    }

    @Test
    public void unlockAndLockChangeTheStatus() {
        api.unlock(sninfo, fixture.record(IUnlockCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        assertFalse(fixture.lock.isLocked());
        api.getDeviceStatus(sninfo, fixture.record(IGetDeviceStatusCallback.class));
        assertEquals("states [" + StatusCode.UNLOCKED.getCode() + "]", ask("states"));

        api.lock(sninfo, fixture.record(ILockCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        assertTrue(fixture.lock.isLocked());
        api.getDeviceStatus(sninfo, fixture.record(IGetDeviceStatusCallback.class));
        assertEquals("states [" + StatusCode.LOCKED.getCode() + "]", ask("states"));

        // firmware 1.10.0 is newer than 1.2.0, so its door sensor is read too
        fixture.lock.setVersion(1, 10, 0);
        // The lock is still locked from above, so a closed door turns LOCKED into LOCKED_CLOSED.
        fixture.lock.setDoorClosed(true);
        api.getDeviceStatus(sninfo, fixture.record(IGetDeviceStatusCallback.class));
        assertEquals("states [" + StatusCode.LOCKED_CLOSED.getCode() + "]", ask("states"));
    }

    @Test
    public void voltageIsTheLevelOfTheLockTypesBatteryProfile() {
        // U104: 3.75 V lies between nominal 3.7 and max 3.8
        api.getDeviceVoltage(sninfo, fixture.record(IGetDeviceVoltageCallback.class));
        // 3.75 V is the voltage given to StandInLock in the LockFixture constructor.
        assertEquals("voltage [2]", ask("voltage"));
    }

    @Test
    public void unknownLockTypeAnswersUnknowDeviceType() {
        // X999 has no battery profile, so the job answers onFailed instead of a level.
        api.getDeviceVoltage(LockFixture.sninfo("X999"), fixture.record(IGetDeviceVoltageCallback.class));
        assertEquals("onFailed [Unknow deviceType]", ask("onFailed"));
    }

    @Test
    public void getTimeAnswersTheSyncedMinutesInMillis() {
        long seconds = 1_700_000_000L;
        api.syncTime(sninfo, seconds, fixture.record(ISynctimeCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        api.getTime(sninfo, fixture.record(IGettimeCallback.class));
        // The lock keeps whole minutes: 1,700,000,000 s / 60 = 28,333,333 minutes, and times 60000
        // that gives 1,699,999,980,000 ms, so the 20 odd seconds are dropped.
        assertEquals("onSuccess [" + seconds / 60 * 60000 + "]", ask("onSuccess"));
    }

    @Test
    public void allRecordsListTheUnlockAndTheLock() {
        unlockThenLock();
        api.getRrecord(sninfo, 1, fixture.record(IGetRecordCallback.class));
        String records = ask("onSuccess");
        // Records arrive in log order, the unlock as type 01 before the lock as type 02; each map
        // may print time and type in either order, and the pattern allows both.
        assertTrue(records, records.matches("onSuccess \\[\\[\\{(time=\\d+, type=01|type=01, time=\\d+)}, "
                + "\\{(time=\\d+, type=02|type=02, time=\\d+)}]]"));
    }

    @Test
    public void recordsInPagesBringMoreThanOnePageThenDeleteRecordsEmptiesTheLog() {
        for (int i = 0; i < 11; i++) {
            // Eleven pairs give 22 records, more than one page of the log.
            unlockThenLock();
        }
        api.getRrecord(sninfo, 2, fixture.record(IGetRecordCallback.class));
        String records = ask("onSuccess");
        // Splitting on "type=" gives 23 pieces for 22 records, so one is subtracted.
        assertEquals(records, 22, records.split("type=").length - 1);

        api.deleteRecords(sninfo, fixture.record(IDeleterecordsCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        api.getRrecord(sninfo, 1, fixture.record(IGetRecordCallback.class));
        assertEquals("onSuccess [[]]", ask("onSuccess"));
    }

    @Test
    public void resetKeyIsRefusedUntilItsPasswordIsSetThenAnswersANewSninfo() throws Exception {
        String token = "newmainkey-012345678";
        String tokenHex = OTAFactory.Bytes2HexString(token.getBytes());
        // 72 characters: the token's 40 hex digits, then the 32-digit MD5 of that hex text with an
        // empty key.
        String resetKeyData = tokenHex + BaseUtils.MD5(tokenHex, "");
        api.resetKey(sninfo, resetKeyData, LockFixture.SDK_KEY, fixture.record(IResetKeyCallback.class));
        // The lock refuses the reset while no password is stored.
        assertEquals("onFailed [wrong password!]", ask("onFailed"));

        // Storing this password in slot 1 is what lets the second reset through.
        api.addPwd(sninfo, 1, "68e7daf7ea530315", 0, 0, 1, fixture.record(IAddpwdCallback.class));
        ask("onSuccess");
        api.resetKey(sninfo, resetKeyData, LockFixture.SDK_KEY, fixture.record(IResetKeyCallback.class));
        // The answer reads "onSuccess [<sninfo>]"; the pattern strips the prefix and the closing
        // bracket to leave the new sninfo.
        String newSninfo = ask("onSuccess").replaceAll("^onSuccess \\[|]$", "");
        // As in OfflineJobsTest, the last 32 characters are cut off before dispose reads the
        // fields with the SDK key.
        Map<String, Object> fields = BaseUtils.dispose(newSninfo.substring(0, newSninfo.length() - 32), LockFixture.SDK_KEY);
        // The new sninfo carries the token as mainKey in place of the fixture's.
        assertEquals(token, fields.get("mainKey"));
        assertEquals(LockFixture.SERIAL, api.getSnFromSnInfo(newSninfo, LockFixture.SDK_KEY));
    }

    @Test
    public void configAndConfigTongueAreAcknowledged() {
        api.config(sninfo, 10, 1, System.currentTimeMillis(), 0, 500, 3, fixture.record(IConfigCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        api.configTongue(sninfo, 800, fixture.record(IConfigTongueCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
    }

    @Test
    public void addPwdStoresThePasswordAndDeletePwdRemovesIt() {
        api.addPwd(sninfo, 5, "123456", 60_000, 120_000, 1, fixture.record(IAddpwdCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        assertEquals("123456", fixture.lock.getPasswords().get(5));
        api.deletePwd(sninfo, 5, 1, fixture.record(IDeletepwdCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        assertTrue(fixture.lock.getPasswords().isEmpty());
    }

    @Test
    public void syncPwdtimeIsAcknowledged() {
        api.syncPwdtime(sninfo, "20261216120000", fixture.record(ISyncpwdtimeCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
    }

    /**
     * The last check reads {1, 200} as 1 × 256 + 200 = 456, with 200 taken unsigned rather than as
     * the signed -56.
     */
    @Test
    public void fingerprintsAreAddedListedAndDeleted() {
        api.addFingerprint(sninfo, fixture.record(IAddfingerprintCallback.class));
        assertEquals("onSuccess [1, 0]", ask("onSuccess"));
        api.addFingerprint(sninfo, fixture.record(IAddfingerprintCallback.class));
        assertEquals("onSuccess [1, 1]", ask("onSuccess"));
        api.getFingerprintDistribution(sninfo, fixture.record(IGetfingerprintDistributionCallback.class));
        assertEquals("onSuccess [[1, 0]]", ask("onSuccess"));

        api.deleteFingerprint(sninfo, 0, 0, fixture.record(IDeletefingerprintCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        api.getFingerprintDistribution(sninfo, fixture.record(IGetfingerprintDistributionCallback.class));
        assertEquals("onSuccess [[1]]", ask("onSuccess"));
        // a finished enrolment names its slot in two unsigned bytes, high byte first
        assertEquals(456, LockController.bytesToInt(new byte[]{1, (byte) 200}));
    }

    @Test
    public void associateAndUnassociateADevice() {
        String peerKey = "peer-sdk-key-987654";
        // The peer sninfo has its own serial, secret, type F100 and key, and peerKey is passed
        // along so MainApi can read it.
        String peer = CommandPacketBuilder.buildPacket(
                LockFixture.lockFields("987654321", "peersecret-0123456789", "F100"), peerKey);
        api.associateDevice(sninfo, peer, peerKey, fixture.record(IAssociateDeviceCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
        api.unAssociateDevice(sninfo, fixture.record(IUnassociateDeviceCallback.class));
        assertEquals("onSuccess", ask("onSuccess"));
    }

    @Test
    public void disconnectDropsTheLink() {
        assertTrue(fixture.lock.isConnected());
        api.disconnect();
        // The link drops on the main looper, so the test waits rather than checking at once.
        LockFixture.await(() -> !fixture.lock.isConnected());
    }

    @Test
    public void commandBeforeConnectAnswersNotConnected() {
        MainApi unconnected = new MainApi(fixture.activity, sninfo, LockFixture.SDK_KEY);
        unconnected.unlock(sninfo, fixture.record(IUnlockCallback.class));
        // The failure is answered within unlock itself, with no connect made, so the first answer
        // is read without waiting.
        assertEquals("onFailed [not connected]", fixture.answers.get(0));
    }

    @Test
    public void wrongSdkKeyAnswersSninfoError() {
        new MainApi(fixture.activity, sninfo, "another-sdk-key").connect(
                fixture.record(IConnectDeviceCallback.class), fixture.record(IGetDeviceStatusCallback.class));
        // The sninfo cannot be read with another key, and connect answers onFailed within the
        // call.
        assertEquals("onFailed [sninfo or sdkKey error]", fixture.answers.get(0));
    }

    @Test
    public void secondConnectUsesTheLockSavedInSqliteWithoutAScan() {
        // The @Before connect has saved the lock's serial in the sdk_lockmodel table.
        Cursor saved = new DBHelper(fixture.activity).getReadableDatabase()
                .rawQuery("select lockSn from sdk_lockmodel", null);
        assertTrue(saved.moveToNext());
        assertEquals(LockFixture.SERIAL, saved.getString(0));
        saved.close();
        api.disconnect();
        LockFixture.await(() -> !fixture.lock.isConnected());

        // the lock no longer advertises: only the saved model can find it
        Radio.clear();
        Radio.place(new SilentDevice(fixture.lock));
        new MainApi(fixture.activity, sninfo, LockFixture.SDK_KEY).connect(
                fixture.record(IConnectDeviceCallback.class), fixture.record(IGetDeviceStatusCallback.class));
        // No search can report the silent lock, so success shows the connect used what was saved
        // in sqlite.
        assertEquals("onSuccess", fixture.answer("onSuccess"));
        assertEquals("states [1]", fixture.answer("states"));
    }

    /** The stand-in lock, not advertising. */
    private static final class SilentDevice implements Radio.Device {
        /**
         * Every call except getScanRecord goes to the wrapped lock, so it connects and answers as
         * before.
         */
        private final Radio.Device lock;

        SilentDevice(Radio.Device lock) {
            this.lock = lock;
        }

        @Override
        public String getMac() {
            return lock.getMac();
        }

        @Override
        public int getRssi() {
            return lock.getRssi();
        }

        @Override
        public byte[] getScanRecord() {
            // The BluetoothClient stub's search skips devices whose scan record is null.
            return null;
        }

        @Override
        public void onConnect(Radio.Link link) {
            lock.onConnect(link);
        }

        @Override
        public void onDisconnect() {
            lock.onDisconnect();
        }

        @Override
        public void onWrite(java.util.UUID service, java.util.UUID character, byte[] value) {
            lock.onWrite(service, character, value);
        }
    }
}
