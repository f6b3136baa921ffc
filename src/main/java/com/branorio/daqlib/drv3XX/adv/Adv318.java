package com.branorio.daqlib.drv3XX.adv;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdInvalidResponseException;
import com.branorio.daqlib.DqCommand;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.drv3XX.ChanCfg318;
import com.branorio.daqlib.drv3XX.Drv30X;
import com.branorio.daqlib.drv3XX.InitSdCfg318;

import java.net.InetAddress;

/**
 * Contains analog output functions specific to the 318 class.
 */
public class Adv318 {

    /**
     * Reads the channel configuration data from a 316/318.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     * @param slotNum Slot index of the object.
     * @param boardNumber Board Number of the object.
     *
     * @return Array of initialize configuration settings.
     *
     * @throws DqCmdException
     */
    public static ChanCfg318[] readDacAdcCbConfigurationData(DqCommandSender sender,
                                                             InetAddress devIP, int devNumber,
                                                             int Mode, int slotNum, int boardNumber) throws DqCmdException {
        // Always asks for all eight channels with mask 0xFF. The reply must be exactly eight
        // ChanCfg318 records back to back.
        ChanCfg318[] buffer = new ChanCfg318[8];

        DqIoctl ioctl = new DqIoctl(Mode, 0, 14, 0x00000003,
                                    0x000000FF);

        DqIoctl raw = sender.sendIoctlCommand(ioctl, devIP, devNumber);

        // verify
        byte[] result = raw.getData();

        // A reply of any other length is rejected before any record is parsed, so a short packet
        // never yields a partly filled array.
        if (result.length != 8 * ChanCfg318.RAW_SIZE) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, devIP, "Unrecognized AO-316/318 packet structure.");
        }

        for (int i = 0; i < 8; i++) {
            byte[] channelCfg = new byte[ChanCfg318.RAW_SIZE];

            // Record i starts at byte i * RAW_SIZE. Each record gets its own copy, so the
            // ChanCfg318 objects share no bytes with the reply.
            System.arraycopy(result, i * ChanCfg318.RAW_SIZE, channelCfg, 0, ChanCfg318.RAW_SIZE);

            buffer[i] = new ChanCfg318(channelCfg, slotNum, boardNumber);
        }

        return buffer;
    }

    /**
     * Reads whether a circuit breaker has tripped.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     *
     * @return Array containing false for each channel that hasn't tripped, or
     *         true for each channel that has.
     *
     * @throws DqCmdException
     */
    public final static boolean[] readIsBreakerTripped(DqCommandSender sender,
                                                       InetAddress devIP, int devNumber,
                                                       int Mode) throws DqCmdException {
        boolean[] trips = new boolean[8];
        int[] ro = Adv318.readCircuitBreakerRawValues(sender, devIP, devNumber, Mode, 0x000000FF);

        // Bits 16 to 23 of the first word hold one trip flag per channel, bit i for channel i. For
        // example 0x00050000 gives raw 5, so channels 0 and 2 read as tripped.
        int raw = (ro[0] >> 16) & 0x000000FF;

        for (int i = 0; i < 8; i++) {
            trips[i] = (((raw >> i) & 0x00000001) != 0);
        }

        return trips;
    }

    /**
     * Reads the circuit breaker values.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     *
     * @return Array with one value per channel, built from the trip bit and
     *         the digit fields reported for that channel.
     *
     * @throws DqCmdException
     */
    public final static float[] readCircuitBreakerValues(DqCommandSender sender,
                                                         InetAddress devIP, int devNumber,
                                                         int Mode) throws DqCmdException {
        float[] currents = new float[8];
        // With mask 0xFF the raw read returns nine words. ro[0] is the header, and ro[1] to ro[8]
        // are channels 0 to 7.
        int[] ro = Adv318.readCircuitBreakerRawValues(sender, devIP, devNumber, Mode, 0x000000FF);

        // The header carries trip flags in bits 16 to 23 and one extra digit bit per channel in
        // bits 0 to 7.
        int trips = (ro[0] >> 16) & 0x000000FF;
        int fractions = ro[0] & 0x000000FF;

        for (int i = 0; i < 8; i++) {
            // Each per-channel digit is a 3-bit field, so it ranges from 0 through 7.
            int weight = (ro[i + 1] >> 20) & 0x00000007;
            int f1 = (ro[i + 1] >> 16) & 0x00000007;
            int f2 = (ro[i + 1] >> 4) & 0x00000007;
            int f3 = ro[i + 1] & 0x00000007;

            // The value is built digit by digit. The trip bit is the integer part, then weight,
            // f1, the header bit, f2 and f3 fill the next five decimal places. For example trip 1,
            // weight 2, f1 5, header bit 0, f2 3, f3 1 gives about 1.25031, subject to float
            // rounding.
            currents[i] = (trips >> i) & 1;
            currents[i] += (0.1 * weight);
            currents[i] += (0.01 * f1);
            currents[i] += (0.001 * ((fractions >> i) & 1));
            currents[i] += (0.0001 * f2);
            currents[i] += (0.00001 * f3);
        }

        return currents;
    }

    private static int[] readCircuitBreakerRawValues(DqCommandSender sender, InetAddress devIP, int devNumber,
                                                     int Mode, int channelMask) throws DqCmdException {
        DqIoctl ioctl = new DqIoctl(Mode, 0, 14, 0x00000002, channelMask,
                                    0x00000000, 0x00000000);

        DqIoctl raw = sender.sendIoctlCommand(ioctl, devIP, devNumber);

        // verify: one header word plus one word per channel selected in the mask
        byte[] result = raw.getData();

        // Only the low 8 bits of the mask count. Mask 0xFF expects 4 + 32 = 36 bytes, and mask
        // 0x03 expects 12.
        if (result.length != 4 + (4 * (Integer.bitCount((int)(0x000000FF & channelMask))))) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, devIP, "Unrecognized AO-316/318 packet structure.");
        }

        return DqDataConverter.bytesToIntArray(result, 0, result.length, 32);
    }

    /**
     * Restores a circuit breaker to its normal state.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device index to query.
     * @param Mode The subsystem mode.
     * @param channelNum Channel mask based on which the corresponding
     * circuit breakers will be reset
     *
     * @throws DqCmdException
     */
    public static void writeCircuitBreakerReset(DqCommandSender sender,
                                                InetAddress devIP, int devNumber,
                                                int Mode, int channelNum) throws DqCmdException {
        // Uses the same ioctl as the raw breaker read, but with a zero read mask. The channels to
        // reset travel in the last word.
        DqIoctl ioctl = new DqIoctl(Mode, 0, 14, 0x00000002,
                                    0x00000000, 0x00000000, channelNum);

        sender.sendIoctlCommand(ioctl, devIP, devNumber);
    }

    /**
     * Reads the initialization (power up) parameters.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device index to query.
     * @param Mode The subsystem mode.
     * @param slotNum The slot number of the device.
     * @param isSimultaneous True if the device is simultaneous, False if
     * not.
     * @param range The current range.
     *
     * @return The initialize values.
     *
     * @throws DqCmdException
     */
    public static InitSdCfg318 readInitValues(DqCommandSender sender,
                                              InetAddress devIP, int devNumber, int Mode, int slotNum,
                                              boolean isSimultaneous, AnalogValueRange range) throws DqCmdException {
        byte[] inputBuffer = new byte[0];
        byte[] raw = sender.sendGetPrmCommand(new DqSetPrm(Mode, 1,
                                                           65, inputBuffer), devIP, devNumber);

        // Parameter 65 takes an empty request, and a reply of any length other than 292 bytes is
        // rejected.
        if (raw.length != 292) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_GETPRM, devIP, "Mismatched Get Parameter reply.");
        }

        return new InitSdCfg318(raw, slotNum, isSimultaneous, range);
    }

    /**
     * Reads the initialization (power up) values in normalized form.
     *
     * @param raw The initialize values.
     *
     * @return The normalized values.
     *
     * @throws DqCmdException
     */
    public static float[] readInitNormalizedValues(InitSdCfg318 raw) throws DqCmdException {
        float[] outputData = new float[16];

        float[] transferUnits = raw.getChannelValues();

        AnalogValueRange range = raw.getRange();

        for (int i = 0; ((i < outputData.length) &&
                         (i < transferUnits.length)); i++) {
            // Maps each value onto 0.0 to 1.0 of the configuration's own range. For a minimum of
            // -10 and a delta of 20, a value of 0 gives 0.5. Entries beyond the available channel
            // values stay 0.
            outputData[i] = (float)((transferUnits[i] - range.getMinimum()) / range.getDelta());
        }

        return outputData;
    }

    /**
     * Reads the shutdown (power off) values.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     * @param slotNum The slot number of the device.
     * @param isSimultaneous True if the device is simultaneous, False if
     * not.
     * @param range The current range.
     *
     * @return The shutdown values.
     *
     * @throws DqCmdException
     */
    public static InitSdCfg318 readShutdownValues(DqCommandSender sender,
                                                  InetAddress devIP, int devNumber, int Mode,
                                                  int slotNum, boolean isSimultaneous,
                                                  AnalogValueRange range) throws DqCmdException {
        byte[] inputBuffer = new byte[0];
        byte[] raw = sender.sendGetPrmCommand(new DqSetPrm(Mode, 1,
                                                           72, inputBuffer), devIP, devNumber);

        // Parameter 72 replies with 36 bytes, the same size that readOperValues cuts out of its
        // longer reply.
        if (raw.length != 36) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_GETPRM, devIP, "Mismatched Get Parameter reply.");
        }

        return new InitSdCfg318(raw, slotNum, isSimultaneous, range);
    }

    /**
     * Reads the shutdown (power off) values in normalized form.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     * @param slotNum The slot number of the device.
     * @param isSimultaneous True if the device is simultaneous, False if
     * not.
     * @param range The current range.
     *
     * @return The normalized values.
     *
     * @throws DqCmdException
     */
    public static float[] readShutdownNormalizedValues(DqCommandSender sender,
                                                       InetAddress devIP, int devNumber, int Mode,
                                                       int slotNum, boolean isSimultaneous,
                                                       AnalogValueRange range) throws DqCmdException {
        float[] outputData = new float[16];

        InitSdCfg318 shutdownData = readShutdownValues(sender, devIP, devNumber, Mode, slotNum,
                                                       isSimultaneous, range);

        float[] transferUnits = shutdownData.getChannelValues();
        AnalogValueRange dataRange = shutdownData.getRange();

        for (int i = 0; ((i < outputData.length) &&
                         (i < transferUnits.length)); i++) {
            outputData[i] = (float)((transferUnits[i] - dataRange.getMinimum()) / dataRange.getDelta());
        }

        return outputData;
    }

    /**
     * Reads parameter 68 and returns its channel-value slice as an InitSdCfg318.
     */
    private static InitSdCfg318 readOperValues(DqCommandSender sender,
                                               InetAddress devIP, int devNumber, int Mode,
                                               int slotNum, boolean isSimultaneous,
                                               AnalogValueRange range) throws DqCmdException {
        byte[] outputData = new byte[36];
        byte[] inputBuffer = new byte[0];
        byte[] raw = sender.sendGetPrmCommand(new DqSetPrm(Mode, 1,
                                                           68, inputBuffer), devIP, devNumber);

        if (raw.length != 276) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_GETPRM, devIP, "Mismatched Get Parameter reply.");
        }

        // The 276-byte reply holds 36 bytes of channel values starting at word 19 (bytes 76
        // through 111). Only that slice is passed on, matching the size of the 36-byte shutdown
        // reply.
        System.arraycopy(raw, 19 * 4, outputData, 0, outputData.length);

        return new InitSdCfg318(outputData, slotNum, isSimultaneous, range);
    }

    /**
     * Reads the operational values in normalized form.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     * @param slotNum The slot number of the device.
     * @param isSimultaneous True if the device is simultaneous, False if
     * not.
     * @param range The current range.
     * @param channelCfg The channel configurations.
     *
     * @return The normalized values.
     *
     * @throws DqCmdException
     */
    public static float[] readOperNormalizedValues(DqCommandSender sender,
                                                   InetAddress devIP,
                                                   int devNumber, int Mode, int slotNum, boolean isSimultaneous,
                                                   AnalogValueRange range, ChanCfg318[] channelCfg) throws DqCmdException {
        float[] outputData = new float[8];

        InitSdCfg318 operData = readOperValues(sender, devIP, devNumber, Mode, slotNum, isSimultaneous,
                                               range);

        float[] transferUnits = operData.getChannelValues();

        for (int i = 0; ((i < outputData.length) &&
                         (i < transferUnits.length)); i++) {
            float f = 0.0f;

            // Enable value 1 takes the value from the first eight entries and 2 from the second
            // eight (index 8 + i), so transferUnits needs 16 entries when any channel uses 2.
            // channelCfg needs an entry for each channel read. A value other than 1, 2 or 3 leaves
            // f at 0.0, which still scales to -minimum / delta, for example 0.5 for minimum -10
            // and delta 20.
            if (channelCfg[i].getEnabledDac() == (byte)1) {
                f = transferUnits[i];
            } else if (channelCfg[i].getEnabledDac() == (byte)2) {
                f = transferUnits[8 + i];
            } else if ((channelCfg[i].getEnabledDac() == 3)) {
                throw new IllegalArgumentException("Not implemented.");
            }

            // Scaled with the range argument, not the range held by operData.
            outputData[i] = (float)((f - range.getMinimum()) / range.getDelta());
        }

        return outputData;
    }

    /**
     * Gets the raw output from the guardian.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode Value which determine the mode of subsystem.
     *
     * @return The raw values.
     *
     * @throws DqCmdException
     */
    public static int[] readRawGuardianInput(DqCommandSender sender, InetAddress devIP,
                                             int devNumber, int Mode) throws DqCmdException {
        byte[] channelList = DqIoctl.makeChanListBuffer(8, 0, null, false);
        DqIoctl ioctl = new DqIoctl(Mode, 0, 1, channelList);

        DqIoctl raw = sender.sendIoctlCommand(ioctl, devIP, devNumber);

        // verify
        byte[] result = raw.getData();

        // The reply must hold 40 32-bit words (160 bytes). convertRawToFloat indexes them as eight
        // groups of five.
        if (result.length != 40 * 4) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, devIP, "Mismatched Guardian reply.");
        }

        return DqDataConverter.bytesToIntArray(result, 0, result.length, 32);
    }

    /**
     * Writes the initialization (power up) values to the device.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     * @param initData The initialization data.
     *
     * @throws DqCmdException
     */
    public final static void writeInitValues(DqCommandSender sender,
                                             InetAddress devIP,
                                             int devNumber, int Mode,
                                             InitSdCfg318 initData) throws DqCmdException {
        byte[] raw = initData.toByteArray();

        // The values are sent first. The empty request 129 follows only if that send did not
        // throw.
        sender.sendSetPrmCommand(new DqSetPrm(Mode, 1,
                                              1, raw), devIP, devNumber);
        sender.sendSetPrmCommand(new DqSetPrm(Mode, 1,
                                              129, new byte[0]), devIP, devNumber);
    }

    /**
     * Writes the shutdown (power off) values to the device.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     * @param initData The shutdown data.
     *
     * @throws DqCmdException
     */
    public final static void writeShutdownValues(DqCommandSender sender,
                                                 InetAddress devIP, int devNumber, int Mode,
                                                 InitSdCfg318 initData) throws DqCmdException {
        byte[] raw = initData.toByteArray();

        // Same two-step order as writeInitValues, using 8 and then 136.
        sender.sendSetPrmCommand(new DqSetPrm(Mode, 1,
                                              8, raw), devIP, devNumber);
        sender.sendSetPrmCommand(new DqSetPrm(Mode, 1,
                                              136, new byte[0]), devIP, devNumber);
    }

    /**
     * write the range limit settings
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The subsystem mode.
     * @param chCfg channel configuration.
     * @throws DqCmdException
     */
    public static void writeRangeLimitValues(DqCommandSender sender, InetAddress devIP, int devNumber,
                                             int Mode, ChanCfg318[] chCfg) throws DqCmdException {
        // The array index picks the channel: entry i is sent alone under mask bit i, with one
        // ioctl per entry. Java masks shift counts to five bits, so index 32 would address bit 0
        // again.
        for (int i = 0; i < chCfg.length; i++) {
            int[] intArray = chCfg[i].toIntArray();
            int[] params = new int[3 + intArray.length];
            params[0] = 1; //number of channels specified in chan_mask parameter
            params[1] = 1 << i; //specify bit mask for specific active channels
            params[2] = 0x00000000; //reserved
            System.arraycopy(intArray, 0, params, 3, intArray.length);
            DqIoctl ioctl = new DqIoctl(Mode, 0, 14, params);
            sender.sendIoctlCommand(ioctl, devIP, devNumber);
        }
    }

    /**
     * Gets the guardian output.
     *
     * @param sender The command sender to use.
     * @param devIP The IP address of the device.
     * @param devNumber The device number to query.
     * @param Mode The Mode of subsystem.
     * @param fBuf Float buffer of 8 entries for Scratch to hold float
     * values
     * @param size The mode size.
     *
     * @return The operational values.
     *
     * @throws DqCmdException
     */
    public static float[] readGuardianInput(DqCommandSender sender,
                                            InetAddress devIP, int devNumber,
                                            int Mode, float[] fBuf, int size) throws DqCmdException {
        // fBuf must hold at least 8 entries because the result copies 8 values from it. In mode
        // 0x20 it is also written during conversion.
        int[] adc = readRawGuardianInput(sender, devIP, devNumber, Mode);

        return convertRawToFloat(adc, null, fBuf, size);
    }

    /**
     * Returns 88 floats. Indexes 0 to 39 hold the converted values, 40 onward hold the raw words
     * as floats, and 80 to 87 hold the 8 scratch values of bfFloat.
     */
    private static float[] convertRawToFloat(int[] ai, int[] channelList, float[] bfFloat, int mode) {
        int[] aRawConvertedData = new int[40]; // For Each Channel
        float[] afConvertedData = new float[40];
        float[] afRawConvertedData = new float[88];

        // Without a list, the default covers eight groups of five entries, with sub-entries 0 to 4
        // in order.
        if (channelList == null) {
            channelList = new int[40];

            for (int j = 0; j < channelList.length / 5; j++) {
                channelList[j * 5 + 0] = Drv30X.AO318_MAKE_CL(j, 0);
                channelList[j * 5 + 1] = Drv30X.AO318_MAKE_CL(j, 1);
                channelList[j * 5 + 2] = Drv30X.AO318_MAKE_CL(j, 2);
                channelList[j * 5 + 3] = Drv30X.AO318_MAKE_CL(j, 3);
                channelList[j * 5 + 4] = Drv30X.AO318_MAKE_CL(j, 4);
            }
        }

        for (int i = 0; (i < ai.length) && (i < 64); i++) {
            int j = -1;

            int chan_1 = Drv30X.AO318_GET_R_CH(channelList[i]);

            // This leaves j equal to chan_1 when chan_1 is zero or more, and -1 otherwise.
            for (int k = 0; k <= chan_1; ++k) {
                ++j;
            }

            // The low 3 bits of the list entry select the sub-entry, so group j, sub-entry k reads
            // word j * 5 + k.
            j = j * 5 + (channelList[i] & 0x00000007);
            aRawConvertedData[i] = ai[j];

            if ((aRawConvertedData[i] & 0x0E000000) == 0x0E000000) {
                aRawConvertedData[i] &= 0x0E000000;
            }

            double f = 0.0;
            int rawVal = ai[j];

            // The conversion is chosen by the id carried in the raw word itself, not by the list
            // entry.
            switch (Drv30X.AO318_CH_ID(rawVal)) {
                case 0: {
                    rawVal = rawVal & 0x0000FFFF;

                    // In mode 0x20 this value is stored in bfFloat at the list entry's low 3 bits.
                    // Cases 1 to 3 subtract ten times that slot, so this entry must come before
                    // them in the list.
                    if (mode == (byte)0x20) //0x20 is mode for corresponding float
                    {
                        f = rawVal * 9.536888685435264e-06;
                        f -= 0.3125;
                        f /= 10.0;
                        bfFloat[channelList[i] & 0x07] = (float)f;
                    } else {
                        f = rawVal * 2.98027771419852e-07;
                        f -= (10.0 / 1024.0);
                        f /= 0.1;
                    }

                    // Both branches are scaled by 1000 before the small-negative clamp below.
                    f *= 1000;

                    // treat tiny negative readings as zero
                    if ((f < 0) && (f > -0.0009))
                    {
                        f = 0;
                    }

                    break;
                }

                case 1: // Fall through
                case 2: // Fall through
                case 3:
                    // Low 16 bits of 0x0000 give -16.0, and 0xFFFF gives about +16.0.
                    rawVal = rawVal & 0x0000FFFF;
                    f = rawVal * 0.0004882887006942855;
                    f -= 16.0;

                    if (mode == (byte)0x20) //0x20 is mode for corresponding float
                    {
                        f -= (bfFloat[channelList[i] & 0x07] * 10.0);
                    }

                    break;

                case 4: {
                    // Flips bit 15 before scaling, so 0x8000 reads as 0 and gives -273.15.
                    rawVal = (rawVal ^ 0x8000) & 0x0000FFFF;
                    f = rawVal / 2.45;
                    f -= 273.15;
                    break;
                }

                // An unknown id leaves the entry at 0.0.
                default:
                    break;
            }

            afConvertedData[i] = (float)f;
        }

        System.arraycopy(afConvertedData, 0, afRawConvertedData, 0, afConvertedData.length);
        for (int i = 0; i < ai.length; i++) {
            afRawConvertedData[afConvertedData.length + i] = (float)ai[i];
        }
        // Copies exactly 8 values, so a bfFloat with fewer than 8 entries raises an exception
        // here.
        System.arraycopy(bfFloat, 0, afRawConvertedData, 80, 8);

        return afRawConvertedData;
    }

    private Adv318() {
    }

}
