/*
 * Opens a cash drawer by picking a model-specific drawer class from the device value set at
 * construction and calling its openDrawer. The Context argument is not used, and unlisted devices
 * do nothing.
 */
package com.zenvatix.compliant.api;

import android.content.Context;

import com.zenvatix.siobase.common.pCompliant;

public class drawerDevice
{
	private pCompliant.InternalDeviceEnum iDevice;

	public drawerDevice (pCompliant.InternalDeviceEnum pDevice)
	{
		iDevice = pDevice;
	}

	public void openDrawer(Context pContext)
	{
		switch (iDevice)
		{
			// The five Poslab models share one implementation through case fall-through.
			case Poslab_EcoPlus:
			case Poslab_EcoPlus_A9:
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch :
			case PosLab_EcoPlus_8Core :
				(new com.zenvatix.compliant.ecoplus.drawerDevice()).openDrawer();
				break;
			case SAP4000 :
				(new com.zenvatix.compliant.sap4000.drawerDevice()).openDrawer();
				break;
			case CHDROID :
				(new com.zenvatix.compliant.chdroid.drawerDevice()).openDrawer();
				break;
			case SunmiT1 :
				(new com.zenvatix.compliant.citaq.drawerDevice()).openDrawer();
				break;
			default :
				break;
		}
	}
}
