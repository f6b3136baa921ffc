package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.countertimer.PrecisionTimingSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Layer for model 1617. The whole configuration lives in these fields and reaches the hardware
 * only through writeConfig, which sets registers 1, 3, 5, 6, 7 and 8. Four channels share a single
 * operating mode.
 */
public class PrecisionTimingLayer extends DeviceLayer
{
	
	
	private final static String RATE_LCFG_KEY       = "Rate";
	private final static String TERMINATED_LCFG_KEY = "TerminationOn";
	private final static String MODE_LCFG_KEY       = "Mode";
	private final static String DUTYCYCLE_LCFG_KEY  = "DutyCycle";
	private final static String CHANSENABLED_LCFG_KEY= "ChanEnabled";
	
	private final static String RATEHIGH_LCFG_VALUE = "HIGH";
	private final static String RATELOW_LCFG_VALUE  = "LOW";

	
	private final static float FREQ_TOLERANCE = 1;
	public final static int MIN_DUTY_CYCLE = 1;
	public final static int MAX_DUTY_CYCLE = 500000;
	
	/**
	 * Constructs object from hardware capabilities
	 * @param layerNum     Layer's logical number in device flash (0-based)
	 * @param caps         The layer's runtime capabilities
	 * @throws KeyNotFoundException
	 */
	public PrecisionTimingLayer(
			final int layerNum,
			final LayerCapabilities caps
		) throws KeyNotFoundException
    {
	    // Passes zeros and false to the base constructor. The channel count here comes from
	    // mChannelsEnabled, not from caps.
	    super(layerNum, caps, 0, false, 0, 0);
	    
    }

	@Override
	public String getDescription() {
		
		return "Precision Timing, " + getChannelCount() + " counters";
	}


	/**
	 * Returns number of channels
	 * @return
	 */
	public int getChannelCount() {
		
		// Always 4, fixed by the array initializer, which is never replaced.
		return mChannelsEnabled.length;
	}
	
	
	
	/**
	 * Tests layer model number for validity. Used by factory.
	 * @param layerModel
	 * @return
	 */
	public static boolean isValidModel(final LayerModel layerModel)
	{
		
		return layerModel.getModelNum() == 1617;
	}	

	
	private boolean mIsRate160;
	private boolean mIsTerminated;
	private PT651_OperatingMode mMode = PT651_OperatingMode.INPUT_FOLLOWER;
	private int mDutyCycle = 30;
	private boolean[] mChannelsEnabled   = new boolean[] { false, false, false, false };
	
