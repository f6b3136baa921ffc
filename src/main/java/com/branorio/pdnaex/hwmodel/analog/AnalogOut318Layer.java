/*
 * Models one layer of an AO-318 analog output device (model numbers 790 or 792). It keeps three
 * things in step: per-channel range limits (the circuit breaker settings), the ChanCfg318 objects
 * that carry them to the module, and the init, shutdown and immediate output values. readConfig,
 * or readConfigDemo in demo mode, fills these from the module through Adv318 and clears the change
 * flags. The setters mark only what changed, and writeConfig sends only the flagged parts back.
 * readInputData builds a 48-entry table of eight channels, each with five subchannel readings and
 * a breaker state. readConfig must run before setRangeLimits or loadStorableConfig, because both
 * write into the ChanCfg318 entries it creates.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv3XX.ChanCfg318;
import com.branorio.daqlib.drv3XX.Drv30X;
import com.branorio.daqlib.drv3XX.InitSdCfg318;
import com.branorio.daqlib.drv3XX.adv.Adv318;
import com.branorio.pdnaex.AboutBox;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Representation of one layer of one AO-318 device.
 */
public class AnalogOut318Layer extends AnalogOutputLayer {
    // Range limits (circuit breaker settings) per channel, as read from the module and edited by the user.
    private  AO318_RangeLimit[] mRangeLimits;
    /**
     * Bit mask of channels whose breaker is to be reset; bit n stands for channel n. It is cleared
     * only after a reset is written successfully, and any nonzero value counts as a pending
     * modification.
     */
    private  int mRangeLimitsToDisengage;
    /**
     * Set by setRangeLimits when any channel's limits differ; cleared by readConfig,
     * readConfigDemo and a successful writeRangeLimitValues.
     */
    private  boolean mRangeLimitsChanged; // Changed but not yet written.
    // These are populated when the data is read from the module.
    private String[] mInputChannelSubchannelNames;
    /**
     * Holds 40 entries (8 channels times 5 subchannels) until the first input read replaces it
     * with the 48-entry table that includes a breaker column per channel.
     */
    private String[] mInputChannelValueAsString;
    /**
     * One tripped flag per channel, replaced on each input read.
     */
    private boolean[] mCircuitBreakerStateValues;
    
    /**
     * Passed to readGuardianInput and refilled from entries 80 to 87 of its result, so each read
     * feeds the previous currents back to the module; all zero before the first read.
     */
    float[] mLastCurrentValues;
    // Channel configuration objects as read from the module; edits are applied to them directly.
    private ChanCfg318[] mChanCfg318;
    
    /**
     * Fixed at false and returned by isButtonManualReset.
     */
    private final boolean useManualCircuitBreakerReset = false;

    
    /**
     * True only when the version string equals "[internal dev]", ignoring case; in that mode
     * setRangeLimits leaves the enabled DAC, ADC rate and breaker retry settings out of the
     * channel configuration.
     */
    private final boolean mIsDebugMode = AboutBox.getVersionString().equalsIgnoreCase("[internal dev]");
    
    /**
     * Keys for the stored configuration: LIMITS_LCFG_KEY names a list of maps, one per channel,
     * and the other keys name entries inside each map.
     */
    private static final String LIMITS_LCFG_KEY = "Limits";
    private static final String LIMITS_UNDER_LCFG_KEY = "UnderRange";
    private static final String LIMITS_OVER_LCFG_KEY = "OverRange";
    private static final String LIMITS_SUBCHAN_LCFG_KEY = "AdcSubchan";    
    private static final String LIMITS_ADC_RATE_LCFG_KEY = "AdcSampleRate";
    private static final String LIMITS_AUTORESET_LCFG_KEY = "IsCbAutoReset";
    private static final String LIMITS_RETRYCOUNT_LCFG_KEY = "CbRetryCount";
    private static final String LIMITS_CB_RATE_LCFG_KEY = "CbReenableRate";    
    /**
     * Stored in the same per-channel limit map as the breaker keys, despite the OUTPUT prefix.
     */
    private static final String OUTPUT_ENABLEDDAC_LCFG_KEY = "EnabledDac";
    
    /**
     * Array sizes follow the layout used throughout: 40 readings (8 channels times 5 subchannels),
     * 8 last currents and 8 breaker states.
     */
    public AnalogOut318Layer(int layerNumber, LayerCapabilities capBits) throws KeyNotFoundException {
        super(layerNumber, capBits);
        mInputChannelValues = new float[40];
        mInputChannelValueAsString = new String[40];
        mInputChannelSubchannelNames = new String[6]; // 5 subchannels + 1 for breaker name.
        mLastCurrentValues = new float[8];
        mCircuitBreakerStateValues = new boolean[8];
        Arrays.fill(mLastCurrentValues, 0.0f);

        // For each channel we have a range limiting object
        mRangeLimits = new AO318_RangeLimit[mChanCount];
        // Both arrays hold nulls until readConfig or readConfigDemo fills them.
        mChanCfg318 = new ChanCfg318[mChanCount];
        mRangeLimitsToDisengage = 0x00;
    }
    
