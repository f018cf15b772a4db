/*
 * Runs NZBleIO against PrinterStandIn over Robolectric's Bluetooth shadows. It covers a full open,
 * write, read and close, a late reply, a link dropped mid-write, a device without the printer's
 * service, and calls made before Open.
 */
package com.lvrenyang.nzio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NZBleIOTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void printsAndReadsBack() {
        PrinterStandIn printer = new PrinterStandIn(ADDRESS, true);
        NZBleIO io = new NZBleIO();
        assertTrue(io.Open(ADDRESS));
        assertTrue(io.IsConnected());

        byte[] data = new byte[47];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // 45 bytes from offset 2 leave in 20-byte chunks, 20 + 20 + 5, in order, and Write returns
        // the total.
        assertEquals(45, io.Write(data, 2, 45));
        assertEquals(3, printer.received.size());
        assertArrayEquals(Arrays.copyOfRange(data, 2, 22), printer.received.get(0));
        assertArrayEquals(Arrays.copyOfRange(data, 22, 42), printer.received.get(1));
        assertArrayEquals(Arrays.copyOfRange(data, 42, 47), printer.received.get(2));

        // Two notifications are buffered and read together: 3 bytes land from offset 1, status[0]
        // stays 0, and Read returns 3 of the 4 asked for.
        printer.send(new byte[] {1, 2});
        printer.send(new byte[] {3});
        byte[] status = new byte[4];
        assertEquals(3, io.Read(status, 1, 4, 100));
        assertArrayEquals(new byte[] {0, 1, 2, 3}, status);

        io.Close();
        assertFalse(io.IsOpened());
        // Close also closes the GATT connection the printer saw.
        assertTrue(printer.isClosed());
    }

    @Test
    public void readWaitsForLateReply() {
        PrinterStandIn printer = new PrinterStandIn(ADDRESS, true);
        NZBleIO io = new NZBleIO();
        assertTrue(io.Open(ADDRESS));
        // The reply comes 100 ms later, and Read waits for it within its 5000 ms timeout.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> printer.send(new byte[] {7}), 100, TimeUnit.MILLISECONDS);
        byte[] reply = new byte[1];
        assertEquals(1, io.Read(reply, 0, 1, 5000));
        assertEquals(7, reply[0]);
    }

    @Test
    public void writeFailsWhenLinkDropsBeforeAcknowledged() throws Exception {
        PrinterStandIn printer = new PrinterStandIn(ADDRESS, true);
        NZBleIO io = new NZBleIO();
        assertTrue(io.Open(ADDRESS));
        printer.dropLinkOnWrite = true;
        // Runs on another thread and is bounded at 5 s, so a Write that never returns fails the
        // test instead of hanging it; the drop must yield -1.
        Future<Integer> write = Executors.newSingleThreadExecutor().submit(() -> io.Write(new byte[] {1}, 0, 1));
        assertEquals(-1, (int) write.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void openFailsOnDeviceWithoutPrinterService() {
        PrinterStandIn other = new PrinterStandIn(ADDRESS, false);
        NZBleIO io = new NZBleIO();
        assertFalse(io.Open(ADDRESS));
        assertFalse(io.IsOpened());
        // Open fails, and the connection it made is closed.
        assertTrue(other.isClosed());
    }

    @Test
    public void writeAndReadBeforeOpenFail() {
        NZBleIO io = new NZBleIO();
        // Both return -1 before Open.
        assertEquals(-1, io.Write(new byte[1], 0, 1));
        assertEquals(-1, io.Read(new byte[1], 0, 1, 10));
    }
}
