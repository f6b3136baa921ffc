/*
 * Builds the whole hardware report once, in the constructor, and keeps it for toString. It writes
 * a header, a host PC line, then per IO module a CPU line with power and cooling readings and
 * status words, followed by one line per device layer. Building it talks to the modules: it may
 * read input data and status words, fetch layer logic versions after a password dialog, and throw
 * DqCmdException. All helpers draw their indentation from the shared Indenter, whose levels must
 * be pushed and popped in matching pairs.
 */
package com.branorio.pdnaex.network;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.IomEnclosureType;
import com.branorio.daqlib.IomModelInfo;
import com.branorio.daqlib.drv2000.CoolingLayerChannel;
import com.branorio.daqlib.drv2000.Power1GbLayerChannel;
import com.branorio.daqlib.drv2000.Power1GbMilRackLayerChannel;
import com.branorio.daqlib.drv2000.PowerDcLayerChannel;
import com.branorio.daqlib.drv2000.PowerLayerChannelEnumBase;
import com.branorio.daqlib.drv2000.PowerMilCubeLayerChannel;
import com.branorio.pdnaex.AboutBox;
import com.branorio.pdnaex.IOModuleAuthenticator;
import com.branorio.pdnaex.LogicVersion;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.ErrorStatusWords;
import com.branorio.pdnaex.hwmodel.HostPC;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwpanel.IOModuleSettingsPanel;

import java.awt.Frame;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Produces a text-formatted report of all the connected hardware and its current status.
 * 
 */
public class HardwareReportText
{
	/**
	 * Falls back to a bare newline if the property is absent.
	 */
	private static final String EOL = System.getProperty("line.separator", "\n");
	private static final String PC_BULLET = "* ";
	private static final String IOM_BULLET = "+ ";
	private static final String LAYER_BULLET = "- ";
	
	/**
	 * Date-only format in the default locale, used for layer calibration dates; the report header
	 * uses a date-time format instead.
	 */
	private static final DateFormat sDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	
	/**
	 * Shared by all helpers; each one that pushes a level pops it before returning, otherwise
	 * extra indent leaks into later lines.
	 */
	private Indenter mIndenter = new Indenter();
	
	private String mText;
	
	// Indenter prints out the correct whitespace indentation characters for the current indentation level
	private static class Indenter
	{
		/**
		 * Width used by the no-argument increase().
		 */
		private static final int INDENT_WIDTH = 2;
		/**
		 * Stack of indent pieces of possibly different widths; pushing 2 then 7 gives a 9-space
		 * prefix.
		 */
		private List<String> mIndentStrings = new ArrayList<String>();		
		
		public static String whitespace(int numChars)
		{
			char[] wsChars = new char[numChars];
			for (int i=0; i < numChars; i++) {
				wsChars[i] = ' ';
			}
			
			return new String(wsChars);
		}
		
		public void increase(int width) {
			mIndentStrings.add(whitespace(width));
		}
		
		public void increase() {
			this.increase(INDENT_WIDTH);
		}
		
		public void decrease() {
			// Removes the most recent level; calling it with no levels pushed throws
			// IndexOutOfBoundsException.
			mIndentStrings.remove(mIndentStrings.size() - 1);
		}

		@Override
		public String toString()
		{
			StringBuilder out = new StringBuilder();
			
			for (String indentStr : mIndentStrings) {
				out.append(indentStr);
			}
			
			return out.toString();
		}
	}
	