	/**
	 * Whether base clock is 160 MHz; false means 100 MHz. Default is false.
	 * @return
	 */
	public boolean isRate160() {
		
		return mIsRate160;
	}
	
	
	/**
	 * Whether input signal is terminated. Default is false.
	 * @return
	 */
	public boolean isTerminated() {
		
		return mIsTerminated;
	}
	
	
	/**
	 * Returns currently configured operatating mode. Default is INPUT_FOLLOWER.
	 * @return  mode
	 */
	public PT651_OperatingMode getMode() {
		
		return mMode;
	}
	
	
	/**
	 * Returns currently configured duty cycle if mode uses one, else any value.
	 * @return   duty cycle
	 */
	public int getDutyCycle() {
		
		return mDutyCycle;
	}
	
	
	/**
	 * Returns if a channel is enabled
	 * @param chanNum       Channel number
	 * @return
	 */
	public boolean isChannelEnabled(final int chanNum) {
		
		// chanNum must be 0..3, otherwise ArrayIndexOutOfBoundsException.
		return mChannelsEnabled[chanNum];
	}
	
	
	/**
	 * Specifies to set base cloc frequency of 100 MHz or 160 MHz
	 * @param isRate160
	 */
	public void setRateIs160(final boolean isRate160) {
		
		if (mIsRate160 != isRate160) {
			mIsRate160 = isRate160;
			setModified(true);
		}
	}
	

	
	/**
	 * Specifies input termination is to be in/active.
	 * @param isTerminated
	 */
	public void setTerminated(final boolean isTerminated) {
		
		if (mIsTerminated != isTerminated) {
			mIsTerminated = isTerminated;
			setModified(true);
		}
	}
	
	
	/**
	 * Specifies operating mode. Each mode entails channel(s) taking on various current-active roles.
	 * @param mode
	 */
	public void setMode(final PT651_OperatingMode mode) {
		
		if (mMode != mode) {
			mMode = mode;
			setModified(true);
		}
	}
	
	
	/**
	 * Specifies duty cycle to use if mode requires one. Not written to hardware if mode does not have a duty cycle
	 * @param dutyCycle     Duty cycle
	 */
	public void setDutyCycle(final int dutyCycle) {
		
		// Accepts 1..500000 inclusive. readConfig clamps to the same range, so a value read back
		// from hardware always passes here.
		if ((dutyCycle < MIN_DUTY_CYCLE) || (dutyCycle > MAX_DUTY_CYCLE)) {
			
			throw new IllegalArgumentException("Invalid duty cycle value");
		}
		
		if (mDutyCycle != dutyCycle) {
			mDutyCycle = dutyCycle;
			setModified(true);
		}
	}
	
	
	/**
	 * Enables or disables a channel.
	 * @param chanNum        Zero-relative channel number
	 * @param chanEnabled
	 */
	public void setChannelEnabled(final int chanNum, final boolean chanEnabled)
	{
		
		if (mChannelsEnabled[chanNum] != chanEnabled) {
			mChannelsEnabled[chanNum] = chanEnabled;
			setModified(true);
		}
	}

	
	/**
	 * Returns specifically a PrecisionTimingSettingsPanel
	 */
	@Override
    public SettingsPanel getSettingsPanel()
    {
		
	    return new PrecisionTimingSettingsPanel(this);
    }

	
	/**
	 * Reads config from hardware. Only reads mode enablement and few others. Others not existing on hardware.
	 * If hardware unreachable, throws information-rich exception, and this.isMissing returns true.
	 * @throws DqCmdException 
	 */
	@Override
	public void readConfig() throws DqCmdException {
		
		try {
			
			final int baseFreqReg = getRegister(1);
			// Bit value 4 selects 160 MHz and 16 selects termination. These are the same bits
			// writeConfig sets.
			mIsRate160    = (baseFreqReg &   4) != 0;
			mIsTerminated = (baseFreqReg &  16) != 0;

			final int modesReg = getRegister(3);
			
			// Register 3 holds one 4-bit mode per channel, channel i at bits 4i..4i+3, and nibble
			// 4 marks a disabled channel. The mode is layer-wide: the last channel whose nibble
			// matches a mode value wins. If no nibble matches, mMode keeps its previous value.
			for (int i = 0; i < mChannelsEnabled.length; i++) {
				final int modeIndex = (modesReg >> (4 * i)) & 0xF;
				mChannelsEnabled[i] = (modeIndex != 4);
				for (PT651_OperatingMode mode : PT651_OperatingMode.values()) {
					if (mode.getValue() == modeIndex) {
						mMode = mode;
					}
				}
			}
			
			final int duty = getRegister(5);
			// Register 5 counts base-clock ticks, and dividing by 100 or 160 gives the stored
			// unit, rounded to nearest. Example: 4800 ticks at 160 MHz gives 30.
			mDutyCycle = Math.round((float)duty / (mIsRate160 ? 160f : 100f));
			
			if (mDutyCycle < MIN_DUTY_CYCLE) mDutyCycle = MIN_DUTY_CYCLE;
			if (mDutyCycle > MAX_DUTY_CYCLE) mDutyCycle = MAX_DUTY_CYCLE;

			// Reached only after all three register reads succeed.
			setConfigWasRead();
			setModified(false);
			setMissing(false);		
			
		} catch (final DqCmdNoResponseException e) {
			
			// Only a no-response error marks the layer missing. Other DqCmdExceptions propagate
			// without touching the flag.
			setMissing(true);
			throw e;
		}
	}
	
	
	/**
	 * Writes config.  Only writes mode enablement and few others. Others not existing on hardware.
	 * @throws DqCmdException
	 */
	@Override
	public void writeConfig() throws DqCmdException {
		
		try {
			
			// Shared by register 6 and the ±1% limits in registers 7 and 8.
			final int calcBaseClockFreq = (mIsRate160 ? 160000000 : 100000000);
			
			// Base clock register
			
			setRegister(1, 
				(
							1 |                                          //     enable
							(mIsRate160    ?   4 : 0) |                //     160 MHz base clock
							(mIsTerminated ?  16 : 0)                  //     terminated
				)
			);			

			
			
			// Operating mode register
			
			int opModes = 0x00050000;

			// Bit 17 is added only for modes without a custom duty cycle.
			if (! mMode.usesCustomDutyCycle()) {
				opModes |= (1 << 17);
			}
			
			for (int i = 0; i < mChannelsEnabled.length; i++) {
				// With four channels the nibbles fill bits 0..15 and stay below the constant bits.
				// A disabled channel gets 4, which readConfig reads back as disabled.
				opModes = opModes | ((mChannelsEnabled[i] ? mMode.getValue() : 4) << (i * 4));
			}
			
			setRegister(3, opModes);
			

			
			// Duty cycle register
			
			if (mMode.usesCustomDutyCycle()) {
				
				// Inverse of the readConfig scaling: 30 at 160 MHz gives 4800 ticks. The maximum,
				// 500000 * 160 = 80,000,000, fits in an int.
				final int calcDutyCycle = mDutyCycle * (mIsRate160 ? 160 : 100);
				setRegister(5, calcDutyCycle);
			}
			
			
			
			// Adjusted clock register
			
			setRegister(6, calcBaseClockFreq);


			
			// Adjusted clock limit registers
			
			setRegister(7, (int) (calcBaseClockFreq - (calcBaseClockFreq * (double) 0.01)));
			// Limits are ±1% of the base clock, truncated. At 100 MHz they are 99,000,000 and
			// 101,000,000; at 160 MHz they are 158,400,000 and 161,600,000.
			setRegister(8, (int) (calcBaseClockFreq + (calcBaseClockFreq * (double) 0.01)));
			


			// When the mode has no custom duty cycle, register 5 is not written and keeps whatever
			// the hardware holds.
			setModified(false);
			setMissing(false);		
			
		} catch (final DqCmdNoResponseException e) {
			
			setMissing(true);
			throw e;
		}
	}
	
	
	/**
	 * Read from register, register function 3. Returns the register value.
	 * @param registerNum
	 * @return
	 * @throws DqCmdException
	 */
	private int getRegister(final int registerNum) throws DqCmdException {
		
		final DqIoctl ioctl = new DqIoctl(mLayerNumber, 1, 3, new int[] { registerNum });
		final DqCommandSender cmdSnd = PdxNetwork.getInstance().getCommandSender();
		
		// The register value is the first four bytes of the reply.
		final byte[] retPrms     = cmdSnd.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();
		
		final int value = (ByteConverter.bytesToInt(retPrms, 0));
		
		return value;		
	}
	
	
	/**
	 * Write to register, register function 2 
	 * @param registerNum
	 * @param value
	 * @throws DqCmdException
	 */
	private void setRegister(final int registerNum, final int value) throws DqCmdException {

		final DqCommandSender cmdSnd = PdxNetwork.getInstance().getCommandSender();
		final InetAddress inetAddr   = mParentIom .getIpAddress();
		final int port               = mParentIom.getPort();

		// setParameter
		final DqIoctl ioctl = new DqIoctl(mLayerNumber, 1, 2, registerNum, value);
		cmdSnd.sendIoctlCommand(ioctl, inetAddr, port);
		
		// Update
		final DqSetPrm setPrm = new DqSetPrm(mLayerNumber, 1, 132, new byte[] {});
		// Every register write is followed by this empty SetPrm command, so each setRegister costs
		// two round trips.
		cmdSnd.sendSetPrmCommand(setPrm, inetAddr, port);

	}


