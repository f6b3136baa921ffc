package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv3XX.ExCal358;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogOut358SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;

public class AnalogOut358Layer extends DeviceLayer {

    private int mChanCount;

    private ExCal358 mCalibrationData;   //may be null

    public AnalogOut358Layer(int layerNumber, LayerCapabilities capabilities) throws KeyNotFoundException {
        super(layerNumber, capabilities, capabilities.getIntValue(0, "Res"), capabilities.getIntValue(0, "Coding") == 2, capabilities.getIntValue(0, "Chnls"), capabilities.getIntValue(0, "NameLen"));
        mChanCount = capabilities.getIntValue(0, "Chnls");
    }

    /**
     * Whether a device model can be used to create an analog output layer
     * @param model the device to check
     * @return whether the device is a valid model for any analog output layer
     */
    public static boolean isValidModel(LayerModel model) {
        return model.getModelNum() == 0x358;
    }

    @Override
    public String getDescription() {
        String retval = "A-Out, " + getChannelCount() + " strain gauge channels";

        return retval;
    }

    /**
     * Get the channel count of this device layer
     * @return the channel count
     */
    public int getChannelCount() {
        return mChanCount;
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new AnalogOut358SettingsPanel(this);
    }

    /**
     * No device traffic takes place here; only the state flags change.
     */
    @Override
    public void readConfig() {
        setConfigWasRead();
        setModified(false);
    }

    /**
     * Nothing is sent to the device; this only marks the layer as saved and present.
     */
    @Override
    public void writeConfig() {
        setModified(false);
        setMissing(false);
    }

    /**
     * Read calibration data, unless it is already cached. No data is read yet.
     * @throws DqCmdException if something goes wrong with reading, writing, or interpreting
     */
    private void readCalibrationData() throws DqCmdException {
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
        if(mCalibrationData != null) {
            return;
        }
    }

    /**
     * Returns the first byte of the ioctl response. An empty data array throws
     * ArrayIndexOutOfBoundsException.
     */
    private byte sendCalDataReadAddress(int address) throws DqCmdException {
        int[] reqParams = new int[3];
        reqParams[0] = 33;
        reqParams[1] = 0;
        // Multiplying by 16384 shifts the address left by 14 bits. For example, address 2 gives
        // 32768. Addresses of 131072 or more overflow int.
        reqParams[2] = address * 16384;
        DqIoctl request = new DqIoctl(mLayerNumber, 0, 15, reqParams);
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
        InetAddress addr = mParentIom.getIpAddress();
        int port = mParentIom.getPort();
        DqIoctl response = sender.sendIoctlCommand(request, addr, port);

        return response.getData()[0];
    }

    @Override
    public String[] getPinNames() {
        // Stays null, and null is returned, if the label lookup throws KeyNotFoundException.
        String[] pinoutLabels = null;
        try {
            pinoutLabels = PinoutLabelKeeper.getLabelsForDeviceModel(this.getModelName());
            this.processFormattedPinouts(pinoutLabels);
        } catch (KeyNotFoundException e) {
        }
        return pinoutLabels;
    }


    /**
     * This layer adds no settings of its own; only the base-class fields are stored and loaded.
     */
    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig retval = super.makeStorableConfig();
        return retval;
    }
    @Override
    public void loadStorableConfig(StorableConfig sc) {
        super.loadStorableConfig(sc);
    }
}