	public HardwareReportText(Frame owner, HostPC hostPC) throws DqCmdException
	{
		// Report header
		StringBuilder report = new StringBuilder();
		// A 78-character rule of '=' that frames both the header and the footer.
		StringBuilder hr = new StringBuilder();
		for (int i=0; i < 78; i++) {
			hr.append("=");
		}
		
		report.append(hr + EOL);
		
		String headerStr = "PowerDNA Hardware Report - " + DateFormat.getDateTimeInstance().format(new Date());
		
		report.append(headerStr + EOL);		
		report.append(EOL);
		
		// PC
		report.append(mIndenter + PC_BULLET + "Host PC [" + hostPC.getIPAddressString() + "]" +
				"[MTU: " + hostPC.getMTUString() + "]" + EOL);        

		// This two-space level stays pushed until the report ends, so all module lines sit under
		// the host PC.
		mIndenter.increase();
		
        report.append(mIndenter + LAYER_BULLET + "Platform: " + hostPC.getOSString() + EOL);
        report.append(mIndenter + LAYER_BULLET + "PowerDNA Explorer version: " + AboutBox.getVersionString() + EOL);
			
		for (IOModule iom : hostPC.getIOModules()) {
			report.append(EOL);
			// IOModule
                        report.append(mIndenter + IOM_BULLET + iom.getName() + " [" + iom.getIpAddress().getHostAddress() + "]" + EOL);                    
			mIndenter.increase();
                        
                        ErrorStatusWords[] errStatus = null;
                        try {
                            // On failure errStatus stays null and every status block for this
                            // module is skipped; index 0 holds the CPU words.
                            errStatus = iom.readAllLayerErrorStatus();
                        } catch (DqCmdException e) {
                            // status words are left out of the report
                        }
                        
                        // CPU layer
                        String dev = "CPU";
                        List<String> propertyStrings = new ArrayList<String>();
                        propertyStrings.add("Model " + iom.getModelInfo().getProductDescription());
                        propertyStrings.add("S/N " + iom.getSerialNumber());
                        propertyStrings.add("Logic " + iom.getCpuLogicVersionStr());
                        propertyStrings.add("FW " + iom.getFirmwareVersion());
                        propertyStrings.add("U-Boot " + iom.getUBootVersionStr());
                        propertyStrings.add("SD Type" + iom.getSdTypeStr());
                        if (!iom.isNVMemoryWritable()) propertyStrings.add("NVM writes DISABLED");
			String header = this.layerHeader(dev, propertyStrings);
			report.append(header);
			
			// Aligns continuation lines under the text after "- CPU: ": bullet (2) plus name plus
			// ": " (2), so 7 spaces for "CPU".
			mIndenter.increase(dev.length() + 4);
			
			if (iom.canReadInputData()) {
                            // Reads from the module only when no input data is already held.
                            if (!iom.hasInputData()) {
                                iom.readInputData();
                            }
                            
                            if (iom.hasPowerDcLayer()) {
                                PowerDcLayerChannel[] allChannels = IOModuleSettingsPanel.RACK_INPUT_DC_CHANS;
                                report.append(this.prettyPrintPowerValues(iom.getModelInfo(), "Power Layer", Arrays.asList(allChannels), iom.getPowerDcInputValues(allChannels)));
                            }
                            
                            if (iom.hasPower1GbLayer()) {
                                // Rack enclosures use the rack channel list; any other enclosure
                                // type uses the cube list.
                                Power1GbLayerChannel[] allChannels = (iom.getModelInfo().getEnclosureType() == IomEnclosureType.RACK) ? IOModuleSettingsPanel.RACK_INPUT_1GB_CHANS : IOModuleSettingsPanel.CUBE_INPUT_1GB_CHANS;
                                report.append(this.prettyPrintPowerValues(iom.getModelInfo(), "CPU Power", Arrays.asList(allChannels), iom.getPower1GbInputValues(allChannels)));
                            }
                            
                            if (iom.hasPower1GbMilRackLayer()) {
                                Power1GbMilRackLayerChannel[] allChannels = IOModuleSettingsPanel.MILRACK_INPUT_1GB_CHANS;
                                report.append(this.prettyPrintPowerValues(iom.getModelInfo(), "CPU Power", Arrays.asList(allChannels), iom.getPower1GbMilRackInputValues(allChannels)));
                            }
                            
                            if (iom.hasPowerMilCubeLayer()) {
                                PowerMilCubeLayerChannel[] allChannels = IOModuleSettingsPanel.MILCUBE_INPUT_DC_CHANS;
                                report.append(this.prettyPrintPowerValues(iom.getModelInfo(), "Power Protection", Arrays.asList(allChannels), iom.getPowerProtectionInputValues(allChannels)));
                            }
                            
                            if (iom.hasCoolingMilCubeLayer()) {
                                CoolingLayerChannel[] allChannels = IOModuleSettingsPanel.MILCUBE_INPUT_COOLING_CHANS;
                                report.append(this.prettyPrintPowerValues(iom.getModelInfo(), "Cooling", Arrays.asList(allChannels), iom.getCoolingInputValues(allChannels)));
                            }
                        }
                        
                        if (errStatus != null) {
                            report.append(this.prettyPrintDeviceStatus(errStatus[0]));
                        }
			
			// Drops the CPU alignment level, leaving the module level for the device layer lines.
			mIndenter.decrease();
			
			// Logic versions are fetched only when authenticate returns true, and a fetch failure
			// is ignored; layers still lacking a version print "[unknown]".
			if (iom.hasLayersWithoutLogicVersion()) {
				//prompt user for password
				if (new IOModuleAuthenticator(owner, iom).authenticate(false)) {
					// Retrieve layer logic versions
					try {
						iom.retrieveLayerLogicVersions();
					} catch (DqCmdException e) {
						// do not throw an error
					}
				}
                                
			}
			
			// Device layer(s)
			for (DeviceLayer layer : iom.getDeviceLayers()) {
				// Layer 2, for example, becomes "Dev2", giving an 8-space alignment width.
				dev = "Dev" + layer.getLayerNumber();
				propertyStrings = new ArrayList<String>();
				
				propertyStrings.add("Model " + layer.getModelName());
				propertyStrings.add("S/N " + layer.getSerialNumber());
				LogicVersion lv = layer.getLogicVersion();
				propertyStrings.add("Logic " + ((lv == null) ? "[unknown]" : layer.getLogicVersion().toString()));
				propertyStrings.add("Calib. " + sDateFormat.format(layer.getCalibrationDate()));
				
				header = this.layerHeader(dev, propertyStrings);
				report.append(header);
                                
                                if (errStatus != null) {
                                    mIndenter.increase(dev.length() + 4);
                                    // Index 0 held the CPU words, so layer n's words are read at n
                                    // + 1.
                                    report.append(this.prettyPrintDeviceStatus(errStatus[layer.getLayerNumber() + 1]));
                                    mIndenter.decrease();
                                }
			}
			// Pops the module level pushed for this module's lines.
			mIndenter.decrease();
		}      
				
		report.append(EOL);
		
		// Report footer
		report.append("End of report" + EOL);
		report.append(hr + EOL);
		
		mText = report.toString();
	}
	
	
	private String prettyPrintPowerValues(IomModelInfo modelInfo, String deviceDescription, List<? extends PowerLayerChannelEnumBase> allChannels, double[] allChannelValues) {
		// Find the longest item to be used as tabstop
		int maxItemLength = 0;
		// The widest description sets the column, so names can be right-aligned.
		for (int i=0; i < allChannels.size(); i++) {
			String item = allChannels.get(i).getDescription(modelInfo);
			if (item.length() > maxItemLength) {
				maxItemLength = item.length();
			}
		}
		
		List<String> lines = new ArrayList<String>();
		
		String valueFmt = "%5.2f";
		for (int j=0; j < allChannels.size(); j++) {
			String chDesc = allChannels.get(j).getDescription(modelInfo);
			StringBuilder line = new StringBuilder();
			// Pads on the left so every "=" lines up; with widths 5 and 8 the shorter name gets 3
			// spaces.
			if (chDesc.length() < maxItemLength) {
				line.append(Indenter.whitespace(maxItemLength - chDesc.length()));
			}
			
			line.append(chDesc);
			line.append(" = ");
			// allChannelValues must have a value for each channel in the same order; %5.2f turns
			// 3.3 into " 3.30".
			line.append(String.format(valueFmt, allChannelValues[j]));
			line.append(' ');

			// Adds a unit letter by value type; any other type gets no unit.
			switch(allChannels.get(j).getValueType()) {
			case CURRENT:
				line.append('A');
				break;
			case TEMPERATURE:
				line.append('C');
				break;
			case VOLTAGE:
				line.append('V');
				break;
			}

			lines.add(line.toString());
		}

		// Generate the entire string
		StringBuilder out = new StringBuilder();
		// The heading sits at the current indent and the readings one level deeper.
		out.append(mIndenter + deviceDescription + ": ");
		mIndenter.increase();
		for (int i=0; i < lines.size(); i++) {
			// Two readings per line: each even index starts a new line, and every reading, the
			// last included, ends with ";  ".
			if (i % 2 == 0) {
				out.append(EOL);
				out.append(mIndenter);
			}
			
			out.append(lines.get(i));
			out.append(";  ");
		}
		
		mIndenter.decrease();
		out.append(EOL);
		
		return out.toString();
	}
        
