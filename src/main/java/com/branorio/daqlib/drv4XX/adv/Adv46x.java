package com.branorio.daqlib.drv4XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.drv4XX.InputData462;

import java.net.InetAddress;

/**
 * Static helpers only. The private constructor blocks instances.
 */
public class Adv46x
{
    private Adv46x()
    {
    }

    static public InputData462 DqAdv462GetAll(DqCommandSender deviceConnection, InetAddress ipAddr, int port,
            int ioctlNumber, boolean singleEndedSoftware) throws DqCmdException
    {
        // configuration word: 0 when single-ended software mode is requested, 16 otherwise
        int channelBuffer[] = { singleEndedSoftware ? 0 : 16 };
        // The reply bytes go unchanged to InputData462, which does all the decoding.
        DqIoctl atodData = deviceConnection.sendIoctlCommand(new DqIoctl(ioctlNumber, 0, 3,
                channelBuffer), ipAddr, port);

        InputData462 allData = new InputData462(atodData.getData());
        return allData;
    }
    
    /******************************************************************************
 *           Function:  readAdcInputValues
 *    Brief Description:  This procedure reads and converts the values held in the
 *    specified A/D subchannels. No other processing is done.
 *
 * Input Parameters:
 *          deviceConnection  sender used to issue the ioctl
 *          ipAddr, port      address of the device
 *          ioctlNumber       ioctl used for the read
 *          chiList           subchannel numbers to be read
 *
 * Function Value Returns (status):
 *      double[]    A vector of A/D values scaled into appropriate
 *                  physical values (volts, amps, degrees C, etc)
 *
 * Errors:
 *      Throws InternalError on bad subchannel numbers.
 *
 *******************************************************************************/    
    static public double[] readAdcInputValues(DqCommandSender deviceConnection, InetAddress ipAddr, int port,
            int ioctlNumber, int[] chiList) throws DqCmdException
    {
        int subchannel;
        // One result per channel list entry, in list order. An empty list still sends the ioctl
        // and returns an empty array.
        double[] result_vec = new double[chiList.length];

        byte[] convertBuffer = deviceConnection.sendIoctlCommand(new DqIoctl(ioctlNumber, 0, 1,
                    DqIoctl.makeChanListBuffer(0, 0, chiList, false)), ipAddr, port).getData();

        // The reply is read as 32-bit words. If there are fewer words than list entries,
        // adcVals[ch_index] throws ArrayIndexOutOfBoundsException.
        int adcVals[] = DqDataConverter.bytesToIntArray(convertBuffer, 0, convertBuffer.length, 32);
        
        for (int ch_index = 0; ch_index < chiList.length; ch_index++) {
            subchannel = adcVals[ch_index] & 0xffff;	/* isolate interesting bits */
            // Only the low three bits of each list entry pick the conversion, so higher bits are
            // ignored and codes 5 to 7 throw.
            switch (chiList[ch_index] & 0x7) {
            case (int) 0:
                // The scale is 3/65535 per count, with midscale 32768 at zero. After the 101 gain,
                // 0 gives about -151.5 and 65535 about +151.5.
                result_vec[ch_index] = (double) subchannel * 4.57770656900892645e-05 - 1.50002288853284543;
                result_vec[ch_index] = result_vec[ch_index] * 101.0;
                break;

            case (int) 1:
                result_vec[ch_index] = (double) subchannel * 4.57770656900892645e-05 - 1.50002288853284543;
                // After the clamp below, the range is 0 to about 3.904. Negative readings become
                // 0.
                result_vec[ch_index] = result_vec[ch_index] * 2.60281103591879243;
                if (result_vec[ch_index] < 0) {
                    result_vec[ch_index] = 0.0;
                }
                break;

            case (int) 2:
                // The scale is 0.375/65535 per count, with midscale at zero. The -50 inverts the
                // sign, so 0 gives about +9.375 and 65535 about -9.375.
                result_vec[ch_index] = (double) subchannel * 5.72213321126115804e-06 - 187.50286106660563e-03;
                result_vec[ch_index] = result_vec[ch_index] * -50.0;
                break;


            case (int) 3:
                result_vec[ch_index] = (double) subchannel * 4.57770656900892645e-05 - 1.50002288853284543;
                result_vec[ch_index] = result_vec[ch_index] * 101.0;
                break;

            case (int) 4:		/* temperature sensor */
                // Bit 15 is dropped first. For example, 600 / 2.0425 is about 293.76, and minus
                // 273 gives 20.76.
                result_vec[ch_index] = ((double) (subchannel & 0x7fff)) / 2.0425074999999997;
                result_vec[ch_index] = result_vec[ch_index] - 273.0;
                break;

            default:
                throw new InternalError("Bad ADC subchannel in channel list entry");
            }
        }

        return (result_vec);
    }
}
