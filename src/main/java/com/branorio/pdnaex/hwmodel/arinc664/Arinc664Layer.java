package com.branorio.pdnaex.hwmodel.arinc664;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv6XX.adv.Adv664;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.arinc664.Arinc664SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.util.HashMap;

/**
 *
 * AFDX bridge device 
 * 
 */
public class Arinc664Layer extends DeviceLayer implements InputDevice {

    //////////////////////////////////////////////////////////////////////////////////
    //  Member Data
    private HashMap<String, Integer>[] mStatistics;
    private HashMap<String, String> mDeviceInfo;


    //////////////////////////////////////////////////////////////////////////////////
    //  Constructors
    /**
     * Create a new instance of this layer
     * 
     * @param layer number of this layer
     * @param layerCaps layer capabilities
     * @throws KeyNotFoundException if something is wrong with the layer capabilities 
     * 
     */
    public Arinc664Layer(int layer, LayerCapabilities layerCaps) throws KeyNotFoundException {
      
        // All four values come from row 0 of the capabilities; any missing key throws
        // KeyNotFoundException out of this constructor.
        super(layer, layerCaps,
              layerCaps.getIntValue(0, "Res"),      // resolution
              (layerCaps.getIntValue(0, "Coding") == 2),   // offset binary coding
              layerCaps.getIntValue(0, "Chnls"),    // channel count
              layerCaps.getIntValue(0, "NameLen")); // name length
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  DeviceLayer Methods

    /**
     * @return "ARINC 664"
     */
    @Override
    public String getDescription() {
    	
    	return "ARINC 664";
    }
    
    
    /**
     * @return Arinc664SettingsPanel
     */
    @Override
    public SettingsPanel getSettingsPanel() {
        
        return new Arinc664SettingsPanel(this);
    }

  
    //  End DeviceLayer Methods
    //////////////////////////////////////////////////////////////////////////////////
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  static Methods


    /**
     * Get this layer is a valid model (1636)
     * 
     * @return true if the modelNum indicates this is a 664 AFDX Bridge
     */
    public static boolean isValidModel(LayerModel layerModel) {

        // Only model number 1636 is accepted as this layer type.
        return (layerModel.getModelNum() == 1636);
    }
    
    //  End static Methods
    //////////////////////////////////////////////////////////////////////////////////

    
    //////////////////////////////////////////////////////////////////////////////////
    //  InputDevice Methods
    
    /**
     * @return true always
     */
    public boolean canReadInputData() {
          
        return true;
    }
    
    /**
     * Fetch AFDX statistics from the device
     */
    public void readInputData() throws DqCmdException {

        try {
            // The previous statistics are replaced only when the call returns; if it throws, the
            // old array stays in place.
            mStatistics = Adv664.getStatistics(PdxNetwork.getInstance().getCommandSender(),
                    mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, 3 /*all*/, false /*acknowledge*/);
            setMissing(false);
        }
        catch (DqCmdNoResponseException x) {
            // A non-responding device is flagged missing and the exception is still rethrown.
            // Other DqCmdException types pass through without touching the missing flag.
            setMissing(true);
            throw x;
        }
    }
    
    /**
     * Used to indicate whether this device has input data to be logged, regardless of whether
     * it is currently logged.
     * 
     * @return true always
     */
    public boolean hasInputData() {
        
        return true;
    }
    
    public HashMap<String, String> getDeviceInfo() {
        
        return mDeviceInfo;
    }

    public String getFirmwareVersion() {

        // Device info is loaded lazily on first use. readConfig also refreshes the statistics as a
        // side effect.
        if ( mDeviceInfo == null )
            readConfig();
        // Still null here means readConfig failed to reach the device.
        if ( mDeviceInfo == null )
            return "[Unknown]";
        // A key absent from the map shows up as the text "null" in the result, because string
        // concatenation turns null into "null".
        return 
            mDeviceInfo.get("afdx_fw_ver") + " " +
            mDeviceInfo.get("afdx_fw_date") + " " +
            mDeviceInfo.get("incompatible") + ""
            ;
    }
    
    /**
     * 
     * @return the most recently read input values 
     */
    public HashMap<String, Integer>[] getStatistics() {

        // Null until the first successful readInputData or readConfig.
        return mStatistics;
    }
    
    /**
     * This device never produces an invalid first read
     * 
     * @return false always 
     */
    public boolean isFirstReadInvalid() {
        
        return false;
    }
    
    public InputReadScheme getInputReadScheme() {
        
        return InputReadScheme.TOGGLE;
    }
    
    //  End InputDevice Methods
    //////////////////////////////////////////////////////////////////////////////////

    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  DqDeviceLayer Methods

    /**
     * Read the on-board config and apply it to this layer
     */
    @Override
    public void readConfig() {
        
        try {
            // Statistics are refreshed on every call. Device info is fetched once and then kept
            // for the life of this layer.
            mStatistics = Adv664.getStatistics(PdxNetwork.getInstance().getCommandSender(),
                mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, 3 /*all*/, false /*acknowledge*/);
            if ( mDeviceInfo == null )
            	mDeviceInfo = Adv664.getDeviceInfoAsString(PdxNetwork.getInstance().getCommandSender(),
            		mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber);
            
            setMissing(false);
        } catch (DqCmdException ex) {

            // Every command failure is absorbed here and only marks the layer missing. Unlike
            // readInputData, nothing is thrown to the caller.
            setMissing(true);
        }
        
        // The config counts as read and unmodified even when the device could not be reached.
        setConfigWasRead();
        setModified(false);
    }
    
    /**
     * Write this layers config out to the on-board config
     */
    @Override
    public void writeConfig() {
        
        // No command is sent to the device here; only the modified and missing flags are cleared.
        setModified(false);
        setMissing(false);
    }
    
    @Override
    public String[] getPinNames() {
        
        // Stays null when no labels exist for the model name, and null is then returned.
        String[] pinNames = null;
        
        try {
            pinNames = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            processFormattedPinouts(pinNames);
        }
        catch (KeyNotFoundException x) { }
        
        return pinNames;
    }
    
    //  End DqDeviceLayer Methods
    //////////////////////////////////////////////////////////////////////////////////

}
