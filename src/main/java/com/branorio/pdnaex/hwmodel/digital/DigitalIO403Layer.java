/*
 * Models one digital I/O layer of model number 0x403, with several ports that each hold a
 * direction, init and shutdown settings, an output value and the last value read. Setters change
 * the local state, set per-area dirty flags and call setModified. Direction and output changes are
 * also sent to the module at once. writeConfig pushes only the flagged areas and clears each flag
 * after its send returns. readConfig pulls the init and shutdown records back from the module.
 * makeStorableConfig and loadStorableConfig turn the same state into string and map lists and
 * back, going through the setters so reloaded values are flagged and sent.
 */
package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.DqChnl;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqSetCfg;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv4XX.InitSdCfg403;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.digital.DigitalIO403SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The port count comes from the capability value "Chnls", and every per-port array is sized to it
 * in the constructor. The base class's mDataSize is used as the number of bits in one port.
 */
public class DigitalIO403Layer extends DeviceLayer implements InputDevice {

    public static final String DIRECTION_LCFG_KEY = "Direction";
    public static final String VALUES_LCFG_KEY = "Values";
    public static final String DIR_INPUT_LCFG_VALUE = "Input";
    public static final String DIR_OUTPUT_LCFG_VALUE = "Output";

    /**
     * Holds one bit per port, indexed by port number. A port's bit is set in a configuration word
     * when that port is an output, and clear when it is an input.
     */
    private static final int[] PORT_FLAGS = new int[] {
            1 << 23, 1 << 24, 1 << 25, 1 << 26, 1 << 27, 1 << 28};

    /**
     * Row p lists the index in the pinout label array for each bit of port p; getPinNames uses it
     * to overwrite labels.
     */
    private static final int[][] PORT_PINS = new int[][] {
            {19, 40, 60, 18, 39, 59, 17, 38},
            {58, 16, 37, 57, 15, 36, 56, 14},
            {35, 55, 13, 34, 54, 12, 33, 53},
            {11, 32, 52, 10, 31, 51, 9, 30},
            {50, 8, 29, 49, 7, 28, 48, 6},
            {27, 47, 5, 26, 46, 4, 25, 45}};

    private DIOL_InitSdPortRecord[] mInitSettings = {};
    private DIOL_InitSdPortRecord[] mShutdownSettings = {};
    private boolean[] mPortIsInput = {};
    
    /**
     * The four flags record which areas differ from the module. Each private write method sends
     * only when its flag is set and clears it only after the send returns, so after a failed send
     * a later writeConfig sends it again.
     */
    private boolean mConfigValuesChanged;
    private boolean mInitValuesChanged;
    private boolean mShutdownValuesChanged;
    private boolean mImmediateValuesChanged;

    /**
     * One int per port. Its low 8 bits are packed into the written channel word, and the value is
     * forced to 0 while the port is an input.
     */
    private int[] mImmediateValues = {};

    private int[] mInputValues = {};
    /**
     * Stays false until a readInputData call completes, so hasInputData reports whether
     * mInputValues holds device data.
     */
    private boolean mInputWasRead;

    public static boolean isValidModel(LayerModel lm) {
        return lm.getModelNum() == 0x403;
    }

    public DigitalIO403Layer(int n, LayerCapabilities lc) throws KeyNotFoundException {

        super(n, lc,
              lc.getIntValue(0, "Res"),
              (lc.getIntValue(0, "Coding") == 2),
              lc.getIntValue(0, "Chnls"),
              lc.getIntValue(0, "NameLen"));

        int pc = lc.getIntValue(0, "Chnls");
        mInitSettings = new DIOL_InitSdPortRecord[pc];
        mShutdownSettings = new DIOL_InitSdPortRecord[pc];
        mPortIsInput = new boolean[pc];
        mInputValues = new int[pc];
        mImmediateValues = new int[pc];
        // Every port starts as an output, while its init and shutdown records start as inputs with
        // all bits false.
        for (int i = 0; i < pc; i++) {
            mInitSettings[i] = new DIOL_InitSdPortRecord(true, new boolean[mDataSize]);
            mShutdownSettings[i] = new DIOL_InitSdPortRecord(true, new boolean[mDataSize]);
            mPortIsInput[i] = false;
            mImmediateValues[i] = 0;

        }

    }

