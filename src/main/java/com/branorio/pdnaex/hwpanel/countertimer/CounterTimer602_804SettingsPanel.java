/*
 * Settings panel for a CounterTimer602_804Layer that shows only the common layer controls above an
 * empty placeholder panel. The constructor builds this layout and then calls refresh.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.CounterTimer602_804Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;

import javax.swing.JPanel;

public class CounterTimer602_804SettingsPanel extends DeviceLayerSettingsPanel {
	private CounterTimer602_804Layer mDevice;

	public CounterTimer602_804SettingsPanel(CounterTimer602_804Layer device) {
		super(device);

		mDevice = device;

		buildUI();
		refresh();
	}

	private void buildUI() {
		addCommonLayerControls();

		JPanel placeHolder = new JPanel();
		addControl(placeHolder, 0, true, true);
	}
}