    /**
     * Returns a new array holding the same AO318_RangeLimit objects, so replacing an entry in the
     * result does not touch this layer.
     */
    public AO318_RangeLimit[] getRangeLimits() {
        AO318_RangeLimit[] result = new AO318_RangeLimit[mRangeLimits.length];
        System.arraycopy(mRangeLimits, 0, result, 0, mRangeLimits.length);
        return result;
    }
    /**
     * Set the range limits to apply. All channels must have a non-null entry in the array.
     * @param rangeLimits
     * @param currRow The current selected row in the grid
     * @param currColumn The current selected column in the grid
     */
    public void setRangeLimits(AO318_RangeLimit[] rangeLimits, int currRow, int currColumn)
    {
        // If we are changing subchannels and the data types don't match,
        // reset the limits to the defaults for the channel.
        boolean fixLimits = true;
        // A column of -1 means no subchannel cell is selected, so fixLimits stays true and the
        // limits pass through as given.
        if (currColumn != -1)
        {
            // Compares the subchannel chosen in the edited cell with the one currently held;
            // mRangeLimits[currRow] must already be filled by a config read.
            AO318_AdcSubchannel newSubchan = rangeLimits[currRow].getVirtualSubchannels()[currColumn];
            AO318_AdcSubchannel oldSubchan = mRangeLimits[currRow].getVirtualSubchannels()[currColumn];
            
            // Limits stay if the subchannel is unchanged or both are voltages.
            fixLimits = newSubchan.equals(oldSubchan)
                    || (newSubchan.isVoltage() && oldSubchan.isVoltage());
            // fixLimits is true when the existing limits are kept. When it is false, for example
            // when a voltage subchannel is swapped for a current one, the old limits would be in
            // the wrong units, so that cell is reset to the new subchannel's defaults.
            if (!fixLimits) {
                AO318_AdcSubchannel theChannel = newSubchan;
                // lMin and lMax are changed only at currColumn; the row's subchannels, breaker
                // settings, rates and enabled DAC are carried over unchanged into the rebuilt
                // object.
                double[] lMin = rangeLimits[currRow].getUnderLimits();
                double[] lMax = rangeLimits[currRow].getOverLimits();
                int[] subchans = rangeLimits[currRow].getSubchannels();
                float cbReenableRate = rangeLimits[currRow].getCbReenableRate();
                float adcSampleRate = rangeLimits[currRow].getAdcRate();
                int cbRetryCount = rangeLimits[currRow].getCbRetryCount();
                String enabledDac = rangeLimits[currRow].getEnabledDac();
                boolean fIsCbAutoReset = rangeLimits[currRow].getIsCbAutoReset();
                // The default limits depend on the model's option number.
                lMin[currColumn] = theChannel.getMinimumValue(mModel.getOptionNum());
                lMax[currColumn] = theChannel.getMaximumValue(mModel.getOptionNum());
                // These are not messing with the ranges here, just reseting to defaults.
                rangeLimits[currRow] = new AO318_RangeLimit(lMin, lMax, subchans, fIsCbAutoReset, cbRetryCount, cbReenableRate, adcSampleRate, enabledDac);
            }
        }
        // Every call ends here, so the length and null checks below apply to edited rows too.
        setRangeLimits(rangeLimits);
    }
    
    /**
     * Rejects an array whose length differs from the channel count or that holds a null entry,
     * throwing IllegalArgumentException before any state changes.
     */
    public  void setRangeLimits(AO318_RangeLimit[] rangeLimits) {
        if (rangeLimits.length != getChannelCount()) {
            throw new IllegalArgumentException("Wrong number of range limits to AO-318.");
        }
        for(int i = 0; i < rangeLimits.length; ++i) {
            if (rangeLimits[i] == null) {
                throw new IllegalArgumentException("Null range limit for AO-318.");
            }
        }
        // Pad each channel's subchannel list to 5 entries before building the ADC channel order.
        int[][] subchans = new int[8][5];
        for(int i = 0; i < rangeLimits.length; ++i) {
            int[] originalSubchans = rangeLimits[i].getSubchannels();
            Arrays.fill(subchans[i], 7);
            System.arraycopy(originalSubchans, 0, subchans[i], 0, originalSubchans.length);
        }
        // One ADC channel order is built from all channels and passed to every channel's
        // configuration below.
        int[] adcChanList = ChanCfg318.makeAdcChannelListOrder(subchans, true);
        
        for(int i = 0; i < rangeLimits.length; ++i) {
            // Only channels whose limits differ are stored and pushed into their ChanCfg318, so
            // unchanged channels keep their configuration and do not set the changed flag.
            boolean hasChanged = !rangeLimits[i].equals(mRangeLimits[i]);
            if (hasChanged) {
                mRangeLimits[i] = rangeLimits[i];
                if (mIsDebugMode) {
                    // Debug mode passes null for the enabled DAC, ADC rate and breaker auto-reset,
                    // retry count and re-enable rate.
                    mChanCfg318[i].setChannelConfiguration(null,
                            adcChanList, null, mRangeLimits[i].getUnderLimits(),
                            mRangeLimits[i].getOverLimits(), mRangeLimits[i].getSubchannels(),
                            null, null, null);
                } else {
                mChanCfg318[i].setChannelConfiguration(mRangeLimits[i].getEnabledDac(),
                        adcChanList, mRangeLimits[i].getAdcRate(), mRangeLimits[i].getUnderLimits(),
                        mRangeLimits[i].getOverLimits(), mRangeLimits[i].getSubchannels(),
                        mRangeLimits[i].getIsCbAutoReset(), mRangeLimits[i].getCbRetryCount(), mRangeLimits[i].getCbReenableRate());
                }
                // Marks the limits for writeRangeLimitValues on the next writeConfig.
                mRangeLimitsChanged = true;
            }
        }
        // The layer counts as modified while any kind of change is pending; the same expression
        // closes both value setters.
        setModified(mInitValuesChanged || mShutdownValuesChanged || mRangeLimitsChanged || mRangeLimitsToDisengage != 0x00);
    }


