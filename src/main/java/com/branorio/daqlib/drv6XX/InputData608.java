/*
 * Decodes raw sample replies from a 608 device into one value object per channel and holds each
 * decoded sample. convert walks the incoming bytes as 32-bit words with a single cursor shared by
 * all channels, so the order of channelList must match the order of records in the buffer. For
 * each entry it reads a sensor status word, then optional words chosen by flag bits of the entry,
 * then position, count and timing words whose layout depends on the status bits. The timing words
 * become a velocity using the base-clock sample period and, in flex mode, the tooth parameters of
 * the ChanCfg608 entry at the same index. Instances are read-only after construction.
 */
package com.branorio.daqlib.drv6XX;

import com.branorio.daqlib.DqSetCl;
import com.branorio.util.ByteConverter;

import java.util.Arrays;

public class InputData608
{
    // simulated data array
    public static int[] DEMO_RESPONSE =
    {0x30, 0x00, 0x8064b53f, 0x00193075, 0x00193078,
            0x006480e7, 0x000001f4, 0x00, 0x8064b53f, 0x00193075, 0x00193079, 0x006480e7, 0x000001f4,
            0x00, 0x8064b53f, 0x00193075, 0x00193078, 0x006480d6, 0x000001f4, 0x00, 0x8064b53f,
            0x00193075, 0x00193078, 0x006480d6, 0x000001f4, 0x00, 0x8064b53f, 0x00193075,
            0x00193078, 0x00648111, 0x000001f4, 0x00, 0x8064b53f, 0x00193075, 0x00193078,
            0x00648111, 0x000001f4, 0x00, 0x8064b53f, 0x00193076, 0x00193079, 0x006480a8,
            0x000001f4, 0x00, 0x8064b53f, 0x00193076, 0x00193079, 0x006480a9, 0x000001f4,
    };

    /* Fields */
    private double mVelocity;
    private int mPosition;
    private int mTcount;
    private int mStatusRegister;
    private long mTimestamp;
    private boolean mCircuitOpen;
    private boolean mSampleIsReady;
    private boolean mChannelEnabled;
    private double mAdcLastRead;


    /* Constructors */
    public InputData608(double velocity, int position, int tcount,
                        long timestamp, int statusRegister,
                        double adcLastRead, boolean circuitOpen, boolean sampleIsReady,
                        boolean channelEnabled)
    {
        // Stores each argument as given, without checks; convert is where the values are computed.
        mSampleIsReady = sampleIsReady;
        mChannelEnabled = channelEnabled;
        mVelocity = velocity;
        mPosition = position;
        mTcount = tcount;
        mStatusRegister = statusRegister;
        mAdcLastRead = adcLastRead;
        mCircuitOpen = circuitOpen;
        mTimestamp = timestamp;
    }


