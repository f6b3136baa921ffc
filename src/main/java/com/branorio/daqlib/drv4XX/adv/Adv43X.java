package com.branorio.daqlib.drv4XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqFifoReply;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.drv4XX.CalSet43X;
import com.branorio.daqlib.drv4XX.InputData43X;
import com.branorio.daqlib.drv4XX.Pwm432;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;

public class Adv43X {

    private Adv43X() {
    }

    public static CalSet43X readCalibrationData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem)
            throws DqCmdException {
        DqFifoReply reply = sender.sendRdFifoCommand(new DqWrRdFifo(subsystem,
                        32,
                        256),
                inetAddr, port);
        return new CalSet43X(reply.getData());
    }

    //******************* Sensor Data acquisition *********************

    public static InputData43X getAllInputData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem)
            throws DqCmdException {

        // The reply object replaces the request, and its data is parsed in the InputData43X
        // layout.
        DqIoctl ioctl = new DqIoctl(subsystem, 0, 0x3, new int[]{0});
        ioctl = sender.sendIoctlCommand(ioctl, inetAddr, port);
        return new InputData43X(ioctl.getData());
    }

    /**
     * Converts microseconds to cycles. Note that "cycle" here does not mean "sine wave period"!
     *
     * @param us input value, in microseconds
     * @return count of 256/66MHz clock cycles
     */
    private static int usToCycles(double us) {
        // The cast truncates toward zero. For example 100 µs is 6600 clocks at 66 MHz, and 6600 /
        // 256 = 25.78 gives 25.
        return (int) (us / 1E6 * 6.6E7 / 256.0);
    }

    /**
     * <p>Initializes PWM parameters for the given channels.</p>
     * <p>
     * Elements of <code>pwmConfigs</code> with mode 4 are sent as is; for the other elements
     * the duty cycle is converted to clock cycles and must be no more than 255 * <code>period</code>.
     * </p>
     *
     * @param sender     device to send command to
     * @param inetAddr   DAQ device internet address
     * @param port       DAQ device port
     * @param subsystem  index of the desired DAQ device subsystem
     * @param period     sine wave period, in microseconds
     * @param pwmConfigs array of PWM mode definitions
     * @throws DqCmdException
     * @throws IllegalArgumentException
     */
    public static void setPwmMode(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final int period, final Pwm432[] pwmConfigs)
            throws DqCmdException {
        // Both values are the period in 256-clock units minus one. For example period 1000 µs
        // gives 257 - 1 = 256.
        int softDutyRate = usToCycles(period) - 1;
        int softPeriod = softDutyRate;

        // The header is four ints (constant 1, softPeriod, softDutyRate, config count), followed
        // by RAW_SIZE bytes per config.
        final int headerLen = 4 + 4 + 4 + 4;
        byte[] data = new byte[headerLen + pwmConfigs.length * Pwm432.RAW_SIZE];
        int ndx = 0;
        ndx = ByteConverter.intToBytes(1, data, ndx);
        ndx = ByteConverter.intToBytes(softPeriod, data, ndx);
        ndx = ByteConverter.intToBytes(softDutyRate, data, ndx);
        ndx = ByteConverter.intToBytes(pwmConfigs.length, data, ndx);
        for (Pwm432 pwm : pwmConfigs) {
            // The check uses integer division and is skipped when period is 0. With period 10,
            // duty cycles up to 2559 pass.
            if (pwm.getMode() != 4 && period != 0
                    && pwm.getDutyCycle() / period > 255) {
                throw new IllegalArgumentException("The length of a full soft-start/soft-stop cycle should be no more than 255 * period");
            }

            Pwm432 modePwm = pwm;
            if (pwm.getMode() != 4) {
                // Converts a duty cycle in µs into units of softPeriod 256-clock cycles. For
                // example 100000 µs with softPeriod 256 gives 6.6e6 / 65536 = 100.7, truncated to
                // 100.
                modePwm = new Pwm432(pwm.getChannel(), pwm.getMode(),
                        (int) (pwm.getDutyCycle() / 1E6 * 6.6E7 / (256.0 * softPeriod)));
            }
            byte[] rawPwm = modePwm.toByteArray();

            System.arraycopy(rawPwm, 0, data, ndx, rawPwm.length);
            ndx += rawPwm.length;
        }
        // The whole buffer is sent in one ioctl only after every config has passed the check, so a
        // bad entry sends nothing.
        sender.sendIoctlCommand(new DqIoctl(subsystem, 0, 0x2, data), inetAddr, port);
    }

}
