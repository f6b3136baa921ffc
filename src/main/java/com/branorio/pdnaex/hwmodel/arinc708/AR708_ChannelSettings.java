package com.branorio.pdnaex.hwmodel.arinc708;

import com.branorio.util.ClassUtils;

import java.io.File;
import java.util.Arrays;

/**
 *
 * Encapsulation of settings that can be applied to an ARINC 708 channel
 * 
 */
public final class AR708_ChannelSettings {
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Constants
    
    /** Validation range constant for the min valid frame size */
    public static final int FRAME_SIZE_MIN = 1;
    
    /** Validation range constant for the max valid frame size */
    public static final int FRAME_SIZE_MAX = 512;
    
    /** Constant for the default value of the frame size setting */
    public static final int FRAME_SIZE_DEFAULT = 100;
    
    /** Validation range constant for the min valid delay value */
    public static final int DELAY_MIN = 10;
    
    /** Validation range constant for the max valid delay value */
    public static final int DELAY_MAX = 1000;
    
    /** Constant for the default value of the delay setting */
    public static final int DELAY_DEFAULT = 10;
    
    /** Will be used for DTD source pattern unless overriden */
    private static final short[] sDefaultOutPattern = new short[] { (short)0x0000, (short)0x0000, (short)0x0000, (short)0x0000 };
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Member Data
    
    /** Communication mode (send or receive).  Default is "send". */
    private final AR708_CommMode mMode;
    
    /** Port selection will be A by default. */
    private final AR708_PortSelection mPorts;
    
    /** The amount of time between frame executions. */
    private final int mDelay;
    
    /** Number of DTD words per frame */
    private final int mFrameSize;
    
    /** Indicates whether to use an output file or below fields as source.  
     * Default is pattern. */
    private final boolean mUseOutputFile;
    
    /** List of DTD words */
    private final short[] mOutputPattern;
    
    /** Binary file to use as a DTD output source */
    private final File mOutputFile;
    
    /** Instruction to stop sending (false) or continually send same data to bus (true) after data source is exhausted */
    private final boolean mRecycleOutFile;
    
    /** Enable logging of received data to an output file? */
    private final boolean mLogInputToFile;
    
    /** What binary file to use for logging received data */
    private final File mInputLogFile;
    
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Constructors
    
    /**
     * Constructor for settings used by both channel modes.
     */
    public AR708_ChannelSettings(AR708_CommMode mode, AR708_PortSelection ports, int delay, int frameSize,
                                 boolean useOutputFile, short[] outPattern, File outputFile,
                                 boolean recycleOutFile, boolean logInputData, File inputLogFile)
    {
        // Receive mode may listen on only one port; send mode may use both.
        if ( mode == AR708_CommMode.RECEIVE && ports == AR708_PortSelection.A_AND_B )
            throw new IllegalArgumentException("Port setting \"" + AR708_PortSelection.A_AND_B + "\" cannot be used for an ARINC-708 channel set to \"" + AR708_CommMode.RECEIVE + "\" mode");
        // Delay and frame size are checked against the range constants above, for example a frame
        // size of 0 or 513 is rejected.
        ClassUtils.validateIntParam(delay, DELAY_MIN, DELAY_MAX, "Delay", false);
        ClassUtils.validateIntParam(frameSize, FRAME_SIZE_MIN, FRAME_SIZE_MAX, "Frame Size", false);
        // A pattern is only required when it is the data source. With a file source a null pattern
        // is accepted and the default pattern is stored instead.
        if ( !useOutputFile && outPattern == null )
            throw new IllegalArgumentException("Output pattern can't be null if designated as output source");
        // An empty pattern is rejected because the pattern writer indexes it with i % length,
        // which would divide by zero.
        if ( !useOutputFile && outPattern.length < 1 )
            throw new IllegalArgumentException("Output pattern must contain at least one word");
            
        
        mMode = mode;
        mPorts = ports;
        mDelay = delay;
        mFrameSize = frameSize;
        mUseOutputFile = useOutputFile;
        // The array is cloned so that later changes by the caller cannot alter these settings. The
        // shared default array is never exposed, since the getter also clones.
        mOutputPattern = (outPattern == null) ? sDefaultOutPattern : outPattern.clone();
        mOutputFile = outputFile;
        mRecycleOutFile = recycleOutFile;
        mLogInputToFile = logInputData;
        mInputLogFile = inputLogFile;
    }
    
