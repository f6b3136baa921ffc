/*
 * Shows one AI254_ChannelPane per channel of a 254 layer inside a scroll pane. refresh() loads
 * each channel's settings into its pane and enables the panes only in FULL access mode, then
 * refreshInputs() passes the latest per-channel input values, or null when there is no data. A
 * change in a pane is written back to the device through stateChanged, except while refresh holds
 * the mIsRefreshing guard.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn254Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.GuiUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogIn254SettingsPanel extends DeviceLayerSettingsPanel
        implements InputSettingsPanel, ChangeListener
{

    /**
     * Per instance, so each panel holds its own panes. Index i holds the pane created for
     * channel i, with the voltage range of this panel's device.
     */
    private List<AI254_ChannelPane> mChannelPaneCache = new ArrayList<>();

	private AnalogIn254Layer        mDevice;
	/**
	 * Set for the whole of refresh so configs loaded into the panes are not echoed back to the
	 * device by stateChanged.
	 */
	private boolean mIsRefreshing;

	private JScrollPane             mChannelsScrollPane;
	private AI254_ChannelPane[]     mChannelPanes;

	public AnalogIn254SettingsPanel(AnalogIn254Layer device)
	{
		super(device);

		mDevice = device;

		buildUI();
		refresh();
	}

	@Override
	public void refreshInputs()
    {
		if (mDevice.hasInputData())
		{
			for (int i = 0; i < mDevice.getChannelCount(); i++)
			{
			    // mChannelPanes was sized from getChannelCount in buildUI, so the index matches as
			    // long as the count is unchanged.
			    mChannelPanes[i].setInputValues(mDevice.getInputValues(i));
			}
		}
		else
		{
			for (int i = 0; i < mDevice.getChannelCount(); i++)
			{
            	mChannelPanes[i].setInputValues(null);
			}
		}
	}

	@Override
	public void refresh()
	{
		super.refresh();

	    mIsRefreshing = true;

	    IomAccessMode access_mode = mDevice.getParentIoModule().getAccessMode();
	    for (int ch = 0; ch < mDevice.getChannelCount(); ch++)
	    {
	        mChannelPanes[ch].setConfig(mDevice.getChannelSettings(ch));
	        mChannelPanes[ch].setEnabled(access_mode == IomAccessMode.FULL);
	    }

	    // Called inside the guarded window, unlike the 224 panel, which calls it after clearing
	    // its flag.
	    refreshInputs();

	    mIsRefreshing = false;
	}

    @Override
    public void stateChanged(ChangeEvent e) {
        if (mIsRefreshing) {
            return;
        }
        // The cast holds because buildUI registers this listener only on AI254_ChannelPane
        // instances.
        AI254_ChannelPane channel_panel = (AI254_ChannelPane)e.getSource();
        int channel_num = channel_panel.getChannelNum();
        mDevice.setChannelSettings(channel_num, channel_panel.getConfig());
    }

    @Override
    public void showInputTab()
    {

    }

    private void buildUI()
	{
		addCommonLayerControls();

        mChannelPanes = new AI254_ChannelPane[mDevice.getChannelCount()];
        for (int i = 0; i < mChannelPanes.length; i++)
        {
            // A pane is created only when the cache has none for index i; otherwise the cached
            // pane is reused. A pane keeps the voltage range it was created with.
            if (mChannelPaneCache.size() <= i)
            {
                mChannelPaneCache.add(new AI254_ChannelPane(i, mDevice.getVoltageRange()));
            }
            mChannelPanes[i] = mChannelPaneCache.get(i);
            mChannelPanes[i].setChangeListener(this);
        }
        JPanel multi_port_panel = buildMultiPortsPane(mChannelPanes);
        mChannelsScrollPane = new JScrollPane(multi_port_panel);
        GuiUtils.resizeScrollPaneToContents(mChannelsScrollPane);
        // Scrolls 20 pixels per arrow or wheel step.
        mChannelsScrollPane.getVerticalScrollBar().setUnitIncrement(20);
        addControl(mChannelsScrollPane, 3, true, true);
	}
}
