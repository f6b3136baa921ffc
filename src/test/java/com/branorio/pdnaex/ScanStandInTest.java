package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** P2 in normal mode: the scan of the Address Ranges setting finds the stand-in IOM. */
class ScanStandInTest {

    @Test
    void scanFindsTheStandInWithItsLayers() throws Exception {
        useStandIn("powerdna", false, "201", "403", "501", "553", "504");
        start();
        IOModule iom = iom();
        assertEquals("IOM_StandIn", iom.getName());
        assertEquals("0004321", iom.getSerialNumber());
        assertEquals("127.0.0.1", iom.getIpAddress().getHostAddress());
        List<String> classes = new ArrayList<>();
        for (DeviceLayer layer : iom.getDeviceLayers())
            classes.add(layer.getClass().getSimpleName());
        assertEquals(List.of("AnalogInputLayer", "DigitalIO403Layer", "SerialPortLayer", "MilStd1553Layer", "Serial504Layer"),
                classes);

        // Selecting each device in the tree is what reads its config.
        select(iom);
        assertTrue(iom.wasConfigRead());
        for (DeviceLayer layer : iom.getDeviceLayers()) {
            select(layer);
            assertTrue(layer.wasConfigRead(), layer.getModelName());
        }
        assertEquals(List.of(), sErrors);
        assertEquals(List.of(), sMessages);

        // a rescan disposes the IOM it replaces, and with it the SL-504 layer's receive poller
        Thread poller = (Thread) field(iom.getDeviceLayers()[4], "mBusMonitorThread");
        menu("Scan Network");
        // The new IOM must be a different object from the one kept above, which shows the host
        // replaced it.
        waitFor(() -> onEdt(() -> host().getIOModules().length == 1 && host().getIOModules()[0] != iom));
        waitFor(() -> !poller.isAlive());
    }
}
