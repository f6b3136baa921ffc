/*
 * Holds an immutable IRIG timecode setup (format, modulation source and three option flags) and
 * converts it to and from a ParamDef650 whose signal id encodes these as four characters.
 * toParamDef builds that id, and fromParamDef parses it back, reading the flags from the
 * ParamDef650 getters. getCodeDef picks a CodeDef650 constant from the format letter.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.daqlib.drv6XX.CodeDef650;
import com.branorio.daqlib.drv6XX.ParamDef650;

public class IRIG_TimecodeConfig{
	
	/**
	 * A format is identified by its letter plus its frequency number, so E1 and E2 share 'E' and
	 * differ only by frequency number.
	 */
	public enum IrigFormat{
		A("IRIG-A", 'A', 3),
		B("IRIG-B", 'B', 2),
		E1("IRIG-E (100 Hz)", 'E', 1),
		E2("IRIG-E (1 kHz)", 'E', 2),
		G("IRIG-G", 'G', 4);
		
		private final String mDescription;
		private final char mLetter;
		private final int mFreqNum;
		
		private IrigFormat(String description, char letter, int freqNum){
			mDescription = description;
			mLetter = letter;
			mFreqNum = freqNum;
		}
		
		public char getLetter(){
			return mLetter;
		}
		
		public int getFreqNum(){
			return mFreqNum;
		}
		
		@Override
		public String toString(){
			return mDescription;
		}
	}
	
	/**
	 * The mod number becomes the second character of the signal id.
	 */
	public enum IrigSource{
		AM("Amplitude Modulation", 1),
		DCLS("DC Level Shift", 0);
		
		private final String mDescription;
		private final int mModNum;
		
		private IrigSource(String description, int modnum){
			mDescription = description;
			mModNum = modnum;
		}
		
		public int getModNum(){
			return mModNum;
		}
		
		public String getDescription(){
			return mDescription;
		}
	}
	
	private final IrigFormat mFormat;
	private final IrigSource mSource;
	private final boolean mIsCf;
	private final boolean mIsSbs;
	private final boolean mIsYear;
	
	public IRIG_TimecodeConfig(IrigFormat format, IrigSource source, boolean isCf, boolean isSbs, boolean isYear){
		mFormat = format;
		mSource = source;
		mIsCf = isCf;
		mIsSbs = isSbs;
		mIsYear = isYear;
	}
	
	public IrigFormat getFormat(){
		return mFormat;
	}
	
	public IrigSource getSource(){
		return mSource;
	}
	
	public boolean isCf(){
		return mIsCf;
	}
	
	public boolean isSbs(){
		return mIsSbs;
	}
	
	public boolean isYear(){
		return mIsYear;
	}
	
	public ParamDef650 toParamDef(){
		int param;
		
		// The CF and SBS flags map to 0 to 3: CF with SBS gives 0, CF alone 1, neither 2, SBS
		// alone 3; year then adds 4, giving a range of 0 to 7, e.g. SBS and year without CF gives
		// 3+4=7.
		if(mIsCf){
			if(mIsSbs){
				param = 0;
			}else{
				param = 1;
			}
		}else{
			if(mIsSbs){
				param = 3;
			}else{
				param = 2;
			}
		}
		
		if(mIsYear){
			param+=4;
		}
		
		// Signal id: format letter, modulation, frequency, control/time options
		String signalId = ""+mFormat.getLetter()+mSource.getModNum()+mFormat.getFreqNum()+param;
		
		// The leading empty string makes every part concatenate as text rather than adding the
		// char numerically, e.g. B, AM, CF and SBS, no year gives "B120".
		return new ParamDef650(signalId);
	}
	
	public static IRIG_TimecodeConfig fromParamDef(ParamDef650 param){
		
		String signalId = param.getSignalId();
		
		IrigFormat format = null;
		for(IrigFormat f:IrigFormat.values()){
			// The character at index 2 is the frequency digit; a non-digit throws
			// NumberFormatException, e.g. "E210" matches E2.
			if(f.getLetter()==signalId.charAt(0) && f.getFreqNum()==Integer.parseInt(signalId.substring(2, 3))){
				format=f;
			}
		}
		
		if(format==null){
			throw new IllegalArgumentException("Invalid or unavailable IRIG format");
		}
		
		IrigSource source = null;
		// The character at index 1 is the modulation digit.
		int sourceCode = Integer.parseInt(signalId.substring(1, 2));
		for(IrigSource s:IrigSource.values()){
			if(s.getModNum()==sourceCode){
				source = s;
			}
		}
		
		if(source==null){
			throw new IllegalArgumentException("Invalid or unavailable IRIG format");
		}
		
		// The flags come from the ParamDef650 getters, not from the parsed id.
		return new IRIG_TimecodeConfig(format, source, param.isCf(), param.isSbs(), param.isYear());
	}
	
	public CodeDef650 getCodeDef(){
		CodeDef650 codeDef;
		
		// E1 and E2 both yield IRIG_E_DEF.
		switch(mFormat.getLetter()){
		case 'A':
			codeDef = CodeDef650.IRIG_A_DEF;
			break;
		case 'B':
			codeDef = CodeDef650.IRIG_B_DEF;
			break;
		case 'D':
			codeDef = CodeDef650.IRIG_D_DEF;
			break;
		case 'E':
			codeDef = CodeDef650.IRIG_E_DEF;
			break;
		case 'G':
			codeDef = CodeDef650.IRIG_G_DEF;
			break;
		case 'H':
			codeDef = CodeDef650.IRIG_H_DEF;
			break;
		default:
			throw new IllegalStateException();
		}
	
		return codeDef;
	}
	
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof IRIG_TimecodeConfig)){
			return false;
		}
		IRIG_TimecodeConfig other = (IRIG_TimecodeConfig)obj;
		return mFormat==other.mFormat&&mSource==other.mSource&&mIsCf==other.mIsCf&&mIsSbs==other.mIsSbs&&mIsYear==other.mIsYear;
	}
	
	@Override
	public int hashCode(){
		// Combines the same five fields as equals, so equal configs hash equally.
		int hash = 7;
		hash = 37*hash+(mFormat!=null?mFormat.hashCode():0);
		hash = 37*hash+(mSource!=null?mSource.hashCode():0);
		hash = 37*hash+(mIsCf?1:0);
		hash = 37*hash+(mIsSbs?1:0);
		hash = 37*hash+(mIsYear?1:0);
		return hash;
	}
}
