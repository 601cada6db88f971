/*
 * Names the reader models the app can select; NONE stands for no hardware reader. Ordinals differ
 * from the SupportedDevices ids, so map between them through SupportedDevices.
 */
package net.velvezo.cardreader.manager;

public enum CardReaderDevice
{
	NONE,
	ANYWHERE_WALKER,
	ANYWHERE_NOMAD,
	ANYWHERE_RAMBLER,
	ANYWHERE_ROVER,
	IDTECH_UNIMAG,
	MIURA,
	ANYWHERE_NOMAD_BT,
	MAGTEK
}
