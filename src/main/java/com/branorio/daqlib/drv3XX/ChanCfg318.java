package com.branorio.daqlib.drv3XX;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Class used to read/config/write 318 channel configuration. Maintains enough stuff to do a write
 * back into the device to configure channels and circuit breakers.
 *
 */
public class ChanCfg318 {
	//
	public static int DEMO_RESPONSE[] = { 0x0f,0x01,0x0f0000,0x0f0001,0x0f0002,
		0x0f0003,0x0f0004,0x000000,0x000001,0x000001,0x000001,0x00FFFE,0x00FFFE,0x00FFFE,
		0x00FF00,0x000000,0x3f000000 };

	/**
	 * 4 bytes per word, so 68 bytes for the 17 words the constructor reads and toIntArray writes.
	 */
	public static int RAW_SIZE = 4*DEMO_RESPONSE.length;
	//
	// Size of CB source list.
	public static int AO318_CB_SEL = 4;

	// readback/config mask for RAW_CHANNEL_CFG struct, to check/restore Drv318 params
	private int mParamMaskReceived, mParamMaskChanged;
	// DAC enable - 1:A 2:B 3:both
	private int mEnabledDac;
	// ADC channels present
	private int mAdcCL[] = new int[Drv30X.AO318_ADC_CH];
	// ADC sample rate.
	private float mAdcSampleRate;
	// CB limits in raw ADC values.  Does not get properly updated if ADC_CL changes without adjusting limits too at the same time.
	private int mCbMinBound[] = new int[Drv30X.AO318_CB_CH], mCbMaxBound[] = new int[Drv30X.AO318_CB_CH];
	// CB SRC0,SRC1 and auto behavior for A and B, encoded as in CfgDACAorB word.
	private int mCbMode;
	// Retry count minus one.
	private int mCbRetryCount;
	// CB reenable rate.
	private float mCbReenableRate;
	//model number and option number needed for correct channel functionality
	private final int mModelNum;
	private final int mOptionNum;
	// Creates a channel configuration by parsing a byte array, which should correspond to a Drv318_CHANNEL_CFG structure.
	// Saves model and option number to be used for correct channel functionality during object's lifetime.
	
	public ChanCfg318(byte [] inData, int modelNum, int optionNum){
		// Reads 17 big-endian words in a fixed order: mask, DAC enable, 5 ADC list entries, rate,
		// 3 min bounds, 3 max bounds, CB mode, retry, re-enable rate. An inData shorter than
		// RAW_SIZE throws ArrayIndexOutOfBoundsException.
		int off=0;
		mParamMaskReceived=bytesToInt(inData,off); off+=4;
		mEnabledDac=bytesToInt(inData,off); off+=4;
		for(int i=0; i<mAdcCL.length; i++) {
			mAdcCL[i]=bytesToInt(inData,off); off+=4;
		}
		// The word holds the raw IEEE float bits, not a scaled integer.
		mAdcSampleRate=Float.intBitsToFloat(bytesToInt(inData,off)); off+=4;
		for(int i=0; i<mCbMinBound.length; i++) {
			mCbMinBound[i]=bytesToInt(inData,off); off+=4;
		}
		for(int i=0; i<mCbMaxBound.length; i++) {
			mCbMaxBound[i]=bytesToInt(inData,off); off+=4;
		}
		mCbMode=bytesToInt(inData,off); off+=4;
		// Stored as count minus one; getCbRetryCount adds the one back.
		mCbRetryCount=bytesToInt(inData,off); off+=4;
		mCbReenableRate=Float.intBitsToFloat(bytesToInt(inData,off)); off+=4;
		this.mModelNum=modelNum;
		this.mOptionNum=optionNum;
	}

	// Returns the ADC subchannel id of every entry in the ADC channel list.
	public int[] getAdcChannelIds() {
		int [] ids = new int [Drv30X.AO318_ADC_CH];
		for (int i = 0; i < ids.length; i++) {
			// Keeps only the low 3 bits, the subchannel part of AO318_MAKE_CL; channel bits 3-5
			// are dropped.
			ids[i] = mAdcCL[i] & Drv30X.AO318_ADC_CHAN_MASK;
		}
		return ids;
	}

