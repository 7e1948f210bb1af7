/*
 * Stand-in for a pair of earbuds (test scope): the RACE side of the earbuds' chip, which the SDK
 * (com.lorvevel.*) talks to over an SPP (RFCOMM) link or a BLE GATT link. It drives Robolectric's
 * Bluetooth shadows in place of the radio and the earbuds' firmware, and answers each RACE
 * command from its state. The app's JSON BLE side is StandInEarbuds.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import com.lorvevel.liblinker.constant.UuidTable;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.race.CommonModule;
import standin.race.DumpModule;
import standin.race.Fota155xModule;
import standin.race.Fota1562Module;
import standin.race.Fota1568Module;
import standin.race.Mmi1562Module;
import standin.race.MmiModule;

/**
 * Frames: 0x05, type, length (2 bytes, little-endian: id + payload), RACE id (2 bytes, LE),
 * payload. A command frame (type 0x5A or 0x5C) is offered to the modules in turn; 0x5A commands
 * no module takes are answered with status 0xFF. Answers go out as 0x5B responses (status first)
 * or 0x5D indications.
 */
public class RaceEarbuds {
    public static final byte HEAD = 0x05;
    public static final byte TYPE_CMD = 0x5A;
    public static final byte TYPE_RESPONSE = 0x5B;
    public static final byte TYPE_CMD_NO_RESP = 0x5C;
    public static final byte TYPE_INDICATION = 0x5D;
    static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Notifications carry at most this many bytes, so longer frames reach the phone in pieces. */
    static final int NOTIFY_CHUNK = 20;

    // ---- state the modules answer from; tests set it ----
    public volatile String chipName = "AB1568";
    public volatile byte nvdmVersion = 1;
    /** 0: headset, otherwise earbuds (with hybridType 0 or 2). */
    public volatile byte deviceType = 1;
    public volatile byte hybridType = 0;
    /** While true the earbuds read commands but answer none. */
    public volatile boolean silent = false;
    /** Commands with these RACE ids are answered with error status 0xFF. */
    public final Set<Integer> failingIds = ConcurrentHashMap.newKeySet();
    /** RACE ids of the command frames received, in order. */
    public final List<Integer> receivedIds = new CopyOnWriteArrayList<>();
    /** Device-control state (battery, name, ANC, gestures, toggles, ...). */
    public final MmiModule mmi = new MmiModule();
    /** The AB1562-only device-control state (share and pairing mode, link history). */
    public final Mmi1562Module mmi1562 = new Mmi1562Module();

    final List<RaceModule> mModules = new CopyOnWriteArrayList<>();
    public final Fota1568Module fota1568 = new Fota1568Module("1.0.0");
    /** The AB1562 file system (type, ROFS versions). */
    public final Fota1562Module fota1562 = new Fota1562Module();
    /** The log-dump state (logs, flash dump regions, filters, module table). */
    public final DumpModule dump = new DumpModule();
    private final String mAddress;
    /** Chunks from the phone for the current link's worker. */
    private volatile LinkedBlockingQueue<byte[]> mRxQueue = new LinkedBlockingQueue<>();
    /** One per link; the threads of a link run while it is the current one. */
    private volatile Object mSession;
    private volatile Sender mSender;
    /** The link of a worker and of the threads it starts: a late answer of an ended link goes there, not to the next. */
    private final InheritableThreadLocal<Sender> mLinkSender = new InheritableThreadLocal<>();

    interface Sender {
        void send(byte[] frame) throws IOException;

        void drop();
    }

    public RaceEarbuds(String address) {
        mAddress = address;
        mModules.add(new CommonModule());
        mModules.add(fota1562);
        mModules.add(fota1568);
        mModules.add(new Fota155xModule());
        mModules.add(mmi);
        mModules.add(mmi1562);
        mModules.add(dump);
    }

