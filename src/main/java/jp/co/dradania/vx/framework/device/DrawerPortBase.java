package jp.co.dradania.vx.framework.device;

/**
 * A port a cash drawer hangs on: the register I/O board (RegIODrawerPort) or a line printer's
 * drawer kick (LinePrinterDrawerPort). Drawer talks to either through this type.
 */
public abstract class DrawerPortBase {

	public abstract int open();

	/** Ports that take no mode or host open as with open(). */
	public int open(int openMode, String host) {
		return open();
	}

	public abstract int close();

	public abstract int getStatus(int drawerNo, boolean[] status);

	public abstract int setOpen(int drawerNo);
}
