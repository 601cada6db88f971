/*
 * Runs the application's one-time startup sequence: a license check, then configuration, database
 * placement and conversion, region, currency, catalog, devices and receivers, after which a
 * background service may be started. Initialize drives the steps in a fixed order. Most steps read
 * and write static state on cMain, gsCore, cCore and the gsConfigData store, so later steps depend
 * on values that earlier ones leave behind. The callback receives localized progress text at three
 * points. Helpers compute grid defaults from the screen size, normalize the till number, move
 * database files between internal and external storage, and bulk-load user and permission rows.
 */
package com.zenvatix.siodroid;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.lanritec.sdk.api.ApiConfiguration;
import com.lanritec.sdk.api.LanriTecApi;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pRegionDictionarys;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.gsSubscriptorBinder;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataDomainBinder;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.database.gsGenericDataSubscriptorBinder;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractSubscriptorBinder;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdPermisoUsuario;
import com.zenvatix.siodroid.commons.persistence.sdUsuario;
import com.zenvatix.siodroid.components.cProgressDialog;
import com.zenvatix.siodroid.database.cCreateStruct;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.server.Core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class cSecuence {
	
	/**
	 * Receives localized progress text. Initialize calls onStep up to three times, and only when
	 * the license check passes and the sequence has not run yet, so a null callback is tolerated
	 * only in those other cases.
	 */
	public static interface RequestCallback{
		public void onStep(String Message);
	}
	
	/**
	 * The single Bluetooth ACL receiver currently registered. It is kept so it can be unregistered
	 * before a new one is registered, and it is null when none is registered.
	 */
	private static rBluetooth bluetoothReceiver;
	
	/**
	 * Becomes true only after schema conversion succeeded and the main steps ran. While it is
	 * true, Initialize skips the whole sequence and returns 0.
	 */
	public static Boolean isInitialized=false;
	
	/**
	 * Returns 0 on success or when already initialized, -2 when cLicenseManager.isPragmaSuitable()
	 * is false, and -1 when ConvertDatabase fails. After -1 the flag stays false, so the next call
	 * repeats every step, including those that ran before the conversion.
	 */
	@SuppressLint("Recycle")
	public static int Initialize(RequestCallback callback, Resources gRes) {

		int resultado=0;
		
		if (!cLicenseManager.isPragmaSuitable()) {

			resultado=-2;
			
		} else {
			
			if (!isInitialized) {
				
				callback.onStep( cCommon.getLanguageString(R.string.iniciando));

				// The SD card flag is copied before InitializeDatabases, which reads the same
				// preference to decide whether files must move.
				InitializeParams();

				InitializeSubscriptors();

				InitializePuestos(gRes);

				// Connections are named here, before ConvertDatabase and every later step that
				// opens the "main", "reg" or "catalog" connections.
				InitializeDatabases();

				callback.onStep( cCommon.getLanguageString(R.string.bbddconfiguradas));

				// Every step in this branch reads configuration or tables through the converted
				// database, so none of them runs when conversion fails.
				if (ConvertDatabase()) {

					InitializeRegion();

					InitializeDivisa();

					cDBUsuarios.CheckPermissionTable();

					InitializeTickets();

					InitializeLicenseKind();

					InitializeCatalog();

					InitializeDevices();

					InitializeBroadcastReceiver();

					InitializeDefaultValues();

					InitializeMarcajes();
					
					InitializePostDatabaseActions();

					ForceDataPerRegion();

					callback.onStep( cCommon.getLanguageString(R.string.procesofinalizado));

					// The flag is set before the second ForceDataPerRegion, the database log hook
					// and the service start. An exception in those still leaves it true.
					isInitialized = true;

					ForceDataPerRegion();

					InitializeDatabaseLog();

					cLicenseManager.removeOnCheckExpiredDemoCallback();

					// Server mode needs license kind SIODROIDSERVER and a false result from
					// isDemoExpired(true).
					boolean isSERVER = (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) && !cLicenseManager.isDemoExpired(true);

					// Core starts when the ed_autostart preference is true (default false) or in
					// server mode. Otherwise no service is started here.
					if (PreferenceManager.getDefaultSharedPreferences(cMain.context).getBoolean("ed_autostart", false) || isSERVER) {

						cMain.context.startService(new Intent(cMain.context, Core.class));

					}

				} else {

					resultado=-1;

				}
			}
		}
		
		return  resultado;
	}
	
	/**
	 * Repeats only the tail of Initialize (demo callback removal and the conditional Core start)
	 * without rerunning any setup step. It needs cMain.context to be set.
	 */
	public static void RestartServices() {

		cLicenseManager.removeOnCheckExpiredDemoCallback();

		boolean isSERVER = (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) && !cLicenseManager.isDemoExpired(true);

		if (PreferenceManager.getDefaultSharedPreferences(cMain.context).getBoolean("ed_autostart", false) || isSERVER) {

			cMain.context.startService(new Intent(cMain.context, Core.class));

		}
	}
	
	/**
	 * Deletes the GRIDPRODUCTSDOCCOLUMNS key under both CLNT and CAJA on each successful start.
	 * The GRIDPRODUCTSDOCCOLUM key written by InitializeDefaultValues is a different key and is
	 * not touched.
	 */
	public static void InitializePostDatabaseActions() {
		
		gsConfigData.DelConfig("CLNT", "GRIDPRODUCTSDOCCOLUMNS");
		gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSDOCCOLUMNS");
		
	}

	/**
	 * mUSE_MARCAJES is true only when the stored value is exactly "A". Null, empty or any other
	 * value gives false.
	 */
	public static void InitializeMarcajes() {

		String mResultado=gsConfigData.GetConfig("CLNT", "USE_MARCAJES");

		if (pBasics.isEquals("A", mResultado)) {

			cMain.mUSE_MARCAJES=true;

		} else {

			cMain.mUSE_MARCAJES=false;

		}
	}

	public static void InitializeHelpSystem() {

		cHelpWrapper.initialize();

	}

	/**
	 * Each of the three CLNT keys is written when it is null or empty, or for every key when force
	 * is true. With force=true, HORA becomes "S" and the other two become "N" whatever they held.
	 */
	public static void InitializeDevaultValues_New(boolean force) {

		String mResultado;

		mResultado = gsConfigData.GetConfig("CLNT", "HORA");

		if (!pBasics.isNotNullAndEmpty(mResultado) || force)
			gsConfigData.SetConfig("CLNT", "HORA", "S");


		mResultado = gsConfigData.GetConfig("CLNT", "COMENSALESPRCOCINA");

		if (!pBasics.isNotNullAndEmpty(mResultado) || force)
			gsConfigData.SetConfig("CLNT", "COMENSALESPRCOCINA", "N");


		mResultado = gsConfigData.GetConfig("CLNT", "NUMCOCINAPRTICKET");

		if (!pBasics.isNotNullAndEmpty(mResultado) || force)
			gsConfigData.SetConfig("CLNT", "NUMCOCINAPRTICKET", "N");

	}
	
	/**
	 * Fills in or adjusts CAJA and CLNT configuration keys. Most keys are written only when
	 * missing, but CAJA, SHOWTICKETIMAGES, USE_INFORMEZ and USE_INFORMEZAUTO are rewritten on each
	 * start.
	 */
	public static void InitializeDefaultValues() {

		String mResultado;

		InitializeDevaultValues_New(false);

		if (pBasics.isCitaqH()) {
			mResultado = gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE");
			if (!pBasics.isEquals("S", mResultado)) {
				gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "N");
			}
		} else {
			switch (cMain.currentPragma.PRAGMAKIND) {
				case royal_beta:
				case royal_market:
					mResultado = gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE");
					if (!pBasics.isEquals("S", mResultado)) {
						gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "N");
					}
					break;
				case cashr_beta:
				case cashr_market:
					mResultado = gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE");
					if (!pBasics.isEquals("S", mResultado)) {
						gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "N");
					}
					break;
				case chd_market:
					mResultado = gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE");
					if (!pBasics.isEquals("S", mResultado)) {
						gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "N");
					}
					break;
				default:
					if (!pBasics.isPlus8Inch()) {
						mResultado = gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE");
						if (!pBasics.isEquals("S", mResultado)) {
							gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "N");
						}
					} else {
						mResultado = gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE");
						if (!pBasics.isEquals("N", mResultado)) {
							gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "S");
						}
					}
					break;
			}
		}
		
		// Anything other than exactly "N", including null or empty, becomes "S".
		mResultado=gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES");
		if (!pBasics.isEquals(mResultado, "N")) {gsConfigData.SetConfig("CAJA", "SHOWPRODUCTIMAGES", "S");}
		
		// Every branch below writes "N", so this key holds "N" after the step whatever it held
		// before.
		mResultado=gsConfigData.GetConfig("CAJA", "SHOWTICKETIMAGES");
		if (pBasics.isNotNullAndEmpty(mResultado)) {
			if (!pBasics.isEquals(mResultado, "N")) {gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");} else {gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");}
		} else {
			switch (pCompliant.getDeviceIdentifier()) {
				case Poslab_EcoPlus_A9:	case Poslab_Dynamic_A9_10inch:	case Poslab_EcoPlus:	case PosLab_EcoPlus_8Core: case Poslab_Dynamic_A9_15inch:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
				default:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
			}
		}
		
		// Grid sizes are written only when missing, as the decimal string of the computed default.
		// On an 8-inch generic device this gives "5" rows and "4" columns.
		mResultado=gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSROWS");
		if (!pBasics.isNotNullAndEmpty(mResultado)) {
			mResultado=String.valueOf(getDefaultRows());
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", mResultado);
		}
		
		mResultado=gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
		if (!pBasics.isNotNullAndEmpty(mResultado)) {
			mResultado=String.valueOf(getDefaultCols());
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS", mResultado);
		}
		
		mResultado=gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCROWS");
		if (!pBasics.isNotNullAndEmpty(mResultado)) {
			mResultado=String.valueOf(getDefaultRows());
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSDOCROWS", mResultado);
		}
		
		mResultado=gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM");
		if (!pBasics.isNotNullAndEmpty(mResultado)) {
			mResultado=String.valueOf(getDefaultCols());
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM", mResultado);
		}
		
		//Corregir Número de caja
		mResultado=gsConfigData.GetConfig("CAJA", "CAJA");		
		// The stored till number is rewritten in at least two-digit form on each start. For
		// example, " 3" becomes "03"; null or non-numeric text becomes "01".
		mResultado=normalizeCaja(mResultado);		
		gsConfigData.SetConfig("CAJA", "CAJA", mResultado);
		
		// Key size is set only when missing. A device that is not full size gets "N". A full-size
		// device of 12 inches or more gets "N", and a smaller full-size device gets "S". The
		// document keyboard below follows the same rule.
		mResultado=gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE");
		if (!pBasics.isNotNullAndEmpty(mResultado)){
			if (!pBasics.IsFullSize()) {
				gsConfigData.SetConfig("CAJA", "KEYBOARDKEYSIZE", "N");
			} else {
				if (pBasics.isPlus12Inch()) {
					gsConfigData.SetConfig("CAJA", "KEYBOARDKEYSIZE", "N");
				} else {
					gsConfigData.SetConfig("CAJA", "KEYBOARDKEYSIZE", "S");
				}
			}
		}

		mResultado=gsConfigData.GetConfig("CAJA", "KEYBOARDDOCKEYSIZE");
		if (!pBasics.isNotNullAndEmpty(mResultado)){
			if (!pBasics.IsFullSize()) {
				gsConfigData.SetConfig("CAJA", "KEYBOARDDOCKEYSIZE", "N");
			} else {
				if (pBasics.isPlus12Inch()) {
					gsConfigData.SetConfig("CAJA", "KEYBOARDDOCKEYSIZE", "N");
				} else {
					gsConfigData.SetConfig("CAJA", "KEYBOARDDOCKEYSIZE", "S");
				}
			}
		}

		// USE_INFORMEZ keeps only "I" and USE_INFORMEZAUTO keeps only "M". Any other value,
		// including empty, becomes "A".
		mResultado=gsConfigData.GetConfig("CLNT", "USE_INFORMEZ");
		if (!pBasics.isEquals("I", mResultado)) {
			gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A");
		}
		
		mResultado=gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO");
		if (!pBasics.isEquals("M", mResultado)) {
			gsConfigData.SetConfig("CLNT", "USE_INFORMEZAUTO", "A");
		}
		
		// Default report time "0600" is written only when the key is null or empty.
		mResultado=gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
		if (!pBasics.isNotNullAndEmpty(mResultado)) {
			gsConfigData.SetConfig("CLNT", "USE_INFORMEZHORA", "0600");
		}
		
	}
	
	/**
	 * Calls gsConfigData.Clear() before reading REGION, then copies the region to the provider.
	 * Only for region code "18" does it write PrecioLibre = "N" into tm_Articulos, passing an
	 * empty selection string and no arguments to Modify. Initialize calls this twice.
	 */
	public static void ForceDataPerRegion() {
		
		gsConfigData.Clear();
		
		String REGION=gsConfigData.GetConfig("CLNT", "REGION");

		cCommon.ReplicateRegionFromDBToProvider();

		if (pBasics.isEquals("18", REGION)) {
			
			ContentValues CV;
			
			gsGenericDataSource DS=new gsGenericDataSource(null);
			DS.setConnectionId("main");
			
			CV=new ContentValues();
			CV.put("PrecioLibre","N");
			
			DS.Modify("tm_Articulos", CV, "",new String[]{});
			
			DS.Destroy();
			
		}
		
	}
	
	/**
	 * Parses the trimmed text as an int and formats it with at least two digits. For example, "7"
	 * gives "07", "12" gives "12", "123" gives "123" and "-1" gives "-01". A null argument or
	 * unparseable text throws inside the try, so "01" is returned.
	 */
	protected static String normalizeCaja(String CAJA) {

		String resultado="01";

		try {

			/*sin espacios en blanco*/
			int mCAJA=Integer.parseInt(CAJA.trim());

			DecimalFormat valeFormat = new DecimalFormat("00",psCommon.siodroidDecimalFormatSymbols);
			resultado=valeFormat.format(mCAJA);

		} catch (Exception ignored) {

		}

		return resultado;
		
	}
	
	/**
	 * Rows depend on device and screen size, with the two device checks taking precedence. For
	 * example, 5 inches gives 4, 7 inches gives 5, 10.1 inches gives 4 and 13.3 inches gives 5.
	 * DYNAMICA9 10-inch gives 4 and CHDROID gives 5.
	 */
	public static int getDefaultRows() {
		int mNumCols=4;
		if (pBasics.isDYNAMICA910inch()) {
			mNumCols=4;
		} else {
			if (pBasics.isCHDROID()) {
				mNumCols=5;
			} else {
				if (pBasics.screenInches<=5.5) {
					mNumCols=4;
				} else {
					if (pBasics.screenInches<=8) {
						mNumCols=5;
					} else {
						if (pBasics.screenInches<=10.1) {
							mNumCols=4;
						} else {
							mNumCols=5;
						}
					}
				}
			}
		}
		return mNumCols;
	}
	
	/**
	 * Columns use the same screen-size bands as getDefaultRows. For example, 5.5 inches gives 4, 8
	 * inches gives 4, 10 inches gives 6 and 15 inches gives 7. DYNAMICA9 10-inch and CHDROID both
	 * give 6.
	 */
	public static int getDefaultCols() {
		int mNumCols=6;
		if (pBasics.isDYNAMICA910inch()) {
			mNumCols=6;
		} else {
			if (pBasics.isCHDROID()) {
				mNumCols=6;
			} else {
				if (pBasics.screenInches<=5.5) {
					mNumCols=4;
				} else {
					if (pBasics.screenInches<=8) {
						mNumCols=4;
					} else {
						if (pBasics.screenInches<=10.1) {
							mNumCols=6;
						} else {
							mNumCols=7;
						}
					}
				}
			}
		}
		return mNumCols;		
	}
	
	/**
	 * Screens up to 8 inches get 4 rows, larger ones get 5.
	 */
	public static int getDefaultDocumentRows() {
		int mNumCols=5;
		if (pBasics.screenInches<=8) {
			mNumCols=4;
		} else {
			mNumCols=5;
		}
		return mNumCols;
	}
	
	/**
	 * Screens up to 8 inches get 2 columns, larger ones get 3.
	 */
	public static int getDefaultDocumentCols() {
		int mNumCols=3;
		if (pBasics.screenInches<=8) {
			mNumCols=2;
		} else {
			mNumCols=3;
		}
		return mNumCols;
	}
	
	
	/**
	 * The same receiver object is registered for three ACL actions on the application context.
	 * Releasing first means repeated calls leave only one registration.
	 */
	public static void InitializeBroadcastReceiver() {
		
		ReleaseBroadcastReceiver();

		bluetoothReceiver = new rBluetooth();
		IntentFilter filter1=new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter filter2=new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		IntentFilter filter3=new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		
		cMain.applicationContext.registerReceiver(bluetoothReceiver, filter1);
		cMain.applicationContext.registerReceiver(bluetoothReceiver, filter2);
		cMain.applicationContext.registerReceiver(bluetoothReceiver, filter3);
		
	}

	/**
	 * Unregisters the receiver and clears the field, so a second call does nothing.
	 */
	public static void ReleaseBroadcastReceiver() {
		
		if (bluetoothReceiver != null) {
			
			cMain.applicationContext.unregisterReceiver(bluetoothReceiver);
			
			bluetoothReceiver=null;
			
		}
	}
	
	/**
	 * Creates one model list per device kind and assigns the same instances to gsCore, so both
	 * classes refer to identical objects. This happens before gsDevicesData.LoadDevices() and
	 * dDevices.LoadDeviceTEF() run.
	 */
	public static void InitializeDevices() {
		
		cMain.DeviceModels_PRINTER=new gsDeviceModels(pEnum.DeviceKindEnum.PRT);
		cMain.DeviceModels_VFD=new gsDeviceModels(pEnum.DeviceKindEnum.VFD);
		cMain.DeviceModels_CASHDRAWER=new gsDeviceModels(pEnum.DeviceKindEnum.DRA);
		cMain.DeviceModels_SCANNER=new gsDeviceModels(pEnum.DeviceKindEnum.SCN);
		cMain.DeviceModels_TEF=new gsDeviceModels(pEnum.DeviceKindEnum.TEF);
		cMain.DeviceModels_SCALE=new gsDeviceModels(pEnum.DeviceKindEnum.SCA);
		cMain.DeviceModels_WAND=new gsDeviceModels(pEnum.DeviceKindEnum.WAN);
		cMain.DeviceModels_NANO=new gsDeviceModels(pEnum.DeviceKindEnum.NNO);
		
		cMain.DeviceModels_PROXIMITY=new gsDeviceModels(pEnum.DeviceKindEnum.PRX);
		
		cMain.DeviceModels_VMACHINE=new gsDeviceModels(pEnum.DeviceKindEnum.VMA);
		
		gsCore.DeviceModels_CASHDRAWER=cMain.DeviceModels_CASHDRAWER;
		gsCore.DeviceModels_NANO=cMain.DeviceModels_NANO;
		gsCore.DeviceModels_PRINTER=cMain.DeviceModels_PRINTER;
		gsCore.DeviceModels_PROXIMITY=cMain.DeviceModels_PROXIMITY;
		gsCore.DeviceModels_SCALE=cMain.DeviceModels_SCALE;
		gsCore.DeviceModels_SCANNER=cMain.DeviceModels_SCANNER;
		gsCore.DeviceModels_TEF=cMain.DeviceModels_TEF;
		gsCore.DeviceModels_VFD=cMain.DeviceModels_VFD;
		gsCore.DeviceModels_WAND=cMain.DeviceModels_WAND;
		gsCore.DeviceModels_VMACHINE=cMain.DeviceModels_VMACHINE;
		
		gsDevicesData.LoadDevices();

		// Inicialización LanriTec
		gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();

		// LanriTec is initialized only for a TEF device whose model code is "TEF00017", and a null
		// device is skipped. The cast requires the application context to be a cMain instance, or
		// a ClassCastException is thrown.
		if (DeviceTEF != null && pBasics.isEquals("TEF00017", DeviceTEF.getDeviceModel().getDeviceCode())) {
			boolean isProductonEnabled = false;
			ApiConfiguration apiConfig = new ApiConfiguration(isProductonEnabled);
			apiConfig.setApplicationProfileId("YOUR_APPLICATION_PROFILE_ID");
			apiConfig.setServiceKey("YOUR_SERVICE_KEY");
			apiConfig.setServiceId("YOUR_SERVICE_ID");
			LanriTecApi.init((cMain) cMain.context.getApplicationContext(), apiConfig);
		}

		// The proximity device is initialized after the device list and the TEF setup.
		cCommon.InitializePRXDevice();

	}

	
	/**
	 * Copies the SD card preference into the shared gsGenericCommon flag.
	 */
	public static void InitializeParams() {
		
		gsGenericCommon.gsGenericCommonValues.onSDCARD=cPreferences.SDCARD;
		
	}
	
	public static void InitializeTickets() {
		
		cCore.InitializeTickets();
		
	}
	
	/**
	 * Installs a logger hook after the flag is set in Initialize. Each AddSimpleEntry opens its
	 * own "main" data source, inserts one ts_ProgrammingLog row with the current date, user and
	 * action, then closes and destroys the source.
	 */
	public static void InitializeDatabaseLog() {
		
		pLogger.setOnDBLog(new pLogger.OnDBLog() {
			
			@Override
			public void AddSimpleEntry(String user, String log) {
				
				gsGenericDataSource ds=new gsGenericDataSource(null);
				ds.setConnectionId("main");
				
				ContentValues CV=new ContentValues();
				CV.put("Date", pBasics.getFieldFromDate(new Date()));
				CV.put("User", user);
				CV.put("Action", log);
				
				ds.Insert("ts_ProgrammingLog", CV);
				
				ds.CloseDataConnection();
				ds.Destroy();
				
			}
		});
		
	}

    /**
     * Delegates to cCore. It runs after InitializeTickets and before InitializeCatalog in
     * Initialize.
     */
    private static void InitializeLicenseKind() {
    	
    	cCore.InitializeLicenseKind();

	}

	public static void InitializeBluetooth () {

		cComponentsCommon.Initialize();
		
	}
	
	public static void InitializeBlueCardReader () {
		
	}
	
	
	/**
	 * Delegates to cCore. InitializeDatabases passes a null list here.
	 */
	public static void FillDatabases (Context appContext, ArrayList<gsGenericDataConnection> dataConnections) {
		
		 cCore.FillDatabases(appContext,dataConnections);
		
	}
	
	/**
	 * Databases move only when this is not the first run and the storage choice differs from the
	 * one recorded at the last boot. An IOException is printed and boot continues. The new choice
	 * is recorded only when the move did not fail, so a failed move is attempted again on the next
	 * boot.
	 */
	@SuppressLint("SdCardPath")
	private static void InitializeDatabases() {

		// Starts as true so that a boot which needs no move still records the current storage
		// choice.
		boolean moved = true;

		/* Bases de datos */
		if ((!cPreferences.isFirstTime()) && (cPreferences.getLastBootSDCARD()!=cPreferences.SDCARD)) {

			try {

				MoveDatabases(cPreferences.SDCARD);

			} catch (IOException e) {

				e.printStackTrace();
				moved = false;
			}
		}

		if (moved)
			cPreferences.setLastBootSDCARD(cPreferences.SDCARD);
		// The shared flag is set again here, after any move, so it matches the preference that now
		// governs file locations.
		gsGenericCommon.gsGenericCommonValues.onSDCARD=cPreferences.SDCARD;

		// The databases are named once per process, where the storage choice above puts them (the
		// content providers and the alarm may have named them already).
		if (gsGenericDataConnections.DataConnections == null) FillDatabases(cMain.context, null);

	}
	
	
	/**
	 * For each connection except "local" and "internal", copies its file between the app's
	 * internal databases directory and the external files directory, then deletes the source.
	 * toSDCARD selects the direction. DataConnections must be non-null because its size is read
	 * first. The progress dialog is destroyed in finally even when a copy throws.
	 */
	@SuppressLint("NewApi")
	private static void MoveDatabases(Boolean toSDCARD) throws IOException {

		InputStream myInput;
		OutputStream myOutput;

		int i = 0;

		cProgressDialog.CreateProgressDialog(cCommon.getLanguageString(R.string.Moviendo_BBDD___));
		
		try {
			
			// Progress goes through cProgressDialog.handler: the total connection count first,
			// then for each connection its 1-based index, a text of the form "(i … n)" and the
			// database name and file.
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(10, gsGenericDataConnections.DataConnections.size()));
			
			for (gsGenericDataConnection DC:gsGenericDataConnections.DataConnections) {
				i++;
				
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, i));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "(" + i + " " + cCommon.getLanguageString(R.string.de___) + " " + gsGenericDataConnections.DataConnections.size() + ")"));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(13, cCommon.getLanguageString(R.string.Procesando___)));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, DC.DatabaseName + " (" + DC.DatabaseFile + ")"));
				
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(33, cCommon.getLanguageString(R.string.Moviendo___)));
				
				String PATH1;
				String PATH2;
				
				// Ruta interna
				
				if ((!DC.DatabaseName.equals("local")) && (!DC.DatabaseName.equals("internal"))) {

					PATH1 = cMain.context.getFilesDir().getParent();

					File basedirectory = new File(PATH1);
					File subdirectory = new File(basedirectory, "databases");
					if (!subdirectory.exists()) {
						subdirectory.mkdirs();
					}

					// PATH1 becomes the app data directory plus "/databases/", created first if it
					// does not exist.
					PATH1 = PATH1 + "/databases/";

					// Ruta Externa

					/* Checks if external storage is available for read and write */
					String state = Environment.getExternalStorageState();
					boolean mExternalStorageAvailable;
					boolean mExternalStorageWriteable;

					// Only a mounted, writable state yields an external path. Read-only or any
					// other state sets PATH2 to "".
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						// We can read and write the media
						mExternalStorageAvailable = mExternalStorageWriteable = true;
					} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						// We can only read the media
						mExternalStorageAvailable = true;
						mExternalStorageWriteable = false;
					} else {
						// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
						mExternalStorageAvailable = mExternalStorageWriteable = false;
					}

					if (mExternalStorageAvailable && mExternalStorageWriteable) {

						if (Build.VERSION.SDK_INT >= 0) {
							File FF = psCommon.context.getExternalFilesDir(null);
							PATH2 = FF.getAbsolutePath() + "/";
						} else {
							File FF = Environment.getExternalStorageDirectory();
							PATH2 = FF.getAbsolutePath() + "/Android/data/factory.com/files/";
						}

					} else {

						PATH2 = "";

					}

					// When both paths are the same, no file is copied or deleted for this
					// connection.
					if (!PATH1.equals(PATH2)) {

						File Origen;
						File Destino;

						if (toSDCARD) {

							Origen = new File(PATH1 + DC.DatabaseFile);
							Destino = new File(PATH2 + DC.DatabaseFile);

						} else {

							Origen = new File(PATH2 + DC.DatabaseFile);
							Destino = new File(PATH1 + DC.DatabaseFile);

						}

						// Nested finally blocks close the input even when opening the output
						// fails. The loop copies in 1024-byte chunks until read returns 0 or less.
						// Any IOException propagates to InitializeDatabases before the source is
						// deleted.
						myInput = new FileInputStream(Origen);
						try {
							myOutput = new FileOutputStream(Destino);
							try {
								/* transfer bytes from the inputfile to the outputfile */
								byte[] buffer = new byte[1024];
								int length;
								while ((length = myInput.read(buffer)) > 0) {
									myOutput.write(buffer, 0, length);
								}
							} finally {
								/* Close the streams */
								myOutput.close();
							}
						} finally {
							myInput.close();
						}

						// The source file is deleted only after both streams closed without an
						// exception.
						Origen.delete();

					}
				}
			}
			
		} finally {
			
			cProgressDialog.DestroyProgressDialog();
			
		}

	}
	
	/**
	 * Initializes the domain and subscriptor binders in a fixed order, before the databases are
	 * named.
	 */
	public static void InitializeSubscriptors() {
		
		cDominios.Initialize();
		gsGenericDataDomainBinder.Initialize();
		gsGenericDataSubscriptorBinder.Initialize();
		gsSubscriptorBinder.Initialize();
		gsAbstractSubscriptorBinder.Initialize();
		
	}
	
	/**
	 * A false result makes Initialize return -1 and skip every later step.
	 */
	private static boolean ConvertDatabase() {
		
		return cCreateStruct.ConvertDatabase();

	}
	
	public static void InitializePuestos(Resources gRes) {
		
		cCommon.initializePuestos(gRes);
		
	}
	
	/**
	 * The printer language comes from TICKETLANG when set. Otherwise it comes from the Idioma
	 * column of the CatalogoRegiones row whose code is REGION, and otherwise from GetIdioma. For
	 * example, if TICKETLANG is empty and the region row has Idioma 2, LanguageIdPrinter becomes
	 * 2. Non-numeric TICKETLANG falls back to GetIdioma. LanguageIdRegion is always GetIdioma.
	 */
	public static void InitializeRegion() {
		
		int REGION_LANG;
		
		pRegionDictionarys.Initialize();
		
		String TICKETLANG=gsConfigData.GetConfig("CLNT", "TICKETLANG");
		String REGION=gsConfigData.GetConfig("CLNT", "REGION");
		
		cCommon.ReplicateRegionFromDBToProvider();
		
		gsRegionData.setSelectedRegion(REGION);
		
		if (!pBasics.isNotNullAndEmpty(TICKETLANG)) {
			
			if (pBasics.isNotNullAndEmpty(REGION)) {
				
				gsGenericDataSource dRegion=new gsGenericDataSource(null);
				dRegion.setConnectionId("reg");
				dRegion.setQuery("SELECT * FROM CatalogoRegiones where Codigo = " + REGION);
				dRegion.ActivateDataConnection(false);
				
				if (dRegion.GetCursor().getCursor().getCount() > 0) {
					
					dRegion.GetCursor().moveToFirst();
					
					REGION_LANG = dRegion.GetCursor().getCursor().getInt(dRegion.GetCursor().getCursor().getColumnIndex("Idioma"));
					
				} else {
					
					REGION_LANG = cCommon.GetIdioma();
					
				}

				dRegion.CloseDataConnection();

				dRegion.Destroy();

			} else {
				
				REGION_LANG = cCommon.GetIdioma();
				
			}

			TICKETLANG=String.valueOf(REGION_LANG);

		}
		
		try {
			
			cMain.LanguageIdPrinter=Integer.parseInt(TICKETLANG);
			cCore.LanguageIdPrinter=cMain.LanguageIdPrinter;
			
		} catch (Exception ignored) {

			cMain.LanguageIdPrinter=cCommon.GetIdioma();

			cCore.LanguageIdPrinter=cCommon.GetIdioma();
			
		}
		
		cCore.LanguageIdRegion=cCommon.GetIdioma();
		
	}
	
	/**
	 * Builds DecimalFormat patterns with the symbol in single quotes so it prints literally. An
	 * empty DIVISA or a code not found in tm_Divisas uses the default locale currency, with the
	 * symbol on the right. For a found row, Derecha "S" puts the symbol after the number and any
	 * other value puts it before. For example, Decimales 2 and Simbolo "€" give "#,###,##0.00'€'",
	 * or "'€'#,###,##0.00".
	 */
	public static void InitializeDivisa() {

		String DIVISA=gsConfigData.GetConfig("CLNT", "DIVISA");

		if (!pBasics.isNotNullAndEmpty(DIVISA)) {

			switch (NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits()) {

				case 0:

					cMain.currencyFormat="#,###,##0"+"'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0";
					break;
					
				case 1:
					cMain.currencyFormat="#,###,##0.0'"+NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0.0";
					break;

				case 2:
					cMain.currencyFormat="#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0.00";
					break;
					
				case 3:
					cMain.currencyFormat="#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0.000";
					break;

				default:
					cMain.currencyFormat="#,###,##0.00'"+NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0.00";
					break;
			}
			
			cMain.currencyDecimals=NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
			cMain.currencySymbol=NumberFormat.getCurrencyInstance().getCurrency().getSymbol();			
			cMain.currencyDerecha=true;
			
		} else {

			// Cursor
			gsGenericDataSource dDivisa=new gsGenericDataSource(null);
			dDivisa.setConnectionId("main");
			// Single quotes in the code are doubled so it stays one SQL string literal.
			dDivisa.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + DIVISA.replace("'", "''") + "'");
			dDivisa.ActivateDataConnection(false);			

			if (dDivisa.GetCursor().getCursor().getCount()>0) {

				dDivisa.GetCursor().moveToFirst();			

				if (pBasics.isEquals(dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Derecha")),"S")) {

					// Decimales 0 to 3 give that many fraction digits, and any other value falls
					// back to two. currencyDecimals below still stores the raw column, so 4 yields
					// a two-digit pattern with currencyDecimals 4.
					switch (dDivisa.GetCursor().getCursor().getInt(dDivisa.GetCursor().getCursor().getColumnIndex("Decimales"))) {

						case 0:
							cMain.currencyFormat="#,###,##0'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'";
							cMain.currencyFormatNoSymbol = "#,###,##0";
							break;
							
						case 1:
							cMain.currencyFormat="#,###,##0.0'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'";
							cMain.currencyFormatNoSymbol = "#,###,##0.0";
							break;

						case 2:
							cMain.currencyFormat="#,###,##0.00'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'";
							cMain.currencyFormatNoSymbol = "#,###,##0.00";
							break;
							
						case 3:
							cMain.currencyFormat="#,###,##0.000'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'";
							cMain.currencyFormatNoSymbol = "#,###,##0.000";
							break;

						default:
							cMain.currencyFormat="#,###,##0.00'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'";
							cMain.currencyFormatNoSymbol = "#,###,##0.00";
							break;
					}
					
					cMain.currencyDerecha=true;

				} else {

					switch (dDivisa.GetCursor().getCursor().getInt(dDivisa.GetCursor().getCursor().getColumnIndex("Decimales"))) {

						case 0:
							cMain.currencyFormat="'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'" + "#,###,##0";
							cMain.currencyFormatNoSymbol = "#,###,##0";
							break;

						case 1:
							cMain.currencyFormat="'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'" + "#,###,##0.0";
							cMain.currencyFormatNoSymbol = "#,###,##0.0";
							break;

						case 2:
							cMain.currencyFormat="'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'" + "#,###,##0.00";
							cMain.currencyFormatNoSymbol = "#,###,##0.00";
							break;

						case 3:
							cMain.currencyFormat="'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'" + "#,###,##0.000";
							cMain.currencyFormatNoSymbol = "#,###,##0.000";
							break;

						default:
							cMain.currencyFormat="'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"))+"'" + "#,###,##0.00";
							cMain.currencyFormatNoSymbol = "#,###,##0.00";
							break;
					}
					
					cMain.currencyDerecha=false;

				}
				
				cMain.currencySymbol=dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"));				
				cMain.currencyDecimals=dDivisa.GetCursor().getCursor().getInt(dDivisa.GetCursor().getCursor().getColumnIndex("Decimales"));				
				
			} else {

				switch (NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits()) {

					case 0:
						cMain.currencyFormat="#,###,##0"+"'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0";
						break;
						
					case 1:
						cMain.currencyFormat="#,###,##0.0"+"'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0.0";
						break;

					case 2:
						cMain.currencyFormat="#,###,##0.00"+"'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0.00";
						break;
						
					case 3:
						cMain.currencyFormat="#,###,##0.000"+"'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0.000";
						break;

					default:
						cMain.currencyFormat="#,###,##0.00"+"'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol= "#,###,##0.00";
						break;
				}
				
				cMain.currencyDecimals=NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
				cMain.currencySymbol=NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
				cMain.currencyDerecha=true;

			}

			dDivisa.CloseDataConnection();
			dDivisa.Destroy();

		}

		// All three consumers receive the same values chosen above, on every branch.
		psCommon.InitializeConverters(cMain.currencyFormat, cMain.currencyDecimals, cMain.currencySymbol, cMain.currencyDerecha);
		
		cCommon.InitializeCommon(cMain.currencyFormat, cMain.currencyFormatNoSymbol, cMain.currencyDecimals, cMain.currencySymbol, cMain.currencyDerecha);
		
		cCore.InitializeCore(cMain.currencyFormat, cMain.currencyDecimals, cMain.currencySymbol, cMain.currencyDerecha);
		
	}

	/**
	 * Images start filtered on an empty category. Each move of the category cursor requeries the
	 * images for the new category, but only while autoRefreshImagenes is true and the position is
	 * not before the first row. The colour palette of the image picker and of the coloured
	 * buttons is filled first.
	 */
	public static void InitializeCatalog() {

		pColors.Initialize();

		cMain.dsCategorias=new gsGenericDataSource(null);
		cMain.dsCategorias.setConnectionId("catalog");
		cMain.dsCategorias.setQuery("SELECT * FROM categorias order by categoria");
		cMain.dsCategorias.ActivateDataConnection();
		// Both cursors are published on gsGenericCommonValues so other code shares these same
		// cursor objects.
		gsGenericCommon.gsGenericCommonValues.cursorCategorias=cMain.dsCategorias.GetCursor();
		
		cMain.dsImagenes=new gsGenericDataSource(null);
		cMain.dsImagenes.setConnectionId("catalog");
		cMain.dsImagenes.setQuery("SELECT * FROM imagenes where categoria = '' order by nombre");
		cMain.dsImagenes.ActivateDataConnection();
		gsGenericCommon.gsGenericCommonValues.cursorImagenes=cMain.dsImagenes.GetCursor();
		
		gsGenericCommon.gsGenericCommonValues.cursorCategorias.addOnCursorPositionChange(new pCursor.OnCursorPositionChange() {
			
			@Override
			public void onPositionChange(pCursor sender) {
				
				if (pBasics.autoRefreshImagenes) {
					
					if (sender.getCursor().getPosition()>=0) {
					
						String valor=sender.getCursor().getString(sender.getCursor().getColumnIndex("categoria"));

						// Escape quotes so the category name stays a literal
						if (valor != null) {
							valor = valor.replace("'", "''");
						}
						
						cMain.dsImagenes.setQuery("SELECT * FROM imagenes where categoria = '" + valor + "'" + " order by nombre");
						cMain.dsImagenes.RefreshCursor();
						
					}
				}
			}
		});
		
	}
	
	
	/**
	 * Clears ts_Users and then inserts each user without a transaction. A failed insert sets the
	 * result to false but the loop continues, and earlier rows stay. An empty array leaves the
	 * table empty and returns true. A null array throws after the table is cleared.
	 */
	public static Boolean UsuariosToDatabase(sdUsuario[] usuarios) {
		
		Boolean resultado=true;

		gsGenericDataSource DS=new gsGenericDataSource(null);
		
		DS.setConnectionId("main");
		
		DS.ActivateDataConnection();
		
		DS.Clear("ts_Usuarios");
		
		for (sdUsuario US:usuarios) {
			
			ContentValues newValues= new ContentValues();
			
			newValues.put("Codigo", US.Codigo);			
			newValues.put("Nombre", US.Nombre);
			newValues.put("Direccion", US.Direccion);
			newValues.put("Poblacion", US.Poblacion);
			newValues.put("CPostal", US.CPostal);
			newValues.put("Provincia", US.Provincia);
			newValues.put("Telefono", US.Telefono);

			if (US.Imagen==null) {

				// The byte[] cast selects the byte-array overload of put, so a missing image is
				// stored as null.
				newValues.put("Imagen",(byte[]) null);

			} else {

				newValues.put("Imagen", US.Imagen);

			}	

			newValues.put("Password", US.Password);
			newValues.put("Estado", US.Estado);
			newValues.put("TipoAcceso", US.TipoAcceso);
			newValues.put("CodigoTarjeta", US.CodigoTarjeta);
			newValues.put("SSOC", US.SSOC);
			newValues.put("Mano", US.Mano);
			
			if (!DS.Insert("ts_Usuarios", newValues)) {
				
				resultado=false;
				
			}			
			
		}
		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
		
	}
	
	/**
	 * Returns true whatever Clear does. The empty transaction runs after the clear.
	 */
	public static Boolean ClearPermisosUsuarioDatabase() {
		
		Boolean resultado=true;

		gsGenericDataSource DS=new gsGenericDataSource(null);
		
		DS.setConnectionId("main");
		
		DS.ActivateDataConnection();
		
		DS.Clear("ts_PermisosUsuario");
		
		resultado=true;
		
		DS.StartTransaction();
		DS.CommitTransaction();
		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
		
	}
	/**
	 * Does not clear the table first; ClearPermisosUsuarioDatabase does that. All inserts share
	 * one transaction that is committed even when some insert fails, and the result is false if
	 * any insert failed.
	 */
	public static Boolean PermisosUsuarioToDatabase(sdPermisoUsuario[] permisos) {
		
		Boolean resultado=true;

		gsGenericDataSource DS=new gsGenericDataSource(null);
		
		DS.setConnectionId("main");
		
		DS.ActivateDataConnection();
		
		resultado=true;
		
		DS.StartTransaction();
		
		for (sdPermisoUsuario US:permisos) {
			
			ContentValues newValues= new ContentValues();
			
			newValues.put("Codigo_Usuario", US.Codigo_Usuario);			
			newValues.put("Codigo_Permiso", US.Codigo_Permiso);
			newValues.put("Estado", US.Estado);

			if (!DS.Insert("ts_PermisosUsuario", newValues)) {
				
				resultado=false;
				
			}			
			
		}
		
		DS.CommitTransaction();
		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
		
	}

}
