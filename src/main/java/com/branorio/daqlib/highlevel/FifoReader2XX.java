/*
 * Adds conversion to floating-point values on top of FifoReader. After the base constructor
 * configures the device, a second capability query supplies the subsystem's coding and value
 * ranges to build a DqDataConverter. retrieveFloatDataScans applies that converter to each integer
 * from retrieveDataScans, and setValueRange replaces the converter with one for another range.
 */
package com.branorio.daqlib.highlevel;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

public class FifoReader2XX extends FifoReader {
    private DqDataConverter mDataConverter;
    private boolean mCoding2sComplement;

    public FifoReader2XX(InetAddress inetAddr, int portNum, int timeout,
            int layerNum, int subsystem, int cfgValue, int clockSource,
            float clClockRate, float cvClockRate, int channelList[],
            int numBufferedScans) throws 
            SocketException, DqCmdException, KeyNotFoundException {
        
        super(inetAddr, portNum, timeout, layerNum, subsystem, cfgValue, 
                clockSource, clClockRate, cvClockRate, channelList, 
                numBufferedScans);
        
        
        // Query Device for Subsystem capabilities
        LayerCapabilities subsysCaps = mComm.sendGetCapsCommand(layerNum,
                mAddress, mPort);
               
        // A Coding value above 1 selects two's complement; 0 and 1 do not.
        mCoding2sComplement = subsysCaps.getIntValue(mSubsystem,
                "Coding") > 1;
        
        List<AnalogValueRange> vRanges = subsysCaps.getAnalogValueRanges(mSubsystem);
        
        // Defaults to the first listed range; an empty range list makes get(0) throw.
        mDataConverter = new DqDataConverter(mDatumBits,
                vRanges.get(0), mCoding2sComplement);
    }

    
    public void setValueRange(AnalogValueRange valueRange){
        mDataConverter = new DqDataConverter(mDatumBits,
                valueRange, mCoding2sComplement);
    }    

    
    public float[] retrieveFloatDataScans(int numScans) {
        int[] data = retrieveDataScans(numScans);
        float[] floatData = new float[data.length];
        
        for (int i = 0; i < data.length; i++) {
            // Each value is converted on its own, so the output keeps the order and length of the
            // integer array.
            floatData[i] = mDataConverter.hexToFloat(data[i]);
        }
        
        return floatData;
    }
}
