/*
 * Shows one AI255_ChannelPane per channel of a 255 layer in a scroll pane and keeps the panes and
 * the device in step. refresh() loads each channel's settings, enables editing only in FULL access
 * mode, updates input values and, when the device supports it, ADC values, then resizes the scroll
 * pane and revalidates. stateChanged also resizes and revalidates on every pane event. Outside a
 * refresh it writes the pane's config to the device and reloads every pane. The mIsRefreshing
 * guard stops events raised by that reload from writing again.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn255Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.GuiUtils;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogIn255SettingsPanel extends DeviceLayerSettingsPanel
        implements InputSettingsPanel, ChangeListener {
	private AnalogIn255Layer	mDevice;
	private boolean mIsRefreshing;

	private JScrollPane             mChannelsScrollPane;
	private AI255_ChannelPane[]     mChannelPanes;

	public AnalogIn255SettingsPanel(AnalogIn255Layer device) {
		super(device);
		mDevice = device;
		buildUI();
		refresh();
	}

	@Override
	public void refreshInputs() {
		if (mDevice.hasInputData()) {
			for (int i = 0; i < mDevice.getChannelCount(); i++) {
                mChannelPanes[i].setInputValues(mDevice.getInputValues(i));
                // ADC values are sent only when supported, matching the flag each pane was built
                // with in buildUI.
                if (mDevice.supportsAdcInput()) {
                    mChannelPanes[i].setAdcValues(mDevice.getChannelAdcValues(i));
                }
			}
		} else {
			for (int i = 0; i < mDevice.getChannelCount(); i++) {
			    mChannelPanes[i].setInputValues(null);
			    if (mDevice.supportsAdcInput()) {
                    mChannelPanes[i].setAdcValues(null);
                }
			}
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		mIsRefreshing = true;
		IomAccessMode accessMode = mDevice.getParentIoModule()
				.getAccessMode();
		for (int ch = 0; ch < mDevice.getChannelCount(); ch++) {
            mChannelPanes[ch].setConfig(mDevice.getChannelSettings(ch));
            mChannelPanes[ch].setEnabled(accessMode == IomAccessMode.FULL);
		}
		refreshInputs();
		// Resized after the configs are loaded so the scroll pane fits the panes' current
		// contents; validate then lays the panel out again.
		GuiUtils.resizeScrollPaneToContents(mChannelsScrollPane);
		validate();
		mIsRefreshing = false;
	}

    @Override
    public void stateChanged(ChangeEvent e) {
        // These run before the guard, so they also happen for events raised during refresh.
        GuiUtils.resizeScrollPaneToContents(mChannelsScrollPane);
        validate();
        if (mIsRefreshing) {
            return;
        }
        AI255_ChannelPane channel_panel = (AI255_ChannelPane)e.getSource();
        int channel_num = channel_panel.getChannelNum();
        mDevice.setChannelSettings(channel_num, channel_panel.getConfig());
        // Reloads every pane from the device after the write. Change events that setConfig raises
        // during this reload stop at the guard, so the write is not repeated.
        refresh();
    }

	@Override
	public void showInputTab()
	{

	}

	private void buildUI() {
		addCommonLayerControls();

        mChannelPanes = new AI255_ChannelPane[mDevice.getChannelCount()];
        for (int i = 0; i < mChannelPanes.length; i++) {
            // The flag tells each pane whether the device provides ADC values to display.
            mChannelPanes[i] = new AI255_ChannelPane(i, mDevice.supportsAdcInput());
            mChannelPanes[i].setChangeListener(this);
        }
        JPanel multiPortPanel = buildMultiPortsPane(mChannelPanes);
        mChannelsScrollPane = new JScrollPane(multiPortPanel);
        GuiUtils.resizeScrollPaneToContents(mChannelsScrollPane);
        mChannelsScrollPane.getVerticalScrollBar().setUnitIncrement(20);
        addControl(mChannelsScrollPane, 3, true, true);
	}
}
