/*
 * Builds a YAML report of the host PC and every IO module it lists, each module's CPU and device
 * layers in turn, with status words and power readings. The constructor does all the hardware
 * queries and fills the one report tree, and toString only renders that tree, so the report is a
 * snapshot taken at construction. Failures while fetching layer logic versions or layer error
 * status are swallowed so a partial report is still produced. Any other DqCmdException from the
 * hardware reads is thrown out of the constructor.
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
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.ErrorStatusWords;
import com.branorio.pdnaex.hwmodel.HostPC;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwmodel.arinc664.Arinc664Layer;
import com.branorio.pdnaex.hwpanel.IOModuleSettingsPanel;
import com.branorio.util.StringUtils;

import java.awt.Frame;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

// This class produces a YAML report summarizing the host PC and the connected PowerDNA hardware.
public class HardwareReportYamlMaker
{
	/**
	 * Document type handed to StorableConfig as the report root's type.
	 */
	public static final String DOCTYPE_VALUE = "PowerDNA-Hardware-Report";
	/**
	 * Date-only medium format, used for layer calibration dates; the report date uses a separate
	 * date-time format.
	 */
	private static final DateFormat sDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

	/**
	 * Root of the report, filled once in the constructor and serialized by toString.
	 */
	private StorableConfig mReportInfo;

	/**
	 * Queries the hardware for every IO module, so it can block on network calls; parent is only
	 * forwarded to IOModuleAuthenticator.
	 */
	public HardwareReportYamlMaker(Frame parent, HostPC hostPC) throws DqCmdException
	{
		super();
		
		mReportInfo = new StorableConfig(DOCTYPE_VALUE);
		
		mReportInfo.putString("Report Date", DateFormat.getDateTimeInstance().format(new Date()));
		mReportInfo.putMap("Host PC", makeHostPcInfo(parent, hostPC));
	}

	private ConfigMap makeHostPcInfo(Frame parent, HostPC hostPC) throws DqCmdException
	{
		ConfigMap report = new ConfigMap();
		
		report.putString("IP", hostPC.getIPAddressString());
		report.putString("MTU", hostPC.getMTUString());
		report.putString("Platform", hostPC.getOSString());
		report.putString("PowerDNA Explorer version", AboutBox.getVersionString());
		
		// One entry per IO module, in the order getIOModules returns them.
		List<ConfigMap> iomInfos = new ArrayList<ConfigMap>();
		
		for (IOModule iom : hostPC.getIOModules())
		{
			iomInfos.add(makeIomInfo(parent, iom));
		}
		
		report.putMapList("IOMs", iomInfos);
		
		return report;
	}

	private ConfigMap makeIomInfo(Frame parent, IOModule iom) throws DqCmdException
	{
		ConfigMap report = new ConfigMap();
		
		report.putString("Name", iom.getName());
		report.putString("IP", iom.getIpAddress().getHostAddress());
		
		// The && short-circuits, so authentication is only attempted when some layer lacks a logic
		// version; if retrieval fails those layers later show "[Unknown]" under Logic.
		if (iom.hasLayersWithoutLogicVersion() && (new IOModuleAuthenticator(parent, iom)).authenticate(false))
		{
			try
			{
				iom.retrieveLayerLogicVersions();
			}
			catch (DqCmdException e)
			{
				// ignore
			}
		}

		// Stays null when the status read fails, and makeCpuInfo and makeLayerInfo then leave out
		// the ST/POST/FW/LG fields.
		ErrorStatusWords[] layerStatus = null;
		
		try
		{
			layerStatus = iom.readAllLayerErrorStatus();
		}
		catch (DqCmdException e)
		{
			// ignore
		}
		
		List<ConfigMap> layerInfos = new ArrayList<ConfigMap>();
		
		// The CPU entry always comes first, matching index 0 of the status array.
		layerInfos.add(makeCpuInfo(iom, layerStatus));
		
		for (DeviceLayer layer : iom.getDeviceLayers())
		{
			layerInfos.add(makeLayerInfo(layer, layerStatus));
		}
		
		report.putMapList("Layers", layerInfos);
		
		return report;
	}

	private ConfigMap makeCpuInfo(IOModule iom, ErrorStatusWords[] layerStatus) throws DqCmdException
	{
		ConfigMap report = new ConfigMap();
		
		report.putString("Layer", "CPU");
		report.putString("Model", iom.getModelInfo().getProductDescription());
		report.putString("S/N", iom.getSerialNumber());
		report.putString("Logic", iom.getCpuLogicVersionStr());
		report.putString("FW Ver", iom.getFirmwareVersion().toString());
		report.putString("U-Boot Ver", iom.getUBootVersionStr());
		report.putString("SD Type", iom.getSdTypeStr());
		// The key is only written when writes are disabled, so its absence means writable.
		if (!iom.isNVMemoryWritable())
		{
			report.putString("NVM writes", "DISABLED");
		}
		
		if (layerStatus != null)
		{
			// Index 0 of the status array belongs to the CPU; device layers start at index 1.
			addStatusInfo(report, layerStatus[0]);
		}
		
		// Input data is read at most once here: a cached copy is reused, otherwise one read is
		// made before the power values below are taken.
		if (iom.canReadInputData())
		{
			if (!iom.hasInputData())
			{
				iom.readInputData();
			}
			
			if (iom.hasPowerDcLayer())
			{
				PowerDcLayerChannel[] chans = IOModuleSettingsPanel.RACK_INPUT_DC_CHANS;
				
				report.putMap("Power Layer", makePowerValueInfo(iom.getModelInfo(), Arrays.asList(chans), iom.getPowerDcInputValues(chans)));
			}
			
			if (iom.hasPower1GbLayer())
			{
				// Rack enclosures use the rack channel set; every other enclosure type gets the
				// cube set.
				Power1GbLayerChannel[] chans = (iom.getModelInfo().getEnclosureType() == IomEnclosureType.RACK) ? IOModuleSettingsPanel.RACK_INPUT_1GB_CHANS : IOModuleSettingsPanel.CUBE_INPUT_1GB_CHANS;
				
				report.putMap("CPU Power", makePowerValueInfo(iom.getModelInfo(), Arrays.asList(chans), iom.getPower1GbInputValues(chans)));
			}
			
			if (iom.hasPower1GbMilRackLayer())
			{
				Power1GbMilRackLayerChannel[] chans = IOModuleSettingsPanel.MILRACK_INPUT_1GB_CHANS;
				
				report.putMap("CPU Power", makePowerValueInfo(iom.getModelInfo(), Arrays.asList(chans), iom.getPower1GbMilRackInputValues(chans)));
			}
		
			if (iom.hasPowerMilCubeLayer())
			{
				PowerMilCubeLayerChannel[] chans = IOModuleSettingsPanel.MILCUBE_INPUT_DC_CHANS;
				
				report.putMap("Power Protection", makePowerValueInfo(iom.getModelInfo(), Arrays.asList(chans), iom.getPowerProtectionInputValues(chans)));
			}
			
			if (iom.hasCoolingMilCubeLayer())
			{
				CoolingLayerChannel[] chans = IOModuleSettingsPanel.MILCUBE_INPUT_COOLING_CHANS;
				
				report.putMap("Cooling", makePowerValueInfo(iom.getModelInfo(), Arrays.asList(chans), iom.getCoolingInputValues(chans)));
			}
		}
		
		return report;
	}
	
	// Maps each channel's description to its value, formatted with the unit of its value type.
	private ConfigMap makePowerValueInfo(IomModelInfo modelInfo, List<? extends PowerLayerChannelEnumBase> chans, double[] values)
	{
		ConfigMap map = new ConfigMap();
		
		// chans and values are parallel, so values must be at least as long as chans.
		for (int i = 0; i < chans.size(); i++)
		{
			String name = chans.get(i).getDescription(modelInfo);
			// Two decimals with a unit appended below, e.g. a VOLTAGE value of 4.5 becomes "4.50
			// V"; a value type not listed gets no unit.
			String value = String.format("%1.2f", values[i]);
			
			switch (chans.get(i).getValueType())
			{
				case VOLTAGE:
					value += " V";
					break;
					
				case CURRENT:
					value += " A";
					break;
					
				case TEMPERATURE:
					value += " C";
					break;
					
				default:
					break;
			}

			map.putString(name, value);
		}
		
		return map;
	}

	private ConfigMap makeLayerInfo(DeviceLayer layer, ErrorStatusWords[] layerStatus)
	{
		ConfigMap report = new ConfigMap();
		
		// Layer number shown with a "Dev" prefix, e.g. layer 0 becomes "Dev0".
		report.putString("Layer", "Dev" + layer.getLayerNumber());
		report.putString("Model", layer.getModelName());
		report.putString("S/N", layer.getSerialNumber());
		// Null when the logic version was never retrieved, for example when the step in
		// makeIomInfo was skipped or failed.
		report.putString("Logic", (layer.getLogicVersion() == null) ? "[Unknown]" : layer.getLogicVersion().toString());
		report.putString("Calib.", sDateFormat.format(layer.getCalibrationDate()));
		
		if (layerStatus != null)
		{
			// Offset by one because index 0 is the CPU, so layer 0 reads index 1.
			addStatusInfo(report, layerStatus[layer.getLayerNumber()+1]);
		}
		
		if (layer.getModelNumber() == 1636)
		{
			// The cast relies on model 1636 always being an Arinc664Layer.
			report.putString("Version", ((Arinc664Layer)layer).getFirmwareVersion());			
		}
		
		return report;
	}

	private void addStatusInfo(ConfigMap map, ErrorStatusWords status)
	{
		// Each of the four status words is written under a short key as hex followed by its flag
		// strings.
		map.putString("ST", makeStatusDescription(status.getStateStatusWord(), status.getStateStatusStrings()));
		map.putString("POST", makeStatusDescription(status.getPostStatusWord(), status.getPostStatusStrings()));
		map.putString("FW", makeStatusDescription(status.getFirmwareStatusWord(), status.getFirmwareStatusStrings()));
		map.putString("LG", makeStatusDescription(status.getLogicStatusWord(), status.getLogicStatusStrings()));
	}

	private String makeStatusDescription(int value, String[] flagStrings)
	{
		StringBuilder sb = new StringBuilder();
		
		// Eight upper-case hex digits, zero-padded, e.g. 26 becomes "0000001A".
		sb.append(String.format("%08X", value));
		
		// With no flag strings only the hex value is written, without parentheses.
		if (flagStrings.length > 0)
		{
			sb.append(" (");
			sb.append(StringUtils.joinStrings(", ", flagStrings));
			sb.append(")");
		}
		
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return mReportInfo.toYamlStr();
	}

}