    @Override
    public String getDescription() {
        return "D-In/Out, "
                + (getPortCount() * mDataSize) + " channel ("
                + getPortCount() + " ports of " + mDataSize + ")";
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new DigitalIO403SettingsPanel(this);
    }

    public int getPortCount() {
        return mInitSettings.length;
    }

    public DIOL_InitSdPortRecord getPortInitSettings(int i) {
        return mInitSettings[i];
    }

    public DIOL_InitSdPortRecord getPortShutdownSettings(int i) {
        return mShutdownSettings[i];
    }

    public boolean isPortInput(int i) {
        return mPortIsInput[i];
    }

    public void setPortInitSettings(int portNum, DIOL_InitSdPortRecord r) {
        // Relies on the record's equals method, so storing an equal record sets no flag and leaves
        // the modified state alone.
        if (!mInitSettings[portNum].equals(r)) {
            mInitSettings[portNum] = r;
            mInitValuesChanged = true;
            setModified(true);
        }
    }

    public void setPortShutdownSettings(int portNum, DIOL_InitSdPortRecord r) {
        if (!mShutdownSettings[portNum].equals(r)) {
            mShutdownSettings[portNum] = r;
            mShutdownValuesChanged = true;
            setModified(true);
        }
    }

    public void setPortIsInput(int portNum, boolean iI) {
        if (mPortIsInput[portNum] != iI) {
            mPortIsInput[portNum] = iI;
            mConfigValuesChanged = true;
            try {
                // A failed send is swallowed, but mConfigValuesChanged stays true, so writeConfig
                // resends the directions later.
                writePortDirections();
                if (iI) { // if new direction is in
                    // An input port's output value is cleared. Without this, a stale value would
                    // be packed into the next channel write.
                    setPortImmediateValues(portNum, 0);
                }
            } catch (DqCmdException e) {
            }
            // The modified state is rebuilt from every flag rather than set to true, so a
            // successful immediate write can leave the layer unmodified.
            setModified(areChannelNamesModified()
                        || mConfigValuesChanged
                        || mInitValuesChanged
                        || mShutdownValuesChanged
                        || mImmediateValuesChanged);
        }
    }

    public void setPortImmediateValues(int pn, int iv) {
        // Input ports always store 0, whatever is passed in, so for them the change check below
        // sees a change only when the stored value is not already 0.
        if (mPortIsInput[pn]) {
            iv = 0;
        }
        if (mImmediateValues[pn] != iv) {
            mImmediateValues[pn] = iv;
            mImmediateValuesChanged = true;
            try { writeImmediateValues(); } catch (DqCmdException e) {
            }
            setModified(areChannelNamesModified()
                        || mConfigValuesChanged
                        || mInitValuesChanged
                        || mShutdownValuesChanged
                        || mImmediateValuesChanged);
        }
    }

