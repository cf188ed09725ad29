/*
 * Checks LockManager against StandInLock devices placed on Radio under Robolectric. It covers list
 * scans filtered by serial and saved to SDK_TBL, and a list scan begun with Bluetooth off. It also
 * covers an upgrade scan that stops at its first match, dropping the connection with destory, and
 * reusing one manager for two locks. The expected lists and fixture.lock rely on a lock at
 * LockFixture.MAC with LockFixture.SERIAL being present through the fixture. The shared
 * searchCallBack records MAC addresses into found and stopped, and each test awaits and then reads
 * them.
 */
package com.jaldevel.blellibNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.inuker.bluetooth.library.Radio;
import com.jaldevel.blellibNew.bluetooth.IConnectCallBack;
import com.jaldevel.blellibNew.bluetooth.ISearchCallBack;
import com.jaldevel.blellibNew.bluetooth.IWriteCallBack;
import com.jaldevel.blellibNew.datafactory.LockerModel;
import com.jaldevel.blellibNew.datafactory.Methods;
import com.jaldevel.blellibNew.datafactory.ResultMonitor;
import com.jaldevel.blellibNew.sqlite.DBHelper;
import com.jaldevel.sdk.LockFixture;
import com.standin.lock.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockManagerTest {

    private final LockFixture fixture = new LockFixture();
    /**
     * MACs from every updateDevicesList call, appended per call, so a repeated report of the same
     * lock adds it a second time.
     */
    private final List<String> found = new ArrayList<>();
    /**
     * MACs passed to onSearchStopped, kept in the order the manager lists them.
     */
    private final List<String> stopped = new ArrayList<>();

    private final ISearchCallBack searchCallBack = new ISearchCallBack() {
        @Override
        public void updateDevicesList(List<LockerModel> bleList) {
            for (LockerModel model : bleList) {
                found.add(model.getMacAddress());
            }
        }

        @Override
        public void onSearchStopped(List<LockerModel> bleList) {
            for (LockerModel model : bleList) {
                stopped.add(model.getMacAddress());
            }
        }
    };

    @Test
    public void listScanFindsTheListedLocksAndSavesThemToSdkTbl() {
        // 222222222 is not in the serial list given in startListScan, so this lock must be missing
        // from both stopped and SDK_TBL.
        Radio.place(new StandInLock("AA:BB:CC:DD:EE:02", "222222222", LockFixture.SECRET_KEY, 3.7f));
        Radio.place(new StandInLock("AA:BB:CC:DD:EE:03", "333333333", LockFixture.SECRET_KEY, 3.7f));
        SQLiteDatabase db = startListScan();
        LockFixture.await(() -> !stopped.isEmpty());

        // stopped keeps the manager's order, so this also checks that the fixture's lock is listed
        // before the :03 lock.
        assertEquals(Arrays.asList(LockFixture.MAC, "AA:BB:CC:DD:EE:03"), stopped);
        // savedSerials sorts by lockSn, so this comparison does not depend on which lock was saved
        // first.
        assertEquals(Arrays.asList(LockFixture.SERIAL, "333333333"), savedSerials(db));
    }

    @Test
    public void listScanStartedWithBluetoothOffFindsTheLocksOnceItComesOn() {
        Radio.place(new StandInLock("AA:BB:CC:DD:EE:03", "333333333", LockFixture.SECRET_KEY, 3.7f));
        BluetoothAdapter.getDefaultAdapter().disable();
        SQLiteDatabase db = startListScan();
        // With the adapter off, the manager is expected to start an activity asking for Bluetooth
        // to be turned on.
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE",
                shadowOf(fixture.activity).getNextStartedActivity().getAction());

        BluetoothAdapter.getDefaultAdapter().enable();
        // The test sends the STATE_ON broadcast itself after enabling, so the manager's receiver
        // hears the change.
        fixture.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        LockFixture.await(() -> !stopped.isEmpty());

        assertEquals(Arrays.asList(LockFixture.MAC, "AA:BB:CC:DD:EE:03"), stopped);
        assertEquals(Arrays.asList(LockFixture.SERIAL, "333333333"), savedSerials(db));
    }

    private SQLiteDatabase startListScan() {
        SQLiteDatabase db = new DBHelper(fixture.activity).getWritableDatabase();
        // The list of two serials limits which locks the scan reports and saves.
        LockManager manager = new LockManager(fixture.activity, 60, true, Arrays.asList(LockFixture.SERIAL, "333333333"));
        // The test later reads SDK_TBL back from this same database object.
        manager.setSQLiteDatabase(db);
        manager.startScan2(searchCallBack);
        return db;
    }

    private static List<String> savedSerials(SQLiteDatabase db) {
        Cursor saved = db.rawQuery("select lockSn from SDK_TBL order by lockSn", null);
        List<String> serials = new ArrayList<>();
        while (saved.moveToNext()) {
            serials.add(saved.getString(0));
        }
        saved.close();
        return serials;
    }

    @Test
    public void upgradeScanFindsTheLockAndStopsSearching() {
        LockManager manager = new LockManager(fixture.activity, 60, true, LockFixture.SERIAL);
        manager.startScanUpgrade(searchCallBack);
        LockFixture.await(() -> !found.isEmpty());
        // a second lock with the same serial shows up later: a search still running would report it
        Radio.place(new StandInLock("AA:BB:CC:DD:EE:09", LockFixture.SERIAL, LockFixture.SECRET_KEY, 3.7f));
        // Runs 10 s of emulated time on the main looper, so a scan still running would have the
        // chance to report the :09 lock.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // Exactly one entry means updateDevicesList ran once with one lock and the :09 lock was
        // never reported.
        assertEquals(Arrays.asList(LockFixture.MAC), found);
    }

    @Test
    public void destoryDropsTheConnection() {
        LockManager manager = new LockManager(fixture.activity, 60, true, LockFixture.SERIAL);
        connect(manager, LockFixture.MAC);
        assertTrue(fixture.lock.isConnected());
        manager.destory();
        // Awaited rather than asserted at once, as the disconnect is not required to finish inside
        // destory.
        LockFixture.await(() -> !fixture.lock.isConnected());
    }

    @Test
    public void aSecondLockConnectedOnTheSameManagerAnswersItself() {
        Radio.place(new StandInLock("AA:BB:CC:DD:EE:03", "333333333", LockFixture.SECRET_KEY, 3.7f));
        LockManager manager = new LockManager(fixture.activity, 60, true, LockFixture.SERIAL);
        // Voltage times 100, rounded, so a float such as 3.7f compares exactly as 370.
        List<Integer> centivolts = new ArrayList<>();
        IWriteCallBack status = new IWriteCallBack() {
            @Override
            public void onSuccess(byte[] dataRecv) {
                // Every reply is parsed with LockFixture.SERIAL, including the one from the second
                // lock.
                centivolts.add(Math.round(ResultMonitor.transferDataToAdv(LockFixture.SERIAL, dataRecv).getVoltage() * 100));
            }

            @Override
            public void onFailed(int errorCode, byte[] dataRecv) {
            }
        };
        connect(manager, LockFixture.MAC);
        manager.sendDirective(Methods.GetAdvCode, status);
        LockFixture.await(() -> centivolts.size() == 1);
        // Reconnecting on the same manager must switch it to the :03 lock. 370 can only come from
        // that lock's 3.7 V, not from the first lock's 3.75.
        connect(manager, "AA:BB:CC:DD:EE:03");
        manager.sendDirective(Methods.GetAdvCode, status);
        LockFixture.await(() -> centivolts.size() == 2);
        assertEquals(Arrays.asList(375, 370), centivolts);
    }

    /**
     * Points the manager at mac through a LockerModel holding only the address, then connects and
     * waits for onSuccess. onFailed is ignored, so a failed connection shows up only as the await
     * never being met.
     */
    private static void connect(LockManager manager, String mac) {
        LockerModel model = new LockerModel();
        model.setMacAddress(mac);
        manager.setLockerModel(model);
        List<Integer> connected = new ArrayList<>();
        manager.connectDevice(new IConnectCallBack() {
            @Override
            public void onSuccess(int cmd) {
                connected.add(cmd);
            }

            @Override
            public void onFailed(int cmd) {
            }
        });
        LockFixture.await(() -> !connected.isEmpty());
    }
}
