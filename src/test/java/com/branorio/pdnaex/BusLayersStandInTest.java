package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.arinc429.AR429_Message;
import com.branorio.pdnaex.hwmodel.arinc429.AR429_ScheduledMessage;
import com.branorio.pdnaex.hwmodel.arinc429.Arinc429Layer;
import com.branorio.pdnaex.hwmodel.arinc664.Arinc664Layer;
import com.branorio.pdnaex.hwmodel.arinc708.Arinc708Layer;
import com.branorio.pdnaex.hwmodel.can.CAN_Message;
import com.branorio.pdnaex.hwmodel.can.CanLayer;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_BcRtCommand;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_BusControllerChanConfig;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_ChannelMode;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_SendableMessage;
import com.branorio.pdnaex.hwmodel.milstd1553.MilStd1553Layer;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwmodel.serial.SL504_HdlcClkSrc;
import com.branorio.pdnaex.hwmodel.serial.SL504_ModeFlag;
import com.branorio.pdnaex.hwmodel.serial.SL504_PortSettings;
import com.branorio.pdnaex.hwmodel.serial.SL_Baud;
import com.branorio.pdnaex.hwmodel.serial.SL_PortSettings;
import com.branorio.pdnaex.hwmodel.serial.Serial504Layer;
import com.branorio.pdnaex.hwmodel.serial.SerialPortLayer;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Layer jobs of the serial, CAN and avionics bus layers against the stand-in. */
class BusLayersStandInTest {

    @BeforeAll
    static void startProgram() throws Exception {
        useStandIn("powerdna", false, "501", "504", "503", "512", "453", "664", "553");
        start();
    }