    /**
     * Sets the channel's bit, so channel 3 adds 0x08, and sends the whole mask at once. A mask
     * kept from an earlier failed send goes out together with it.
     */
    public void resetCircuitBreaker(int channel) {
        // Add channel to list of channels to disengage.
        mRangeLimitsToDisengage |= 0x01 << channel;
        // Write the mask of channels.
        this.writeCircuitBreakerReset( false );
    }

    
    /**
     * Sends the accumulated mask. On DqCmdException it returns with the mask kept, so the next
     * call resends those channels as well; only a successful send clears it.
     */
    public void writeCircuitBreakerReset(boolean auto) {
        DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int ipPort = mParentIom.getPort();
        int layerNumber = mLayerNumber;
        // Write the mask of channels.
        try {
            Adv318.writeCircuitBreakerReset(commandSender, ipAddress, ipPort, layerNumber, mRangeLimitsToDisengage);
        } catch( DqCmdException e) {
            // Keep the mask so the reset can be sent again later.
            return;
        }
        // Reset the channels back to 0.
        mRangeLimitsToDisengage = 0x00;
    }

    
    /**
     * 
     * @param model
     * @return true if this class supports the modelNum
     */
    public static boolean isValidModel(LayerModel model) {
        // Only model numbers 790 and 792 are handled by this class.
        return model.getModelNum() == 790 || model.getModelNum() == 792;
    }
   
    @Override
    public boolean canReadInputData() {
    	//	The layer supports monitoring, so the value will always be true.
    	return true;
    }
    
    @Override
    public boolean canSetLimitData() {
    	//	The layer has breakers so the value will always be true to allow the user to set them.
    	return true;
    }
    
    /**
     * Always returns the fixed useManualCircuitBreakerReset value.
     */
    private boolean isButtonManualReset(){
    	return useManualCircuitBreakerReset;

    }
    
    /**
     * Clamps the relative value to 0..1, so 1.3 is stored as 1 and -0.2 as 0. The value is stored
     * and flagged only when it differs from the current one.
     */
    @Override
    public void setChannelInitRelativeValue(int chan, float f)
    {
        if (f < 0.f) {
            f = 0.f;
        }
        if (f > 1.f) {
            f = 1.f;
        }
        if (f != mInitChannelValues[chan]) {
            // Model 792 with option 1 keeps a second copy of each value at chan + mChanCount,
            // which is why the value arrays can hold 16 entries.
            if (mModel.getModelNum() == 792 && mModel.getOptionNum() == 1) {
                mInitChannelValues[chan+mChanCount] = f;
            }
            mInitChannelValues[chan] = f;
            mInitValuesChanged = true;
        }
        setModified(mInitValuesChanged || mShutdownValuesChanged || mRangeLimitsChanged || mRangeLimitsToDisengage != 0x00);
    }
    
    /**
     * Ignores channels beyond the channel count, then clamps to 0..1 as the init setter does.
     */
    @Override
    public void setChannelShutdownRelativeValue(int chan, float f) {
        if (chan >= mChanCount) {
            return;
        }
        if (f < 0.f) {
            f = 0.f;
        }
        if (f > 1.f) {
            f = 1.f;
        }
        // Unlike the init setter, the mirrored copy for model 792 option 1 is written before the
        // change check, so it is updated even when the main value is unchanged.
        if (mModel.getModelNum() == 792 && mModel.getOptionNum() == 1) {
            mShutdownChannelValues[chan+mChanCount] = f;
        }
        if (f != mShutdownChannelValues[chan])
        {
            mShutdownChannelValues[chan] = f;
            mShutdownValuesChanged = true;
        }
        setModified(mInitValuesChanged || mShutdownValuesChanged || mRangeLimitsChanged || mRangeLimitsToDisengage != 0x00);
    }
    
