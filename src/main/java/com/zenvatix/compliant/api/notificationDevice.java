/*
 * Forwards activate, deactivate and timed activate-then-deactivate requests to a new citaq
 * notification object when the device is Citaq or Citaq2I; any other device value is ignored. Each
 * call creates a fresh object, so no state is kept here between calls.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.siobase.common.pCompliant;

public class notificationDevice
{
	public void activate(pCompliant.InternalDeviceEnum iDevice)
	{
		switch (iDevice)
		{
			case Citaq:
			case Citaq2I:
				(new com.zenvatix.compliant.citaq.notificationDevice()).activate();
			default :
				break;
		}
	}

	public void deactivate(pCompliant.InternalDeviceEnum iDevice)
	{
		switch (iDevice)
		{
			case Citaq:
			case Citaq2I:
				(new com.zenvatix.compliant.citaq.notificationDevice()).deactivate();
			default :
				break;
		}
	}

	public void activateAndDeactivate(pCompliant.InternalDeviceEnum iDevice,long iduration)
	{
		switch (iDevice)
		{
			case Citaq:
			case Citaq2I:
				(new com.zenvatix.compliant.citaq.notificationDevice()).activateAndDeactivate(iduration);
			default :
				break;
		}
	}
}
