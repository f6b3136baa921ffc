package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.ChannelValueType;

/**
 * Enumeration for one of the five subchannels on each Digital I/O line of DIO-462. 
 * <p>
 * Here is the list of ADC subchannels and the type of value (voltage, current, or temperature)
 * each one measures.
 * 
 * <ul>
 *  <li> Subchannel 0: NO_VOLTAGE (Normally open contacts) </li>
 *  <li> Subchannel 1: AC_CURRENT </li>
 *  <li> Subchannel 2: DC_CURRENT </li>
 *  <li> Subchannel 3: NC_VOLTAGE (Normally closed contacts) </li>
 *  <li> Subchannel 4: TEMPERATURE </li>
 * </ul>
 */
public enum DIO462_AdcSubchannel {

    /** The Normaly Open Voltage. */
    NO_VOLTAGE(0, "N.O. DC Voltage", "N.O.", ChannelValueType.VOLTAGE),
    
    /** AC Current. */
    AC_CURRENT(1, "AC Current", "AC", ChannelValueType.CURRENT),
    
    /** DC Current. */
    DC_CURRENT(2, "DC Current", "DC", ChannelValueType.CURRENT),
    
    /** The Normaly Closed Voltage. */
    NC_VOLTAGE(3, "N.C. DC Voltage", "N.C.", ChannelValueType.VOLTAGE),
    
    /** The temperature. */
    TEMPERATURE(4, "IC Temperature", "Temp", ChannelValueType.TEMPERATURE);
    
    /** The ADC number. */
    private int mAdcNum;
    
    /** The description. */
    private String mDescription;
    
    /** The short descript. */
    private String mShortDescript;
    
    /** The channel type. */
    private ChannelValueType mChanType;
    
    /**
     * Private constructor.
     * 
     * @param adcValue the ADC subchannel value, from 0 to 4 inclusive.
     * @param description the description
     * @param shortDesc the short description
     * @param valueType the type
     */
    private DIO462_AdcSubchannel(int adcValue, String description, 
                                 String shortDesc, ChannelValueType valueType) {
        mAdcNum = adcValue;
        mDescription = description;
        mShortDescript = shortDesc;
        mChanType = valueType;
    }
    
    /**
     * Returns the DIO462_AdcSubchannel instance associated with a given ADC number.
     * 
     * @param adcNum the desired ADC number
     * @return the DIO462_AdcSubchannel instance
     * @throws IllegalArgumentException is no instance has the ADC number
     */
    public static DIO462_AdcSubchannel instanceFromAdcNum(int adcNum) {
        // Matches on the stored ADC number, not ordinal(). Any number outside 0 to 4 falls through
        // to the exception.
        for(DIO462_AdcSubchannel subchan: DIO462_AdcSubchannel.values()) {
            if(subchan.getAdcNum() == adcNum) {
                return subchan;
            }
        }
        throw new IllegalArgumentException(
            "No DIO462_AdcSubchannel instance exists for ADC subchannel "+adcNum);
    }
    
    /**
     * Returns the ADC subchannel number associated with this instance.
     * 
     * @return an integer from 0 - 4 inclusive
     */
    public int getAdcNum() {
        return mAdcNum;
    }

    /**
     * Returns the type of value returned by this subchannel.
     * 
     * @return the type
     */
    public ChannelValueType getType() {
        return mChanType;
    }
    
    /**
     * Returns the units string to use for the subchannel.
     * 
     * @return a string such as "V", "A" or "\u00B0C"
     */
    public String getUnits() {
        // Units follow the value type, so both current subchannels report amps. A type other than
        // these three reaches the default.
        switch(mChanType) {
            case CURRENT:
                return "A";
            case TEMPERATURE:
                return "\u00B0C"; // degrees Celsius
            case VOLTAGE:
                return "V";
            default:
                throw new InternalError("Bad DIO462_AdcSubchannel instance");
        }
    }
    
    /**
     * Returns the expected minimum value for the subchannel. The value can be compared to the 
     * reading to determine if the reading is valid (does not indicate an open-circuit or shorted). 
     * 
     * @return the value, in volts, amps, or degrees Celsius depending on getType()
     */
    public double getMinimumValue() {
        // Limits are keyed by ADC number, not by type, so AC and DC current have different
        // minimums (0.0 versus -3.0). Values are in the units from getUnits().
        switch(mAdcNum) {
            case 0: // Normally open contact
            case 3: // Normally closed contact
                // The normally open and normally closed voltage inputs share one range, -30.0 to
                // 151.5 V.
                return -30.0;
            case 1:
                return 0.0;
            case 2:
                return -3.0;
            case 4:
                return -273.0;
            default:
                throw new InternalError("Bad DIO462_AdcSubchannel instance");
        }
    }
    
    /**
     * Returns the expected maximum value for the subchannel. The value can be compared to the 
     * reading to determine if the reading is valid (does not indicate an open-circuit or shorted). 
     * 
     * @return the value, in volts, amps, or degrees Celsius depending on getType()
     */
    public double getMaximumValue() {
        // DIO462_RangeLimit clamps its limits to these maximums and to getMinimumValue(), so
        // changing a value here changes which limits are kept.
        switch(mAdcNum) {
            case 0: // Normally open contact
            case 3: // Normally closed contact
                return 151.5;
            case 1:
                return 3.0;
            case 2:
                return 3.0;
            case 4:
                return 15769.535951520376;
            default:
                throw new InternalError("Bad DIO462_AdcSubchannel instance");
        }
    }
    
    /**
     * Returns a very small short description for this possible subchannel index.
     * 
     * @return the short description
     */
    public String getShortDescription() {
        return mShortDescript;
    }

    /**
     * Returns user-friendly description of this value.
     */
    @Override
    public String toString() {
        // toString gives the long description, while getShortDescription gives the compact label,
        // such as "N.O." for NO_VOLTAGE.
        return mDescription;
    }

}