	// Internal utility method.
	private int getCircuitBreakerAdcIndex(int mCbIndex) {
		// Four 2-bit selectors at bits 8, 10, 12 and 14, matching AO318_CB_A_SEL0 to
		// AO318_CB_B_SEL1. Values 0-2 index the ADC list; 3 is AO318_MINMAX_DISABLE.
		int a0 = (mCbMode >> 8) & 3;
		int a1 = (mCbMode >> 10) & 3;
		int b0 = (mCbMode >> 12) & 3;
		int b1 = (mCbMode >> 14) & 3;
		if (mCbIndex == 0) {
			return a0;
		} else if (mCbIndex == 1) {
			return a1;
		} else if (mCbIndex == 2) {
			return b0;
		} else if (mCbIndex == 3) {
			return b1;
		} else throw new IllegalArgumentException("Unknown selector in ChanCfg318.");
	}

	//get circuit breaker sub channels that will return valid data
	public int[] getCircuitBreakerSubchannels() {
		// Entry 2 always stays unused, and with both DACs enabled (3) and option 1 all three do.
		// Option 32 always takes the A selectors.
		int CBSubchannels[] = new int[3];
		for (int i = 0; i < CBSubchannels.length; i++) {
			//subchannel is inactive by default
			CBSubchannels[i] = Drv30X.AO318_ADC_CH_UNUSED;
			//DAC A (or option 32): CB 0 and 1 use the A sources
			if ((mEnabledDac == 1 || mOptionNum == 32) && i < 2)
			{
				int cbSrc = getCircuitBreakerAdcIndex(i);
				// Selector 3 disables the breaker, so the subchannel stays unused.
				if (cbSrc <= 2 && cbSrc >= 0)
					CBSubchannels[i] = getAdcChannelIds()[cbSrc];
			}
			//DAC B: CB 0 and 1 use the B sources
			else if (mEnabledDac == 2 && i < 2)
			{
				int cbSrc = getCircuitBreakerAdcIndex(i + 2);
				if (cbSrc <= 2 && cbSrc >= 0)
					CBSubchannels[i] = getAdcChannelIds()[cbSrc];
			}
		}
		return CBSubchannels;
	} //getCircuitBreakerSubchannels

	public int getEnabledDac()
	{
		return mEnabledDac;
	}

	/**
	 * 0 gives "None", 3 gives "AB"; bits above the two DAC bits are ignored.
	 */
	public String getEnabledDacAsString() {
		String outputEnabled = "";
		if (mEnabledDac == 0) outputEnabled = "None";
		if ((mEnabledDac & Drv30X.AO318CFG_DACEN_A) != 0) outputEnabled += "A";
		if ((mEnabledDac & Drv30X.AO318CFG_DACEN_B) != 0) outputEnabled += "B"; 
		return outputEnabled;
	}

	public float getAdcSampleRate()
	{
		return mAdcSampleRate;
	}

	public float getCbReenableRate() {
		return mCbReenableRate;
	}

	public int getCbRetryCount() {
		// The setter clamps the stored value to 0..15, so this returns 1..16.
		return mCbRetryCount + 1;
	}

