/*
 * Stand-in for the Bluetooth LE label printer (a device), over Robolectric's Bluetooth shadows.
 * It answers the app's connectGatt for its address, offers the printer's service, keeps every
 * chunk written to it and sends bytes back as notifications. Made without the service, it is a
 * device that is not this printer.
 */
package com.lvrenyang.nzio;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterStandIn {
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
            UUID.fromString("bef8d6c9-9c21-4c9e-b632-bd58c1009f9f"),
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    /** Every chunk written to the printer, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** When set, the link drops as a chunk is written, before the write is acknowledged. */
    public volatile boolean dropLinkOnWrite;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public PrinterStandIn(String address, boolean hasService) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            if (hasService) {
                BluetoothGattService service = new BluetoothGattService(
                        UUID.fromString("e7810a71-73ae-499d-8c15-faa9aef0c3f2"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(characteristic);
                shadow.addDiscoverableService(service);
                shadow.allowCharacteristicNotification(characteristic);
            }
            app = shadow.getGattCallback();
            shadow.setGattCallback(new Recorder());
            // The app keeps the gatt only once connectGatt has returned on its thread.
            Thread connecting = Thread.currentThread();
            new Thread(() -> {
                try {
                    connecting.join();
                } catch (InterruptedException e) {
                    return;
                }
                shadow.notifyConnection(address);
            }).start();
        });
    }

    /** Sends bytes to the app as a notification of the printer's characteristic. */
    public void send(byte[] bytes) {
        characteristic.setValue(bytes);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    public boolean isClosed() {
        return gatt != null && shadowOf(gatt).isClosed();
    }

    /** Hands the shadow's callbacks on to the app's, keeping each acknowledged write. */
    private class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (dropLinkOnWrite) {
                app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
                return;
            }
            received.add(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }
    }
}
