/*
 * Models a serial I/O layer with several UART channels. It keeps per-channel port settings, pushes
 * them to the device as a series of ioctl commands, and runs a background monitor thread that
 * polls each channel's receive FIFO into a per-channel message store. Settings arrive from the
 * panel or a stored config through setPortSettings into mPortSettings; writeConfig sends them and
 * snapshots them into mLastStoredSettings, which readConfig brings back. setBusRunning writes the
 * config before the bus starts, and the monitor only polls while the bus runs, telling the panel
 * about new data on the EDT. dispose stops the bus, then the monitor thread, then releases the
 * sender and the panel.
 */
package com.branorio.pdnaex.hwmodel.serial;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.LogicVersion;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.MessageStore;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.serial.SerialPortSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;
import com.branorio.util.StoppableTask;
import com.branorio.util.StringUtils;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

public class SerialPortLayer extends DeviceLayer implements RunnableBusDevice {
   private static final String CH_MODE_LCFG_KEY          = "Mode";
   private static final String CH_BAUD_LCFG_KEY          = "Baud";
   private static final String CH_PARITY_LCFG_KEY        = "Parity";
   private static final String CH_DATABITS_LCFG_KEY      = "DataBits";
   private static final String CH_STOPBITS_LCFG_KEY      = "StopBits";
   private static final String CH_ERRORSON_LCFG_KEY      = "ErrorsOn";
   private static final String CH_BREAKON_LCFG_KEY       = "BreakOn";
   private static final String CH_FLOWCONTROLON_LCFG_KEY = "FlowControlOn";
   private static final String CH_TIMEOUT_LCFG_KEY       = "Timeout";
   private static final String CH_TERMTYPE_LCFG_KEY      = "TermType";
   private static final String CH_TERMLENGTH_LCFG_KEY    = "TermLength";
   private static final String CH_TERMSTRING_LCFG_KEY    = "TermString";
   private static final String CH_TT_LENGTH_LCFG_VALUE   = "Length";
   private static final String CH_TT_STRING_LCFG_VALUE   = "String";

   /**
    * Column indexes into each row of the RS-485 pin maps below; a row lists the four pin label
    * indexes of one UART in this order.
    */
   private static final int TXN_PIDX = 0; // For RS-485 mode
   private static final int RXP_PIDX = 1; // For RS-485 mode
   private static final int TXP_PIDX = 2; // For RS-485 mode
   private static final int RXN_PIDX = 3; // For RS-485 mode

   private static final int WATERMARK_LEVEL = 512;

   private static final int MAX_MESSAGE_SIZE = 1024;

   private static final LogicVersion FLOW_CONTROL_LV = new LogicVersion("02.10.49");

   /**
    * One row per UART for the 501 model, so it covers four channels; values index the label array
    * returned by PinoutLabelKeeper.
    */
   private static final int[][] sRS485PinMap_501 = {
      {18, 36, 17, 35},
      {32, 13, 31, 12},
      {23, 4,  22, 3},
      {9,  27, 8,  26}
   };

   /**
    * One row per UART for the 508 model, covering eight channels.
    */
   private static final int[][] sRS485PinMap_508 = {
      {22, 43, 1,  42},
      {25, 3,  4,  24},
      {28, 6,  7,  27},
      {30, 8,  9,  29},
      {32, 53, 11, 52},
      {35, 13, 14, 34},
      {38, 16, 17, 37},
      {40, 61, 19, 60}
   };

   private volatile SerialPortSettingsPanel mSettingsPanel; // Must synchronize with EDT for ALL panel messages

   /**
    * Current, possibly unwritten, settings, one per channel; its length is the channel count used
    * throughout the class.
    */
   private SL_PortSettings[]    mPortSettings;
   /**
    * Snapshot of the array as last written by writeConfig, which readConfig restores; being a
    * separate array, replacing an element in one leaves the other alone.
    */
   private SL_PortSettings[]    mLastStoredSettings;
   /**
    * Read and written only under this object's lock, through the synchronized bus methods.
    */
   private boolean              mIsBusRunning;

   // Receive queues for the serial channels
   private List<MessageStore<SL_Message>> mChanRecvMsgStores = new ArrayList<MessageStore<SL_Message>>();

   /**
    * A sender of its own for the monitor thread, so polling does not share the command sender that
    * PdxNetwork gives to writes.
    */
   private DqCommandSender mBusMonCommandSender;
   private Thread          mBusMonitorThread;
   private StoppableTask   mBusMonitorTask;