	/**
	 * With both or neither DAC enabled, either auto bit counts.
	 */
	public boolean getIsCbAutoReset() {
		if (mEnabledDac == 1 || mOptionNum == 32) {
			return (mCbMode & Drv30X.AO318_CB_A_AUTO) != 0;
		} else if (mEnabledDac == 2) {
			return (mCbMode & Drv30X.AO318_CB_B_AUTO) != 0;
		} else {
			return (mCbMode & (Drv30X.AO318_CB_A_AUTO | Drv30X.AO318_CB_B_AUTO)) != 0;
		}}
	// Returns the ADC subchannel routed to each of the four CB source selectors.
	private int[] getAllCircuitBreakerSubchannels() {
		int CBSubchannels[] = new int[AO318_CB_SEL];
		for (int i = 0; i < CBSubchannels.length; i++) {
			// Unlike getCircuitBreakerSubchannels, this ignores which DAC is enabled and reports
			// all four selectors.
			int s = getCircuitBreakerAdcIndex(i);
			if (s <= 2 && s >= 0) CBSubchannels[i] = getAdcChannelIds()[s];
			else CBSubchannels[i] = Drv30X.AO318_ADC_CH_UNUSED;
		}
		return CBSubchannels;
	}
	// Utility which returns lower limits for circuit breakers in the board's
	// user facing units, converted according to the subchannel each CB watches.
	public double [] getCircuitBreakerMin() {
		// Each bound is converted in the units of the subchannel its breaker watches; unused
		// breakers report 0.0.
		int CBSubchannels[] = getCircuitBreakerSubchannels();
		double tmp[] = new double[3];
		for (int i = 0; i<tmp.length; i++) tmp[i] = rawToDouble(mCbMinBound[i], CBSubchannels[i]);
		return tmp;
	}
	// As per min, for the upper limits.
	public double [] getCircuitBreakerMax() {
		int CBSubchannels[] = getCircuitBreakerSubchannels();
		double tmp[] = new double[3];
		for (int i = 0; i<tmp.length; i++) tmp[i] = rawToDouble(mCbMaxBound[i], CBSubchannels[i]);
		return tmp;
	}
	//  Whatever channel parameters are passed as null we leave untouched
	/**
	 * Updates channel configuration with some/all parameters.
	 */
	public void setChannelConfiguration(String outputChannelName, int[] inputChannels, Float inputRate,
			double[] cbMin, double[] cbMax, int[] cbSub, Boolean autoReset, Integer retryCount, Float retryRate) {

		// && binds tighter than ||: this throws unless the model is 790 or 792 and the option is 1
		// or 32, before any field changes.
		if (mModelNum!=790 && mModelNum!=792 || mOptionNum!=1 &&  mOptionNum!=32) throw new IllegalArgumentException("Unimplemented device in ChanCfg318");

		//outputChannelName of null for PropSet
		if (outputChannelName != null) {
			//set outputChannel to value passed
			int outputChannel = 0;
			// Case-insensitive; an unrecognised name leaves 0 and disables both DACs.
			if (outputChannelName.equalsIgnoreCase("A")) outputChannel = 1;
			if (outputChannelName.equalsIgnoreCase("B")) outputChannel = 2;
			if (outputChannelName.equalsIgnoreCase("AB")) outputChannel = 3;
			//if outputChannel != mEnabledDac, set mEnabledDac to outputChannel
			if (mEnabledDac != outputChannel) {
				mEnabledDac = outputChannel;
				// The DAC change is flagged with the AO318CFG_DACEN_A bit, the same bit toString
				// tests.
				mParamMaskChanged = mParamMaskChanged | Drv30X.AO318CFG_DACEN_A;              }
		}
		if (inputRate != null) mAdcSampleRate = inputRate;
		if (retryRate != null) mCbReenableRate = retryRate;
		if (retryCount != null) 
		{
			// Example: retryCount 0 stores -1, clamped to 0; retryCount 20 stores 19, clamped to
			// 15.
			mCbRetryCount = retryCount.intValue() - 1;
			if(mCbRetryCount < Drv30X.AO318_CB_COUNT_MIN)
				mCbRetryCount = 0;
			if(mCbRetryCount > Drv30X.AO318_CB_COUNT_MAX)
				mCbRetryCount = 15;
		}

		// Auto bits are set only when exactly one DAC is enabled; with both, none, or option 32 on
		// DAC B, autoReset true leaves them clear.
		if (autoReset !=null) {
			//clear autoReset bits
			mCbMode &= ~(Drv30X.AO318_CB_A_AUTO | Drv30X.AO318_CB_B_AUTO);
			//fill them in as needed, based on enabled DAC channels and autoReset setting
			if (autoReset) {
				if (mEnabledDac == 1) mCbMode |= Drv30X.AO318_CB_A_AUTO;
				if (mEnabledDac == 2 && mOptionNum != 32) mCbMode |= Drv30X.AO318_CB_B_AUTO;
			}
		}

		// inputChannels needs at least AO318_ADC_CH entries. If cbMin, cbMax or cbSub is null the
		// breakers are left untouched; otherwise each must be at most AO318_CB_CH long, or arraycopy throws.
		if (cbMin == null || cbMax == null || cbSub == null) return;
		if (inputChannels!=null) {
			// ADC subchannels for I, A/B internal, A/B external,temp, must be explicitly overridden by calling method.
			int inputChArg[] = new int [Drv30X.AO318_ADC_CH];
			for (int i = 0; i < inputChArg.length; i++) inputChArg[i] = inputChannels[i];
			setActiveCircuitBreakers(cbMin,cbMax,cbSub,inputChArg);
		}
		else {
			//set with no input channels
			setActiveCircuitBreakers(cbMin,cbMax,cbSub);
		}
	}
	//
	// Configure multiple circuit breakers from user facing settings, using an explicit ADC channel list.
	// ADC channel list is assumed to already be ordered correctly as per
	// the makeAdcChannelListOrder() method.
	// CB sources that cannot be routed are left disabled.
	private void setActiveCircuitBreakers(double[] cbMin, double[] cbMax, int[] cbSub, int[] inputChArg) {
		double cbMinArg[] = new double [Drv30X.AO318_CB_CH];
		double cbMaxArg[] = new double [Drv30X.AO318_CB_CH];
		int cbSubArg[] = new int [Drv30X.AO318_CB_CH];
		// CB Source selector
		int cbSrcChArg[] = new int [AO318_CB_SEL];

		// default these
		Arrays.fill(cbSrcChArg, Drv30X.AO318_MINMAX_DISABLE);
		// Entries past the caller's arrays keep an unused subchannel, so setCbMinMax gives them
		// the full raw range and ignores these defaults.
		Arrays.fill(cbMinArg, Double.MIN_VALUE);
		Arrays.fill(cbMaxArg, Double.MAX_VALUE);
		Arrays.fill(cbSubArg, Drv30X.AO318_ADC_CH_UNUSED);

		// Get passed data, initialize variables
		System.arraycopy(cbMin, 0, cbMinArg, 0, cbMin.length);
		System.arraycopy(cbMax, 0, cbMaxArg, 0, cbMax.length);
		System.arraycopy(cbSub, 0, cbSubArg, 0, cbSub.length);

		// Setup CBx/CBSource properly
		for (int i = 0; i < cbSub.length; i++) {
			int destCBSrc = 0 + i;
			if (cbSubArg[i] == Drv30X.AO318_ADC_CH_UNUSED) continue;
			if(mModelNum==792 && mOptionNum==1)
			{
				// only CB0 and CB1 can be routed
				if (i >= 2) continue;
				if (mEnabledDac == Drv30X.AO318CFG_DACEN_A) {
					if (cbSubArg[i] == Drv30X.AO318_ADC_CH_B_int) continue;
				}
				else {
					// DAC B moves the breaker to selectors 2 and 3; a B breaker may not watch
					// A_int, nor an A breaker B_int.
					if (mEnabledDac != Drv30X.AO318CFG_DACEN_B || cbSubArg[i] == Drv30X.AO318_ADC_CH_A_int) continue;
					destCBSrc = 2 + i;
				}
			}
			else {
				if (mModelNum!=792 || mOptionNum!=32) throw new IllegalArgumentException("Unimplemented device in ChanCfg318");
				// Option 32 routes CB0-CB2 only with DAC A; CB2 lands in selector 2.
				if (i >= 3 || mEnabledDac != Drv30X.AO318CFG_DACEN_A) continue;
			}
			// A selector holds the list position of its subchannel. If it is at neither position i
			// nor an earlier one, the selector stays disabled.
			if (inputChArg[i] == cbSubArg[i]) {
				cbSrcChArg[destCBSrc] = 0 + i;
			}
			else {
				// check if channel has already been mapped
				for (int j = 0; j < i; j++)
					if (inputChArg[j] == cbSubArg[i]) cbSrcChArg[destCBSrc] = 0 + j;
			}
		}
		//store passed data into object data members
		System.arraycopy(inputChArg, 0, mAdcCL, 0, Drv30X.AO318_ADC_CH);
		mParamMaskChanged |= Drv30X.AO318_CBCFG_SETADCCL;
		// setCbSrc rewrites all of mCbMode, keeping only the auto bits passed in.
		setCbMinMax(cbMinArg, cbMaxArg, cbSubArg);
		setCbSrc(cbSrcChArg, (mCbMode & Drv30X.AO318_CB_A_AUTO) != 0, (mCbMode & Drv30X.AO318_CB_B_AUTO) != 0);
	}

