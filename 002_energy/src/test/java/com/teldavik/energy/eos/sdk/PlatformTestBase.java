package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.EOSClientException;
import com.teldavik.energy.stubs.PlatformStandIn;
import com.google.protobuf.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.assertNotNull;

/**
 * Runs each test against the stand-in platform on a free loopback port and shuts the client down
 * after it.
 */
public abstract class PlatformTestBase {
    protected static final String KEY = "key";
    protected static final String SECRET = "secret";

    protected PlatformStandIn platform;
    protected int port;
    protected EOSClient client;

    @Before
    public void startPlatform() throws Exception {
        platform = new PlatformStandIn(KEY, SECRET);
        port = platform.start(0);
    }

    @After
    public void stop() {
        if (client != null) {
            client.shutdown();
        }
        platform.stop();
    }

    /** A client on the platform's port that retries every second. */
    protected EOSClient connect(String secret) throws EOSClientException {
        client = new EOSClient(KEY, secret, "127.0.0.1:" + port, 1);
        return client;
    }

    /** The next message of this class that the platform receives; others are skipped. */
    protected <T extends Message> T expect(Class<T> cls) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Message msg; (msg = platform.received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (cls.isInstance(msg)) {
                return cls.cast(msg);
            }
        }
        throw new AssertionError("the platform received no " + cls.getSimpleName());
    }

    protected static <T> T take(BlockingQueue<T> queue) throws InterruptedException {
        T item = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing reached the handler", item);
        return item;
    }
}