    /**
     * Constructor using above with default values
     */
    public AR708_ChannelSettings() {
        
        // The defaults are send mode, port A, a delay of 10 and a frame size of 100, with the
        // default pattern as source.
        this(AR708_CommMode.SEND, AR708_PortSelection.A, DELAY_DEFAULT, FRAME_SIZE_DEFAULT,
             false, sDefaultOutPattern, null, false, false, null);
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Static methods
    
    /**
     * Creates an instance of ChannelSettings for a send channel
     * 
     * @param ports selects the port(s) to which the DTD words are to be sent
     * @param delay the amount of time the scan must pause between iterations
     * @param frameSize the number of words to write during a scan iteration
     * @param useOutputFile indicates whether to use a file or a static pattern for 
     *                      the source of the output data
     * @param outputPattern DTD pattern to use as a source of data to write to output
     * @param outputFile file containing DTD data to as a source of data to write to output
     * @param recycleOutFile indicates if when all data is consumed in an output file,
     *                          should reading start back at the beginning (true)
     *                          or simply stop (false)
     * 
     * @return the valid instance of this class.
     */
    public static AR708_ChannelSettings newForSending(AR708_PortSelection ports, int delay,
                                                      int frameSize, boolean useOutputFile,
                                                      short[] outputPattern, File outputFile,
                                                      boolean recycleOutFile)
    {
        return new AR708_ChannelSettings(AR708_CommMode.SEND, ports, delay, frameSize,
                                         useOutputFile, outputPattern, outputFile,
                                         recycleOutFile, false, null);
    }
    
    /**
     * Creates an instance for a receive channel
     * 
     * @param ports selects the port(s) from which the DTD words are to be read
     * @param frameSize the number of words to read during a scan iteration
     * @param logInputToFile designate that input data shall be logged to a file
     * @param inputLogFile file in which received DTD words should be logged
     * 
     * @return the instance
     */
    public static AR708_ChannelSettings newForReceiving(AR708_PortSelection ports,
                                                        int frameSize, boolean logInputToFile,
                                                        File inputLogFile)
    {
        // Receive mode does not use delay or output data, so defaults fill those fields. They
        // still take part in equals and hashCode.
        return new AR708_ChannelSettings(AR708_CommMode.RECEIVE, ports, DELAY_DEFAULT, frameSize,
                                         false, sDefaultOutPattern, null, false, logInputToFile,
                                         inputLogFile);
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Getters
    
    public int getDelay() { return mDelay; }
    
    public int getFrameSize() { return mFrameSize; }
    
    public boolean usesOutputFile() { return mUseOutputFile; }
    
    public File getInputLogFile() { return mInputLogFile; }
    
    public AR708_CommMode getMode() { return mMode; }
    
    public File getOutputFile() { return mOutputFile; }
    
    /**
     * A copy is returned so that callers cannot mutate the stored pattern.
     */
    public short[] getOutputPattern() { return mOutputPattern.clone(); }
    
    public AR708_PortSelection getPorts() { return mPorts; }
    
    public boolean doesLogInputToFile() { return mLogInputToFile; }
    
    public boolean isOutFileRecycled() { return mRecycleOutFile; }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Equality evaluations
    
    @Override
    public boolean equals(Object obj) {
        
        if ( !(obj instanceof AR708_ChannelSettings) ) return false;
        
        AR708_ChannelSettings castObj = (AR708_ChannelSettings)obj;
        
        // Every field is compared, with the pattern compared element by element; the two file
        // fields are compared null-safely below.
        if ( mMode == castObj.mMode && mPorts == castObj.mPorts && mDelay == castObj.mDelay &&
             mFrameSize == castObj.mFrameSize && mUseOutputFile == castObj.mUseOutputFile &&
             Arrays.equals(mOutputPattern, castObj.mOutputPattern) && mRecycleOutFile == castObj.mRecycleOutFile &&
             mLogInputToFile == castObj.mLogInputToFile )
        {
            // The same reference, including both null, matches; otherwise File.equals decides.
            if ( mOutputFile != castObj.mOutputFile && ( mOutputFile == null || !mOutputFile.equals(castObj.mOutputFile) ) )
                return false;
            if ( mInputLogFile != castObj.mInputLogFile && ( mInputLogFile == null || !mInputLogFile.equals(castObj.mInputLogFile) ) )
                return false;
        }
        else
            return false;
        
        // Must be OK!
        return true;
    }
    
    
    @Override
    public int hashCode() {
        
        int hash = 3;
        
        // The hash uses exactly the fields that equals compares, so equal settings produce equal
        // hashes.
        hash = 37 * hash + (this.mMode != null ? this.mMode.hashCode() : 0);
        hash = 37 * hash + (this.mPorts != null ? this.mPorts.hashCode() : 0);
        hash = 37 * hash + this.mDelay;
        hash = 37 * hash + this.mFrameSize;
        hash = 37 * hash + (this.mUseOutputFile ? 1 : 0);
        hash = 37 * hash + Arrays.hashCode(this.mOutputPattern);
        hash = 37 * hash + (this.mOutputFile != null ? this.mOutputFile.hashCode() : 0);
        hash = 37 * hash + (this.mRecycleOutFile ? 1 : 0);
        hash = 37 * hash + (this.mLogInputToFile ? 1 : 0);
        hash = 37 * hash + (this.mInputLogFile != null ? this.mInputLogFile.hashCode() : 0);
        
        return hash;
    }
    
}