	// Configure circuit breakers and build the ADC channel list from the CB subchannels.
	private void setActiveCircuitBreakers(double[] cbMin, double[] cbMax, int[] cbSub) {
		double[] cbMinArg = new double[Drv30X.AO318_CB_CH];
		double[] cbMaxArg = new double[Drv30X.AO318_CB_CH];
		int[] cbSubArg = new int[Drv30X.AO318_CB_CH];
		// ADC subchannels for I, A/B internal, A/B external,temp.
		int[] inputChArg = new int[Drv30X.AO318_ADC_CH];
		int destCBSrc;
		// CB Source selector
		int[] cbSrcChArg = new int[AO318_CB_SEL];
		// Only values are searched, so the map acts as the set of subchannels already placed in
		// the list.
		HashMap<Integer, Integer> subChMap = new HashMap();

		// default these
		Arrays.fill(inputChArg, Drv30X.AO318_ADC_CH_UNUSED);
		Arrays.fill(cbSrcChArg, Drv30X.AO318_MINMAX_DISABLE);
		Arrays.fill(cbMinArg, Double.MIN_VALUE);
		Arrays.fill(cbMaxArg, Double.MAX_VALUE);
		Arrays.fill(cbSubArg, Drv30X.AO318_ADC_CH_UNUSED);

		// Get passed data, initialize variables
		System.arraycopy(cbMin, 0, cbMinArg, 0, cbMin.length);
		System.arraycopy(cbMax, 0, cbMaxArg, 0, cbMax.length);
		System.arraycopy(cbSub, 0, cbSubArg, 0, cbSub.length);
		// Checked after the copies but before any field changes.
		if (mModelNum!=790 && mModelNum!=792 || mOptionNum!=1 && mOptionNum!=32) throw new IllegalArgumentException("Unimplemented device in ChanCfg318");
		for (int i = 0; i < cbSub.length; i++) {
			// Example: cbSub {A_int, A_int} with DAC A puts A_int at position 0, and both selector
			// 0 and selector 1 become 0.
			destCBSrc = 0 + i;
			// only CB0 and CB1 of model 792 are routed
			if (cbSubArg[i] == Drv30X.AO318_ADC_CH_UNUSED || mModelNum != 792 || i >= 2) continue;
			if (mEnabledDac != Drv30X.AO318CFG_DACEN_A && mOptionNum != 32) {
				if (mEnabledDac != Drv30X.AO318CFG_DACEN_B || cbSubArg[i] == Drv30X.AO318_ADC_CH_A_int) continue;
				destCBSrc = 2 + i;
			}
			else if (cbSubArg[i] == Drv30X.AO318_ADC_CH_B_int) continue;
			// Check for mapping
			if (!subChMap.containsValue(cbSubArg[i])) {
				//if not mapped, map it
				inputChArg[i] = cbSubArg[i];
				subChMap.put(i, inputChArg[i]);
				cbSrcChArg[destCBSrc] = 0 + i;
			} else //check if channel has already been mapped
				for (int j = 0; j < i; j++)
					if (inputChArg[j] == cbSubArg[i]) cbSrcChArg[destCBSrc] = 0 + j;
		}
		// Scan input channel and fill in all unused entries, favoring the listed order rather than the user order.
		int chanSrcArg[] = new int[] {Drv30X.AO318_ADC_CH_I, Drv30X.AO318_ADC_CH_A_ext, Drv30X.AO318_ADC_CH_TEMP, Drv30X.AO318_ADC_CH_A_int, Drv30X.AO318_ADC_CH_B_int};
		for (int i = 0; i < inputChArg.length; i++) {
			if (inputChArg[i] == Drv30X.AO318_ADC_CH_UNUSED) {
				for(int chan : chanSrcArg) {
					if (!subChMap.containsValue(chan)) {
						inputChArg[i] = chan;
						subChMap.put(i, inputChArg[i]);
						break;
					}
				}
			}
		}
		//store passed data into object data members
		//hang on to input channels in object
		System.arraycopy(inputChArg, 0, mAdcCL, 0, Drv30X.AO318_ADC_CH);
		mParamMaskChanged |= Drv30X.AO318_CBCFG_SETADCCL;
		// Update the source parameters and bounds parameters
		setCbSrc(cbSrcChArg, (mCbMode & Drv30X.AO318_CB_A_AUTO) != 0, (mCbMode & Drv30X.AO318_CB_B_AUTO) != 0);
		setCbMinMax(cbMinArg, cbMaxArg, cbSubArg);
	} //setActiveCircuitBreakers

