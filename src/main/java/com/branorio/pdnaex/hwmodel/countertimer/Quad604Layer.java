/*
 * Models a quadrature encoder layer that keeps four parallel per-channel caches: settings, last
 * input values, running flags and changed flags. Editing settings marks a channel changed, and
 * writeConfig then stops each changed channel and sends its full configuration. That configuration
 * is built by writeChannelConfig from fixed values plus the channel's end mode. setChannelRunning
 * writes config before it arms a channel, and readInputData fetches a status word and counter
 * values for all channels in one pass. Every command goes through the shared network command
 * sender to the parent device; a no-response failure sets the missing flag and is rethrown.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv6XX.ChanCfg604;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.countertimer.Quad604SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class Quad604Layer extends DeviceLayer implements InputDevice, RunnableBusDevice
{
	public static final String ENDMODE_LCFG_KEY = "EndMode";
	
	/**
	 * Constructs object from hardware capabilities
	 * @param layerNum     Layer's logical number in device flash (0-based)
	 * @param caps         The layer's runtime capabilities
	 * @throws KeyNotFoundException
	 */
	public Quad604Layer(final int layerNum, final LayerCapabilities caps) throws KeyNotFoundException
	{
		super(layerNum, caps,
			caps.getIntValue(0, "Res"), 
			caps.getIntValue(0, "Coding") == 2,
			caps.getIntValue(0, "Chnls"), 
			caps.getIntValue(0, "NameLen"));
			
			// The same "Chnls" capability passed to the superclass sizes all four arrays. Each
			// channel starts with default settings, a zero/false reading, stopped and unchanged.
			final int channelCount = caps.getIntValue(0, "Chnls");
			
			mChannelSettings      = new QDL_ChannelSettings[channelCount];
			mChannelInputValues   = new QDL_ChannelInputValues[channelCount];
			mChannelChanged       = new boolean[channelCount];
			mChannelRunning       = new boolean[channelCount];
			
			for (int i = 0; i < channelCount; i++) {
				mChannelSettings[i]      = new QDL_ChannelSettings();
				mChannelInputValues[i]   = new QDL_ChannelInputValues(0, false, false);
				mChannelChanged[i]       = false;
				mChannelRunning[i]       = false;
			}
	}

	
	
	/**
	 * Tests layer model number for validity. Used by factory.
	 * @param layerModel
	 * @return
	 */
	public static boolean isValidModel(final LayerModel layerModel)
	{
		
		return layerModel.getModelNum() == 1540;
	}

	
	@Override
	public String getDescription() {

		return "Quadrature Encoder, " + getChannelCount() + " channels";
	}
	
	
	
	/**
	 * Returns number of channels 
	 * @return
	 */
	public int getChannelCount() {
		
		return mChannelSettings.length;
	}

	
	
	/**
	 * These arrays are indexed by the same 0-relative channel number, and no method bounds-checks
	 * it.
	 */
	private QDL_ChannelSettings [] mChannelSettings;
	private QDL_ChannelInputValues [] mChannelInputValues;
	private boolean[]           mChannelRunning;
	private boolean[]           mChannelChanged;
	/**
	 * Returns currently-configured channel settings.
	 * @param channel  Channel number
	 * @return
	 */
	public QDL_ChannelSettings getChannelSettings(final int channel)
	{
		
		return mChannelSettings[channel];
	}
	
	
	/**
	 * Assigns channel settings; marks the channel changed if they differ.
	 * @param channel            0-relative channel number
	 * @param channelSettings    New settings
	 */
	public void setChannelSettings(final int channel, final QDL_ChannelSettings channelSettings)
	{
		
		// Uses QDL_ChannelSettings.equals, so passing an equal end mode leaves the channel
		// unchanged and does not set the modified flag. Otherwise the given object itself is
		// stored.
		if (! mChannelSettings[channel].equals(channelSettings)) {
			mChannelSettings[channel]      = channelSettings;
			mChannelChanged[channel]       = true;
			setModified(true);
		}
	}


	/**
	 * Becomes true after the first successful readInputData; nothing shown resets it.
	 */
	private  boolean      mInputWasRead;

	
	/**
	 * {@inheritDoc}. Returns specifically a Quad604SettingsPanel.
	 */
	@Override
	public SettingsPanel getSettingsPanel()
	{

		return new Quad604SettingsPanel(this);
	}

	
	/**
	 * Start or stop a channel. Before starting, writes the channel config.
	 * @param channel      0-relative channel number
	 * @param running      Whether to start or stop
	 * @throws DqCmdException
	 */
	public void setChannelRunning(final int channel, final boolean running) throws DqCmdException
	{
		
		// The cached state decides this, so a repeated call sends no command.
		if (mChannelRunning[channel] == running) {
			
			return;
		}

		try {
			if (running) {
				// Forces this channel to be written. The writeConfig call also writes every other
				// changed channel. Its inner setChannelRunning(channel, false) returns at once
				// here, because this channel is cached as stopped.
				mChannelChanged[channel] = true;
				writeConfig();
			}

			// 4 arms the channel, 5 stops it
			final int[] ioctlValues = new int[] { running ? 4 : 5, channel };
			final DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, ioctlValues);
			PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(
			    ioctl, mParentIom.getIpAddress(), mParentIom.getPort());

			// The cache changes only after the command returns without an exception, so a failed
			// arm or stop leaves the old state.
			mChannelRunning[channel] = running;

			setMissing(false);
			fireStateChanged();

		} catch (final DqCmdNoResponseException e) {

			// Only a no-response failure marks the layer missing; other DqCmdException types pass
			// up without touching that flag.
			setMissing(true);
			throw e;
		}
		
	}
	
	
	/**
	 * Returns running/stopped state of indicated channel, from cached field
	 * @param channel        0-relative channel number
	 * @return
	 */
	public boolean isChannelRunning(final int channel)
	{
		
		return mChannelRunning[channel];
	}

	
	public boolean isBusRunning()
	{
		boolean isRunning = false;
		
		// Checks only cached flags and returns true at the first running channel, without querying
		// hardware.
		for (int chanNum = 0; chanNum < getChannelCount(); chanNum++) {
			if (isChannelRunning(chanNum)) {
				isRunning = true;
				break;
			}
		}
		
	    return isRunning;
	}

	/**
	 * Stops all running channels
	 */
	public void stopBusRunning() throws DqCmdException {

		// If stopping one channel throws, the loop ends and any later running channels stay
		// running.
		for (int chanNum = 0; chanNum < getChannelCount(); chanNum++) {
			if (isChannelRunning(chanNum))
				setChannelRunning(chanNum, false);
		}

	}
	
	/**
	 * Returns true; supplies InputDevice functionality
	 */
	public boolean canReadInputData()
	{
		
		return true;
	}

	
	/**
	 * Returns if InputDevice can report input value
	 */
	public boolean hasInputData()
	{
		
	    return mInputWasRead;
	}

	
	public InputReadScheme getInputReadScheme()
	{
		
	    return InputReadScheme.SINGLE;
	}


	public boolean isFirstReadInvalid()
	{
		
	    return false;
	}

	
	/**
	 * Reads stored data for all channels.
	 * @throws DqCmdException
	 */
	public void readInputData() throws DqCmdException
	{

		try {
			
			final DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();

			// Arm status: per channel, bit 2 is Z and bit 3 is DIN
			final byte[] statusInfo = cmdSender.sendIoctlCommand(new DqIoctl(mLayerNumber, 0, 2, new int[] { 11 }), mParentIom.getIpAddress(), mParentIom.getPort()).getData();
			// Channel n's status uses bits 4n+2 (Z) and 4n+3 (DIN). For example, channel 1 uses
			// bits 6 and 7.
			final int multiStatus = ByteConverter.bytesToInt(statusInfo, 0);
			
		    // Requests counter values for every channel in one command. The reply holds 4 bytes
		    // per channel, in channel order.
		    DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 1, DqIoctl.makeChanListBuffer(getChannelCount(), 0, null, false));
			final byte[] data = cmdSender.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();

			for(int n = 0; n < mChannelInputValues.length; n++)
            {
	            // Each channel gets a new object instead of being updated in place, so callers
	            // holding an earlier one from getInputValues keep the old values.
	            mChannelInputValues[n] = new QDL_ChannelInputValues(ByteConverter.bytesToInt(data, 4*n),
	                    (multiStatus & (1 << (0x2+0x4*n))) != 0, 
	                    (multiStatus & (1 << (0x3+0x4*n))) != 0);
            }
			
			mInputWasRead = true;

			setMissing(false);			

		} catch (final DqCmdNoResponseException e) {

			setMissing(true);
			throw e;
		}
		
	}
	
	
	/**
	 * Resets the settings of stopped channels to defaults and clears the changed flags.
	 * Does not read channel config from hardware.
	 */
	@Override
	public void readConfig()
	{

		// Does no hardware I/O. A running channel keeps its current settings, while every stopped
		// channel goes back to the default end mode.
		for(int n = 0; n < mChannelSettings.length; n++)
		{
			if (!mChannelRunning[n])
				mChannelSettings[n] = new QDL_ChannelSettings();
			// Cleared for running channels too, so their pending edits are not written by a later
			// writeConfig.
			mChannelChanged[n] = false;
		}
		
		setConfigWasRead();
		setModified(false);
    }
	
	
	/**
	 * Writes config of changed channels to hardware. Each changed channel is stopped first.
	 * @throws DqCmdException 
	 */
	@Override
	public void writeConfig() throws DqCmdException
	{
		try
        {
			
            for(int n = 0; n < getChannelCount(); n++)
            {
            	if (mChannelChanged[n])
            	{
            		// Sends a stop only if the channel is cached as running. The channel is then
            		// left stopped, and setChannelRunning(n, true) is needed to start it again.
            		setChannelRunning(n, false);
            		
               		// Every argument is fixed except the channel number and end mode. calcInterval
               		// gives 660000 for (10, 66000000), 16500 for (1, 16500000) and 49500 for (3,
               		// 16500000).
               		writeChannelConfig(
            			n, true, 0L, 0L, 1000L, calcInterval(10, 66000000), calcInterval(1, 16500000), calcInterval(1, 16500000), calcInterval(1, 16500000), 
            			calcInterval(1, 16500000), false, false, false, false, false, false, 3, 0, 1, 0, 0, true, 5, 
            			0, false, false, 4, false, false, calcInterval(3, 16500000), 2, 0L, false, false, 0, 
            			mChannelSettings[n].getEndMode(), 10L);

	            	// Cleared only after the write succeeds. If a channel throws, its flag and
	            	// those of later channels stay set, and modified stays true.
	            	mChannelChanged[n] = false;
            	}
            }
			
			setModified(false);			
			setMissing(false);

		} catch (DqCmdNoResponseException e) {
	        setMissing(true);
			throw e;
        }
	
	}
	
	private long calcInterval(int n, int clk)
	{
	    // Computes n times clk/1000, truncated toward zero. For example, n = 3 and clk = 16500000
	    // gives 3 * 16500.0 = 49500.
	    return (long)(n*(clk/1000.0));
	}
	
	private void writeChannelConfig(int chanIndex, 
		boolean enabled,
		long preload, 
		long range, 
		long scanInterval, 
		long clockPeriod, 
		long gatePeriod, 
		long upDownPeriod, 
		long hostGatePeriod, 
		long outputPeriod, 
		boolean gatePolarity, 
		boolean inputFiltering, 
		boolean gate, 
		boolean debounceGate, 
		boolean loadOnGate, 
		boolean holdOnGate, 
		int maxCount, 
		int indexMode, 
		int outInvButton, 
		int outToggleMode, 
		int outTargetMode, 
		boolean resetCompare, 
		int countingMode,  
		int outPolarity, 
		boolean beepOnButton, 
		boolean oneShot_Cont,
		int inVFact, 
		boolean reset, 
		boolean trigger, 
		long hGateTime, 
		int preloader, 
		long bytesTransfer, 
		boolean gateSelfClear, 
		boolean subtract, 
		int buttonPolarity, 
		int styleOfScan, long timeout1Tick) throws DqCmdException {
        // Packs the boolean and small integer arguments into two bit words. With writeConfig's
        // fixed arguments, cfg1 ends as 0xFFFFFFFF800D0000 from enabled and resetCompare with
        // countingMode 5.
        long cfg1 = 0L;
        
        if (gatePolarity)
        	cfg1 |= 1 << 30;
        if (inputFiltering)
        	cfg1 |= 1 << 29;
        if (gate)
        	cfg1 |= 1 << 28;
        if (debounceGate)
        	cfg1 |= 1 << 27;
        if (loadOnGate)
        	cfg1 |= 1 << 26;
        if (holdOnGate)
        	cfg1 |= 1 << 25;
        if (enabled)
        	cfg1 |= 0xFFFFFFFF80000000L;   // bit 31, sign-extended
        if (resetCompare)
        	cfg1 |= 0x80000L | countingMode << 16;
        if (oneShot_Cont)
        	cfg1 |= 0x800000L | inVFact << 20;
        if (reset)
        	cfg1 |= 0x8000L;
        if (trigger)
        	cfg1 |= 0x4000L;
        // Applied without a condition, unlike most cfg1 fields.
        cfg1 |= buttonPolarity << 11;
        
        // For writeConfig's call with the default end mode 6: 6 << 28 | 3 << 24 | 1 << 12 =
        // 0x63001000. The preloader bits below raise this to 0x63001800.
        long cfg2 = 0L | styleOfScan << 28 | maxCount << 24 | outPolarity << 23 | outTargetMode << 19 | indexMode << 16 | outInvButton << 12;
        if (outInvButton != 0)
        	cfg2 |= (long) (outToggleMode << 15);
        if (beepOnButton)
        	cfg2 |= 0x400000L;
        if (gateSelfClear)
        	cfg2 |= 0x200L;
        if (subtract)
        	cfg2 |= 0x100L;
        // The preloader is packed only when maxCount is 3; writeConfig passes preloader 2, which
        // adds 0x800.
        if (maxCount == 3)
        	cfg2 |= (long) (preloader << 10);
        
		final byte[] chanCfg = new ChanCfg604(preload, cfg1, cfg2, range, scanInterval, clockPeriod, 0L, gatePeriod,
				upDownPeriod, hostGatePeriod, outputPeriod, bytesTransfer, hGateTime, timeout1Tick, 0L).toByteArray();
		
		// Header: argument, channel, filler; followed by the channel config
		final byte[] buffer = new byte[12 + chanCfg.length];
		// The 12-byte header is three 4-byte ints, with the channel config bytes copied right
		// after it.
		ByteConverter.intToBytes(1, buffer, 0); 
		ByteConverter.intToBytes(chanIndex, buffer, 4); 
		ByteConverter.intToBytes(0, buffer, 8); 
		System.arraycopy(chanCfg, 0, buffer, 12, chanCfg.length);
		
		final DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, buffer);
		PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
	}

	
	
	/**
	 * Reads the current register value for a channel.
	 * @throws DqCmdException 
	 */     
	private long readRegisterValue(int chanNum, int regNum) throws DqCmdException
	{
		final DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 3, 3, chanNum, regNum);
		final DqCommandSender cmdSnd = PdxNetwork.getInstance().getCommandSender();
		final byte[] retPrms = cmdSnd.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();
		// Masks to treat the reply as unsigned, so a raw -1 becomes 4294967295.
		final long value = ByteConverter.bytesToInt(retPrms, 0);
		return value & 0xffffffffL;
	}
	
	/**
	 * Writes the current register value for a channel.
	 * @throws DqCmdException 
	 */        
	private void writeRegisterValue(int chanNum, int regNum, long value) throws DqCmdException
	{
		// Only the low 32 bits of value are sent.
		final DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, 2, chanNum, regNum, (int)(value & 0xFFFFFFFFL) );
		final DqCommandSender cmdSnd = PdxNetwork.getInstance().getCommandSender();
		cmdSnd.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
	}
	
	
	
	public QDL_ChannelInputValues getInputValues(int ch)
    {
		// Returns the last cached reading. Before any readInputData, this is the zero/false object
		// set up by the constructor.
		return mChannelInputValues[ch];
    }
	/**
	 * @see DeviceLayer#getPinNames()
	 */
	@Override
    public String[] getPinNames()
    {
		String result[] = null;
		try
        {
	        // Returns null when no labels exist for this model name, because the lookup failure is
	        // swallowed.
	        result = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
        }
        catch (KeyNotFoundException e)
        {
        	
        }
	    
	    return result;
    }
	
	
	
	@Override
	public StorableConfig makeStorableConfig() {
		
		final StorableConfig config = super.makeStorableConfig();
		
		// Saves one map per channel, in channel order, each holding only the end mode.
		final List<ConfigMap> list = new ArrayList<ConfigMap>();
		for (int i = 0; i < getChannelCount(); i++ ) {
			final QDL_ChannelSettings chanSettings = getChannelSettings(i);
			final ConfigMap chanCfg =  new ConfigMap();
			chanCfg.putInteger(ENDMODE_LCFG_KEY, chanSettings.getEndMode());
			list.add(chanCfg);
		}
		
		config.putMapList("ChanConfigs", list);
		
		
		return config;
	}
	
	
	@Override
	public void loadStorableConfig(final StorableConfig config) {
		
		super.loadStorableConfig(config);
		
		final List<?> maplist = config.getMapList("ChanConfigs");
		
		// Extra/short entries in list are silently skipped. Missing entries leave objects at init-state.
		for (int i = 0; i < maplist.size() && i < getChannelCount(); i++) {
			final ConfigMap chanCfg = (ConfigMap) maplist.get(i);
			// Passes through setChannelSettings, so only entries whose end mode differs mark the
			// channel changed and the layer modified.
			setChannelSettings(i, new QDL_ChannelSettings(chanCfg.getInteger(ENDMODE_LCFG_KEY)));
		}
	}
}
