package com.branorio.pdnaex.network;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommand;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqPacket;
import com.branorio.daqlib.DqRdCfg;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.util.Disposable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Scans for IO modules being connected on the local network. Responses are received on a
 * separate thread and processed on the Swing event thread.
 * 
 */
public class AsyncScanner implements Runnable, Disposable
{
    /**
     * Owned by this scanner; only dispose() closes it.
     */
    private DatagramSocket  mUdpSocket;
    private Thread          mReceiverThread;
    /**
     * Volatile because dispose() clears it from another thread while the receiver loop reads it.
     */
    private volatile boolean mReceiverRunning;
    private ScanListener    mScanListener;
    
    /**
     * Contructs an AsyncScanner for scannning and processing scan results. Attemps 
     * to open a DatagramSocket. 
     * @param listener scan listener
     * @throws SocketException if there is an error opening the DatagramSocket
     */
    public AsyncScanner(ScanListener listener) throws SocketException
    {
        mScanListener = listener;
        
        mUdpSocket = new DatagramSocket();
        
        mReceiverRunning = true;
        mReceiverThread = new Thread(this);
        // The receiver thread is started later on the Swing event thread, so it never runs before
        // this constructor has returned.
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run()
            {
                mReceiverThread.start();
            }
        });
        
    }
    
    
    /**
     * Scans for IO modules.
     * @param networkRanges address ranges to send echo packets to
     */
    public void scanForIOModules(List<NetworkAddressRange> networkRanges)
    {
        // After dispose() the socket is closed, so a scan would only fail on each send; reject it
        // up front instead.
        if (!mReceiverRunning) {
            throw new IllegalStateException("dispose() method has been invoked on this instance");
        }
        
        for (NetworkAddressRange rangeItem : networkRanges) {
            
            int port = rangeItem.getPort();
                           
            // Sends a UDP echo packet to the port on each host in the 
            // the address range. 
            for (InetAddress ip : rangeItem.getAllAddresses()) {
                DqPacket dqEchoPkt = new DqPacket(DqCommand.DQCMD_ECHO, new byte[0]);
                byte[] bytes = dqEchoPkt.toByteArray();
                
                try {
                    mUdpSocket.send(new DatagramPacket(bytes, bytes.length, ip, port));
                    // With a 2 ms pause between packets, a range of 254 hosts takes at least about
                    // half a second. A failed send skips only that one address.
                    Thread.sleep(2);
                } catch (IOException | InterruptedException e) {
                    // if an error occurs send out the next packet
                }
            }
        }
    }

    /*
     * Receiver thread UDP datagrams.
     */
    @Override
    public void run()
    {
        // Sized for a header plus 1024 data bytes; DatagramSocket.receive drops the part of a
        // longer datagram that does not fit.
        byte[] packetBuffer = new byte[1024 + DqPacket.getHeaderSize()];
         
        while (mReceiverRunning) {
                           
            try {
                // Read data
                DatagramPacket datagramPkt = new DatagramPacket(packetBuffer, packetBuffer.length);
                // Blocks until a datagram arrives. Closing the socket in dispose() makes this
                // throw, which lets the loop re-check mReceiverRunning and exit.
                mUdpSocket.receive(datagramPkt);
                final DqPacket dqPacket = new DqPacket(datagramPkt.getData(), datagramPkt.getLength());
                
                // Anything other than a valid echo response is dropped.
                if (dqPacket.isResponseFor(DqCommand.DQCMD_ECHO.toInt()) && dqPacket.isValidResponse()) { 
                    final InetAddress ipAddress = datagramPkt.getAddress();    // the address, port and dqRdCfg variables are defined
                    final int port = datagramPkt.getPort();                    // as 'final' so that they can be accessed from within the anonymous Runnable object
                    final DqRdCfg iomCfg = new DqRdCfg(dqPacket.getData());
                        
                    // Pass the data to the swing event thread
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            processResponse(ipAddress, port, iomCfg); 
                        }
                    });
                }
                
            } catch (IOException e) {
                // ignored; the loop keeps receiving until dispose() is called
            }
            
        }
    }    
    
    /**
     * Runs on the Swing event thread. A failed direct echo is ignored, but a failure while
     * building the IOModule is reported and no event is sent.
     */
    private void processResponse(InetAddress ip, int port, DqRdCfg cfg)
    {
        DqCommandSender commandSender =   PdxNetwork.getInstance().getCommandSender();
        try {
            commandSender.sendEchoCommand(ip, port);
        } catch (DqCmdException e) {
            // no error message produced 
        }
        
        try {
            IOModule iom = new IOModule(ip, port, cfg);
            mScanListener.iomFound(new ScanEvent(this, iom));
        } catch (DqCmdException e) {
            ErrorReporter.show(ErrorReporter.msgForDqCmdException(e));
        }
    }
    
    @Override
    public void dispose()
    {
        // Clear the flag before closing, so the exception raised in the receiver ends its loop
        // instead of starting another receive.
        mReceiverRunning = false;
        
        if (!mUdpSocket.isClosed()) {
            mUdpSocket.close();
        }
    }

    
    
    /**
     * Calling dispose() more than once is harmless, because the socket is closed only if it is
     * still open.
     */
    @Override 
    protected void finalize() throws Throwable
    {
        // Safety net in case the dispose() method was not 
        // called. Attempts to close socket correctly.
        dispose();
    }

}
