/*
 * Resolves paths to PDF manuals for layers and I/O module units. A static initializer derives the
 * manual directory from the PDNAROOT environment variable and fills a table that maps layer model
 * strings to file names. The lookup methods pick a file name, join it to that directory with a
 * backslash, and return the path only if the file exists on disk, otherwise null. The directory
 * and the table are built once when the class loads and are only read afterwards.
 */
package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.FirmwareType;
import com.branorio.daqlib.IomEnclosureType;
import com.branorio.daqlib.IomModelInfo;
import com.branorio.daqlib.IomNetworkType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DocFileLocator {

	/**
	 * Null when PDNAROOT is unset; whether the directory exists is checked on each call, not here.
	 */
	private static String sManualDir;
	private static final String DNR_1G_DOC_FN = "DNR-x-1G-Manual.pdf";
	private static final String DNX_PPC_1G_DOC_FN = "DNx-PPCx-1G-Manual.pdf";
	private static final String DNX_PPC_DOC_FN = "DNx-PPCx-Manual.pdf";
	private static final String DNR_MIL_DOC_FN = "DNR-MIL-Manual.pdf";
	private static final String DNA_MIL_DOC_FN = "DNA-MIL-Manual.pdf";
	/**
	 * Keys are LayerModel.toString forms such as "AO-308" or "AO-308-350"; several keys may share
	 * one manual file.
	 */
	private static final Map<String,String> sLayerFileMap;
	
	static {
		// The trailing run of non-backslash characters is replaced, so a root of C:\Apps\SW
		// becomes C:\Apps\Documentation; a root ending in a backslash has no such run and is kept
		// unchanged.
		String pdnaRoot = System.getenv("PDNAROOT");
		if (pdnaRoot == null) {
			sManualDir = null;
		} else {
			// build the full path assuming that Documentation dir. is peer dir. to the SW dir.
			sManualDir = pdnaRoot.replaceFirst("[^\\\\]+\\z", "Documentation");
		}
		// The map must exist before initLayerFileMap fills it; swapping these two lines would fail
		// class initialization with a NullPointerException.
		sLayerFileMap = new HashMap<String,String>();
		initLayerFileMap();
	}
	
	
	/**
	 * Callers get null both when PDNAROOT was unset and when the derived folder is absent at the
	 * moment of the call.
	 */
	public static String getManualDirectory() {
		if (sManualDir == null)
			return null;
		if (new File(sManualDir).exists()) {
			return sManualDir;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Tries the option-qualified name first, then the bare model. Example: AO-308 with option
	 * 0x350 gives "AO-308-350", which is found directly; option 0x999 gives "AO-308-999", which is
	 * absent, so "AO-308" is used. Options of 9 or less give the same string both times, except
	 * SL-508, where options above 1 are appended.
	 */
	public static String getManualPathForLayer(LayerModel layerModel) {
		if (sManualDir == null) {
			return null;
		}
		String fileName = sLayerFileMap.get(layerModel.toString(true));
		if (fileName == null) {
			fileName = sLayerFileMap.get(layerModel.toString(false));
		}
		if (fileName == null) {
			return null;
		}
		// Joined with a backslash, matching the backslash-separated directory derived from
		// PDNAROOT.
		String manualPath = sManualDir + "\\" + fileName;
		
		if (new File(manualPath).exists()) {
			return manualPath;
		} else {
			return null;
		}
	}

	
	/**
	 * The gigabit enclosure cases are tested before the firmware case, so a gigabit RACK unit with
	 * PPC_5200 firmware gets DNR_1G_DOC_FN, not a PPC manual. In any other combination, PPC_5200
	 * picks the 1G or plain PPC manual by network type, and everything else yields null.
	 */
	public static String getManualPathForIom(IomModelInfo iomModelInfo) {
		if (sManualDir == null) {
			return null;
		}
		
		String fileName = null;
		if (iomModelInfo.getEnclosureType() == IomEnclosureType.RACK  &&
			iomModelInfo.getNetworkType() == IomNetworkType.GIGABIT_E) {
			fileName = DNR_1G_DOC_FN;
		} else if (iomModelInfo.getEnclosureType() == IomEnclosureType.MILRACK &&
				   iomModelInfo.getNetworkType() == IomNetworkType.GIGABIT_E) {
			fileName = DNR_MIL_DOC_FN;
		} else if (iomModelInfo.getEnclosureType() == IomEnclosureType.MILCUBE &&
				   iomModelInfo.getNetworkType() == IomNetworkType.GIGABIT_E) {
			fileName = DNA_MIL_DOC_FN;
		} else if (iomModelInfo.getFirmwareType() == FirmwareType.PPC_5200) {
			fileName = iomModelInfo.getNetworkType() == IomNetworkType.GIGABIT_E ? DNX_PPC_1G_DOC_FN : DNX_PPC_DOC_FN;
		} else {
			fileName = null;
		}
		
		if (fileName == null) {
			return null;
		}
		String manualPath = sManualDir + "\\" + fileName;
		
		if (new File(manualPath).exists()) {
			return manualPath;
		} else {
			return null;
		}
	}

	
	/**
	 * Keys must equal LayerModel.toString output: the prefix, a dash and the model number in hex,
	 * plus a hex option suffix for option-specific manuals.
	 */
	private static void initLayerFileMap() {
		// all available layer documents
		sLayerFileMap.put("AI-201", "DNx-AI201-Manual.pdf");
		sLayerFileMap.put("AI-202", "DNx-AI202-Manual.pdf");
		sLayerFileMap.put("AI-205", "DNx-AI205-Manual.pdf");
		sLayerFileMap.put("AI-207", "DNx-AI207-Manual.pdf");
		sLayerFileMap.put("AI-208", "DNx-AI208-Manual.pdf");
		sLayerFileMap.put("AI-211", "DNx-AI211-Manual.pdf");
		sLayerFileMap.put("AI-212", "DNx-AI212-Manual.pdf");
		sLayerFileMap.put("AI-217", "DNx-AI217-Manual.pdf");
		sLayerFileMap.put("AI-218", "DNx-AI218-Manual.pdf");
		sLayerFileMap.put("AI-222", "DNx-AI222-Manual.pdf");
		sLayerFileMap.put("AI-224", "DNx-AI224-Manual.pdf");
		sLayerFileMap.put("AI-225", "DNx-AI225-Manual.pdf");
		sLayerFileMap.put("AI-228", "DNx-AI218-Manual.pdf");
		sLayerFileMap.put("AI-248", "DNx-AI248-Manual.pdf");
		sLayerFileMap.put("AI-254", "DNx-AI254-Manual.pdf");
		sLayerFileMap.put("AI-255", "DNx-AI255-Manual.pdf");
		sLayerFileMap.put("AI-256", "DNx-AI256-Manual.pdf");
		sLayerFileMap.put("AO-302", "DNx-AO302-Manual.pdf");
		sLayerFileMap.put("AO-308-350", "DNx-AO308-350-Manual.pdf");
		sLayerFileMap.put("AO-308-352", "DNx-AO308-352-Manual.pdf");
		sLayerFileMap.put("AO-308-353", "DNx-AO308-353-Manual.pdf");
		sLayerFileMap.put("AO-308-420", "DNx-AO308-420-Manual.pdf");
		sLayerFileMap.put("AO-308", "DNx-AO308-Manual.pdf");
		sLayerFileMap.put("AO-318", "DNx-AO318-Manual.pdf");
		sLayerFileMap.put("AO-318-020", "DNx-AO318-Manual.pdf");
		sLayerFileMap.put("AO-332", "DNx-AO332-Manual.pdf");
		sLayerFileMap.put("AO-333", "DNx-AO333-Manual.pdf");
		sLayerFileMap.put("AO-358", "DNx-AO358-Manual.pdf");
		sLayerFileMap.put("AO-364", "DNx-AO364-Manual.pdf");
		sLayerFileMap.put("DIO-401", "DNx-DIO401-2-5-Manual.pdf");
		sLayerFileMap.put("DIO-402", "DNx-DIO401-2-5-Manual.pdf");
		sLayerFileMap.put("DIO-403", "DNx-DIO403-Manual.pdf");
		sLayerFileMap.put("DIO-404", "DNx-DIO404-Manual.pdf");
		sLayerFileMap.put("DIO-405", "DNx-DIO401-2-5-Manual.pdf");
		sLayerFileMap.put("DIO-406", "DNx-DIO406-Manual.pdf");
		sLayerFileMap.put("DIO-416", "DNx-DIO416-Manual.pdf");
		sLayerFileMap.put("DIO-432", "DNx-DIO432-3-Manual.pdf");
		sLayerFileMap.put("DIO-433", "DNx-DIO432-3-Manual.pdf");
		sLayerFileMap.put("DIO-448", "DNx-DIO448-Manual.pdf");
		sLayerFileMap.put("DIO-449", "DNx-DIO449-Manual.pdf");
		sLayerFileMap.put("DIO-452", "DNx-DIO452-Manual.pdf");
		sLayerFileMap.put("DIO-462", "DNx-DIO462-Manual.pdf");
		sLayerFileMap.put("DIO-470", "DNx-DIO470-Manual.pdf");
		sLayerFileMap.put("VR-608", "DNx-VR608-Manual.pdf");
		sLayerFileMap.put("708-453", "DNx-708-453-Manual.pdf");
		sLayerFileMap.put("SL-501", "DNx-SL501-Manual.pdf");
		sLayerFileMap.put("SL-504", "DNx-SL504-Manual.pdf");
		sLayerFileMap.put("SL-508", "DNx-SL508-Manual.pdf");
		sLayerFileMap.put("CAN-503", "DNx-CAN503-Manual.pdf");
		sLayerFileMap.put("429-512", "DNx-429-5xx-Manual.pdf");
		sLayerFileMap.put("429-566", "DNx-429-5xx-Manual.pdf");
		sLayerFileMap.put("1553-553", "DNx-1553-553-Manual.pdf");
		sLayerFileMap.put("AFDX-664", "DNx-664-Manual.pdf");
		sLayerFileMap.put("CT-601", "DNx-CT601-Manual.pdf");
		sLayerFileMap.put("CT-602", "DNx-CT602-Manual.pdf");
		sLayerFileMap.put("CT-651", "DNx-CT651-Manual.pdf");
		sLayerFileMap.put("QUAD-604", "DNx-QUAD604-Manual.pdf");
		sLayerFileMap.put("IRIG-650", "DNx-IRIG650-Manual.pdf");
		sLayerFileMap.put("PC-901", "DNx-PC-90x-Manual.pdf");
		sLayerFileMap.put("PC-902", "DNx-PC-90x-Manual.pdf");
		sLayerFileMap.put("PC-903", "DNx-PC-90x-Manual.pdf");
		sLayerFileMap.put("PC-911", "DNx-PC-91x-Manual.pdf");
		sLayerFileMap.put("PC-912", "DNx-PC-91x-Manual.pdf");
		sLayerFileMap.put("PC-913", "DNx-PC-91x-Manual.pdf");
	}
}
