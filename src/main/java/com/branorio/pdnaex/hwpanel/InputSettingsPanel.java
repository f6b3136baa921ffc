/*
 * Lets a settings panel refresh its live input readings and show an input tab.
 */
package com.branorio.pdnaex.hwpanel;

public interface InputSettingsPanel {
	public void refreshInputs();

	public void showInputTab();
}
