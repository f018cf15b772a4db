/*
 * Implements NZIO byte I/O over a Bluetooth LE GATT link to one fixed service and characteristic.
 * Open starts connectGatt on a separate thread and polls nOpenProcess while the callback moves it
 * through connecting, discovering and finished. The link counts as open only once the
 * characteristic is found and notifications on it are enabled. Write splits data into packets of
 * at most 20 bytes, and WritePack sends each one, busy-waiting on nWriteProcess, which
 * onCharacteristicWrite sets. Notifications are appended to rxBuffer and drained by Read, with
 * state shared between threads through atomic fields.
 */
package com.lvrenyang.nzio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.Log;

import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NZBleIO extends NZIO {
	
	final private static String TAG = "NZBleIO";
	/**
	 * Steps of Open, held in nOpenProcess; Open waits until it reaches OP_FINISHED, which is also
	 * the initial value.
	 */
	private static final int OP_CONNECTING = 1;
	private static final int OP_DISCOVERING = 2;
	private static final int OP_FINISHED = 4;
	
	/**
	 * States of one characteristic write, held in nWriteProcess; WritePack sets WP_WRITTING, and
	 * the write callback replaces it with OK or ERR.
	 */
	final private static int WP_WRITTING = 1;
	final private static int WP_WRITEOK = 2;
	final private static int WP_WRITEERR = 3;
	
	private BluetoothGatt mGatt = null;
    private BluetoothGattCharacteristic mCharacteristic = null;

    private static final UUID SERV_UUID = UUID.fromString("e7810a71-73ae-499d-8c15-faa9aef0c3f2");
    private static final UUID CHAR_UUID = UUID.fromString("bef8d6c9-9c21-4c9e-b632-bd58c1009f9f");
    
    /**
     * Written by the GATT callback thread and polled by the calling thread, hence atomic.
     */
    private AtomicInteger nWriteProcess = new AtomicInteger(WP_WRITEOK);
    private AtomicInteger nOpenProcess = new AtomicInteger(OP_FINISHED);
    private AtomicInteger nConnectionState = new AtomicInteger(BluetoothGatt.STATE_DISCONNECTED);
    
    /**
     * Notified bytes, oldest first; Vector synchronises each call between the callback that
     * appends and Read that removes.
     */
    private Vector<Byte> rxBuffer = new Vector<Byte>();

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {    	
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                int newState) {
        	Log.i(TAG, "onConnectionStateChange  status:" + status + " newState:" + newState);
            // Recorded on every state change so that IsConnected and the wait in Close can see it.
            nConnectionState.set(newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
            	// Discovery starts only while Open is connecting; if discoverServices cannot
            	// start, Open stops waiting at once and fails because no characteristic was set.
            	if(nOpenProcess.get() == OP_CONNECTING) {
            		nOpenProcess.set(OP_DISCOVERING);
            		if(!gatt.discoverServices())
            			nOpenProcess.set(OP_FINISHED);
            	}
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            	// A disconnect at any step ends the wait in Open; IsOpened then decides the
            	// result.
            	if(nOpenProcess.get() != OP_FINISHED)
            		nOpenProcess.set(OP_FINISHED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	Log.i(TAG, "onServicesDiscovered  status:" + status);
        	// Ignored unless Open is waiting for discovery.
        	if(OP_DISCOVERING == nOpenProcess.get()){
                BluetoothGattService bgs = gatt.getService(SERV_UUID);
                if (bgs != null) {
                    BluetoothGattCharacteristic bgc = bgs.getCharacteristic(CHAR_UUID);
                    if (bgc != null) {
                        bgc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        // mCharacteristic is set only if notifications could be enabled, so
                        // IsOpened stays false otherwise.
                        if (gatt.setCharacteristicNotification(bgc, true)) {
                            mCharacteristic = bgc;
                        }
                    }
                }            	
            	// Finishes whether or not the characteristic was found.
            	nOpenProcess.set(OP_FINISHED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
        	if(status != BluetoothGatt.GATT_SUCCESS)
        		Log.i(TAG, "onCharacteristicRead  status:" + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
        	if(status != BluetoothGatt.GATT_SUCCESS)
        		Log.i(TAG, "onCharacteristicWrite  status:" + status);
        	
        	if(status == BluetoothGatt.GATT_SUCCESS)
        		nWriteProcess.set(WP_WRITEOK);
        	else
        		nWriteProcess.set(WP_WRITEERR);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            byte[] buffer = characteristic.getValue();
            // Each notified byte is queued in rxBuffer and also hex-formatted for the log line.
            int bytesRead = buffer.length;
            
            String dbgstr = "Recv " + bytesRead + " Bytes: ";
            for (int i = 0; i < bytesRead; i++) {
            	rxBuffer.add(buffer[i]);
            	dbgstr += String.format("%02X ", buffer[i]);
            }
            Log.i(TAG, dbgstr);
        }

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, "onDescriptorRead  status:" + status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, "onDescriptorWrite  status:" + status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.i(TAG, "onReliableWriteCompleted  status:" + status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.i(TAG, "onReadRemoteRssi  rssi:" + rssi + " status:" + status);
		}
    };

	@SuppressLint("NewApi")
	public boolean Open(String address) {
		boolean result = false;
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(!bluetoothAdapter.isEnabled()) throw new Exception("BluetoothAdapter not enabled");
			bluetoothAdapter.cancelDiscovery();
			final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
	    	Log.i(TAG, "Connecting to " + address);
	    	
	    	// Set before the connect thread starts, so the first CONNECTED event is treated as
	    	// part of this open.
	    	nOpenProcess.set(OP_CONNECTING);
	    	new Thread(new Runnable(){public void run() {
		    	mGatt = device.connectGatt(null/* application context*/, false, mGattCallback);
	    	}}).start();
	    	// Polls every millisecond; turning Bluetooth off also ends the wait.
	    	while(nOpenProcess.get() != OP_FINISHED && bluetoothAdapter.isEnabled()) {
	    		Thread.sleep(1);
	    	}
	    	result = IsOpened();
	    	if(result) Log.i(TAG, "Connected  to " + address);
	    	else {
	    		Log.i(TAG, "Failed Connect to " + address); 
	    		Close();
	    	}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return result;
	}

	@SuppressLint("NewApi")
	synchronized public void Close() {
		if (mGatt != null) {
			try{
				mGatt.disconnect();
				while(nConnectionState.get() != BluetoothGatt.STATE_DISCONNECTED
						&& BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					Thread.sleep(1);
				}
				mGatt.close();
			} catch(Exception e) {
				Log.i(TAG, e.toString());
			}
            mGatt = null;
        }
        if (mCharacteristic != null) {
            mCharacteristic = null;
            Log.i(TAG, "Closed");
        }
	}

	@Override
	public boolean IsOpened() {
		// Open means a GATT handle plus the notifying characteristic; the link state is checked
		// separately by IsConnected.
		if(mGatt != null && mCharacteristic != null) return true;
		return false;
	}

	@SuppressLint("NewApi")
	public boolean IsConnected() {
		return nConnectionState.get() == BluetoothGatt.STATE_CONNECTED;
	}

	/**
	 * Sends one packet, retrying 20 ms after a refused or failed write until timeout ms have
	 * passed. Returns pack.length on a confirmed write and 0 if time runs out. Returns -1 if the
	 * link is not open or connected, if setValue fails, or if the link drops.
	 */
	public int WritePack(byte[] pack, int timeout){
		int nRet = -1;
    	if(!IsOpened() || !IsConnected()) return nRet;
    	
    	try{
    		nRet = 0;
	    	int nBytesWritten = pack.length;
	    	// The value is set once and reused by every retry.
	    	if(!mCharacteristic.setValue(pack))
	    		throw new Exception("c.setValue Failed");
	    	long beginTime = System.currentTimeMillis();
	    	while(System.currentTimeMillis() - beginTime < timeout) {
	    		if(!IsOpened())
	    			throw new Exception("Not Connected");
	    		// Reset before each attempt so that an earlier write result is not mistaken for
	    		// this one.
	    		nWriteProcess.set(WP_WRITTING);
		    	if(mGatt.writeCharacteristic(mCharacteristic))
		    	{
		    		// This wait has no timeout; it ends only on the write callback, when
		    		// IsOpened turns false or when the link drops.
		    		while(true) {
		    			if(!IsOpened() || !IsConnected())
		    				throw new Exception("Not Connected");
		    			if(nWriteProcess.get() != WP_WRITTING)
		    				break;
		    		};
		    		
		    		// An error callback falls through to the 20 ms pause and another attempt while
		    		// time remains.
		    		if(nWriteProcess.get() == WP_WRITEOK) {
		    			nRet = nBytesWritten;
		    			break;
		    		}
		    		else {
		    			WaitMs(20);
		    		}
		    	}
		    	else {
		    		WaitMs(20);
		    	}
	    	}
    	}catch(Exception e){
    		Log.e(TAG, e.toString());
    		nRet = -1;
    	}
    	return nRet;
	}
	
	@Override
	public int Write(byte[] buffer, int offset, int count) {
		int nRet = -1;
    	if(!IsOpened() || !IsConnected()) return nRet;
    	
    	int nBytesWritten = 0;
    	while(nBytesWritten < count){
    		int nBytesNeedToBeSended = count - nBytesWritten;
    		// E.g. count 45 gives packets of 20, 20 and 5.
    		int nPacketSize = Math.min(20, nBytesNeedToBeSended);
	    	try{
	    		byte[] send = new byte[nPacketSize];
	    		System.arraycopy(buffer, offset+nBytesWritten, send, 0, nPacketSize);
	    		
	    		int nSuccBytes = WritePack(send, 1000);
	    		if(nSuccBytes < 0)
	    			throw new Exception("Write Failed");
	    		nBytesWritten += nSuccBytes;
	    	}catch(Exception e){
	    		Log.e(TAG, e.toString());
	    		nBytesWritten = -1;
	    		break;
	    	}
    	}
    	return nBytesWritten;
	}

	@Override
	public int Read(byte[] buffer, int offset, int count, int timeout) {
		int nRet = -1;
    	if(!IsOpened() || !IsConnected()) return nRet;
    	
    	int nBytesReaded = 0;
    	try{
    		long beginTime = System.currentTimeMillis();
	    	while((System.currentTimeMillis() - beginTime < timeout )
	    			&& nBytesReaded != count
	    			){
	    		if(rxBuffer.size() == 0) {
	    			WaitMs(1);
	    			continue;
	    		}
	    		// Takes the oldest byte first, which keeps arrival order.
	    		buffer[offset + nBytesReaded] = rxBuffer.get(0);
	    		rxBuffer.remove(0);
	    		nBytesReaded ++;
	    	}
    	}catch(Exception e){
    		Log.e(TAG, e.toString());
    	}
    	return nBytesReaded;
	}
}
