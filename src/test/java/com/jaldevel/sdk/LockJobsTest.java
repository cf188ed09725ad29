package com.jaldevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldevel.sdk.callback.IConnectDeviceCallback;
import com.jaldevel.sdk.callback.IGetDeviceStatusCallback;
import com.jaldevel.sdk.callback.IUnlockCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    private LockFixture fixture;
    private String sninfo;
    private MainApi api;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void connect() {
        fixture = new LockFixture();
        sninfo = LockFixture.sninfo("U104");
        api = new MainApi(fixture.activity, sninfo, LockFixture.SDK_KEY);
        api.connect(new IConnectDeviceCallback() {
            @Override
            public void onSuccess() {
                answers.add("connected");
            }

            @Override
            public void onFailed(String msg) {
                answers.add("failed " + msg);
            }
        }, new IGetDeviceStatusCallback() {
            @Override
            public void states(int states) {
                answers.add("state " + states);
            }

            @Override
            public void onFailed(String msg) {
                answers.add("state failed " + msg);
            }
        });
        LockFixture.await(() -> answers.size() >= 2);
        assertEquals("connected", answers.get(0));
        assertEquals("state " + StatusCode.LOCKED.getCode(), answers.get(1));
        answers.clear();
    }

    @Test
    public void unlockOpensTheLock() {
        api.unlock(sninfo, new IUnlockCallback() {
            @Override
            public void onSuccess() {
                answers.add("unlocked");
            }

            @Override
            public void onFailed(String msg) {
                answers.add("failed " + msg);
            }
        });
        LockFixture.await(() -> !answers.isEmpty());
        assertEquals("unlocked", answers.get(0));
        assertFalse(fixture.lock.isLocked());
    }
}
