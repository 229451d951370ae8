package com.EV3.PadPlus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Connects to an EV3 brick over a Bluetooth serial link and sends it the frames that EV3 builds.
 * One thread opens the connection, another reads the brick's replies while it lasts. Every state
 * change goes to the handler as MESSAGE_STATE_CHANGE: 1 not connected, 2 connecting, 3 connected.
 */
public class BluetoothEV3Service {

    // Debugging
    private static final String TAG = "BluetoothEV3Service";

    // The serial port profile that the brick offers
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static final int STATE_NONE = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;

    /**
     * Builds the frames for the connected brick and sends them through this service.
     */
    public final EV3Brick EV3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    public BluetoothEV3Service(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        EV3 = new EV3Brick(this);
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(EV3PadPlus.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    private void cancelThreads() {
        if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
    }

    /**
     * Drops any connection attempt or connection and returns to not connected.
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Drops what was there and opens a connection to the device on a thread of its own.
     */
    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(ConnectThread thread, BluetoothSocket socket,
            BluetoothDevice device) throws IOException {
        // A thread that was dropped while it connected closes what it opened
        if (mConnectThread != thread) {thread.cancel(); return;}
        mConnectedThread = new ConnectedThread(socket);
        mConnectThread = null;
        mConnectedThread.start();

        tell(EV3PadPlus.MESSAGE_DEVICE_NAME, EV3PadPlus.DEVICE_NAME, device.getName());
        setState(STATE_CONNECTED);
    }

    /**
     * Closes the connection and ends its threads.
     */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Sends a whole frame to the brick while connected; nothing otherwise.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /** Sends the handler a message that carries one string under the given key. */
    private void tell(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        if (mConnectThread != thread) return;
        mConnectThread = null;
        tell(EV3PadPlus.MESSAGE_TOAST, EV3PadPlus.TOAST, "Unable to connect device");
        setState(STATE_NONE);
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) return;
        mConnectedThread = null;
        tell(EV3PadPlus.MESSAGE_TOAST, EV3PadPlus.TOAST, "Device connection was lost");
        setState(STATE_NONE);
    }

    /**
     * Opens an RFCOMM socket to the brick's serial port; hands it on or reports the failure.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private volatile BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        public void run() {
            // Discovery slows the connection down
            mAdapter.cancelDiscovery();
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket.connect();
                connected(this, mmSocket, mmDevice);
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                cancel();
                connectionFailed(this);
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Reads the brick's replies while the connection lasts and writes the frames to it.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mmSocket = socket;
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        }

        public void run() {
            byte[] buffer = new byte[1024];
            try {
                int bytes;
                // The end of the stream, like an error, means the link is gone
                while ((bytes = mmInStream.read(buffer)) >= 0) {
                    mHandler.obtainMessage(EV3PadPlus.MESSAGE_READ, bytes, -1,
                            Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
            }
            connectionLost(this);
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mHandler.obtainMessage(EV3PadPlus.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            // Closing the socket ends a pending read; the interrupt ends one that does not see it
            interrupt();
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connected socket failed", e);
            }
        }
    }
}
