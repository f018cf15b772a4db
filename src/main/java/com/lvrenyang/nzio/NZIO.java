package com.lvrenyang.nzio;

/**
 * A byte transport to the printer; NZBleIO is the Bluetooth LE one.
 */
public abstract class NZIO {
	public abstract boolean IsOpened();

	public abstract int Write(byte[] buffer, int offset, int count);

	public abstract int Read(byte[] buffer, int offset, int count, int timeout);

	public void WaitMs(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
