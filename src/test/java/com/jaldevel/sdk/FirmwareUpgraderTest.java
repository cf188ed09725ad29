package com.jaldevel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldevel.sdk.callback.IUpgradeCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgraderTest {

    private final LockFixture fixture = new LockFixture();
    private final byte[] firmware = new byte[1000];
    private HttpServer server;
    private String base;

    @Before
    public void serveFirmware() throws Exception {
        for (int i = 0; i < firmware.length; i++) {
            // Each byte differs from its neighbours, so a block sent twice, lost or out of order
            // would change what the lock receives.
            firmware[i] = (byte) (i * 3 + 1);
        }
        // the OAD image header holds the image length at bytes 24..27, little-endian
        firmware[24] = (byte) firmware.length;
        firmware[25] = (byte) (firmware.length >> 8);
        firmware[26] = 0;
        firmware[27] = 0;
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/firmware.bin", exchange -> {
            exchange.sendResponseHeaders(200, firmware.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(firmware);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void upgradeDownloadsAndSendsTheFirmwareBlockByBlock() {
        List<Float> progress = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        new FirmwareUpgrader(fixture.activity, LockFixture.sninfo("M300"), LockFixture.SDK_KEY)
                .startUpgrade(base + "/firmware.bin", new IUpgradeCallback() {
                    @Override
                    public void onSuccess(float value) {
                        progress.add(value);
                    }

                    @Override
                    public void onFailed(String msg) {
                        failures.add(msg);
                    }
                });
        // Waits for the final 200 or for any failure, so a failed upgrade ends the wait at once.
        LockFixture.await(() -> progress.contains(200f) || !failures.isEmpty());

        assertEquals(new ArrayList<String>(), failures);
        assertEquals(200f, progress.get(progress.size() - 1), 0f);
        // More than two values means the image went in several blocks rather than one.
        assertTrue(progress.toString(), progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        assertArrayEquals(firmware, fixture.lock.getFirmware());
    }

    @Test
    public void aFirmwareThatCannotBeFetchedAnswersOnFailed() {
        new FirmwareUpgrader(fixture.activity, LockFixture.sninfo("M300"), LockFixture.SDK_KEY)
                .startUpgrade(base + "/missing.bin", fixture.record(IUpgradeCallback.class));
        // No context covers /missing.bin, so the JDK server answers 404.
        assertTrue(fixture.answer("onFailed").contains("404"));
    }
}