    /**
     * Returns a copy, so callers cannot change the stored strings array.
     */
    public String[] getInputDataAsString() {
        String[] result = new String[mInputChannelValueAsString.length];
        System.arraycopy(mInputChannelValueAsString, 0, result, 0, mInputChannelValueAsString.length);
        return result;
    }
    
    /**
     * Six column names: up to five subchannel names taken from the first channel, then "Tripped".
     */
    public String[] getInputDataColumns() {
        String[] result = new String[mInputChannelSubchannelNames.length];
        System.arraycopy(mInputChannelSubchannelNames, 0, result, 0, mInputChannelSubchannelNames.length);
        return result;
    }
    
    /**
     * Returns a copy of the tripped flags from the most recent input read.
     */
    public boolean[] getCircuitBreakerStateValues() {
        boolean[] result = new boolean[mCircuitBreakerStateValues.length];
        System.arraycopy(mCircuitBreakerStateValues, 0, result, 0, mCircuitBreakerStateValues.length);
        return result;
    }

    /**
     * Fakes an input read in demo mode. Column names come from channel 0's ADC ids, and the table
     * gets 48 entries in 6 columns per channel. Entry i belongs to channel i / 6 and column i % 6;
     * for example, i = 13 is channel 2, column 1. Column 5 is always "0", meaning not tripped.
     */
    public void readInputDataDemo()
    {
        Random randomGen = new Random();
        AO318_AdcSubchannel[] subchannels = new AO318_AdcSubchannel[5];
        
        // At most five ids fit into subchannels; channel 0's configuration must already be read.
        int[] adcChannelIds = mChanCfg318[0].getAdcChannelIds();  
        for(int i = 0; i < adcChannelIds.length; ++i) {
            subchannels[i] = AO318_AdcSubchannel.instanceFromAdcNum(adcChannelIds[i]);
            mInputChannelSubchannelNames[i] = subchannels[i].toString();
        }
        mInputChannelSubchannelNames[5] = "Tripped";
        mInputChannelValueAsString = new String[48];
        for(int i = 0; i < mInputChannelValueAsString.length; ++i) {
            int subchan = i % 6;
            if ( subchan < 5 ) {
                float f = randomGen.nextFloat();
                switch(subchannels[subchan] ) {
                    // Temperature: random value around 40, shown with one decimal.
                    case TEMPERATURE:
                        // Gives a temperature between 39 and 41, shown with one decimal.
                        f = f * 2 + 39;
                        mInputChannelValueAsString[i] = String.format("%1.1f", f)
                                + " "+  subchannels[subchan].getDisplayUnits();
                        // continue skips the common three-decimal formatting at the bottom of the
                        // loop, since this entry is already set.
                        continue;
                    // B voltage: small random value near zero.
                    case B_VOLTAGE:
                        // Gives a B voltage between 0 and 0.01.
                        f = (float) (f * 0.01);
                        mInputChannelValueAsString[i] = String.format("%1.3f", f)
                                + " "+  subchannels[subchan].getDisplayUnits();
                        continue;
                    // Normal values we add adapt the randomly generated number to a value similar to what the user last set.
                    case A_VOLTAGE:
                    case AB_VOLTAGE:
                    case AB_CURRENT: {
                        // Get the index of the Value
                        int immediateReadingIndex = i / 6;                        
                        float volts = mImmediateChannelValues[immediateReadingIndex];
                        // Scales the channel's relative output with the first available voltage
                        // range and adds up to 0.01 of noise, so the fake reading stays near what
                        // was last set.
                        float voltRangeDistance =
                                getAvailableVoltageRanges().get(0).scaleToValue(volts);
                        f = (float) (f * 0.01) + voltRangeDistance;
                        break; }
                }
                // Subchannel kinds not listed above keep the raw 0..1 random value.
                mInputChannelValueAsString[i] = String.format("%1.3f", f)
                        + " "+  subchannels[subchan].getDisplayUnits();
            }
            else {
                mInputChannelValueAsString[i] = "0";
            }
        }
        mInputWasRead = true;
    }
    
