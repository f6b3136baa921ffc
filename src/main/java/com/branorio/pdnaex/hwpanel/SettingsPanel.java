package com.branorio.pdnaex.hwpanel;

import com.branorio.ui.controlpanel.VerticalControlPanel;

/**
 * Base class for settings panels whose controls can be refreshed.
 */
public abstract class SettingsPanel extends VerticalControlPanel
{
    /**
     * Reloads the panel's controls; subclasses call it once their controls exist.
     */
    public abstract void refresh();
}