    public double getVelocity()
    {
        return mVelocity;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public int getTcount()
    {
        return mTcount;
    }

    /**
     * Zero unless the channel list entry requested the timestamp word and the sensor status
     * carried bit 30.
     */
    public long getTstamp()
    {
        return mTimestamp;
    }

    public double getAdcLastReadValue()
    {
        return mAdcLastRead;
    }

    /**
     * The encoder status word read by convert, or 0 when the entry did not request it.
     */
    public int getStatusRegister()
    {
        return mStatusRegister;
    }

    /**
     * Set by convert only when the entry has bits 0x40 and 0x10, the pair's two status error bits
     * are clear, the ADC value lies strictly between 0.95 and 1.15, and sensor status bit 30 is
     * set.
     */
    public boolean isCircuitOpen()
    {
        return mCircuitOpen;
    }

    /**
     * The same sampleIsReady flag passed to convert, shared by every element of one result.
     */
    public boolean wasReady()
    {
        return mSampleIsReady;
    }

    /**
     * False exactly when bit 30 of the channel's sensor status word was clear.
     */
    public boolean wasChannelEnabled()
    {
        return mChannelEnabled;
    }

    /**
     * Utility method for converting received sample data to InputData608 objects.
     */
    public static InputData608[] convert(int[] channelList,
                                         byte[] incomingData,
                                         boolean sampleIsReady,
                                         ChanCfg608[] config)
    {
        // Every per-channel value is reset at the top of the loop, so nothing carries over from
        // the previous channel.
        int tempStatus = 0;
        long tempTstamp = 0;
        boolean bcircuit = false;
        boolean chanEnabled = false;
        double tempAdclast = 0;
        double tempvel = 0;
        int tempPos;
        int tempTcount;
        int pos;
        // One slot per channel; a slot stays null when the loop stops early or the status selects
        // an unknown velocity mode.
        InputData608[] convertedData = new InputData608[channelList.length];
        int[] sensorStatus = new int[channelList.length * 4];
        int flexMode = 0;
        double numberOfTeethPar = 0;
        int zToothSizePar = 0;
        byte[] temp = new byte[8];
        // sample period of the 66 MHz base clock, in seconds
        final double samplingTime = 1.5151515151515152e-08;

        // pos is a word index, not a byte offset: each read takes bytes pos*4 to pos*4+3. It
        // starts at 1 because word 0 holds the count that pos is checked against.
        pos = 1;
        int receivedSamplesCount = ByteConverter.bytesToInt(incomingData, 0);
        for (int i = 0; i < channelList.length; i++)
        {
            // Clear values
            chanEnabled = true;
            bcircuit = false;
            tempStatus = 0;
            tempAdclast = 0;
            int index;
            int chan_loc;
            tempAdclast = 0;
            tempTstamp = 0;
            tempPos = 0;
            tempTcount = 0;
            tempvel = 0;
            // Make sure there is still something left in the buffer before pulling out values
            if (pos > receivedSamplesCount)
            {
                break;
            }
            // The sensor status word is always the first word of a channel record and is consumed
            // even when the record carries no new data.
            sensorStatus[i] = ByteConverter.bytesToInt(incomingData, (pos++) * 4);
            // Encoder status word, used to detect the absence of an encoder
            if ((DqSetCl.LNCL_GETCHAN(channelList[i]) & 0x10) != 0)
            {
                // Optional words follow in a fixed order, encoder status, timestamp, ADC, each
                // present only when its flag (0x10, 0x20, 0x40) is set in the value
                // DqSetCl.LNCL_GETCHAN returns for this entry.
                tempStatus = ByteConverter.bytesToInt(incomingData, (pos++) * 4);
            }
            // Timestamp
            if ((DqSetCl.LNCL_GETCHAN(channelList[i]) & 0x20) != 0)
            {
                // The word goes into bytes 4 to 7 of an 8-byte buffer whose bytes 0 to 3 are zero,
                // so the long built from it has its upper four bytes zero.
                Arrays.fill(temp, (byte) 0x00);
                System.arraycopy(incomingData, (pos++ * 4), temp, 4, 4);
                tempTstamp = ByteConverter.bytesToLong(temp, 0);
            }
            // Last ADC reading
            if ((DqSetCl.LNCL_GETCHAN(channelList[i]) & 0x40) != 0)
            {
                // The raw word is converted by Drv608.VR608_CVTADC, and the result is what the
                // 0.95 to 1.15 window below is compared against.
                tempAdclast = Drv608.VR608_CVTADC(ByteConverter.bytesToInt(incomingData, (pos++) * 4));
            }
            /*
             * Check if either of the two inputs are open circuited
             * If it's the first channel in a channel pair:
             * Check that no errors were returned and the voltage reading from the last ADC
             * was between 0.95 and 1.15
             * If it's the second channel in a channel pair:
             * Check that no errors were returned and that the voltage reading from the last ADC
             * was between 0.95 and 1.15
             */

            if (((channelList[i] & 0x40) != 0) && ((channelList[i] & 0x10) != 0))
            {
                if ((channelList[i] & 0x01) == 0x00)
                {
                    if (((tempStatus & 0x00060000) == 0) && (tempAdclast < 1.15) && (tempAdclast > 0.95))
                    {
                        bcircuit = true;
                    }
                }
                else
                {
                    if (((tempStatus & 0x00180000) == 0) && (tempAdclast < 1.15) && (tempAdclast > 0.95))
                    {
                        bcircuit = true;
                    }
                }
            }
            // Without the new data flag the sample is reported empty and disabled
            if ((sensorStatus[i] & 0x40000000) != 0x40000000)
            {
                // Timestamp and circuit flag are cleared but the status and ADC values already
                // read are kept, and no further words are consumed for this channel.
                tempTstamp = 0;
                bcircuit = false;
                chanEnabled = false;
            }
            else if ((sensorStatus[i] & 0x01) == 0x01)
            {
                // With bit 0 set the record holds only position and count; velocity stays 0.
                tempPos = ByteConverter.bytesToInt(incomingData, (pos++) * 4);
                tempTcount = ByteConverter.bytesToInt(incomingData, (pos++) * 4);
            }
            else
            {
                // When bits 8 to 11 are zero one extra word precedes the position and is read and
                // discarded, so this layout is five words long against four for the other modes.
                if (0 == (sensorStatus[i] & 0x00000F00))
                {
                    // skip the optional parameter
                    ByteConverter.bytesToInt(incomingData, (pos++) * 4);
                }
                tempPos = ByteConverter.bytesToInt(incomingData, (pos++) * 4);
                tempTcount = ByteConverter.bytesToInt(incomingData, (pos++) * 4);
                // index is multiplied by samplingTime below, so it is treated as a number of
                // base-clock periods.
                index = ByteConverter.bytesToInt(incomingData, (pos++) * 4);
                chan_loc = ByteConverter.bytesToInt(incomingData, (pos++) * 4);
                // Flex mode is bit 26 of the configuration's parameter mask; config needs an entry
                // for every index of channelList, and it is only read on this path.
                flexMode = (config[i].getParamMaskReceived() & 0x4000000) != 0 ? 1 : 0;
                numberOfTeethPar = config[i].getNumberOfTeethParameter();
                zToothSizePar = config[i].getZToothSizeParameter();
                // bits 8..11 of the sensor status select the velocity calculation
                switch (sensorStatus[i] & 0x00000F00)
                {
                    // Velocity is (chan_loc - 1) / (index * samplingTime), with chan_loc first
                    // scaled in flex mode by teeth / (teeth + z), where z has just been made
                    // non-positive. For example chan_loc 101 and index 66000 give 100 / 0.001 =
                    // 100000; in flex mode with 100 teeth and z 0 this becomes 100000 / 100 * 60 =
                    // 60000. An index of 0 gives 0 instead of dividing by zero.
                    case 0x000:
                        if (zToothSizePar > 0)
                        {
                            zToothSizePar *= -1;
                        }
                        if (index > 0)
                        {
                            tempvel = chan_loc;
                            if (flexMode == 1 && numberOfTeethPar > 0)
                            {
                                tempvel *= numberOfTeethPar / (numberOfTeethPar + zToothSizePar);
                            }
                            tempvel = (tempvel - 1) / (index * samplingTime);
                        }
                        else
                        {
                            tempvel = 0.0;
                        }
                        if (flexMode == 1 && numberOfTeethPar > 0 && numberOfTeethPar < 3600)
                        {
                            tempvel = (tempvel / numberOfTeethPar) * 60;
                        }
                        break;
                    // Velocity is 1 / ((chan_loc + index) * samplingTime), for example 33000 +
                    // 33000 periods give 1 / 0.001 = 1000, and 0 if either count is not positive.
                    // Position and count are reported as 0 in this mode. In flex mode the result
                    // is multiplied by (teeth - z) / teeth * 60 with z non-positive, so 60 teeth
                    // and z 2 turn 1000 into 1000 * 62 / 60 * 60 = 62000.
                    case 0x100:
                        if (zToothSizePar > 0)
                        {
                            zToothSizePar *= -1;
                        }
                        if (chan_loc > 0 && index > 0)
                        {
                            tempvel = chan_loc + index;
                            double x = (tempvel * samplingTime);
                            double y = (1.0 / x);
                            tempvel = y;
                        }
                        else
                        {
                            tempvel = 0.0;
                        }
                        tempPos = 0;
                        tempTcount = 0;
                        if (flexMode != 0 && numberOfTeethPar > 0 && numberOfTeethPar > 0 && numberOfTeethPar < 3600)
                        {
                            double x = (numberOfTeethPar - zToothSizePar) / numberOfTeethPar;
                            tempvel = (tempvel * x) * 60;
                        }
                        break;
                    case 0x200:
                        // A positive tooth size takes the branch below and breaks out of it;
                        // otherwise control falls to the formula further down.
                        if (zToothSizePar > 0)
                        {
                            if (index > 0)
                            {
                                // Without flex mode this is chan_loc / (index * samplingTime),
                                // with no minus one. In flex mode the period x is divided by a
                                // correction x2 derived from the rate y = teeth / x: v = 2 -
                                // (y*y/7140 + y/1.34) / 100000 and x2 = (teeth - (z + v)) / 2 /
                                // teeth. For example 60 teeth, z 2 and index 66000 give y = 60000,
                                // v about -3.49 and x2 about 0.512.
                                tempvel = chan_loc;
                                double x = (index * samplingTime);
                                double y = (numberOfTeethPar / x);
                                double z = y * y;
                                double z1 = z / 7140.0;
                                double x1 = y / 1.34;
                                double v = 2.0 - (z1 + x1) / 100000.0;
                                double x2 = numberOfTeethPar - (zToothSizePar + v);
                                x2 /= 2.0;
                                x2 /= numberOfTeethPar;
                                if (flexMode == 1 && numberOfTeethPar > 0)
                                {
                                    x /= x2;
                                    tempvel *= numberOfTeethPar / (numberOfTeethPar - zToothSizePar);
                                }
                                tempvel = tempvel / x;
                            }
                            else
                            {
                                tempvel = 0.0;
                            }
                            if (flexMode == 1 && numberOfTeethPar > 0 && numberOfTeethPar < 3600)
                            {
                                tempvel = (tempvel / numberOfTeethPar) * 60;
                            }
                            break;
                        }
                        // Reached only when z is 0 or negative, so this computes the same value as
                        // case 0.
                        if (index > 0)
                        {
                            tempvel = chan_loc;
                            if (flexMode != 0)
                            {
                                if (numberOfTeethPar > 0)
                                {
                                    tempvel *= numberOfTeethPar / (numberOfTeethPar + zToothSizePar);
                                }
                            }
                            tempvel = (tempvel - 1) / (index * samplingTime);
                        }
                        else
                        {
                            tempvel = 0.0;
                        }
                        if (flexMode != 0 && numberOfTeethPar > 0 && numberOfTeethPar < 3600)
                        {
                            tempvel /= numberOfTeethPar;
                            tempvel *= 60;
                        }
                        break;
                    default:
                        // The record's words have already been consumed, so the cursor stays
                        // aligned for the next channel; continue skips creating an object and the
                        // slot stays null.
                        convertedData[i] = null;
                        continue;
                }
            }
            // Reached for disabled channels too, which get an object with zero velocity, position
            // and count rather than null.
            convertedData[i] = new
                    InputData608(tempvel, tempPos, tempTcount,
                    tempTstamp, tempStatus, tempAdclast,
                    bcircuit, sampleIsReady, chanEnabled);
        }
        // Same length as channelList; trailing slots are null when the buffer ran out.
        return convertedData;
    }


}