    @Override
    public void readConfig() throws DqCmdException {
        try {
            DqCommandSender s = PdxNetwork.getInstance().getCommandSender();

            // These flags are cleared without reading directions or output values back, so the
            // local copies are taken as matching the module.
            mConfigValuesChanged = false;
            mImmediateValuesChanged = false;

            readChannelNames();

            // Parameter 65 returns the init record and parameter 72 the shutdown record. Both are
            // decoded with mDataSize bits per port and replace the local record arrays.
            byte[] rspData = s.sendGetPrmCommand(
                    new DqSetPrm(mLayerNumber, 0, 65, new byte[0]),
                    mParentIom.getIpAddress(), mParentIom.getPort());

            storeInitSdCfg(new InitSdCfg403(rspData, mDataSize), mInitSettings);
            mInitValuesChanged = false;

            rspData = s.sendGetPrmCommand(
                    new DqSetPrm(mLayerNumber, 0, 72, new byte[0]),
                    mParentIom.getIpAddress(), mParentIom.getPort());

            storeInitSdCfg(new InitSdCfg403(rspData, mDataSize), mShutdownSettings);
            mShutdownValuesChanged = false;
            
            setConfigWasRead();
            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    @Override
    public void writeConfig() throws DqCmdException {
        try {
            // Every step is skipped when its flag is clear. An exception stops the sequence, so
            // the later steps keep their flags set for the next attempt.
            writeChannelNames();
            writePortDirections();
            writeInitValues();
            writeShutdownValues();
            writeImmediateValues();

            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    private void writePortDirections() throws DqCmdException {
        if (mConfigValuesChanged) {
            // Starts from 0x03 and ORs in the flag of each output port, the same encoding
            // makeInitSdCfg uses. With only port 0 set to output, config is 0x03 | (1 << 23).
            int config = 0x03;
            for (int i = 0; i < mPortIsInput.length; i++) {
                if (!mPortIsInput[i]) { config |= PORT_FLAGS[i]; }
            }

            PdxNetwork.getInstance().getCommandSender().sendSetCfgCommand(new DqSetCfg[] {
                    new DqSetCfg(mLayerNumber, 0, config) },
                    mParentIom.getIpAddress(), mParentIom.getPort());

            mConfigValuesChanged = false;
        }
    }

    private void writeInitValues() throws DqCmdException {
        if (mInitValuesChanged) {
            DqCommandSender s = PdxNetwork.getInstance().getCommandSender();
            InetAddress ia = mParentIom.getIpAddress();
            int port = mParentIom.getPort();
            // send init prm
            DqSetPrm prm = new DqSetPrm(mLayerNumber, 0, 1,
                    makeInitSdCfg(mInitSettings).toByteArray());
            s.sendSetPrmCommand(prm, ia, port);
            // send activate prm
            prm = new DqSetPrm(mLayerNumber, 0, 129, new byte[0]);
            try {
                s.sendSetPrmCommand(prm, ia, port);
            } catch (DqCmdNoResponseException e) {
                PdxNetwork.getInstance().waitForIom(ia, port, 10);
            }

            mInitValuesChanged = false;
        }
    }

    private void writeShutdownValues() throws DqCmdException {
        if (mShutdownValuesChanged) {
            DqCommandSender s = PdxNetwork.getInstance().getCommandSender();
            InetAddress ia = mParentIom.getIpAddress();
            int port = mParentIom.getPort();
            // send shutdown prm
            DqSetPrm prm = new DqSetPrm(mLayerNumber, 0, 8,
                    makeInitSdCfg(mShutdownSettings).toByteArray());
            s.sendSetPrmCommand(prm, ia, port);
            // send activate prm
            prm = new DqSetPrm(mLayerNumber, 0, 136, new byte[0]);
            try {
                s.sendSetPrmCommand(prm, ia, port);
            } catch (DqCmdNoResponseException e) {
                PdxNetwork.getInstance().waitForIom(ia, port, 10);
            }

            mShutdownValuesChanged = false;
        }
    }

    private void writeImmediateValues() throws DqCmdException {
        if (mImmediateValuesChanged) {
            // compress into array of ints
            int[] cvs = new int[getPortCount()/3];
            for (int i = 0; i < cvs.length; i++) { cvs[i] = 0; }
            for (int i = 0; i < mImmediateValues.length; i++) {
                cvs[i/3] |= mImmediateValues[i] << (8 * (i % 3));
            }
            // begin write chnl command details
            DqChnl[] wrchs = new DqChnl[cvs.length];
            for (int i = 0; i < wrchs.length; i++) {
                // Each packed word is written as channel i, with a width of three ports' worth of
                // bits.
                wrchs[i] = new DqChnl(mLayerNumber, i,
                        0, mDataSize * 3, cvs[i]);
            }
            PdxNetwork.getInstance().getCommandSender().sendWrChnlCommand(wrchs,
                    mParentIom.getIpAddress(), mParentIom.getPort());

            mImmediateValuesChanged = false;
        }
    }

    private InitSdCfg403 makeInitSdCfg(DIOL_InitSdPortRecord[] prs) {
        InitSdCfg403 isdc = null;
        // The direction bits come from each record's own isInput, not from mPortIsInput. A record
        // with values {true, false, true} encodes as 0b101 = 5.
        int config = 0x03;
        for (int i = 0; i < prs.length; i++) {
            if (!prs[i].isInput()) { config |= PORT_FLAGS[i]; }
        }

        int[] values = new int[prs.length];
        for (int i = 0; i < prs.length; i++) {
            values[i] = 0;
            for (int j = 0; j < prs[i].getValues().length; j++) {
                if (prs[i].getValues()[j]) {
                    values[i] |= (1 << j);
                }
            }
        }

        return new InitSdCfg403(config, values, mDataSize);
    }

    private void storeInitSdCfg(InitSdCfg403 isc, DIOL_InitSdPortRecord[] prs) {
        int cfg = isc.getConfig();
        int[] values = isc.getValues();

        for (int portNum = 0; portNum < prs.length; portNum++) {
            // Decodes makeInitSdCfg's encoding in reverse: a clear flag means input, and bit j of
            // the port's value becomes element j. For example, 5 with three bits gives {true,
            // false, true}.
            boolean isInput = ((cfg & PORT_FLAGS[portNum]) == 0);
            boolean[] portValues = new boolean[mDataSize];
            for (int j = 0; j < mDataSize; j++) {
                portValues[j] = ((values[portNum] & (1 << j)) != 0);
            }
            prs[portNum] = new DIOL_InitSdPortRecord(isInput, portValues);
        }
    }

    public boolean canReadInputData() {
        return true;
    }

    public boolean hasInputData() {
        return mInputWasRead;
    }

    public InputReadScheme getInputReadScheme() {
        // Reports TOGGLE as the input read scheme for this layer.
        return InputReadScheme.TOGGLE;
    }

    public boolean isFirstReadInvalid() {
        return false;
    }

    public void readInputData() throws DqCmdException {
        try {
            DqCommandSender s = PdxNetwork.getInstance().getCommandSender();

            // Reads the same packed layout that writeImmediateValues writes. Each port is then
            // taken out as 8 bits, so a raw word 0x030201 gives ports 0, 1 and 2 the values 1, 2
            // and 3.
            DqChnl[] rdchs = new DqChnl[getPortCount()/3];
            for (int i = 0; i < rdchs.length; i++) {
                rdchs[i] = new DqChnl(mLayerNumber, i, 0, mDataSize * 3);
            }

            int[] rawChannelValues
                    = s.sendRdChnlCommand(rdchs, mParentIom.getIpAddress(), mParentIom.getPort());

            for (int i = 0; i < mInputValues.length; i++) {
                mInputValues[i] = (rawChannelValues[i/3] >> (8 * (i % 3))) & 0xFF;
            }

            mInputWasRead = true;
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    public int[] getInputData() {
        // Returns a copy so callers cannot change the stored input values.
        int[] dataCopy = new int[mInputValues.length];
        System.arraycopy(mInputValues, 0, dataCopy, 0, dataCopy.length);
        return dataCopy;
    }

    public int[] getImmediateValues() {
        int[] dataCopy = new int[mImmediateValues.length];
        System.arraycopy(mImmediateValues, 0, dataCopy, 0, dataCopy.length);
        return dataCopy;
    }
    
    @Override
    public String[] getPinNames() {
        // Stays null and is returned as null when the model has no label entry. Ports with an
        // empty channel name keep the labels from the keeper.
        String[] pinout = null;
        try {
            pinout = PinoutLabelKeeper.getLabelsForDeviceModel(this.getModelName());
            for (int portNum = 0; portNum < getPortCount(); portNum++) {
                if (!getChannelName(portNum).equals("")) {
                    for (int pinNum = 0; pinNum < mDataSize; pinNum++) {
                        // A port named "A" relabels its pins as "A 0", "A 1", and so on, at the
                        // indices given by that port's PORT_PINS row.
                        pinout[PORT_PINS[portNum][pinNum]] = getChannelName(portNum) + " " + pinNum;
                    }
                }
            }
        } catch (KeyNotFoundException e) { }

        return pinout;
    }
    
    private ConfigMap initSdRecToConfigMap(DIOL_InitSdPortRecord rec) {
        ConfigMap configMap = new ConfigMap();
        configMap.putString(DIRECTION_LCFG_KEY,
                rec.isInput() ? DIR_INPUT_LCFG_VALUE : DIR_OUTPUT_LCFG_VALUE);

        String values = "";
        boolean[] recValues = rec.getValues();
        for (boolean b : recValues) {
            // Each bit is prepended, so element 0 ends up rightmost: {true, false, false} becomes
            // "001".
            values = (b ? "1" : "0") + values;
        }
        configMap.putString(VALUES_LCFG_KEY, values);

        return configMap;
    }

    private DIOL_InitSdPortRecord configMapToInitSdRec(ConfigMap configMap) {
        boolean isInput = configMap.getString(DIRECTION_LCFG_KEY).equals(DIR_INPUT_LCFG_VALUE);
        StringBuilder values = new StringBuilder(configMap.getString(VALUES_LCFG_KEY));
        // Reverses the string so element 0 is read from the rightmost character. The array length
        // follows the string, not mDataSize, and any character other than '1' counts as false.
        values = values.reverse();
        boolean[] recValues = new boolean[values.length()];
        for (int i = 0; i < values.length(); i++) {
            recValues[i] = values.charAt(i) == '1';
        }

        return new DIOL_InitSdPortRecord(isInput, recValues);
    }

    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig sc = super.makeStorableConfig();

        sc.putStrList("ChanNames", Arrays.asList(getChannelNames()));

        List<String> directions = new ArrayList<String>();
        for (int portNum = 0; portNum < getPortCount(); portNum++) {
            directions.add(isPortInput(portNum)
                    ? DIR_INPUT_LCFG_VALUE : DIR_OUTPUT_LCFG_VALUE);
        }
        sc.putStrList("ChanConfigs", directions);

        int[] iValues = getImmediateValues();
        List<String> oValues = new ArrayList<String>();
        for (int i = 0; i < iValues.length; i++) {
            String binaryValue = Integer.toBinaryString(iValues[i]);
            // Pads on the left to a multiple of 8 bits, so 5 becomes "00000101" and 0 becomes
            // "00000000". Integer.parseInt with radix 2 reads these back in loadStorableConfig.
            while (binaryValue.length() % 8 != 0) {
                binaryValue = "0" + binaryValue;
            }
            oValues.add(binaryValue);
        }
        sc.putStrList("OutputValues", oValues);
        
        List<ConfigMap> initValues = new ArrayList<ConfigMap>();
        for (int portNum = 0; portNum < getPortCount(); portNum++) {
            initValues.add(initSdRecToConfigMap(getPortInitSettings(portNum)));
        }
        sc.putMapList("InitValues", initValues);
        
        List<ConfigMap> shutdownValues = new ArrayList<ConfigMap>();
        for (int portNum = 0; portNum < getPortCount(); portNum++) {
            shutdownValues.add(initSdRecToConfigMap(getPortShutdownSettings(portNum)));
        }
        sc.putMapList("ShutdownValues", shutdownValues);
        
        return sc;
    }
    
    @Override
    public void loadStorableConfig(StorableConfig sc) {
        super.loadStorableConfig(sc);

        // The setters below fire only for values that differ. Direction and output changes are
        // sent to the module at once, and any failure is swallowed.
        setChannelNames(sc.getStrList("ChanNames").toArray(new String[0]));

        List<String> directions = sc.getStrList("ChanConfigs");
        // Every loop is bounded by both the list size and the port count. Extra entries are
        // ignored, and ports without an entry keep their current values.
        for (int portNum = 0; portNum < directions.size() && portNum < getPortCount(); portNum++) {
            setPortIsInput(portNum, directions.get(portNum).equals(DIR_INPUT_LCFG_VALUE));
        }

        // Directions are applied first, so output values loaded for input ports are forced to 0 by
        // setPortImmediateValues.
        List<String> values = sc.getStrList("OutputValues");
        for (int portNum = 0; portNum < values.size() && portNum < getPortCount(); portNum++) {
            setPortImmediateValues(portNum, Integer.parseInt(values.get(portNum), 2));
        }
        
        List<ConfigMap> initValues = sc.getMapList("InitValues");
        for (int portNum = 0; portNum < initValues.size() && portNum < getPortCount(); portNum++) {
            setPortInitSettings(portNum, configMapToInitSdRec(initValues.get(portNum)));
        }

        List<ConfigMap> shutdownValues = sc.getMapList("ShutdownValues");
        for (int portNum = 0; portNum < shutdownValues.size() && portNum < getPortCount(); portNum++) {
            setPortShutdownSettings(portNum, configMapToInitSdRec(shutdownValues.get(portNum)));
        }
    }
}