        /**
         * Returns a human-readable string for all the active error bits in the status words.
         * @param statusWords status words
         * @return a String containing strings for all the active error bits in the status words
         */
        private String prettyPrintDeviceStatus(ErrorStatusWords statusWords) {
            String[] stsStrings = statusWords.getStateStatusStrings();
            String[] postStsStrings = statusWords.getPostStatusStrings();
            String[] firmwareStsStrings = statusWords.getFirmwareStatusStrings();
            String[] logicStsStrings = statusWords.getLogicStatusStrings();
            
            // When no bit in any word decodes to text, the words' own toString is printed on one
            // line instead.
            if (stsStrings.length == 0 && postStsStrings.length == 0 && firmwareStsStrings.length == 0 && logicStsStrings.length == 0){
                return mIndenter + statusWords.toString() + EOL;
            }
            
            StringBuilder result = new StringBuilder();
            
            // The prefixes are padded to four characters so the colons line up.
            result.append(prettyPrintStatusWord("  ST", statusWords.getStateStatusWord(), stsStrings));
            result.append(prettyPrintStatusWord("POST", statusWords.getPostStatusWord(), postStsStrings));
            result.append(prettyPrintStatusWord("  FW", statusWords.getFirmwareStatusWord(), firmwareStsStrings));
            result.append(prettyPrintStatusWord("  LG", statusWords.getLogicStatusWord(), logicStsStrings));
            
            return result.toString();
        }
        
