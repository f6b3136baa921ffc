/*
 * Holds one 48-channel configuration set: per channel, thresholds as floats and raw ints, debounce
 * in tenths of a millisecond, gain factor, DC/AC mode and averaging mode, plus valid and
 * modified-data flags. setValues fills it from an InitImmCfg449 and toInitImmCfg449 builds one
 * back; clone and equals both go through that conversion. The setters check ranges, store the
 * value and set the modified-data flag that the layer reads to decide what to write.
 */
package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.drv4XX.InitImmCfg449;

class DigitalIO449StorableValues implements Cloneable {
	
	// data storage
	private boolean hasValidData, hasModifiedData;
	private float highThreshold[] = new float[48];
	private float lowThreshold[] = new float[48];
	private int highThresholdRaw[] = new int[48];
	private int lowThresholdRaw[] = new int[48];
	private int debounce[] = new int[48];
	private int gainFactor[] = new int[48];
	private boolean isDC[] = new boolean[48];
	/**
	 * Never filled by setValues; only copyFirstChannelToAllOtherChannels changes it, spreading
	 * channel 0's value.
	 */
	private boolean averagingMode[] = new boolean[48];
	
	// constructor
	protected DigitalIO449StorableValues() {
		// A new set counts as invalid until setValues runs; gain 0 is outside the 1, 2, 5 and 10
		// that setGainFactor accepts, and both thresholds start at 150.
		hasValidData = false;
		hasModifiedData = false;
		for (int i = 0; i < 48; i++) {
			lowThreshold[i] = 150.0f;
			highThreshold[i] = 150.0f;
			gainFactor[i] = 0;
			isDC[i] = false;
		}
	}
	/**
	 * Copies every field but averagingMode and marks the set valid, leaving hasModifiedData as it
	 * was.
	 */
	protected void setValues( InitImmCfg449 initImm) {
		for (int i = 0; i < 48; i++) {
			lowThreshold[i] = initImm.getLowThreshold(i);
			highThreshold[i] = initImm.getHighThreshold(i);
			lowThresholdRaw[i] = initImm.getLowThresholdRaw(i);
			highThresholdRaw[i] = initImm.getHighThresholdRaw(i);
			debounce[i] = initImm.getDebounce(i);
			gainFactor[i] = initImm.getGainFactor(i);
			isDC[i] = initImm.getIsDC(i);
		}
		hasValidData = true;
	}
	
	// property getters
	protected boolean hasValidData() { return hasValidData; }
	protected boolean hasModifiedData() { return hasModifiedData; }
	protected void setModifiedData( boolean modified ) { hasModifiedData = modified; }
	protected boolean[] getIsDcModes() { return isDC; }
	protected double[] getDebounces() { 
		double debounce_double[] = new double[48];
		for (int i = 0; i < 48; i++) {
			// Tenths of a millisecond become milliseconds, so 25 gives 2.5.
			debounce_double[i] = (double)debounce[i] * (double) 0.1;
		}
		return debounce_double; 
		}
	protected int[] getGainFactors() { return gainFactor; }
	protected float[] getLowThresholds() { return lowThreshold; }
	protected float[] getHighThresholds() { return highThreshold; }
	protected int[] getLowThresholdsRaw() { return lowThresholdRaw; }
	protected int[] getHighThresholdsRaw() { return highThresholdRaw; }
	
	// property setters
	protected void setIsDc( int chan_index, boolean isDc ) {
		this.isDC[chan_index] = isDc;
		hasModifiedData = true;
	}
	protected void setGainFactor( int chan_index, int gain ) throws IllegalArgumentException {
		// Rejects every other value before anything is stored, so the array and the flag stay
		// unchanged on error.
		if( gain != 1 && gain != 2 && gain != 5 && gain != 10 )
			throw new IllegalArgumentException( "gain must be 1, 2, 5, or 10." );
		this.gainFactor[chan_index] = gain;
		hasModifiedData = true;
	}
	protected void setAbsoluteLowThreshold( int chan_index, float lowThreshold ) 
	throws IllegalArgumentException {
		// Low must lie strictly between 0 and the smaller of 150 and this channel's high
		// threshold; with a high of 100, 99.9 passes and 100 fails.
		double max = Math.min( 150.0, this.highThreshold[chan_index] );
		
		if( lowThreshold <= 0.0f || lowThreshold >= max ) {
			throw new IllegalArgumentException( "low threshold must be between 0 and " + 
					max + (this.isDC[chan_index] ? " VDC" : " VAC") );
		}
		this.lowThreshold[chan_index] = lowThreshold;
		hasModifiedData = true;
	}
	protected void setAbsoluteHighThreshold( int chan_index, float highThreshold ) 
	throws IllegalArgumentException {
		float min = this.lowThreshold[chan_index];
		float max = 150;
		// High must be above the channel's low and at most 150, so 150 itself is accepted.
		if( highThreshold <= min || highThreshold > max )
			throw new IllegalArgumentException( "high threshold must be between " + 
					min + " and " + max + (this.isDC[chan_index] ? " VDC" : " VAC") );
		this.highThreshold[chan_index] = highThreshold;
		hasModifiedData = true;
	}
	protected void setDebounce( int chan_index, double debounce ) 
	throws IllegalArgumentException {
		if ( debounce < 0 || debounce > 409.5 ) {
			throw new IllegalArgumentException("debounce must be between 0 and 409.5 ms.");
		}
		// Milliseconds are stored as tenths and truncated: 409.5 becomes 4095 and 2.57 becomes 25.
		this.debounce[chan_index] = (int)(debounce * 10_000.0 / 1000.0);
		hasModifiedData = true;
	}
	
	protected void copyFirstChannelToAllOtherChannels() {
		// Raw thresholds are not copied; only setValues changes them.
		for( int chan = 1; chan < 48; chan++ ) {
			lowThreshold[chan] = lowThreshold[0];
			highThreshold[chan] = highThreshold[0];
			debounce[chan] = debounce[0];
			gainFactor[chan] = gainFactor[0];
			isDC[chan] = isDC[0];
			averagingMode[chan] = averagingMode[0];
		}
		hasModifiedData = true;
	}
	
	// methods for accommodating module drivers
	protected InitImmCfg449 toInitImmCfg449() {
	    // Channel indices 0 to 47 are passed along with the arrays; raw thresholds are not part of
	    // the conversion.
	    int[] chans = new int[48];
		for (int i = 0; i < 48; i++) {
			chans[i] = i;
		}
		return new InitImmCfg449(chans, isDC, gainFactor, debounce, averagingMode,
				lowThreshold, highThreshold);
	}
	@Override protected DigitalIO449StorableValues clone() {
		// The copy gets its own arrays, valid data and a cleared modified-data flag, and its raw
		// thresholds are whatever the InitImmCfg449 reports.
		DigitalIO449StorableValues ssv = new DigitalIO449StorableValues();
		ssv.setValues( this.toInitImmCfg449() );
		return ssv;
	}
	/**
	 * Overloads rather than overrides Object.equals, so only calls whose argument is statically a
	 * DigitalIO449StorableValues use this comparison; the flags are not compared.
	 */
	protected boolean equals( DigitalIO449StorableValues compare) {
		return this.toInitImmCfg449().equals(compare.toInitImmCfg449());
	}
}