	@Override
	public String[] getPinNames()
    {
		
		// This layer supplies no pin labels.
		return null;
    }
	

	
	@Override
	public StorableConfig makeStorableConfig() {
		
		final StorableConfig config = super.makeStorableConfig();
		
		// On load, any rate string other than "HIGH" means 100 MHz.
		config.putString (RATE_LCFG_KEY,       (isRate160() ? RATEHIGH_LCFG_VALUE : RATELOW_LCFG_VALUE));
		config.putBoolean(TERMINATED_LCFG_KEY, isTerminated());
		// The mode is stored by enum constant name. valueOf on load throws
		// IllegalArgumentException for an unknown name, so renaming a constant breaks stored
		// configs.
		config.putString (MODE_LCFG_KEY,       getMode().name());
		config.putInteger(DUTYCYCLE_LCFG_KEY,  getDutyCycle());
		
		final List<Boolean> list = new ArrayList<Boolean>();
		for (int i = 0; i < getChannelCount(); i++ ) {
			
			list.add(isChannelEnabled(i));
		}
		
		config.putBoolList(CHANSENABLED_LCFG_KEY, list);
		
		return config;
	}
	
	
	@Override
	public void loadStorableConfig(final StorableConfig config) {
		
		super.loadStorableConfig(config);
		
		setRateIs160(     config.getString (RATE_LCFG_KEY).equals(RATEHIGH_LCFG_VALUE));
		setTerminated(    config.getBoolean(TERMINATED_LCFG_KEY));
		setMode(          PT651_OperatingMode.valueOf(config.getString(MODE_LCFG_KEY)));
		// A stored duty cycle outside 1..500000 throws here, after rate, termination and mode have
		// already been applied.
		setDutyCycle(     config.getInteger(DUTYCYCLE_LCFG_KEY));
		
		final List<?> list = config.getBoolList(CHANSENABLED_LCFG_KEY);
		
		// A shorter list leaves the remaining channels unchanged, and extra entries are ignored.
		for (int i = 0; i < list.size() && i < getChannelCount(); i++) {
			setChannelEnabled(i, (Boolean) list.get(i));
		}		
	}
}
