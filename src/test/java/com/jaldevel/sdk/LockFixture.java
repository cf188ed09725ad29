package com.jaldevel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.inuker.bluetooth.library.Radio;
import com.standin.lock.StandInLock;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: an Activity with BLE on, a stand-in lock on the radio, and an sninfo for it made
 * as the lock's server would make one.
 */
public final class LockFixture {

    public static final String SDK_KEY = "sdk-key-0123456789";
    public static final String SERIAL = "123456789";
    public static final String SECRET_KEY = "secretkey-0123456789abc";
    public static final String MAC = "AA:BB:CC:DD:EE:01";

    public final Activity activity;
    public final StandInLock lock;

    public LockFixture() {
        Radio.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        lock = new StandInLock(MAC, SERIAL, SECRET_KEY, 3.75f);
        Radio.place(lock);
    }

    public static Map<String, Object> lockFields(String serial, String secretKey, String lockType) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("lockSn", serial);
        fields.put("code", "1234");
        fields.put("secretKey", secretKey);
        fields.put("mainKey", "mainkey-0123456789ab");
        fields.put("lockType", lockType);
        fields.put("todayKeyEvent", "0");
        fields.put("guestSerial", "0");
        fields.put("landlordSerial", "0");
        fields.put("upgradeState", "0");
        fields.put("timeZone", "8");
        fields.put("direction", "0");
        fields.put("autoClose", "0");
        fields.put("timeOpenToClose1", "0");
        fields.put("timeOpenToClose2", "0");
        return fields;
    }

    public static String sninfo(String lockType) {
        return CommandPacketBuilder.buildPacket(lockFields(SERIAL, SECRET_KEY, lockType), SDK_KEY);
    }

    /** Runs the main looper, letting worker threads go on, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Answers heard by recording callbacks, each as "method args", e.g. "onFailed [not connected]". */
    public final List<String> answers = new ArrayList<>();

    /** A callback of the given type that records each call into answers. */
    public <T> T record(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            answers.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)));
            return null;
        }));
    }

    /** Waits for the first answer that starts with the prefix and returns it. */
    public String answer(String prefix) {
        await(() -> answers.stream().anyMatch(a -> a.startsWith(prefix)));
        return answers.stream().filter(a -> a.startsWith(prefix)).findFirst().get();
    }
}