    /**
     * Listens on the RFCOMM socket the phone opens next to this address (Robolectric hands out
     * one socket object until it is reset, so each start gets a fresh one).
     */
    public RaceEarbuds startSpp() throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UuidTable.LORVEVEL_SPP_UUID);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        final InputStream fromPhone = shadow.getOutputStreamSink();
        final OutputStream toPhone = shadow.getInputStreamFeeder();
        final Object session = start(new Sender() {
            @Override
            public void send(byte[] frame) throws IOException {
                toPhone.write(frame);
                toPhone.flush();
            }

            @Override
            public void drop() {
                try {
                    toPhone.close();
                } catch (IOException ignored) {
                }
            }
        });
        final LinkedBlockingQueue<byte[]> queue = mRxQueue;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                while (mSession == session) {
                    try {
                        int len = fromPhone.read(buffer);
                        if (len < 0)
                            return;
                        queue.add(Arrays.copyOf(buffer, len));
                    } catch (IOException e) {
                        // the pipe reports a finished writer thread; the phone writes from many threads
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "RaceEarbudsSppReader");
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    /**
     * Serves the RACE GATT service (TX written by the phone, RX notified) to the phone's next GATT
     * connection to this address.
     */
    public RaceEarbuds startGatt() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                onGattConnection(gatt);
            }
        });
        return this;
    }

    private void onGattConnection(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UuidTable.LORVEVEL_GATT_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UuidTable.LORVEVEL_GATT_TX_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UuidTable.LORVEVEL_GATT_RX_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        final BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                phone.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (c.getUuid().equals(UuidTable.LORVEVEL_GATT_TX_UUID))
                    mRxQueue.add(c.getValue().clone());
                phone.onCharacteristicWrite(g, c, status);
            }
        });
        start(new Sender() {
            @Override
            public void send(byte[] frame) {
                for (int from = 0; from < frame.length; from += NOTIFY_CHUNK)
                    phone.onCharacteristicChanged(gatt, rx, Arrays.copyOfRange(frame, from, Math.min(frame.length, from + NOTIFY_CHUNK)));
            }

            @Override
            public void drop() {
                shadowOf(gatt).notifyDisconnection(mAddress);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(mAddress);
            }
        }, "RaceEarbudsGattConnect").start();
    }

    private Object start(final Sender sender) {
        final Object session = new Object();
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        mRxQueue = queue;
        mSender = sender;
        mSession = session;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                mLinkSender.set(sender);
                serve(session, queue);
            }
        }, "RaceEarbuds");
        worker.setDaemon(true);
        worker.start();
        return session;
    }

    /** The earbuds end the link (power off, reboot); start again to take the next one. */
    public void dropLink() {
        mSession = null;
        if (mSender != null)
            mSender.drop();
    }

    public void addModule(RaceModule module) {
        mModules.add(module);
    }

    /** Sends a 0x5B response: status, then data. */
    public void sendResponse(int raceId, byte status, byte... data) {
        sendFrame(TYPE_RESPONSE, raceId, concat(new byte[]{status}, data));
    }

    /** Sends a 0x5D indication with this payload. */
    public void sendIndication(int raceId, byte... payload) {
        sendFrame(TYPE_INDICATION, raceId, payload);
    }

    public void sendFrame(byte type, int raceId, byte[] payload) {
        int len = payload.length + 2;
        byte[] frame = new byte[len + 4];
        frame[0] = HEAD;
        frame[1] = type;
        frame[2] = (byte) len;
        frame[3] = (byte) (len >> 8);
        frame[4] = (byte) raceId;
        frame[5] = (byte) (raceId >> 8);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        Sender sender = mLinkSender.get();
        try {
            (sender != null ? sender : mSender).send(frame);
        } catch (IOException e) {
            // the phone has closed the link
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private void serve(Object session, LinkedBlockingQueue<byte[]> queue) {
        ByteArrayOutputStream rxBuffer = new ByteArrayOutputStream();
        while (mSession == session) {
            byte[] chunk;
            try {
                chunk = queue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (chunk == null)
                continue;
            rxBuffer.write(chunk, 0, chunk.length);
            byte[] frame;
            while ((frame = nextFrame(rxBuffer)) != null)
                dispatch(frame);
        }
    }

    /** Takes one whole frame off the front of the buffer, skipping bytes that start none. */
    private static byte[] nextFrame(ByteArrayOutputStream rxBuffer) {
        byte[] buf = rxBuffer.toByteArray();
        int start = 0;
        while (start < buf.length && buf[start] != HEAD)
            start++;
        if (buf.length - start < 4) {
            keep(rxBuffer, buf, start);
            return null;
        }
        int total = ((buf[start + 2] & 0xFF) | ((buf[start + 3] & 0xFF) << 8)) + 4;
        if (buf.length - start < total) {
            keep(rxBuffer, buf, start);
            return null;
        }
        keep(rxBuffer, buf, start + total);
        return Arrays.copyOfRange(buf, start, start + total);
    }

    private static void keep(ByteArrayOutputStream rxBuffer, byte[] buf, int from) {
        rxBuffer.reset();
        rxBuffer.write(buf, from, buf.length - from);
    }

    private void dispatch(byte[] frame) {
        int type = frame[1];
        int raceId = (frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8);
        byte[] payload = Arrays.copyOfRange(frame, 6, frame.length);
        receivedIds.add(raceId);
        if (silent)
            return;
        if (failingIds.contains(raceId)) {
            sendResponse(raceId, (byte) 0xFF);
            return;
        }
        for (RaceModule module : mModules) {
            if (module.handle(this, type, raceId, payload))
                return;
        }
        if (type == TYPE_CMD)
            sendResponse(raceId, (byte) 0xFF);
    }
}