	/**
	 * cbSubch needs AO318_CHAN rows of at least AO318_ADC_CH entries. Each position must agree
	 * across rows or be unused. With fillUnusedChannels false, empty positions stay unused.
	 */
	public static int[] makeAdcChannelListOrder(int cbSubch[][], boolean fillUnusedChannels) {
		// ADC subchannels for I, A/B internal, A/B external,temp.
		int inputChannels[] = new int[Drv30X.AO318_ADC_CH];
		HashMap<Integer, Integer> subChMap = new HashMap();
		for (int i = 0; i < inputChannels.length; i++) inputChannels[i] = Drv30X.AO318_ADC_CH_UNUSED;
		for (int j = 0; j < Drv30X.AO318_CHAN; j++){
			for (int i = 0; i < inputChannels.length; i++) {
				// if cbSubch is unused, move to next entry
				if (cbSubch[j][i] == Drv30X.AO318_ADC_CH_UNUSED) continue;
				// Make sure nothing conflicts and trigger if it does.
				if (inputChannels[i] != cbSubch[j][i]) {
					// Catch mismatch if the entry was already taken by another subchannel
					if (inputChannels[i] != Drv30X.AO318_ADC_CH_UNUSED) {
						// Thrown mid-scan; the list is discarded, so nothing is half-applied.
						throw new IllegalArgumentException("ADC_SubCh mismatch ChanCfg318.");
					} 
					inputChannels[i] = cbSubch[j][i];
					subChMap.put(i, inputChannels[i]);
				}
			}
		}
		// Scan input channel and fill in all unused entries, favoring the listed order rather than the user order.
		if(fillUnusedChannels) {
			int chanSrcArg[] = new int[] {Drv30X.AO318_ADC_CH_I, Drv30X.AO318_ADC_CH_A_ext, Drv30X.AO318_ADC_CH_TEMP, Drv30X.AO318_ADC_CH_A_int, Drv30X.AO318_ADC_CH_B_int};
			for (int i = 0; i < inputChannels.length; i++) {
				if (inputChannels[i] == Drv30X.AO318_ADC_CH_UNUSED) {
					for(int chan : chanSrcArg) {
						if (!subChMap.containsValue(chan)) {
							inputChannels[i] = chan;
							subChMap.put(i, inputChannels[i]);
							break;
						}
					}
				}
			}
		}
		return inputChannels;
	}
	//
	// Internal method.
	//
	// Encodes the CB source selectors and auto reset bits into mCbMode.
	private void setCbSrc(int[] cbSrc, boolean autoA, boolean autoB) {
		// Each selector is masked to 2 bits. Example: selectors {0,1,3,3} with autoA give
		// 0x400|0x3000|0xC000|0x100000 = 0x10F400.
		mCbMode = Drv30X.AO318_CB_A_SEL0(cbSrc[Drv30X.AO318_MINMAX_0]) | (autoA ? Drv30X.AO318_CB_A_AUTO : 0) 
			| Drv30X.AO318_CB_A_SEL1(cbSrc[Drv30X.AO318_MINMAX_1]) | (autoA ? Drv30X.AO318_CB_A_AUTO : 0) 
			| Drv30X.AO318_CB_B_SEL0(cbSrc[Drv30X.AO318_MINMAX_2]) | (autoB ? Drv30X.AO318_CB_B_AUTO : 0)
			| Drv30X.AO318_CB_B_SEL1(cbSrc[3]) | (autoB ? Drv30X.AO318_CB_B_AUTO : 0);
		// Mark CB sources as changed
		mParamMaskChanged |= Drv30X.AO318_CBCFG_SETCBSRC;
	}
	//
	// Internal routine which sets safety limits
	private void setCbMinMax(double[] cbMin,double[] cbMax,int[] cbSub) {
		// Bound i is converted with cbSub[i]. Ids 5 and 6 throw, possibly after earlier breakers
		// were already updated.
		for (int i = 0; i<Drv30X.AO318_CB_CH; i++) {
			switch(cbSub[i]) {
				case Drv30X.AO318_ADC_CH_I:
				case Drv30X.AO318_ADC_CH_B_int:
				case Drv30X.AO318_ADC_CH_A_int:
				case Drv30X.AO318_ADC_CH_A_ext:
				case Drv30X.AO318_ADC_CH_TEMP:
					mCbMinBound[i] = doubleToRaw(cbMin[i],cbSub[i]);
					mCbMaxBound[i] = doubleToRaw(cbMax[i],cbSub[i]);        
					break;
				// Unused breakers get the full raw range.
				case Drv30X.AO318_ADC_CH_UNUSED:
					mCbMinBound[i] = 1;
					mCbMaxBound[i] = 0x00FFFE;
					break;
				default:
					throw new IllegalArgumentException("Unknown unit in ChanCfg318");
			}
			mParamMaskChanged |= Drv30X.AO318_CBCFG_SETCB;
		}
	}
	//
	// Internal routine which converts output units into raw A/D units
	private int doubleToRaw(double val,int iCh) {
		int ival;
		double tmp;
		// These literals must match those in rawToDouble so a bound reads back as written.
		double OFFSET = (mOptionNum==32) ? 0.03125 : 0.09765625;
		double STEP = (mOptionNum==32) ? 9.536888685435264e-07 : 2.98027771419852e-06;
		switch (iCh) {  
			case Drv30X.AO318_ADC_CH_I:
				tmp = val/1000.0;
				if(tmp<=-OFFSET)
					ival = 0;
				else
				{
					// Example, option 1 and val 0: 0.09765625/2.98027771419852e-06 is about
					// 32767.5, truncated to 32767.
					ival = (int)((tmp+OFFSET)/STEP);
					if(ival>0x0FFFF)
						ival = 0x0FFFF;
				}
				break;
			case Drv30X.AO318_ADC_CH_B_int: 
			case Drv30X.AO318_ADC_CH_A_int: 
			case Drv30X.AO318_ADC_CH_A_ext: 
				if(val<=-Drv30X.AO318_ADC_V_OFFSET)
					ival = 0;
				else
				{
					// Example: val 0 gives 16/0.000488289 = about 32767.5, so 32767; the raw range
					// covers about -16..+16.
					ival = (int)((val+Drv30X.AO318_ADC_V_OFFSET)/Drv30X.AO318_ADC_V_STEP);
					if(ival>0x0FFFF)
						ival = 0x0FFFF;
				}
				break;
			case Drv30X.AO318_ADC_CH_TEMP:
				if(val<=-100)
					ival = 0x08000;
				else
				{
					// Example: 25 gives 298.15*2.45 = 730.47, so 730 = 0x2DA, flipped to 0x82DA.
					// Val at or below -100 gives 0x8000.
					ival = (int)((val+Drv30X.AO318_T_OFFSET)*Drv30X.AO318_T_SLOPE);
					if(ival>0x07FFF)
						ival = 0x07FFF;
					ival = ival^0x8000;
				}
				break;
			case Drv30X.AO318_ADC_CH_UNUSED:
				ival = 0;
				break;
			default:
				throw new IllegalArgumentException("Unknown unit in ChanCfg318");
		}
		return ival;
		}
	//
	// Internal routine which converts from raw A/D input units to output units.
	private double rawToDouble(int ival, int iCh) {
		double dval;
		switch (iCh) {
			case Drv30X.AO318_ADC_CH_I:
				if(mOptionNum == 32)
					dval = ival*9.536888685435264e-07-0.03125;
				else
					dval = ival*2.98027771419852e-06-0.09765625;
				dval = dval*1000.0;
				break;
			case Drv30X.AO318_ADC_CH_B_int: 
			case Drv30X.AO318_ADC_CH_A_int: 
			case Drv30X.AO318_ADC_CH_A_ext: 
				dval = ival*Drv30X.AO318_ADC_V_STEP-Drv30X.AO318_ADC_V_OFFSET;
				break;
			case Drv30X.AO318_ADC_CH_TEMP:
				// The XOR undoes the top-bit flip applied in doubleToRaw.
				dval = (ival^0x8000)/Drv30X.AO318_T_SLOPE-Drv30X.AO318_T_OFFSET;
				break;
			case Drv30X.AO318_ADC_CH_UNUSED:
				dval = 0;
				break;
			default:
				throw new IllegalArgumentException("Unknown unit in ChanCfg318");
		}
		return dval;
	}
	//
	// Read integer from byte array.
	//
	private static int bytesToInt(byte []inData,int istr){
		// & 0xFF stops byte sign extension; reads istr..istr+3 big-endian.
		return (((int)inData[istr]&0x000000FF)<<24)|(((int)inData[istr+1]&0x000000FF)<<16)|(((int)inData[istr+2]&0x000000FF)<<8)|((int)inData[istr+3]&0x000000FF);
	}
	//
	// Return an int array with data to send back to device.
	//
	public int[] toIntArray() {
		// 2+5+1+3+3+3 = 17 words, in the constructor's read order, but the first word is the
		// changed mask, not the received one.
		int val[] = new int[2+mAdcCL.length+1+2*mCbMinBound.length+3];
		int i=0;
		val[i++]=mParamMaskChanged;
		val[i++]=mEnabledDac;
		for(int v : mAdcCL) {
			val[i++]=v;
		}
		val[i++]=Float.floatToIntBits(mAdcSampleRate);
		for(int v : mCbMinBound) {
			val[i++]=v;
		}
		for(int v : mCbMaxBound) {
			val[i++]=v;
		}
		val[i++]=mCbMode;
		val[i++]=mCbRetryCount;
		val[i++]=Float.floatToIntBits(mCbReenableRate);
		return val;
	}
	//
	// Print most (but not all) of the contents of this object.
	//
	@Override
	public String toString() {
		String str = "";
		// Suffix "r" if the read mask has the bit, "c" if neither mask has it, empty if only the
		// changed mask has it.
		str += " ADC"+(((mParamMaskReceived&Drv30X.AO318_CBCFG_SETADCCL)!=0)?"r":((mParamMaskChanged&Drv30X.AO318_CBCFG_SETADCCL)==0)?"c":"")+"={";
		for(int i=0; i<mAdcCL.length; i++) {
			str += mAdcCL[i]+" ";
		}
		// Drops the trailing space; mAdcCL always has 5 entries, so this never runs on an empty
		// list.
		str = str.substring(0, str.length()-1);
		str += "} CBsrc"+(((mParamMaskReceived&Drv30X.AO318_CBCFG_SETCBSRC)!=0)?"r":((mParamMaskChanged&Drv30X.AO318_CBCFG_SETCBSRC)==0)?"c":"")+"={";
		str += ((mCbMode>>8)&0x3)+" ";
		str += ((mCbMode>>10)&0x3)+" ";
		str += ((mCbMode>>12)&0x3)+" ";
		str += ((mCbMode>>14)&0x3)+"}";
		str += " CB012"+(((mParamMaskReceived&Drv30X.AO318_CBCFG_SETCB)!=0)?"r":((mParamMaskChanged&Drv30X.AO318_CBCFG_SETCB)==0)?"c":"")+"=[";
		str += String.format("%04x",mCbMinBound[0])+" "+String.format("%04x",mCbMaxBound[0])+",";
		str += String.format("%04x",mCbMinBound[1])+" "+String.format("%04x",mCbMaxBound[1])+",";
		str += String.format("%04x",mCbMinBound[2])+" "+String.format("%04x",mCbMaxBound[2])+"]";
		str += "DAC"+(((mParamMaskReceived&Drv30X.AO318CFG_DACEN_A)!=0)?"r":((mParamMaskChanged&Drv30X.AO318CFG_DACEN_A)==0)?"c":"")+"="+mEnabledDac;
		return str;
	}
}