   public SerialPortLayer(int layerNumber, LayerCapabilities layerCaps) throws KeyNotFoundException {
      super(layerNumber,
            layerCaps,
            8, // Serial layer channel number is channel (UART) number for point representation
            layerCaps.getIntValue(0, "Coding") == 2,
            layerCaps.getIntValue(0, "Chnls"),
            layerCaps.getIntValue(0, "NameLen"));

      // The same capability value passed to the superclass sets the size of the settings array and
      // the number of receive stores, so channel indexes line up across both.
      int chanCount = layerCaps.getIntValue(0, "Chnls");

      mPortSettings = new SL_PortSettings[chanCount];
      for (int i = 0; i < chanCount; i++) {
         mPortSettings[i] = new SL_PortSettings();
         mChanRecvMsgStores.add(new MessageStore<SL_Message>(1000));
      }

      // Both arrays hold the same default objects at first, so readConfig before any write gives
      // back the defaults.
      mLastStoredSettings = mPortSettings.clone();

      try {
         mBusMonCommandSender = new DqCommandSender(1000);
         mBusMonitorTask = makeBusMonitorTask();
         // The thread is created here but started later, so the task object exists before run can
         // touch any field.
         mBusMonitorThread = new Thread(mBusMonitorTask);

         // Start the monitor thread in the EDT
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               mBusMonitorThread.start();
            }
         });

      } catch (SocketException e) {
         // A socket failure while opening the monitor sender is turned into an unchecked error, so
         // the constructor only declares KeyNotFoundException.
         throw new InternalError(e.toString());
      }
   }

   /**
    * Builds the polling loop: each pass reads every channel once while the bus runs, and stores
    * any message it gets. It sleeps 100 ms only when a whole pass found nothing, so a busy bus is
    * drained with no delay. When the bus is stopped the inner loop ends at once and the task just
    * sleeps and checks again, until requestStop ends the outer loop.
    */
   private StoppableTask makeBusMonitorTask() {
      return new StoppableTask() {
         @Override
         public void run() {
            while (!wasStopRequested()) {
               boolean dataReceived = false;
               // isBusRunning is checked before each channel, so stopping the bus ends the pass
               // early; it is synchronized, so a poll waits while setBusRunning is sending.
               for (int i = 0; i < getChannelCount() && isBusRunning(); i++) {
                  try {
                     // Read messages from this point
                     byte[] msgData = readChanMessageFifo(i, mBusMonCommandSender);
                     if (msgData != null) {
                        dataReceived = true;
                        mChanRecvMsgStores.get(i).add(new SL_Message(msgData));

                        // Inform the UI that new messages are available
                        if (mSettingsPanel != null) {
                           // A final copy of the loop index is needed for the anonymous Runnable.
                           final int fI = i;
                           SwingUtilities.invokeLater(new Runnable() {
                              @Override
                              public void run() {
                                 // Reads the volatile field again on the EDT because dispose may
                                 // have cleared it after the message was queued.
                                 SerialPortSettingsPanel panel = mSettingsPanel;
                                 if (panel != null) {
                                    panel.handleMessagesReceived(fI);
                                 }
                              }
                           });
                        }
                     }
                  } catch (DqCmdException e) {
                     // Ignored; the channel is polled again on the next pass
                  }

               }

               if (!dataReceived) {
                  // Sleep for a bit
                  try {
                     Thread.sleep(100);
                  } catch (InterruptedException ignore) {}
               }

            }

         }
      };
   }

   @Override
   public String getDescription() {
      // For example, eight channels give "Serial, 8 ports".
      return "Serial, " + getChannelCount() + " ports";
   }

   /**
    * Accepts only model numbers 0x0501 and 0x0508, the two whose pin maps are defined above.
    */
   public static boolean isValidModel(LayerModel model) {
      // PDNA-501, PDNAE-501
      return model.getModelNum() == 0x0501 ||
      // PDNA-508, PDNAE-508
             model.getModelNum() == 0x0508;
   }

   @Override
   public SettingsPanel getSettingsPanel() {
      // Creates the panel lazily on first request and reuses it afterwards; the monitor thread
      // only notifies a panel once this has run.
      if (mSettingsPanel == null) {
         mSettingsPanel = new SerialPortSettingsPanel(this);
      }

      return mSettingsPanel;
   }

   public int getChannelCount() {
      return mPortSettings.length;
   }

   public boolean supportsFlowControl() {
      // False when no logic version is known yet; otherwise the device must be at least
      // FLOW_CONTROL_LV, and writeConfig skips the flow-control ioctl when it is not.
      return mLogicVersion != null && mLogicVersion.greaterThanOrEqualTo(FLOW_CONTROL_LV);
   }

   @Override
   public void readConfig() {
      // Use our last known config
      mPortSettings = mLastStoredSettings.clone();

      // For the Serial Port layer, there is no driver information to retrieve, just the
      // logic/firmware version. This has already been retrieved. So we are done...
      setConfigWasRead();
      setModified(false);
   }

   @Override
   public void writeConfig() throws DqCmdException {
      // Sends each channel's settings in order: line config, timeout, termination length and
      // string, both FIFO watermarks, then flow control if the firmware supports it. The snapshot
      // is taken and modified is cleared only after every channel succeeded, so a failure partway
      // leaves the old snapshot and the modified flag as they were.
      try {

         // Write the settings of all the port configurations
         
         for (int i = 0; i < getChannelCount(); i++) {
            storeCommConfig( i, mPortSettings[i].getCommConfigFlags());
            storeTimeout( i, mPortSettings[i].getTimeout());

            // Only one termination mode is active: string mode sends a length of 0, and length
            // mode sends an empty string, clearing whichever value is unused.
            if (mPortSettings[i].terminateByString()) {
               storeTermLength( i, 0);
               storeTermString( i, mPortSettings[i].getTermString());
            }
            else {
               storeTermLength( i, mPortSettings[i].getTermLength());
               storeTermString( i, "");
            }
         
         // Both receive and transmit FIFOs get the same fixed watermark of 512.
         storeWatermark( i, true, WATERMARK_LEVEL);
         storeWatermark( i, false, WATERMARK_LEVEL);         
         if (supportsFlowControl()) {
            storeFlowControlConfig( i, mPortSettings[i].isFlowControlEnabled());
         }
         }
         
                  
          // Keep track of the last stored settings
         mLastStoredSettings = mPortSettings.clone();
         setModified(false);
         setMissing(false);
      }
          catch (DqCmdNoResponseException e) {
         setMissing(true);
         throw e;
      }
        
   }

    /**
     * The UART number is ORed into the flags word, so both travel in one int and the flags must
     * leave the bits of uartNum clear for the two to stay apart.
     */
    private void storeCommConfig(int uartNum, int commConfig) throws DqCmdException {
       
      DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 9, 
                                  new int[] {commConfig | uartNum});
      
      PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
         ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
   }
   
   /**
    * Payload is 10 bytes: a 4-byte config type (4), a 4-byte UART number, then the value as a
    * 2-byte short, so timeouts above 32767 do not survive the cast.
    */
   private void storeTimeout( int uartNum, int timeoutSeconds) throws DqCmdException {
      byte[] commData = new byte[10];
      int pos = 0;
      
      pos = ByteConverter.intToBytes( 4, commData, pos); // Config type
      pos = ByteConverter.intToBytes( uartNum, commData, pos); // UART number
      ByteConverter.shortToBytes( (short)timeoutSeconds, commData, pos);
      
      DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, commData);
      
      PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
         ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
              
   }
   
   
   /**
    * Same 10-byte layout as storeTimeout, with config type 6 and the termination length as the
    * short.
    */
   private void storeTermLength( int uartNum, int termLength) throws DqCmdException {
      byte[] commData = new byte[10];
      int pos = 0;
      
      pos = ByteConverter.intToBytes( 6, commData, pos); // Config type
      pos = ByteConverter.intToBytes( uartNum, commData, pos); // UART number
      ByteConverter.shortToBytes( (short)termLength, commData, pos);
      
      DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, commData);
      
      PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
         ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
   }
   
   private void storeTermString(int uartNum, String termStr) throws DqCmdException {
      byte[] termBytes = StringUtils.stringToAsciiBytes(termStr);     
      // Masking keeps only the low 8 bits of the length, so a 300-byte string would be sent as 44
      // bytes; a 3-byte string gives a 13-byte payload of type 5, UART, length 3 and the three
      // bytes.
      int    strLen    = termBytes.length & 0xFF;
      byte[] commData = new byte[10 + strLen];
      int    pos       = 0;
      
      pos = ByteConverter.intToBytes( 5, commData, pos); // Config type
      pos = ByteConverter.intToBytes( uartNum, commData, pos); // UART number
      pos = ByteConverter.shortToBytes( (short)strLen, commData, pos);
      System.arraycopy( termBytes, 0, commData, pos, strLen);
      
      DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, commData);
      
      PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
         ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
   }
   
   /**
    * Same 10-byte layout; the config type is 2 for the receive FIFO and 3 for the transmit FIFO.
    */
   private void storeWatermark( int uartNum, boolean rxFifo, int watermarkLevel) throws DqCmdException {
      byte[] commData = new byte[10];
      int pos = 0;
      
      int cft; // command fifo type
      if (rxFifo) {
         cft = 2;
      }
      else {
         cft = 3;
      }
      pos = ByteConverter.intToBytes( cft, commData, pos); // Config type
      pos = ByteConverter.intToBytes( uartNum, commData, pos); // UART number
      ByteConverter.shortToBytes( (short)watermarkLevel, commData, pos);
      
      DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, commData);
      
      PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
         ioctl, mParentIom.getIpAddress(), mParentIom.getPort());  
   }

   private void storeFlowControlConfig(int uartNum, boolean enabled) throws DqCmdException {
      int xonVal;
      int xoffVal;

      // The two characters sent depend on whether flow control is enabled; both cases send one
      // ioctl carrying the UART number and both values.
      if (enabled) {
         xonVal  = 0x03; // CTRL-C
         xoffVal = 0x04; // CTRL-D         
      }
      else {
         xonVal  = 0x02;
         xoffVal = 0x03;
      }

      DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 4098, uartNum, xonVal, xoffVal);
      
      PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
         ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
   }

   public synchronized boolean isBusRunning() {
      return mIsBusRunning;
   }

   public void stopBusRunning() throws DqCmdException {
      setBusRunning(false);
   }

   /**
    * Holds the lock through the whole exchange, so toggles and the monitor's isBusRunning checks
    * are serialized. The config is written only on a stopped-to-running change, so starting twice
    * does not resend it. mIsBusRunning changes only after the start or stop command succeeds; if
    * it throws, the recorded state stays as it was.
    */
   public synchronized void setBusRunning(boolean run) throws DqCmdException {
      try {
         if (run && !mIsBusRunning) {
            writeConfig();
         }

         DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, run ? 10 : 11);
         
         PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
            ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
         
         mIsBusRunning = run;
         setMissing(false);
         fireStateChanged();
      }
      catch (DqCmdNoResponseException e) {
         setMissing(true);
         throw e;
      }
   }
   
   public synchronized void toggleBusRunning() throws DqCmdException {
      // Calls setBusRunning while already holding the lock, which Java's reentrant monitors allow,
      // so reading and flipping the flag happen in one step.
      setBusRunning( !mIsBusRunning);
   }
   
   /**
    * chanNum must be a valid channel index; the list lookup throws otherwise.
    */
   public Collection<SL_Message> getChanReceivedMessages(int chanNum) {
      return mChanRecvMsgStores.get(chanNum).getAll();
   }

   public void clearChanMessages(int chanNum) {
      mChanRecvMsgStores.get(chanNum).clear();
   }

   public SL_PortSettings getPortSettings(int chanNum) {
      return mPortSettings[chanNum];
   }

   public void setPortSettings(int chanNum, SL_PortSettings portSettings) {
      // Assigns and marks the layer modified only when the new settings differ by equals, so
      // loading an identical config leaves the modified flag untouched.
      if (!mPortSettings[chanNum].equals(portSettings)) {
         mPortSettings[chanNum] = portSettings;
         setModified(true);
      }
   }

   public void sendChanMessage(int chanNum, byte[] msgData) throws DqCmdException {
      // Sending is refused until setBusRunning(true) has written the config and started the bus.
      if (!isBusRunning()) {
         throw new IllegalStateException("Bus is not running");
      }

      try {
         writeChanMessageFifo(chanNum, msgData);
         setMissing(false);
      }
      catch (DqCmdNoResponseException e) {
         setMissing(true);
         throw e;
      }

   }

   /**
    * Asks the device for one message from a channel and returns its data bytes, or null when there
    * is none. The response holds a 2-byte length that counts the status byte plus data, then a
    * status byte, then the data. For example, an 8-byte response with length 6 passes the check,
    * since 6 + 2 is not above 8, and yields 5 data bytes copied from index 3.
    */
   private byte[] readChanMessageFifo(int chanNum, DqCommandSender commSender) throws DqCmdException {

      
      DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 7, chanNum, chanNum);
      byte[] rspData = commSender.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();
      
      // The response data has the length (including byte 2) in bytes 0-1,
      // byte 2 is the channel/error
      // byte 3 is the start of message data
      
      if (rspData == null || rspData.length < 3) {
        return null;  // No complete header, no message
      }

      short msgLength = ByteConverter.bytesToShort(rspData, 0);      
      int chanStat = rspData[2];
      // Any bit set in the upper nibble of the status byte is treated as an error, and the message
      // is dropped.
      if ((chanStat & 0xF0) != 0) {
        return null;  // Error status set, no message
      }      

      // Rejects a zero or negative length, which would make a negative array size below, and a
      // length that claims more bytes than the response has.
      if (msgLength < 1 || msgLength + 2 > rspData.length) {
        return null;  // Length does not fit the response, no message
      }
            
      byte[] retData = new byte[msgLength - 1];
      System.arraycopy(rspData, 3, retData , 0, retData.length);      
      return retData;      
   }

   private void writeChanMessageFifo(int chanNum, byte[] msgData) throws DqCmdException {

      // Oversize messages are rejected before anything is sent; empty ones are skipped without
      // error and without touching the missing flag.
      if (msgData.length > MAX_MESSAGE_SIZE) {
         throw new IllegalArgumentException("Message length must not exceed " + MAX_MESSAGE_SIZE);
      }

      // We do not send empty messages
      if (msgData.length == 0) {
         return;
      }

      // The first 4 bytes hold the channel number.
      //
      // Then the item:
      //
      // byte 0-1: length of item in bytes, including the channel byte
      // byte 2: UART channel number
      // byte 3-*: data bytes
      //
      // followed by 2 reserved bytes

      byte[] dataBytes = new byte[9 + msgData.length];
      // Buffer size is 4 + 2 + 1 + data + 2; for 5 data bytes that is 14 bytes, with the length
      // field set to 6.
      int cd = 0;

      // Channel number
      cd = ByteConverter.intToBytes(chanNum, dataBytes, cd);

      // Item data
      cd = ByteConverter.shortToBytes((short)(msgData.length + 1), dataBytes, cd); // length of item
      // Only the low byte of the channel number fits here, while the leading 4-byte field carries
      // the full int.
      dataBytes[cd++] = (byte)chanNum; // UART channel number

      // Data bytes
      System.arraycopy(msgData, 0, dataBytes, cd, msgData.length);
      cd += msgData.length;

      // 2 bytes of reserved data
      ByteConverter.shortToBytes((short)0, dataBytes, cd);

      
      DqIoctl ioctl = new DqIoctl(mLayerNumber, 1, 8, dataBytes);
      PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
         ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
   }

   @Override
   public String[] getPinNames() {
      // Starts from the model's default labels and renames the four pins of each channel not in
      // RS-232 mode. For example, channel 0 on a 508 in RS-485 mode renames label indexes 22, 43,
      // 1 and 42 to "TX1-", "RX1+", "TX1+" and "RX1-". The result is null when the label lookup
      // itself throws.
      String[] pinNames = null;

      try {
         pinNames = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());

         int[][] pinMap;
         // Select the mapping array by model number
         if (mModel.getModelNum() == 0x0508) {
            pinMap = sRS485PinMap_508;
         }
         else {
            // Presumably a 501
            pinMap = sRS485PinMap_501;
         }

         for (int i = 0; i < getChannelCount(); i++) {
            // RS-232 ports keep the default labels
            if (mPortSettings[i].getMode() != SL_Mode.SLM_RS232) {
               pinNames[pinMap[i][TXN_PIDX]] = "TX" + (i+1) + "-";
               pinNames[pinMap[i][RXP_PIDX]] = "RX" + (i+1) + "+";
               pinNames[pinMap[i][TXP_PIDX]] = "TX" + (i+1) + "+";
               pinNames[pinMap[i][RXN_PIDX]] = "RX" + (i+1) + "-";
            }

         }

      } catch (KeyNotFoundException e) {
         // Labels could not be looked up; return what we have
      }
      return pinNames;
   }

   /**
    * Enum fields are stored by toString and read back below by each enum's fromString, so the two
    * methods must use the same keys and string forms.
    */
   private ConfigMap portSettingsToConfigMap(SL_PortSettings portSettings) {
      ConfigMap chanMap = new ConfigMap();

      chanMap.putString(CH_MODE_LCFG_KEY, portSettings.getMode().toString());
      chanMap.putString(CH_BAUD_LCFG_KEY, portSettings.getBaudRate().toString());
      chanMap.putString(CH_PARITY_LCFG_KEY, portSettings.getParity().toString());
      chanMap.putString(CH_DATABITS_LCFG_KEY, portSettings.getDataWidth().toString());
      chanMap.putString(CH_STOPBITS_LCFG_KEY, portSettings.getStopBits().toString());
      chanMap.putBoolean(CH_ERRORSON_LCFG_KEY, portSettings.isErrorEnabled());
      chanMap.putBoolean(CH_BREAKON_LCFG_KEY, portSettings.isBreakEnabled());
      chanMap.putBoolean(CH_FLOWCONTROLON_LCFG_KEY, portSettings.isFlowControlEnabled());
      chanMap.putInteger(CH_TIMEOUT_LCFG_KEY, portSettings.getTimeout());
      // Termination type is saved as "String" or "Length"; when loading, anything other than
      // "String" means terminate by length.
      chanMap.putString(CH_TERMTYPE_LCFG_KEY, portSettings.terminateByString() ? CH_TT_STRING_LCFG_VALUE : CH_TT_LENGTH_LCFG_VALUE);
      chanMap.putInteger(CH_TERMLENGTH_LCFG_KEY, portSettings.getTermLength());
      chanMap.putString(CH_TERMSTRING_LCFG_KEY, portSettings.getTermString());
      return chanMap;
   }

   private SL_PortSettings configMapToPortSettings(ConfigMap chanMap) {
      return new SL_PortSettings(SL_Mode.fromString(chanMap.getString(CH_MODE_LCFG_KEY)),
                                 SL_Baud.fromString(chanMap.getString(CH_BAUD_LCFG_KEY)),
                                 SL_Parity.fromString(chanMap.getString(CH_PARITY_LCFG_KEY)),
                                 SL_Width.fromString(chanMap.getString(CH_DATABITS_LCFG_KEY)),
                                 SL_Stop.fromString(chanMap.getString(CH_STOPBITS_LCFG_KEY)),
                                 chanMap.getBoolean(CH_ERRORSON_LCFG_KEY),
                                 chanMap.getBoolean(CH_BREAKON_LCFG_KEY),
                                 chanMap.getBoolean(CH_FLOWCONTROLON_LCFG_KEY),
                                 chanMap.getInteger(CH_TIMEOUT_LCFG_KEY),
                                 chanMap.getString(CH_TERMTYPE_LCFG_KEY).equals(CH_TT_STRING_LCFG_VALUE),
                                 chanMap.getInteger(CH_TERMLENGTH_LCFG_KEY),
                                 chanMap.getString( CH_TERMSTRING_LCFG_KEY));
   }

   @Override
   public StorableConfig makeStorableConfig() {
      StorableConfig lConfig = super.makeStorableConfig();

      List<ConfigMap> chConfigs = new ArrayList<ConfigMap>();
      for (int i = 0; i < getChannelCount(); i++) {
         chConfigs.add(portSettingsToConfigMap(getPortSettings(i)));
      }

      // The list holds one map per channel in channel order, and loadStorableConfig relies on that
      // order.
      lConfig.putMapList("ChanConfigs", chConfigs);

      return lConfig;
   }

   @Override
   public void loadStorableConfig(StorableConfig storableConfig) {
      super.loadStorableConfig(storableConfig);

      List<ConfigMap> chConfigs = storableConfig.getMapList("ChanConfigs");

      // Uses the smaller of the stored count and this layer's channel count: extra stored entries
      // are ignored, and channels with no entry keep their current settings.
      for (int i = 0; (i < chConfigs.size() && i < getChannelCount()); i++) {
         ConfigMap chMap = chConfigs.get(i);
         setPortSettings(i, configMapToPortSettings(chMap));
      }

   }

   /**
    * Order matters: the bus is stopped first, then the monitor thread is stopped and joined so it
    * no longer uses its sender, and only then is that sender disposed.
    */
   @Override
   public void dispose() {
      try {
         // Make sure the hardware bus is no longer running
         setBusRunning(false);
      } catch (DqCmdException ignore) {}

      if (mBusMonitorTask != null) {
         mBusMonitorTask.requestStop();
         try {
            // Waits for the current pass, including at most one 100 ms sleep, to finish.
            mBusMonitorThread.join();
         } catch (InterruptedException ignore) {}
      }

      if (mBusMonCommandSender != null) {
         mBusMonCommandSender.dispose();
         mBusMonCommandSender = null;
      }

      if (mSettingsPanel != null) {
         mSettingsPanel.dispose();
         mSettingsPanel = null;
      }

   }

}
