/*
 * Streams hardware FIFO samples from one layer and subsystem of a network DAQ device into a
 * circular byte buffer. The constructor configures the device through a DqCommandSender in a fixed
 * sequence (mode, configuration, channel list, two clocks, capability query) and sizes the buffer.
 * start() then sends a mode command and launches two threads that share one UDP socket: one keeps
 * sending read-FIFO requests and the other stores the data of matching replies. retrieveDataScans
 * drains the buffer into integers while the threads run, and stop() ends both threads before
 * sending the closing mode command, with the volatile mRunning flag as the only signal the threads
 * check.
 */
package com.branorio.daqlib.highlevel;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommand;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqPacket;
import com.branorio.daqlib.DqSetCfg;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.DqSetClk;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.util.ByteConverter;
import com.branorio.util.CircularBuffer;
import com.branorio.util.KeyNotFoundException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class FifoReader {
    /**
     * Receive timeout for the FIFO socket in milliseconds; it bounds how long the receiving thread
     * can block before it rechecks mRunning, so stop() may wait about this long for that thread.
     */
    private static final int sFifoCmdTimeout = 2000; // mS
    
    /**
     * Written by start() and stop() on the caller's thread and read by both worker threads;
     * volatile so they see the change and leave their loops.
     */
    private volatile boolean mRunning = false;
    int mLayerNum;
    int mSubsystem;
    /**
     * Bits per raw datum from the capability query; mDatumBytes is the byte size derived from it,
     * and mDatumShift is the shift applied when bytes become integers.
     */
    int mDatumBits;
    int mDatumBytes;
    int mDatumShift;
    int mChannelCount;

    /**
     * Frequencies as returned by the clock commands, which are kept instead of the requested
     * rates.
     */
    private float mCvClockFreq;
    private float mClClockFreq;
    private Thread mSendingThread;
    private Thread mReceivingThread;
    
    DqCommandSender mComm;
    /**
     * Separate from mComm: requests go out and replies come back on this socket's own local port.
     */
    DatagramSocket mFifoSocket;
    InetAddress mAddress;
    int mPort;
    /**
     * Written by the receiving thread and read by retrieveDataScans; capacity is datum bytes ×
     * channels × numBufferedScans, e.g. 2 × 4 × 1000 = 8000 bytes.
     */
    CircularBuffer mFifoBuffer;
    
    //
    // Public interface
    //
    
    public FifoReader(InetAddress inetAddr, int portNum, int timeout,
            int layerNum, int subsystem, int cfgValue, int clockSource, 
            float clClockRate, float cvClockRate, int channelList[],
            int numBufferedScans) throws SocketException, DqCmdException, 
            KeyNotFoundException {
        
        // Each command below may throw DqCmdException, leaving the steps already sent in effect;
        // the channel list must be non-empty because channels[0] sets the size check.
        mComm = new DqCommandSender();
        // Command timeout
        mComm.setTimeout(timeout);

        // The FIFO data is received on its own socket
        mFifoSocket = new DatagramSocket();
        // Set socket timeout
        mFifoSocket.setSoTimeout(sFifoCmdTimeout);
        
        mAddress = inetAddr;
        mPort = portNum;
        mLayerNum = layerNum;
        mSubsystem = subsystem;


        // Stop the device
        int[] layers = {mLayerNum};
        mComm.sendSetMdCommand(2, layers, mAddress, mPort);

        // Initialize CFG
        DqSetCfg[] configs = new DqSetCfg[1];
        configs[0] = new DqSetCfg(mLayerNum, mSubsystem, cfgValue);
        
        mComm.sendSetCfgCommand(configs, mAddress, mPort);

        // Initialize CL; list of scan channels,
        // every entry but the last one is flagged
        mChannelCount = channelList.length;
        DqSetCl[] channels = new DqSetCl[mChannelCount];
        
        for (int i=0; i<mChannelCount; i++){
            // Every entry except the last gets the top bit set as its mark; for three channels the
            // marks are MIN_VALUE, MIN_VALUE, 0.
            int startMark = (i == mChannelCount - 1) ? 0 : Integer.MIN_VALUE;
        
            channels[i] = new DqSetCl(
                    mLayerNum, mSubsystem, startMark, 0, channelList[i]);
        }
        
        // Make sure channel list will fit into one DQ protocol packet
        if (mChannelCount * channels[0].toByteArray(false).length > DqPacket.getMaxDqPayload()) {
            // The reported limit is the max payload divided by one entry's serialized size; with,
            // say, 8-byte entries and a 1024-byte payload, 129 channels are rejected and the
            // message says 128.
            throw new IllegalArgumentException(
                    "Channel list contains more than "
                            + DqPacket.getMaxDqPayload()
                            / channels[0].toByteArray(false).length
                            + " channels.");
        }
        
        mComm.sendSetClCommand(channels, mAddress, mPort);

        // Initialize CV clock
        DqSetClk[] cvClockConfig = new DqSetClk[1];
        
        cvClockConfig[0] = new DqSetClk(mLayerNum,
                8, clockSource, cvClockRate);
        // Only the first element of the returned array is kept, matching the single clock entry
        // sent.
        mCvClockFreq = mComm.sendSetClkCommand(cvClockConfig, mAddress, mPort)[0];
        
        // Initialize CL clock
        DqSetClk[] clClockConfig = new DqSetClk[1];
        clClockConfig[0] = new DqSetClk(mLayerNum, 2,
                clockSource, clClockRate);
        mClClockFreq = mComm.sendSetClkCommand(clClockConfig, mAddress, mPort)[0];
        
        // Query Device for Subsystem capabilities
        LayerCapabilities subsysCaps = mComm.sendGetCapsCommand(mLayerNum,
                mAddress, mPort);
        
        // Retrieve resolution to correctly interpret raw datum
        mDatumBits = subsysCaps.getIntValue(mSubsystem, "Res");
        // This byte count drives both the buffer capacity and the read size in retrieveDataScans.
        mDatumBytes = DqDataConverter.datumSizeToByteCount(mDatumBits);

        // A device name ending in "225" gets a shift of 5; every other name gets 0.
        if (subsysCaps.getDevName().endsWith("225")) {
            // Data from "225" devices is shifted
            mDatumShift = 5;
        } else {
            mDatumShift = 0;
        }

        // Create fifo buffer
        mFifoBuffer = new CircularBuffer(
                mDatumBytes * mChannelCount * numBufferedScans);
    }
    
    public float getClFrequency() {
        return mClClockFreq;
    }

    public float getCvFrequency() {
        return mCvClockFreq;
    }

    public void start() throws DqCmdException {

        if (mRunning) {
            return;
        }

        // Clears data left from a previous run so the first scans read belong to this run.
        mFifoBuffer.empty();

        int[] modules = {mLayerNum};
        mComm.sendSetMdCommand(4, modules, 
                mAddress, mPort);

        // Now start threads, made anew for each run
        mRunning = true;
        // Create receiving thread
        mReceivingThread = new Thread() {
            @Override
            public void run() {
                receiveFifoPackets();
            }
        };
        
        // Create sending thread
        mSendingThread = new Thread() {
            @Override
            public void run() {
                sendFifoPackets();
            }
        };
        // The flag is set before either thread starts so their loops do not exit at once; new
        // Thread objects are needed because a finished Thread cannot be started again.
        mReceivingThread.start();
        mSendingThread.start();
    }

    public void stop() throws DqCmdException {
        if (!mRunning) {
            return;
        }

        // Wait for both threads to finish
        mRunning = false;
        // Joining both threads first means no read request is still being sent when the closing
        // mode command goes out.
        try {
            mSendingThread.join();
        } catch (InterruptedException e) {
        }
        try {
            mReceivingThread.join();
        } catch (InterruptedException e) {
        }

        // Stop FIFO host operation
        int[] modules = {mLayerNum};
        mComm.sendSetMdCommand(2, modules,
                mAddress, mPort);
    }
    
    public int[] retrieveDataScans(int numScans) {
        byte[] data = null;

        // Asks for the bytes of numScans full scans, e.g. 2-byte data, 4 channels and 10 scans
        // request 80 bytes; conversion then uses the length actually returned.
        data = mFifoBuffer.read(mDatumBytes
                * mChannelCount
                * numScans);

        return DqDataConverter.bytesToIntArray(data, 0, data.length,
                mDatumBits, mDatumShift);        
    }
    
    //
    // Background threads
    //    
    
    
    private void sendFifoPackets() {
        // Set command buffer
        DqCommand rdFifoCommand = DqCommand.DQCMD_RDFIFO;
        
        // The request is built once and reused for every send, asking for up to the max DQ
        // payload.
        DqWrRdFifo rdFifoSetup = new DqWrRdFifo(mLayerNum,
                16, DqPacket.getMaxDqPayload());
        
        byte[] data = rdFifoSetup.toByteArray();
        byte[] cmdBytes = new DqPacket(rdFifoCommand, data).toByteArray();

        // Sends a request about once per millisecond while running; send failures are dropped so
        // polling continues.
        while (mRunning) {
            try {
                mFifoSocket.send(new DatagramPacket(cmdBytes,
                        cmdBytes.length, mAddress, mPort));
            } catch (IOException e) {
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
    }

    
    /**
     * Runs on its own thread until mRunning turns false; a receive timeout throws an IOException,
     * which is caught so the flag is checked again.
     */
    private void receiveFifoPackets() {
        // Create scratch buffer
        byte[] buffer = new byte[1024 + DqPacket.getHeaderSize()];
        DqPacket response = null;
        DatagramPacket recvPkt = null;
        
        while (mRunning) {
            try {
                // Skip packets that are not RDFIFO responses from the device
                do {
                    // A new packet each pass resets its length to the full scratch buffer before
                    // receive.
                    recvPkt = new DatagramPacket(buffer, buffer.length);
                    mFifoSocket.receive(recvPkt);
                    // Loops until a reply is both a read-FIFO response and from the device's host
                    // address; the sender's port is not compared.
                    response = new DqPacket(recvPkt.getData(), recvPkt.getLength());
                } while(!response.isResponseFor(DqCommand.DQCMD_RDFIFO.toInt()) 
                        || !recvPkt.getAddress().getHostAddress().equals(mAddress.getHostAddress()));
                
                // Invalid responses are dropped and the loop carries on.
                if (response.isValidResponse()) {
                    byte[] payload = response.getData();
                    
                    // The first two payload bytes hold the sample count and the next two the count
                    // remaining. A count of zero means the reply carries no data.
                    int sampleCount = ByteConverter.bytesToShort(payload, 0);
                    if (sampleCount != 0) {
                        // Everything after the two counts is stored, however large the count is.
                        byte[] data = new byte[payload.length - 4];
                        System.arraycopy(payload, 4, data, 0, data.length);
                        mFifoBuffer.write(data);
                    }
                }
            } catch (IOException e) {
            }
        }
    }
}