    /**
     * In demo mode it returns fake data. Otherwise it reads readings and last currents in one call
     * and breaker states in a second call, then merges them into the 48-entry table. Only a
     * no-response failure marks the layer missing; any other DqCmdException propagates without
     * changing that flag.
     */
    @Override
    public void readInputData() throws DqCmdException
    {
        DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int ipPort = mParentIom.getPort();
        int layerNumber = mLayerNumber;
        
        float[] inputValues;
        
        if (PdxNetwork.getInstance().isDemoMode()) {
            readInputDataDemo();
            return;
        }
        try {
            // The last currents are sent and refreshed by this call; the option number is passed
            // along with them.
            inputValues = Adv318.readGuardianInput(commandSender, ipAddress, ipPort, layerNumber, mLastCurrentValues, mModel.getOptionNum());

            // Values are in entries 0-39, ADC ids in 40-79, last currents in 80-87.
            for(int i = 0; i < 40; ++i) {
                mInputChannelValues[i] = inputValues[0+i];               
                // Entries 40 to 79 hold the ADC id of the matching reading as a float, and
                // Drv30X.AO318_CH_ID maps it to a subchannel.
                int adcId = (int)inputValues[40+i];
                AO318_AdcSubchannel adcSubchannel = AO318_AdcSubchannel.instanceFromAdcNum(Drv30X.AO318_CH_ID(adcId));
                
                boolean showAsTemperature = adcSubchannel == AO318_AdcSubchannel.TEMPERATURE; 
                // Temperatures use one decimal and all other readings use three, each followed by
                // the subchannel's display units.
                mInputChannelValueAsString[i] = String.format(
                        (showAsTemperature ? "%1.1f" : "%1.3f"),
                        mInputChannelValues[i])
                        + " "+  adcSubchannel.getDisplayUnits();
                
                // Magic numbers: 5 because there are 5 subchannels per channel.
                if (i < 5) {
                    // The first channel's subchannel order is used as the column names for the
                    // whole table.
                    mInputChannelSubchannelNames[i] = AO318_AdcSubchannel.instanceFromAdcNum(Drv30X.AO318_CH_ID(adcId)).toString();
                }
            }
            for(int i = 0; i < 8; ++i) {
                mLastCurrentValues[i] = inputValues[80+i];
            }
            // Tripped state of each channel's circuit breaker.
            mCircuitBreakerStateValues = Adv318.readIsBreakerTripped(commandSender, ipAddress, ipPort, layerNumber);

            // 8 channels of 5 subchannel values plus the breaker state: always 48 entries.
            String[] temp = new String[48];
            // Channel i's five strings at 5i to 5i+4 move to 6i to 6i+4, and its breaker flag goes
            // to 6i+5. For channel 2, entries 10 to 14 go to 12 to 16 and the flag to 17. Entries
            // 0 to 39 are rewritten on every read, so the copy stays correct even after the array
            // becomes the 48-entry table.
            for(int i = 0; i < 8; ++i) {
                // Magic numbers: 5 because there are 5 subchannels per channel.
                System.arraycopy(mInputChannelValueAsString, 5*i, temp, 6*i, 5);
                temp[6*i+5] = mCircuitBreakerStateValues[i] ? "1" : "0";
            }
            
            // Only use the combined values when the column names have room for the breaker column.
            if(mInputChannelSubchannelNames.length == 6) {
                mInputChannelSubchannelNames[5] = "Tripped";
                mInputChannelValueAsString = temp;
            }
            // Readings are marked valid and the layer present only after both calls succeed.
            mInputWasRead = true;
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }


    /**
     * Builds a demo configuration without the network: eight named channels, each ChanCfg318
     * parsed from the same canned response, and range limits taken from those configurations.
     */
    private void readConfigDemo() throws DqCmdException {
        for(int i = 0; i < 8; ++i) {
            mChannelNames[i] = "Analog Output " + String.valueOf(i);
        }

        // Replaces the array, so any earlier configuration objects are dropped.
        mChanCfg318 = new ChanCfg318[8];
        for(int i = 0; i < 8; ++i) {
            mChanCfg318[i] = new ChanCfg318(ByteConverter.intArrayToByteArray(ChanCfg318.DEMO_RESPONSE), mModel.getModelNum(), mModel.getOptionNum());
        }
        
        for(int i = 0; i < 8; ++i) {
            double[] lMin = mChanCfg318[i].getCircuitBreakerMin();
            double[] lMax = mChanCfg318[i].getCircuitBreakerMax();
            int[] subchans = mChanCfg318[i].getCircuitBreakerSubchannels();
            boolean fIsCbAutoReset = mChanCfg318[i].getIsCbAutoReset();
            int cbRetryCount = mChanCfg318[i].getCbRetryCount();
            float cbReenableRate = mChanCfg318[i].getCbReenableRate();
            float adcSampleRate = mChanCfg318[i].getAdcSampleRate();
            String enabledDac = mChanCfg318[i].getEnabledDacAsString();
            
            // Each channel's limits are taken from its parsed breaker min, max, subchannels and
            // settings, as in readConfig.
            mRangeLimits[i] = new AO318_RangeLimit(lMin, lMax, subchans, fIsCbAutoReset, cbRetryCount, cbReenableRate, adcSampleRate, enabledDac);
        }
        mRangeLimitsChanged = false;
                
        // Grows the value arrays to 16 entries, twice the eight channels handled above, leaving
        // room for the mirrored copies. Option 1 starts every value at 0.5, other options at 0.
        // The shutdown and immediate arrays are clones, so editing one does not change the others.
        if (mInitChannelValues.length < 16) {
            float[] temp = new float[16];
            if ( mModel.getOptionNum() == 1 ) {
                Arrays.fill(temp, 0.5f);
            }
            
            mInitChannelValues = temp;
            mInitValuesChanged = false;
            mShutdownChannelValues = temp.clone();
            mShutdownValuesChanged = false;
            mImmediateChannelValues = temp.clone();
            mImmediateValuesChanged = false;
        }
        
        // Demo mode always uses the first voltage range.
        mCurrentRange = 0;
        setConfigWasRead();
        setModified(false);
    }
    
    /**
     * Reads in a fixed order: channel names, channel configurations, the range limits derived from
     * them, then init, shutdown and immediate values. The range index is taken from the init
     * configuration. All change flags and the modified state are cleared, so the layer matches the
     * module afterward.
     */
    @Override
    public void readConfig() throws DqCmdException {
        DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int ipPort = mParentIom.getPort();
        int layerNumber = mLayerNumber;
        
        if (PdxNetwork.getInstance().isDemoMode()) {
            readConfigDemo();
            return;
        }
        try {
            super.readChannelNames();
            // Replaces the whole configuration array; the loop below assumes it holds at least
            // eight entries.
            mChanCfg318 = Adv318.readDacAdcCbConfigurationData(commandSender, ipAddress, ipPort, layerNumber, mModel.getModelNum(), mModel.getOptionNum());
            for(int i = 0; i < 8; ++i) {
                double[] lMin = mChanCfg318[i].getCircuitBreakerMin();
                double[] lMax = mChanCfg318[i].getCircuitBreakerMax();
                int[] subchans = mChanCfg318[i].getCircuitBreakerSubchannels();
                boolean fIsCbAutoReset = mChanCfg318[i].getIsCbAutoReset();
                int cbRetryCount = mChanCfg318[i].getCbRetryCount();
                float cbReenableRate = mChanCfg318[i].getCbReenableRate();
                float adcSampleRate = mChanCfg318[i].getAdcSampleRate();
                String enabledDac = mChanCfg318[i].getEnabledDacAsString();
                
                mRangeLimits[i] = new AO318_RangeLimit(lMin, lMax, subchans, fIsCbAutoReset, cbRetryCount, cbReenableRate, adcSampleRate, enabledDac);
            }
            mRangeLimitsChanged = false;

            
            // Init and shutdown values are decoded with the first available voltage range, the
            // data size and the two's-complement flag.
            InitSdCfg318 init = Adv318.readInitValues(commandSender, ipAddress, ipPort, layerNumber, mDataSize, mCoding2sComplement
                    , getAvailableVoltageRanges().get(0));
            mInitChannelValues = Adv318.readInitNormalizedValues( init);
            mInitValuesChanged = false;

            mShutdownChannelValues = Adv318.readShutdownNormalizedValues(commandSender, ipAddress, ipPort, layerNumber, mDataSize, mCoding2sComplement, getAvailableVoltageRanges().get(0));
            mShutdownValuesChanged = false;
            
            float[] immediateValues = Adv318.readOperNormalizedValues(commandSender, ipAddress, ipPort, layerNumber, mDataSize, mCoding2sComplement, getAvailableVoltageRanges().get(0), mChanCfg318);
            // When no immediate values come back, the previous values and their change flag are
            // kept.
            if(immediateValues != null) {
                mImmediateChannelValues = immediateValues;
                mImmediateValuesChanged = false;
            }
            
            // Set the range to match the original value we read.
            mCurrentRange = 0;
            // Picks the voltage range equal to the init configuration's range; if several match,
            // the last one wins, and if none match, the index stays 0.
            for (int i=0; i<mVoltageRanges.length; i++)
            {
                if (mVoltageRanges[i].equals(init.getRange()))
                {
                    mCurrentRange = i;
                }
            }
            
            setConfigWasRead();
            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    /**
     * Writes names, range limits, init, shutdown and immediate values in that order, and each part
     * is sent only if its change flag is set. Only a no-response failure marks the layer missing.
     * Any failure leaves the modified state unchanged, and the parts already written have cleared
     * their flags.
     */
    @Override
    public void writeConfig() throws DqCmdException {
        try {
            super.writeChannelNames();
            writeRangeLimitValues();
            writeInitValues();
            writeShutdownValues();
            super.writeImmediateValues();
            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    /**
     * The flag is cleared only after a successful write, so a failed write leaves the limits to be
     * sent again on the next writeConfig.
     */
    private void writeRangeLimitValues() throws DqCmdException {
        DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int ipPort = mParentIom.getPort();
        if (mRangeLimitsChanged) {
            Adv318.writeRangeLimitValues( commandSender, ipAddress, ipPort, mLayerNumber, mChanCfg318);
            mRangeLimitsChanged = false;
        }
    }
    
    /**
     * Sends the init values as normalized 0..1 values through an InitSdCfg318 built with a 0..1
     * range. A no-response failure is not passed on: it waits for the IOM with an argument of 10,
     * and the change flag is cleared either way.
     */
    @Override
    final void writeInitValues() throws DqCmdException {
        DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int ipPort = mParentIom.getPort();
        
        if (mInitValuesChanged)
        {
            InitSdCfg318 ic = new InitSdCfg318(0, mInitChannelValues, new AnalogValueRange(0, 1f), mDataSize, mCoding2sComplement);
            try
            {
                Adv318.writeInitValues(commandSender, ipAddress, ipPort,mLayerNumber, ic);
            }
			catch (DqCmdNoResponseException e)
			{
				//	No response: wait for the IOM to come back.
				PdxNetwork.getInstance().waitForIom(ipAddress, ipPort, 10);				
			}
            mInitValuesChanged = false;
        }
    }

    /**
     * Same pattern as writeInitValues, applied to the shutdown values.
     */
    @Override
    final void writeShutdownValues() throws DqCmdException {
        DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int ipPort = mParentIom.getPort();
        
        if (mShutdownValuesChanged) {
            InitSdCfg318 ic = new InitSdCfg318(0, mShutdownChannelValues, new AnalogValueRange(0, 1f), mDataSize, mCoding2sComplement);
            try
            {
                Adv318.writeShutdownValues(commandSender, ipAddress, ipPort, mLayerNumber, ic);
            }
			catch (DqCmdNoResponseException e)
			{
				//	No response: wait for the IOM to come back.
				PdxNetwork.getInstance().waitForIom(ipAddress, ipPort, 10);				
			}
            mShutdownValuesChanged = false;
        }
    }
    
    /**
     * Looks up the pin labels for the model name and fills in the channel names starting at row 17
     * for models 790 and 792, or row 0 for others. Returns null when the label lookup throws
     * KeyNotFoundException.
     */
    @Override
    public String[] getPinNames() {
        String[] results = null;
        try {
            results = PinoutLabelKeeper.getLabelsForDeviceModel(this.getModelName());
            int rowIndex = 0;
            switch(mModel.getModelNum()) {
                case 790:
                case 792:
                    rowIndex = 17;
                    break;
            }
            putNamesInPlainPinouts(results, rowIndex, 0);
        } catch (KeyNotFoundException e) {
        }
        return results;
    }

    @Override
    public StorableConfig makeStorableConfig() {
        // The superclass entries come first, and this layer adds its names, limits, range index
        // and output values to the same object.
        StorableConfig result = super.makeStorableConfig();
        // Start by copying the channel names.
        result.putStrList("ChanNames", Arrays.asList(getChannelNames()));
        // Write out the limits, one map per channel.
        AO318_RangeLimit[] limits = getRangeLimits();
        List<ConfigMap> limitsMapList = new ArrayList();
        // One map per channel. Each holds parallel under, over and subchannel lists, plus the ADC
        // rate, breaker auto-reset, retry count, re-enable rate and enabled DAC.
        for(AO318_RangeLimit limit : limits) {
            ConfigMap limitMap = new ConfigMap();
            List<Double> underList = new ArrayList();
            List<Double> overList = new ArrayList();
            List<Integer> subchannelsList = new ArrayList();
            
            // The subchannel count sets the list length, so the under and over arrays must be at
            // least that long.
            for(int i = 0; i < limit.getSubchannels().length; ++i) {
                underList.add(Double.valueOf(limit.getUnderLimits()[i]));
                overList.add(Double.valueOf(limit.getOverLimits()[i]));
                subchannelsList.add(Integer.valueOf(limit.getSubchannels()[i]));
            }

            float adcRate = limit.getAdcRate();
            boolean isCbAutoReset = limit.getIsCbAutoReset();
            int cbRetryCount = limit.getCbRetryCount();
            float cbReenableRate = limit.getCbReenableRate();
            String enabledDac = limit.getEnabledDac();
            
            limitMap.putDoubleList(LIMITS_UNDER_LCFG_KEY, underList);
            limitMap.putDoubleList(LIMITS_OVER_LCFG_KEY, overList);
            limitMap.putIntList(LIMITS_SUBCHAN_LCFG_KEY, subchannelsList);
            limitMap.putFloat(LIMITS_ADC_RATE_LCFG_KEY,  adcRate);
            limitMap.putBoolean(LIMITS_AUTORESET_LCFG_KEY, isCbAutoReset);
            limitMap.putInteger(LIMITS_RETRYCOUNT_LCFG_KEY, cbRetryCount);
            limitMap.putFloat(LIMITS_CB_RATE_LCFG_KEY, cbReenableRate);
            limitMap.putString(OUTPUT_ENABLEDDAC_LCFG_KEY, enabledDac);
            
            limitsMapList.add(limitMap);
        }
        result.putMapList(LIMITS_LCFG_KEY, limitsMapList);
        // The range index is stored so the values below can be read back against the same range.
        result.putInteger("RangeIndex", mCurrentRange);
        
        // Output values are stored in volts of the current range.
        List<Float> immediates = new ArrayList();
        List<Float> initList = new ArrayList();
        List<Float> shutdownList = new ArrayList();
        // scaleToValue turns each 0..1 relative value into a value of the current range;
        // loadStorableConfig undoes this with valueToScale.
        AnalogValueRange range = getVoltageRange();
        for(int i = 0; i < getChannelCount(); ++i) {
            immediates.add(range.scaleToValue(this.getChannelImmediateRelativeValue(i)));
            initList.add(range.scaleToValue(this.getChannelInitRelativeValue(i)));
            shutdownList.add(range.scaleToValue(this.getChannelShutdownRelativeValue(i)));
        }
        result.putFloatList("OutputValues", immediates);
        result.putFloatList("InitValues", initList);
        result.putFloatList("ShutdownValues", shutdownList);
        return result;
    }
    
    /**
     * Restores state in an order that matters: names, then limits, then the voltage range, then
     * output values. Values are converted only after the range is set, so they are read against
     * the stored range. Because setRangeLimits writes into the channel configurations, the layer's
     * config must already be read.
     */
    @Override
    public void loadStorableConfig(StorableConfig config) {
        super.loadStorableConfig(config);
        String[] channelNames = config.getStrList("ChanNames").toArray(new String[0]);
        setChannelNames(channelNames);
        // Rebuild the range limits from the stored maps.
        List<ConfigMap> limitsMapList = config.getMapList(LIMITS_LCFG_KEY);
        // setRangeLimits throws IllegalArgumentException if the stored map count differs from the
        // channel count.
        AO318_RangeLimit[] limits = new AO318_RangeLimit[limitsMapList.size()];
        for(int i = 0; i < limitsMapList.size(); ++i) {
            ConfigMap limitMap = limitsMapList.get(i);
            List<Double> underList = limitMap.getDoubleList(LIMITS_UNDER_LCFG_KEY);
            List<Double> overList = limitMap.getDoubleList(LIMITS_OVER_LCFG_KEY);
            List<Integer> subchannelsList = limitMap.getIntList(LIMITS_SUBCHAN_LCFG_KEY);
            
            double[] under = new double[underList.size()];
            double[] over = new double[overList.size()];
            int[] subchans = new int[subchannelsList.size()];
            
            // The subchannel list length sets the loop bound, so the under and over lists must be
            // at least that long.
            for(int j = 0; j < subchannelsList.size(); ++j) {
                under[j] = underList.get(j);
                over[j] = overList.get(j);
                subchans[j] = subchannelsList.get(j);
            }
            // Now that we have the arrays, their order corresponding between themselves,
            // and the number of useful values in them, we can make the AO318_RangeLimit object.
            float adcRate = limitMap.getFloat(LIMITS_ADC_RATE_LCFG_KEY);
            boolean isCbAutoReset = limitMap.getBoolean(LIMITS_AUTORESET_LCFG_KEY);
            int cbRetryCount = limitMap.getInteger(LIMITS_RETRYCOUNT_LCFG_KEY);
            float cbReenableRate = limitMap.getFloat(LIMITS_CB_RATE_LCFG_KEY);
            String enabledDac = limitMap.getString(OUTPUT_ENABLEDDAC_LCFG_KEY);
            
            limits[i] = new AO318_RangeLimit( under,  over,  subchans, isCbAutoReset, cbRetryCount, cbReenableRate, adcRate, enabledDac);
        }
        // Only channels whose limits differ from the current ones are flagged for writing.
        setRangeLimits(limits);
        
        // An index at or beyond this model's range count leaves the current range in place.
        int currentRangeIndex = config.getInteger("RangeIndex");
        // A stored index beyond this model's ranges leaves the range unchanged.
        if ( currentRangeIndex < this.mVoltageRanges.length) {
            setVoltageRange(mVoltageRanges[currentRangeIndex]);
        }

        // Output values are stored in volts of the current range.
        List<Float> immediates = config.getFloatList("OutputValues");
        List<Float> initValues = config.getFloatList("InitValues");
        List<Float> shutdownValues = config.getFloatList("ShutdownValues");
        AnalogValueRange range = getVoltageRange();
        // The immediate list sets the count, so the init and shutdown lists must be at least as
        // long. The init and shutdown setters clamp to 0..1, so a stored value outside the range
        // ends up at the range's edge.
        for(int i = 0; i < immediates.size(); ++i) {
            this.setChannelImmediateRelativeValue(i, range.valueToScale(immediates.get(i)));
            this.setChannelInitRelativeValue(i, range.valueToScale(initValues.get(i)));
            this.setChannelShutdownRelativeValue(i, range.valueToScale(shutdownValues.get(i)));
        }
    }
}
