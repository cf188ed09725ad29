/*
 * Drives one full unlock session against a StandInLock under Robolectric. It turns Bluetooth LE on
 * in the emulated system, places the lock on Radio and encodes the lock's fields into an sninfo
 * with the SDK key. MainApi then connects, unlocks, reads status, reads time and locks, in that
 * order. Each call gets a logging callback from print. waitFor then pumps the main looper until
 * that callback's job name shows up in answered, so each step starts only after the one before it
 * has been answered. answered is the only state the callbacks and the waits share.
 */
package com.jaldevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.inuker.bluetooth.library.Radio;
import com.jaldevel.sdk.CommandPacketBuilder;
import com.jaldevel.sdk.MainApi;
import com.jaldevel.sdk.callback.IConnectDeviceCallback;
import com.jaldevel.sdk.callback.IGetDeviceStatusCallback;
import com.jaldevel.sdk.callback.IGettimeCallback;
import com.jaldevel.sdk.callback.ILockCallback;
import com.jaldevel.sdk.callback.IUnlockCallback;
import com.standin.lock.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Connects to a stand-in lock through MainApi, unlocks it, reads its status and time, and locks
 * it again, printing each answer. Run it with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockExample {

    /**
     * Job names whose callback has fired at least once. Entries are never removed, so each job
     * name must be unique, or a later waitFor would return at once.
     */
    private final Set<String> answered = new HashSet<>();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The serial and secret key here are the same lockSn and secretKey values written into the
        // sninfo fields below.
        Radio.place(new StandInLock("AA:BB:CC:DD:EE:01", "123456789", "secretkey-0123456789abc", 3.75f));

        // the lock's server makes the sninfo from the lock's fields and the app's SDK key
        String sdkKey = "sdk-key-0123456789";
        Map<String, Object> fields = new HashMap<>();
        String[][] values = {{"lockSn", "123456789"}, {"code", "1234"}, {"secretKey", "secretkey-0123456789abc"},
                {"mainKey", "mainkey-0123456789ab"}, {"lockType", "U104"}, {"todayKeyEvent", "0"},
                {"guestSerial", "0"}, {"landlordSerial", "0"}, {"upgradeState", "0"}, {"timeZone", "8"},
                {"direction", "0"}, {"autoClose", "0"}, {"timeOpenToClose1", "0"}, {"timeOpenToClose2", "0"}};
        for (String[] value : values) {
            fields.put(value[0], value[1]);
        }
        // The same sdkKey is handed to MainApi next, so the sninfo is read back with the key it
        // was built with.
        String sninfo = CommandPacketBuilder.buildPacket(fields, sdkKey);

        MainApi api = new MainApi(activity, sninfo, sdkKey);
        // the second callback hears the lock's state each time the lock reports it
        api.connect(print("connect", IConnectDeviceCallback.class), print("lock state", IGetDeviceStatusCallback.class));
        // waitFor gives up silently after its 1000 rounds, so a reply that never comes shows up as
        // the next step running anyway, not as an exception.
        waitFor("connect");
        // Any method on the proxy marks the job answered, a failure report as much as a success,
        // so the sequence moves on either way.
        api.unlock(sninfo, print("unlock", IUnlockCallback.class));
        waitFor("unlock");
        api.getDeviceStatus(sninfo, print("status", IGetDeviceStatusCallback.class));
        waitFor("status");
        api.getTime(sninfo, print("time", IGettimeCallback.class));
        waitFor("time");
        api.lock(sninfo, print("lock", ILockCallback.class));
        waitFor("lock");
    }

    /**
     * Builds a dynamic proxy for the callback interface. Every method called on it, whatever its
     * name, records job in answered and prints the method name with its arguments. A call with no
     * arguments prints just "job: methodName". The handler returns null.
     */
    private <T> T print(String job, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            answered.add(job);
            System.out.println(job + ": " + method.getName() + (args == null ? "" : " " + java.util.Arrays.toString(args)));
            return null;
        }));
    }

    private void waitFor(String job) throws InterruptedException {
        // At most 1000 rounds. Each idles the main looper by 100 ms of emulated time, up to 100 s
        // in all, and sleeps 2 ms of real time so work on other threads can post its reply.
        for (int i = 0; i < 1000 && !answered.contains(job); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }
}
