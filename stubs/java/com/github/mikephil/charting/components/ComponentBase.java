// Stand-in for com.github.mikephil.charting.components.ComponentBase (MPAndroidChart, not served
// here). A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be switched off (axis, legend, description).
 */
public abstract class ComponentBase
{
	private boolean enabled = true;

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