    @Test
    void eachLayerRunsItsJob() throws Exception {
        assertEquals(List.of("SerialPortLayer", "Serial504Layer", "CanLayer", "Arinc429Layer", "Arinc708Layer",
                "Arinc664Layer", "MilStd1553Layer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            runLayerJob(layer, layer instanceof Arinc429Layer);
            if (layer instanceof SerialPortLayer) {
                SL_PortSettings d = new SL_PortSettings();
                onEdt(() -> {
                    ((SerialPortLayer) layer).setPortSettings(0, new SL_PortSettings(d.getMode(), SL_Baud.SLB_9600,
                            d.getParity(), d.getDataWidth(), d.getStopBits(), d.isErrorEnabled(), d.isBreakEnabled(),
                            d.isFlowControlEnabled(), d.getTimeout(), true, d.getTermLength(), "END\u0003"));
                    return null;
                });
            }
            assertConfigRoundTrip(layer);
        }
    }

    @Test
    void serial504PortSettingsComeBackFromTheConfigDocument() throws Exception {
        Serial504Layer layer = (Serial504Layer) iom().getDeviceLayers()[1];
        SL504_PortSettings d = new SL504_PortSettings();
        SL504_PortSettings settings = new SL504_PortSettings(true, d.getProtocol(), SL504_ModeFlag.SLM_TX_OFF,
                SL504_ModeFlag.SLM_RX_OFF, d.getPhysicalBus(), d.getPhysicalFlags(), true, d.getHdlcUnderrunSeq(),
                115200, d.getHdlcEncoding(), SL504_HdlcClkSrc.SLH_TX_BRG, SL504_HdlcClkSrc.SLH_RX_BRG,
                d.getHdlcCrcMode(), d.getHdlcFilterMode(), d.getHdlcPreamble(), 2, d.getHdlcIdleChar());
        onEdt(() -> {
            layer.setPortSettings(0, settings);
            String saved = layer.makeStorableConfig().toYamlStr();
            layer.setPortSettings(0, d);
            layer.loadStorableConfig(StorableConfig.newFromYamlStr(saved));
            return null;
        });
        assertEquals(settings, layer.getPortSettings(0));
        assertEquals(SL504_ModeFlag.SLM_RX_OFF, layer.getPortSettings(0).getModeFlagRx());
        assertEquals(SL504_HdlcClkSrc.SLH_TX_BRG, layer.getPortSettings(0).getHdlcClkSrcTx());
    }

    @Test
    void arinc429ScheduledMessagesAreKeptAndSent() throws Exception {
        Arinc429Layer layer = (Arinc429Layer) iom().getDeviceLayers()[3];
        select(layer);
        onEdt(() -> {
            layer.setChanTransmitMessages(0, List.of(new AR429_ScheduledMessage(new AR429_Message(0x155, 0x12, 1, 3, 0), 100),
                    new AR429_ScheduledMessage(new AR429_Message(7, 0xA0, 0, 0, 1), null)));
            return null;
        });
        menu("Store Config");
        assertConfigRoundTrip(layer);
        assertEquals(2, layer.getChanTransmitMessages(0).size());
        onEdt(() -> {
            layer.toggleBusRunning();
            return null;
        });
        assertTrue(layer.isBusRunning());
        onEdt(() -> {
            layer.stopBusRunning();
            return null;
        });
        assertEquals(List.of(), sMessages);
    }

    @Test
    void arinc664StatisticsShowEveryField() throws Exception {
        Arinc664Layer layer = (Arinc664Layer) iom().getDeviceLayers()[5];
        select(layer);
        menu("Start Reading Input Data");
        waitFor(layer::hasInputData);
        menu("Stop Reading Input Data");
        assertEquals(0, layer.getStatistics()[1].get("pkts_rcv_s"));
        assertEquals(0, layer.getStatistics()[1].get("msgs_icmp"));
        JSplitPane splitter = (JSplitPane) field(PdxMainFrame.getInstance(), "mMainSplitter");
        for (JLabel label : onEdt(() -> findAll(splitter.getRightComponent(), JLabel.class)))
            assertFalse(label.getText() != null && label.getText().contains("null"), label.getText());
        assertEquals(List.of(), sMessages);
    }

    @Test
    void milStd1553BusControllerSendsAndStops() throws Exception {
        MilStd1553Layer layer = (MilStd1553Layer) iom().getDeviceLayers()[6];
        select(layer);
        MS1553_SendableMessage message = new MS1553_SendableMessage(new MS1553_BcRtCommand(5, 3, 2),
                new short[] {0x1234, 0x5678}, false, 0);
        onEdt(() -> {
            layer.setChannelMode(0, MS1553_ChannelMode.BUS_WRITER);
            layer.setChanBusControlConfig(0, new MS1553_BusControllerChanConfig(
                    new MS1553_SendableMessage[] {message}, true, 1));
            return null;
        });
        assertConfigRoundTrip(layer);
        for (int run = 0; run < 5; run++) {
            onEdt(() -> {
                layer.toggleBusRunning();
                return null;
            });
            assertTrue(layer.isBusRunning());
            Thread.sleep(100);
            onEdt(() -> {
                layer.stopBusRunning();
                return null;
            });
            assertFalse(layer.isBusRunning());
        }
        assertEquals(List.of(), sMessages);
    }

    @Test
    void busesStartSendAndStop() throws Exception {
        JSplitPane splitter = (JSplitPane) field(PdxMainFrame.getInstance(), "mMainSplitter");
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            if (!(layer instanceof RunnableBusDevice))
                continue;
            select(layer);
            onEdt(() -> {
                if (layer instanceof Serial504Layer) {
                    for (JCheckBox box : findAll(splitter.getRightComponent(), JCheckBox.class))
                        if (box.getText().equals("Enable (on Start Bus)") && !box.isSelected())
                            box.doClick(0);
                    ((Serial504Layer) layer).toggleBusRunning();
                    ((Serial504Layer) layer).sendChanMessage(0, "AT\r".getBytes());
                } else if (layer instanceof SerialPortLayer) {
                    ((SerialPortLayer) layer).toggleBusRunning();
                    ((SerialPortLayer) layer).sendChanMessage(0, "AT\r".getBytes());
                } else if (layer instanceof CanLayer) {
                    ((CanLayer) layer).toggleBusRunning();
                    ((CanLayer) layer).sendMessage(new CAN_Message(0, 0x123, new byte[] {1, 2, 3}));
                } else if (layer instanceof Arinc429Layer) {
                    ((Arinc429Layer) layer).toggleBusRunning();
                } else if (layer instanceof Arinc708Layer) {
                    ((Arinc708Layer) layer).toggleBusRunning();
                } else if (layer instanceof MilStd1553Layer) {
                    ((MilStd1553Layer) layer).toggleBusRunning();
                }
                return null;
            });
            assertRunsThenStops((RunnableBusDevice) layer);
        }
        assertEquals(List.of(), sMessages);
        assertEquals(List.of(), sErrors);
    }
}
