package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.IOModule;

import org.junit.jupiter.api.Test;

class ZzSmokeTest {
    @Test
    void smoke() throws Exception {
        String[] layers = System.getProperty("layers").split(",");
        useStandIn("powerdna", false, layers);
        start();
        IOModule iom = iom();
        System.out.println("LAYERS " + iom.getDeviceLayers().length);
        select(iom);
        for (DeviceLayer layer : iom.getDeviceLayers()) {
            int before = sMessages.size() + sErrors.size();
            System.out.println("== " + layer.getModelName() + " " + layer.getClass().getSimpleName());
            try { select(layer); } catch (Throwable t) { System.out.println("SELECT FAIL " + t); }
            if (layer instanceof InputDevice && ((InputDevice) layer).canReadInputData()) {
                try { onEdt(() -> { ((InputDevice) layer).readInputData(); return null; }); } catch (Throwable t) { System.out.println("READ FAIL " + t); t.printStackTrace(System.out); }
            }
            try { onEdt(() -> { layer.writeConfig(); layer.readConfig(); return null; }); } catch (Throwable t) { System.out.println("WRITE FAIL " + t); t.printStackTrace(System.out);}
            Thread.sleep(300);
            synchronized (sMessages) { for (int i = 0; i < sMessages.size(); i++) System.out.println("MSG " + sMessages.get(i)); sMessages.clear(); }
            synchronized (sErrors) { for (Throwable t : sErrors) System.out.println("ERR " + t + " @ " + (t.getStackTrace().length > 0 ? t.getStackTrace()[0] : "")); sErrors.clear(); }
        }
    }
}