        private String prettyPrintStatusWord(String prefix, int statusWord, String[] wordStrings) {
            StringBuilder result = new StringBuilder();
            // Eight upper-case hex digits, zero-padded; 0x1F prints as 0000001F.
            result.append(mIndenter + prefix + ":" + String.format("%08X", statusWord));
            
            if (wordStrings.length > 0) {
                result.append(" (");
                // Wrapped lines of decoded names sit 7 spaces past the current indent.
                mIndenter.increase(7);
                for (int i=0; i < wordStrings.length; i++) {
                    if (i > 0) {
                        result.append(", ");
                        // The break comes before indexes 2, 5, 8, so the lines hold names [0,1],
                        // [2,3,4], [5,6,7] and so on.
                        if (i % 3 == 2) {
                            result.append(EOL + mIndenter);
                        }
                    }
                    result.append(wordStrings[i]);
                }
                mIndenter.decrease();
                result.append(")");
            }
            
            result.append(EOL);
            
            return result.toString();
        }
	
	private String layerHeader(String devName, List<String> items)
	{
		StringBuilder header = new StringBuilder();
		
		header.append(mIndenter + LAYER_BULLET + devName + ": ");
		
		for (int i=0; i < items.size(); i++) {
			header.append(items.get(i));
			if (i == items.size() - 1) {
				header.append(EOL);
			} else {
				header.append("; ");
				// Breaks after every fourth item, padding the next line to align under the first
				// item; seven CPU items give four then three, and the last item ends the line
				// without a separator.
				if (i % 4 == 3) {
					header.append(EOL + mIndenter + Indenter.whitespace(devName.length() + 4));
				}
			}
		}

		return header.toString();
	}

	@Override
	public String toString()
	{
		// Returns the report built in the constructor.
		return mText;
	}	
}
