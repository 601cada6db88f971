/*
 * Builds a device configuration card where the user picks a model for one device kind and edits
 * how the app connects to that device. CreateViewInternal sets the caption and image from
 * DeviceKind, fills every choice list through Populate, adds the model combo and copies the
 * device's stored settings into the card's fields with LoadDeviceParams. Picking a model runs
 * _ContentModels_OnControlValueChanged, which sets the model on theDevice, hides every connection
 * panel and rebuilds the one that matches the model's connection kind. Panel widgets write only to
 * the card's fields. The *PanelIsFilled methods copy those fields into theDevice, and the
 * Comprobar buttons then run the device's test command.
 */
package com.zenvatix.siobase.components.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvatix.compliant.api.serialDevice;
import com.zenvatix.compliant.api.usbDevice;
import com.zenvatix.compliant.devicekit.usbDeviceR2.DeviceEntry;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases.ComboBoxData;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pEnum.DeviceKindEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pQuestion.DialogResult;
import com.zenvatix.siobase.common.pQuestion.OnDialogResult;
import com.zenvatix.siobase.common.pSerialPorts;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.gsEditBaseControl.OnControlChangeValueListener;
import com.zenvatix.siobase.components.gsEditBaseControl.OnControlClickListener;
import com.zenvatix.siobase.components.gsEditButton;
import com.zenvatix.siobase.components.gsEditComboBox;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort.BluetoothElement;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siobase.persistence.gsEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class gsCardDeviceGeneric extends inoutCard {
	
	/**
	 * Chooses the caption, image and model catalog. It must be set before CreateViewInternal or
	 * PopulateModels runs, because a switch on a null enum throws NullPointerException.
	 */
	protected pEnum.DeviceKindEnum DeviceKind;
	public pEnum.DeviceKindEnum getDeviceKind(){ return this.DeviceKind; }
	public void setDeviceKind(pEnum.DeviceKindEnum value){ this.DeviceKind=value; }
	
	/**
	 * Read only by PrinterParamsPanelCreate: when it equals "PRT", the send-drawer switch is built
	 * but not added to the printer panel.
	 */
	protected String theTargetDevice;
	public String getTheTargetDevice(){ return theTargetDevice; }
	public void setTheTargetDevice(String value){ theTargetDevice=value; }
	
	protected gsBaseDevice theDevice;
	public gsBaseDevice getTheDevice(){ return theDevice; }
	/**
	 * A null argument is ignored and the current device is kept. A non-null device has its
	 * settings copied into the card's fields and combos by LoadDeviceParams(true); passing true
	 * skips the defaults question, whose branch requires loaddevicemodel to be false.
	 */
	public void setTheDevice(gsBaseDevice value){
		if (value!=null){
			theDevice=value;
			LoadDeviceParams(true);
		}
	}
	
	public gsCardDeviceGeneric(Context context) {
		super(context);
		setCardKind(pEnum.CardKind.Device);
	}

	/**
	 * Order matters here. Populate fills comboModels before the model combo is bound to it, and
	 * LoadDeviceParams runs last so SetDeviceModel finds ComboModelos already built and can select
	 * the device's model. DeviceKind must already be set.
	 */
	@Override
	protected void CreateViewInternal() {
		
		super.CreateViewInternal();
		
		String Caption="";
		Drawable Image=null;
		
		// A kind with no case here keeps Caption as "" and Image as null, so the card shows an
		// empty caption and no image.
		switch (DeviceKind) {
		case VFD:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevfd"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo VISOR");
			break;
		case DRA:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicedra"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo CAJÓN");
			break;
		case PRT:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo IMPRESORA");
			break;
		case SCA:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicesca"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo BALANZA");
			break;
		case SCN:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicescn"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo SCANNER");
			break;
		case TEF:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicetef"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo DE PAGO");
			break;
		case WAN:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicewan"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo DE BANDA MAGNÉTICA");
			break;
		case NNO:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicenno"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo PUNTO DE ACCESO NANO");
			break;
		case PRX:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprx"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo LECTOR DE PROXIMIDAD");
			break;
		case VMA:
			Image = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevma"));
			Caption=cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo VENDING MACHINE");
			break;
		}
		
		((TextView)findViewById(R.id.lsiopopup_caption)).setText(Caption);
		((ImageView)findViewById(R.id.device_image)).setImageDrawable(Image);
		
		LayoutModels = (LinearLayout)findViewById(R.id.device_layout_modelo);
		LayoutPanels = (LinearLayout)findViewById(R.id.device_layout_panel);
		
		// Empty in this class, so no panel exists until a model is chosen; subclasses can override
		// it to build panels up front.
		CreateConfigurationPanels();		

		// Runs before the model combo is created, because the combo takes comboModels as its data.
		// The port and serial-parameter lists are replaced here, so panels built later pick up the
		// new lists.
		Populate();
		
		ComboModelos=new gsEditComboBox(context);
		ComboModelos.setViewWidth(-1);
		ComboModelos.setViewHeight(-2);
		ComboModelos.setCaption(cComponentsCommon.getMasterLanguageString("Seleccione el modelo del dispositivo:"));
		ComboModelos.setComboBoxData(comboModels);
		ComboModelos.CreateVisualComponent();
		LayoutModels.addView(ComboModelos);
		
		// Every model choice goes to _ContentModels_OnControlValueChanged, which sets the device
		// model and switches the visible connection panel.
		ComboModelos.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				_ContentModels_OnControlValueChanged(sender, value);
			}
		});
		
		// Copies theDevice's settings into the fields and selects its model in the combo. Nothing
		// happens if theDevice is still null or has no model.
		LoadDeviceParams(true);
		
	}

	/**
	 * Fills the model list for DeviceKind, then the serial and USB port lists, then the fixed
	 * speed, bits, stop-bit, parity and flow-control lists that the serial panel shows.
	 */
	protected void Populate() {
		PopulateModels();
		PopulateSerialPorts();
		PopulateUSBPorts();
		PopulateVelocidad();
		PopulateBits();
		PopulateBitsParada();
		PopulateParidad();
		PopulateProtocol();
	}
	
	/**
	 * Hook called from CreateViewInternal before the lists are filled; it does nothing in this
	 * class.
	 */
	protected void CreateConfigurationPanels(){
		
	}
	
	/**
	 * Copies every port and printer field from the card into theDevice, Bluetooth flag included.
	 * Nothing happens when theDevice is null.
	 */
	void _PanelSerie_OnControlValueChanged(Object sender, Object newvalue) {
		if (this.theDevice!=null){
			this.theDevice.setPortBits(this.GetDeviceSerialBits());
			this.theDevice.setPortParity(this.GetDeviceSerialParity());
			this.theDevice.setPort(this.GetDeviceSerialPortNumber());
			this.theDevice.setPortSpeed(this.GetDeviceSerialSpeed());
			this.theDevice.setPortStopBits(this.GetDeviceSerialStopBits());
			
			this.theDevice.setPrintCabecera(this.GetPrintCabecera());
			this.theDevice.setPrintPie(this.GetPrintPie());
			this.theDevice.setPortStatus(this.GetCheckBefore());
			this.theDevice.setPortDrawer(this.GetSendDrawer());
			this.theDevice.setPortProtocol(this.GetPortProtocol());
			this.theDevice.setIsBluetooth21AndUp(this.GetBluetooth21AndUp());
		}
	}
	/**
	 * Copies only the four printer flags, the subset that a keyboard connection uses. Nothing
	 * happens when theDevice is null.
	 */
	void _PanelKeyboard_OnControlValueChanged(Object sender, Object newvalue) {
		if (this.theDevice!=null){
			this.theDevice.setPrintCabecera(this.GetPrintCabecera());
			this.theDevice.setPrintPie(this.GetPrintPie());
			this.theDevice.setPortStatus(this.GetCheckBefore());
			this.theDevice.setPortDrawer(this.GetSendDrawer());
		}
	}
	/**
	 * Returns the same device object the card edits, so its values are the ones last written by an
	 * *IsFilled method or a setter on theDevice.
	 */
	public Object GetCurrentConfig(){
		return this.theDevice;
	}
	/**
	 * Requires theDevice to be non-null. It calls the *IsFilled method for the model's connection
	 * kind, which first copies the card's fields into theDevice and then reports completeness. USB
	 * and Serial share the serial check; Keyboard and Internal always give true. A device with no
	 * model gives false. Example: a Network model with an empty address field gives false.
	 */
	public boolean Filled() {
		boolean dev=false;
		
		if (this.theDevice.getDeviceModel()!=null){
			switch (this.theDevice.getDeviceModel().getDeviceModelConnectionKind()) {
			case USB:
				dev=this.SerialPanelIsFilled();
				break;
			case Serial:
				dev=this.SerialPanelIsFilled();
				break;
			case Keyboard:
				dev=this.KeyboardPanelIsFilled();
				break;
			case Bluetooth:
				dev=this.BluetoothPanelIsFilled();
				break;
			case Network:
				dev=this.NetworkPanelIsFilled();
				break;
			case Internal:
				dev=this.CasioPanelIsFilled();
				break;
			}
		}
		
		return dev;
	}	

	//
	// Lista de modelos
	//
	protected gsEditComboBox ComboModelos;
	/**
	 * This list object is never replaced. ModelsToCombo clears and refills it in place, so the
	 * model combo keeps working on the same instance.
	 */
	protected ArrayList<ComboBoxData> comboModels=new ArrayList<ComboBoxData>();
	
	//
	// Layout para esa lista y layout modelo
	//
	protected LinearLayout LayoutModels;
	/**
	 * Holds the visible connection panel. Each *PanelCreate clears it first, so it shows one
	 * connection panel plus, for printers, the printer options panel.
	 */
	protected LinearLayout LayoutPanels;
	
	//
	// pORT AND O.S. PORT CONFIGURATION PARAMETERS
	//
	pEnum.SerialPortStopBitsEnum PortStopBits=pEnum.SerialPortStopBitsEnum.sb_0;
	/**
	 * With the stop-bits field above, these fields are the card's working copy of the connection
	 * settings. Widgets and LoadDeviceParams write them, and the *IsFilled methods copy them into
	 * theDevice. Defaults are b_8, prt_None, bps_9600, sb_0 and protocol None.
	 */
	pEnum.SerialPortParityEnum PortParity=pEnum.SerialPortParityEnum.prt_None;
	String PortNumber="";
	pEnum.SerialPortBitsEnum PortBits=pEnum.SerialPortBitsEnum.b_8;
	pEnum.SerialPortSpeedEnum PortSpeed=pEnum.SerialPortSpeedEnum.bps_9600;
	/**
	 * Holds the device address. The Bluetooth text field shows the name that BluetoothPort maps
	 * from it, and edits are mapped back to an address.
	 */
	String BluetoothPortNumber="";
	String NetworkPortNumber="";
	boolean PrintCabecera=false;
	boolean PrintPie=false;
	/**
	 * Starts true, so a new Bluetooth setup is treated as 2.1 or later until the switch or the
	 * device says otherwise.
	 */
	boolean Bluetooth21AndUp=true;
	boolean SendDrawer=false;
	boolean PrinterGetStatus=false;
	pEnum.SerialPortProtocolEnum PortProtocol=pEnum.SerialPortProtocolEnum.None;
	
	//
	// Panel serie
	//
	
	//
	// 0.- Objeto Layout
	// 0.1.- ComboBox para la Velocidad,bits,bits de stop,protocolo, paridad
	// 0.2.- Combobox para la lista de puertos seriales
	// 0.3.- Boton de comprobación
	//
	FlowLayout LayoutSerial;
	/**
	 * These stay null until SerialPanelCreate runs and are replaced each time the panel is
	 * rebuilt. The Set* methods check for null so they can run before the panel exists.
	 */
	gsEditComboBox ComboPuerto,ComboVelocidad,ComboBits,ComboParidad,ComboParada,ComboProtocol;
	gsEditButton ButtonComprobarSerial;
	
	//
	// Panel Casio
	//
	FlowLayout LayoutCasio;
	gsEditButton ButtonComprobarCasio;

	//
	// Panel Bluetooth
	//
	FlowLayout LayoutBluetooth;
	gsEditText BluetoothAddress;
	gsEditButton ButtonBuscarEmparejados;
	gsEditSwitch SwitchBluetooth21AndUp;
	gsEditButton ButtonComprobarBluetooth;
	
	//
	// Panel Network
	//
	FlowLayout LayoutNetwork;
	gsEditText NetworkAddress;
	gsEditButton ButtonComprobarNetwork;

	//
	// Panel Impresora
	//
	FlowLayout LayoutPrinterParams;
	gsEditSwitch PrinterPrintCabecera, PrinterPrintPie, PrinterCheckBefore, PrinterSendDrawer;
	
	/**
	 * Callers run SerialPanelIsFilled first so that theDevice carries the card's current port
	 * settings before the test command is sent. The sender argument is not used.
	 */
	public void SerialPanelButtonTestClick(View sender) throws IOException{
		if (this.theDevice!=null){
			
			// Command_Test, ClosePort and DisposePort run in that order. If an IOException is
			// thrown, the port is still closed and disposed, and the exception reaches the button
			// handler, which only prints it.
			try {
				this.theDevice.Command_Test();
			} finally {
				this.theDevice.ClosePort();
				
				this.theDevice.DisposePort();
			}
			
		}
	}
	
	/**
	 * Same test sequence as the serial test. Callers run NetworkPanelIsFilled first so the device
	 * port is the address typed in the field.
	 */
	public void NetworkPanelButtonTestClick(View sender) throws IOException{
		if (this.theDevice!=null){
			
			try {
				this.theDevice.Command_Test();
			} finally {
				this.theDevice.ClosePort();
				
				this.theDevice.DisposePort();
			}

		}
	}
	
	/**
	 * Same test sequence as the serial test. Callers run BluetoothPanelIsFilled first so the
	 * device port is the address mapped from the field's name.
	 */
	public void BluetoothPanelButtonTestClick(View sender) throws IOException{
		if (this.theDevice!=null){
			
			try {
				this.theDevice.Command_Test();
			} finally {
				this.theDevice.ClosePort();

				this.theDevice.DisposePort();
			}
			
		}
	}
	
	/**
	 * Runs Command_Test, ClosePort and DisposePort one after another. An IOException from any of
	 * them ends the method at that call and goes to the caller.
	 */
	public void KeyboardPanelButtonTestClick(View sender) throws IOException{
		if (this.theDevice!=null){
			
			this.theDevice.Command_Test();
			
			this.theDevice.ClosePort();

			this.theDevice.DisposePort();
			
		}
	}

	/**
	 * Called from the Internal panel's button after CasioPanelIsFilled. The three calls run in
	 * order, and an IOException from any of them goes to the caller.
	 */
	public void CasioPanelButtonTestClick(View sender) throws IOException{
		if (this.theDevice!=null){
			
			this.theDevice.Command_Test();
			
			this.theDevice.ClosePort();

			this.theDevice.DisposePort();
			
		}
	}
	
	//
	// Lista de puertos
	//
	ArrayList<ComboBoxData> comboUSBPorts=new ArrayList<ComboBoxData>();
	ArrayList<ComboBoxData> comboSerialPorts=new ArrayList<ComboBoxData>();
	ArrayList<ComboBoxData> comboVelocidad=new ArrayList<ComboBoxData>();
	ArrayList<ComboBoxData> comboBits=new ArrayList<ComboBoxData>();
	ArrayList<ComboBoxData> comboParidad=new ArrayList<ComboBoxData>();
	ArrayList<ComboBoxData> comboParada=new ArrayList<ComboBoxData>();
	ArrayList<ComboBoxData> comboProtocol=new ArrayList<ComboBoxData>();
	
	/**
	 * Selects the device's model in the model combo by its device code. Any exception, for example
	 * from a null theDevice, is swallowed, so the combo is simply left as it was.
	 */
	protected void SetDeviceModel(){
		try{
			if (this.theDevice.getDeviceModel()!=null && this.ComboModelos!=null){
				this.ComboModelos.SetValue(this.getTheDevice().getDeviceModel().getDeviceCode());
			}
		} catch (Exception E){
			
		}
	}
	
	public pEnum.SerialPortSpeedEnum GetDeviceSerialSpeed(){
		return this.PortSpeed;
	}
	/**
	 * Stores the speed and, if the serial panel exists, selects the combo entry whose code is
	 * SerialPortSpeedLit at the enum's ordinal. This relies on the literal array being in the same
	 * order as the enum: the constant with ordinal k selects literal k.
	 */
	public void SetDeviceSerialSpeed(pEnum.SerialPortSpeedEnum speed){
		this.PortSpeed=speed;
		if (this.ComboVelocidad!=null){
			this.ComboVelocidad.SetValue(pEnum.SerialPortSpeedLit[this.PortSpeed.ordinal()]);
		}
	}
	
	public pEnum.SerialPortBitsEnum GetDeviceSerialBits(){
		return this.PortBits;
	}
	/**
	 * Same pattern as the speed setter: the combo is selected by SerialPortBitsLit at the enum's
	 * ordinal, only when the serial panel is built.
	 */
	public void SetDeviceSerialBits(pEnum.SerialPortBitsEnum bits){
		this.PortBits=bits;
		if (this.ComboBits!=null){
			this.ComboBits.SetValue(pEnum.SerialPortBitsLit[this.PortBits.ordinal()]);
		}
	}
	
	public pEnum.SerialPortStopBitsEnum GetDeviceSerialStopBits(){
		return this.PortStopBits;
	}
	/**
	 * Same pattern: SerialPortStopBitsLit at the ordinal selects the combo entry, only when the
	 * panel exists.
	 */
	public void SetDeviceSerialStopBits(pEnum.SerialPortStopBitsEnum stopbits){
		this.PortStopBits=stopbits;
		if (this.ComboParada!=null){
			this.ComboParada.SetValue(pEnum.SerialPortStopBitsLit[this.PortStopBits.ordinal()]);
		}
	}
	
	public pEnum.SerialPortParityEnum GetDeviceSerialParity(){
		return this.PortParity;
	}
	/**
	 * Same pattern: SerialPortParityLit at the ordinal selects the combo entry, only when the
	 * panel exists.
	 */
	public void SetDeviceSerialParity(pEnum.SerialPortParityEnum Parity){
		this.PortParity=Parity;
		if (this.ComboParidad!=null){
			this.ComboParidad.SetValue(pEnum.SerialPortParityLit[this.PortParity.ordinal()]);
		}
	}
	
	public pEnum.SerialPortProtocolEnum GetPortProtocol(){
		return this.PortProtocol;
	}
	/**
	 * Same pattern: SerialPortProtocolLit at the ordinal selects the combo entry, only when the
	 * panel exists.
	 */
	public void SetPortProtocol(pEnum.SerialPortProtocolEnum protocol){
		this.PortProtocol=protocol;
		
		if (this.ComboProtocol!=null){
			this.ComboProtocol.SetValue(pEnum.SerialPortProtocolLit[this.PortProtocol.ordinal()]);
		}
	}
	
	public String GetDeviceSerialPortNumber(){
		return this.PortNumber;
	}
	/**
	 * The value is a port code: a device path for serial ports or "vendorId/productId" for USB.
	 * The combo matches it against entry codes, not display text.
	 */
	public void SetDeviceSerialPortNumber(String number){
		this.PortNumber=number;
		if (this.ComboPuerto!=null){
			this.ComboPuerto.SetValue(number);
		}
	}
	
	public String GetDeviceBluetoothPortNumber(){
		return this.BluetoothPortNumber;
	}
	/**
	 * Stores the address only. The Bluetooth text field reads it when BluetoothPanelCreate builds
	 * the panel.
	 */
	public void SetDeviceBluetoothPortNumber(String number){
		this.BluetoothPortNumber=number;
	}
	
	public String GetDeviceNetworkPortNumber(){
		return this.NetworkPortNumber;
	}
	/**
	 * Stores the address only. The network text field reads it when NetworkPanelCreate builds the
	 * panel.
	 */
	public void SetDeviceNetworkPortNumber(String number){
		this.NetworkPortNumber=number;
	}
	
	public boolean GetPrintCabecera(){
		return this.PrintCabecera;
	}
	/**
	 * "S" and "N" are the switch's yes and no values set in PrinterParamsPanelCreate. The switch
	 * is updated only when the printer panel exists.
	 */
	public void SetPrintCabecera(boolean value){
		this.PrintCabecera=value;
		if (this.PrinterPrintCabecera!=null){
			if (this.PrintCabecera)
				this.PrinterPrintCabecera.SetValue("S");
			else this.PrinterPrintCabecera.SetValue("N");
		}
	}
	
	public boolean GetPrintPie(){
		return this.PrintPie;
	}
	/**
	 * Same pattern as the header logo flag, applied to the footer switch.
	 */
	public void SetPrintPie(boolean value){
		this.PrintPie=value;
		if (this.PrinterPrintPie!=null){
			if (this.PrintPie)
				this.PrinterPrintPie.SetValue("S");
			else this.PrinterPrintPie.SetValue("N");
		}
	}
	public boolean GetCheckBefore(){
		return this.PrinterGetStatus;
	}
	/**
	 * The flag is stored in PrinterGetStatus and sent to the device as its port status by the
	 * *IsFilled methods.
	 */
	public void SetCheckBefore(boolean value){
		this.PrinterGetStatus=value;
		if (this.PrinterCheckBefore!=null){
			if (PrinterGetStatus)
				this.PrinterCheckBefore.SetValue("S");
			else this.PrinterCheckBefore.SetValue("N");
		}
	}
	public boolean GetSendDrawer(){
		return this.SendDrawer;
	}
	/**
	 * The switch may exist without being on screen, because PrinterParamsPanelCreate skips adding
	 * it when the target device is "PRT".
	 */
	public void SetSendDrawer(boolean value){
		this.SendDrawer=value;
		if (this.PrinterSendDrawer!=null){
			if (SendDrawer)
				this.PrinterSendDrawer.SetValue("S");
			else this.PrinterSendDrawer.SetValue("N");
		}
	}
	public boolean GetBluetooth21AndUp(){
		return this.Bluetooth21AndUp;
	}
	/**
	 * Sets the field directly. The Bluetooth panel's own switch handler also writes the field
	 * without going through this setter.
	 */
	public void SetBluetooth21AndUp(boolean value){
		this.Bluetooth21AndUp=value;
		if (this.SwitchBluetooth21AndUp!=null){
			if (this.Bluetooth21AndUp)
				this.SwitchBluetooth21AndUp.SetValue("S");
			else this.SwitchBluetooth21AndUp.SetValue("N");
		}
	}

	/**
	 * Builds four yes/no switches in a new layout that is not yet attached; PrinterParamsPanelShow
	 * attaches it. Each switch starts from its field. Its click handler reads the switch's value
	 * after the click and calls the matching setter, so the field follows the switch.
	 */
	public void PrinterParamsPanelCreate(){
		this.LayoutPrinterParams=new FlowLayout(context);
		this.LayoutPrinterParams.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		PrinterPrintCabecera=new gsEditSwitch(context);
		PrinterPrintCabecera.setViewWidth(250);
		PrinterPrintCabecera.setViewHeight(65);
		PrinterPrintCabecera.setCaption("");
		PrinterPrintCabecera.setTextYes(cComponentsCommon.getMasterLanguageString("Imprimir logotipo cabecera"));
		PrinterPrintCabecera.setTextNo(cComponentsCommon.getMasterLanguageString("No imprimir logotipo cabecera"));
		PrinterPrintCabecera.setValueYes("S");
		PrinterPrintCabecera.setValueNo("N");
		PrinterPrintCabecera.IsTranslationEnabled = false;
		PrinterPrintCabecera.CreateVisualComponent();
		if (this.GetPrintCabecera())
			PrinterPrintCabecera.SetValue("S");
		else PrinterPrintCabecera.SetValue("N");
		PrinterPrintCabecera.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				// A value of "S" means yes. Any other value, including "N", sets the flag to
				// false.
				if (pBasics.isEquals((String)PrinterPrintCabecera.GetValue(),"S")){
					SetPrintCabecera(true);
				} else {
					SetPrintCabecera(false);
				}
			}
		});
		
		this.LayoutPrinterParams.addView(PrinterPrintCabecera);
		
		PrinterPrintPie=new gsEditSwitch(context);
		PrinterPrintPie.setViewWidth(250);
		PrinterPrintPie.setViewHeight(65);
		PrinterPrintPie.setCaption("");
		PrinterPrintPie.setTextYes(cComponentsCommon.getMasterLanguageString("Imprimir logotipo pie"));
		PrinterPrintPie.setTextNo(cComponentsCommon.getMasterLanguageString("No imprimir logotipo pie"));
		PrinterPrintPie.setValueYes("S");
		PrinterPrintPie.setValueNo("N");
		PrinterPrintPie.IsTranslationEnabled = false;
		PrinterPrintPie.CreateVisualComponent();
		if (this.GetPrintPie())
			PrinterPrintPie.SetValue("S");
		else PrinterPrintPie.SetValue("N");
		PrinterPrintPie.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				if (pBasics.isEquals((String)PrinterPrintPie.GetValue(),"S")){
					SetPrintPie(true);
				} else {
					SetPrintPie(false);
				}
			}
		});
		
		this.LayoutPrinterParams.addView(PrinterPrintPie);

		PrinterCheckBefore=new gsEditSwitch(context);
		PrinterCheckBefore.setViewWidth(250);
		PrinterCheckBefore.setViewHeight(65);
		PrinterCheckBefore.setCaption("");
		PrinterCheckBefore.setTextYes(cComponentsCommon.getMasterLanguageString("Obtener estado"));
		PrinterCheckBefore.setTextNo(cComponentsCommon.getMasterLanguageString("No obtener estado"));
		PrinterCheckBefore.setValueYes("S");
		PrinterCheckBefore.setValueNo("N");
		PrinterCheckBefore.IsTranslationEnabled = false;
		PrinterCheckBefore.CreateVisualComponent();
		if (this.GetCheckBefore())
			PrinterCheckBefore.SetValue("S");
		else PrinterCheckBefore.SetValue("N");
		PrinterCheckBefore.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				if (pBasics.isEquals((String)PrinterCheckBefore.GetValue(),"S")){
					SetCheckBefore(true);
				} else {
					SetCheckBefore(false);
				}
			}
		});
		
		this.LayoutPrinterParams.addView(PrinterCheckBefore);
		
		PrinterSendDrawer=new gsEditSwitch(context);
		PrinterSendDrawer.setViewWidth(250);
		PrinterSendDrawer.setViewHeight(65);
		PrinterSendDrawer.setCaption("");
		PrinterSendDrawer.setTextYes(cComponentsCommon.getMasterLanguageString("Send_drawer"));
		PrinterSendDrawer.setTextNo(cComponentsCommon.getMasterLanguageString("No_send_drawer"));
		PrinterSendDrawer.setValueYes("S");
		PrinterSendDrawer.setValueNo("N");
		PrinterSendDrawer.IsTranslationEnabled = false;
		PrinterSendDrawer.CreateVisualComponent();
		if (this.GetSendDrawer())
			PrinterSendDrawer.SetValue("S");
		else PrinterSendDrawer.SetValue("N");
		PrinterSendDrawer.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				if (pBasics.isEquals((String)PrinterSendDrawer.GetValue(),"S")){
					SetSendDrawer(true);
				} else {
					SetSendDrawer(false);
				}
			}
		});
		// The drawer switch is created and wired for every target, but it is put on screen only
		// when the target device is not "PRT".
		if (!pBasics.isEquals("PRT", this.getTheTargetDevice()))
			this.LayoutPrinterParams.addView(PrinterSendDrawer);
		
	}
	
	/**
	 * Disposes the four switches, then empties and drops the layout, leaving every printer field
	 * null. The next PrinterParamsPanelCreate builds them again.
	 */
	public void PrinterParamsPanelDestroy(){
		if (this.PrinterPrintPie!=null){
			PrinterPrintPie.Dispose();
			PrinterPrintPie=null;
		}
		
		if (this.PrinterPrintCabecera!=null){
			PrinterPrintCabecera.Dispose();
			PrinterPrintCabecera=null;
		}

		if (this.PrinterCheckBefore!=null){
			PrinterCheckBefore.Dispose();
			PrinterCheckBefore=null;
		}

		if (this.PrinterSendDrawer!=null){
			PrinterSendDrawer.Dispose();
			PrinterSendDrawer=null;
		}
		
		if (this.LayoutPrinterParams!=null){
			this.LayoutPrinterParams.removeAllViews();
			this.LayoutPrinterParams=null;
		}
	}
	
	/**
	 * Attaches the printer layout below the connection panel. It expects a layout freshly made by
	 * PrinterParamsPanelCreate: adding a view that already has a parent makes Android throw
	 * IllegalStateException.
	 */
	public void PrinterParamsPanelShow(){
		if (this.LayoutPanels!=null)
			if (this.LayoutPrinterParams!=null)
				 this.LayoutPanels.addView(this.LayoutPrinterParams);
	}
	public void PrinterParamsPanelHide(){
		if (this.LayoutPanels!=null)
			if (this.LayoutPrinterParams!=null)
				 this.LayoutPanels.removeView(this.LayoutPrinterParams);
	}
	
	/**
	 * Requires theDevice to have a model. It empties LayoutPanels first, removing any earlier
	 * panel and the printer options. The port combo takes the USB list and the "Dispositivo:"
	 * caption for USB, or the serial port list for Serial. Every combo starts from its card field,
	 * and its change handler writes only that field; theDevice is updated later by
	 * SerialPanelIsFilled.
	 */
	public void SerialPanelCreate(){
		
		this.LayoutPanels.removeAllViews();
		
		this.LayoutSerial=new FlowLayout(context);
		this.LayoutSerial.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		//
		// 0.- Combo con el listado de puertos seriales
		//
		this.ComboPuerto=new gsEditComboBox(context);
		ComboPuerto.setViewWidth(180);
		ComboPuerto.setViewHeight(65);
		ComboPuerto.setCaption(cComponentsCommon.getMasterLanguageString("Puerto:"));
		switch (theDevice.getDeviceModel().getDeviceModelConnectionKind()) {
		case USB:
			ComboPuerto.setCaption(cComponentsCommon.getMasterLanguageString("Dispositivo:"));
			ComboPuerto.setComboBoxData(this.comboUSBPorts);
			break;
		case Serial:
			ComboPuerto.setCaption(cComponentsCommon.getMasterLanguageString("Puerto:"));
			ComboPuerto.setComboBoxData(this.comboSerialPorts);
			break;
		}
		ComboPuerto.CreateVisualComponent();
		ComboPuerto.SetValue(this.PortNumber);
		ComboPuerto.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				// Stores the entry's code, which is the device path or the "vendorId/productId"
				// string, never the label shown in the list.
				PortNumber=((ComboBoxData)value).getItemCodigo();
			}
		});
		this.LayoutSerial.addView(ComboPuerto);
		
		//
		// 0.1.- Combo con el listado de velocidades posibles
		//
		this.ComboVelocidad=new gsEditComboBox(context);
		ComboVelocidad.setViewWidth(180);
		ComboVelocidad.setViewHeight(65);
		ComboVelocidad.setCaption(cComponentsCommon.getMasterLanguageString("Velocidad:"));
		ComboVelocidad.setComboBoxData(this.comboVelocidad);
		ComboVelocidad.CreateVisualComponent();
		this.ComboVelocidad.SetValue(pEnum.SerialPortSpeedLit[PortSpeed.ordinal()]);
		this.ComboVelocidad.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				// The entry's item object is the enum constant that PopulateVelocidadStatic stored
				// via getByLit, so no text parsing is needed here.
				PortSpeed=(pEnum.SerialPortSpeedEnum)((ComboBoxData)value).getItemObject();
			}
		});
		this.LayoutSerial.addView(ComboVelocidad);
		
		//
		// 0.2.- Combo con los bits posibles
		//
		this.ComboBits=new gsEditComboBox(context);
		ComboBits.setViewWidth(180);
		ComboBits.setViewHeight(65);
		ComboBits.setCaption(cComponentsCommon.getMasterLanguageString("Bits:"));
		ComboBits.setComboBoxData(this.comboBits);
		ComboBits.CreateVisualComponent();
		this.ComboBits.SetValue(pEnum.SerialPortBitsLit[PortBits.ordinal()]);
		this.ComboBits.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				PortBits=(pEnum.SerialPortBitsEnum)((ComboBoxData)value).getItemObject();
			}
		});
		this.LayoutSerial.addView(ComboBits);

		//
		// 0.3.- Combo con el listado de paridad
		//
		this.ComboParidad=new gsEditComboBox(context);
		ComboParidad.setViewWidth(180);
		ComboParidad.setViewHeight(65);
		ComboParidad.setCaption(cComponentsCommon.getMasterLanguageString("Paridad:"));
		// Parity and flow control set MustTranslate; the speed, bits and stop-bit combos do not.
		ComboParidad.MustTranslate = true;
		ComboParidad.setComboBoxData(this.comboParidad);
		ComboParidad.CreateVisualComponent();
		this.ComboParidad.SetValue(pEnum.SerialPortParityLit[PortParity.ordinal()]);
		this.ComboParidad.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				PortParity=(pEnum.SerialPortParityEnum)((ComboBoxData)value).getItemObject();
			}
		});
		this.LayoutSerial.addView(ComboParidad);
		
		//
		// 0.4.- Combo con el listado de bits de parada
		//
		this.ComboParada=new gsEditComboBox(context);
		ComboParada.setViewWidth(180);
		ComboParada.setViewHeight(65);
		ComboParada.setCaption(cComponentsCommon.getMasterLanguageString("Bits de parada:"));
		ComboParada.setComboBoxData(this.comboParada);
		ComboParada.CreateVisualComponent();
		this.ComboParada.SetValue(pEnum.SerialPortStopBitsLit[PortStopBits.ordinal()]);
		this.ComboParada.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				PortStopBits=(pEnum.SerialPortStopBitsEnum)((ComboBoxData)value).getItemObject();
			}
		});
		this.LayoutSerial.addView(ComboParada);
		
		//
		// 0.5.- Combo con el listado de control de flujo
		//
		this.ComboProtocol=new gsEditComboBox(context);
		ComboProtocol.setViewWidth(180);
		ComboProtocol.setViewHeight(65);
		ComboProtocol.setCaption(cComponentsCommon.getMasterLanguageString("Control_de_flujo_"));
		ComboProtocol.MustTranslate = true;
		ComboProtocol.setComboBoxData(this.comboProtocol);
		ComboProtocol.CreateVisualComponent();
		this.ComboProtocol.SetValue(pEnum.SerialPortProtocolLit[PortProtocol.ordinal()]);
		this.ComboProtocol.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				PortProtocol=(pEnum.SerialPortProtocolEnum)((ComboBoxData)value).getItemObject();
			}
		});
		this.LayoutSerial.addView(ComboProtocol);
		
		//
		// 0.6.- Boton para comprobar la comunicacion
		//
		this.ButtonComprobarSerial=new gsEditButton(context);
		ButtonComprobarSerial.setViewWidth(180);
		ButtonComprobarSerial.setViewHeight(65);
		ButtonComprobarSerial.setCaption(cComponentsCommon.getMasterLanguageString("Comprobar"));
		ButtonComprobarSerial.CreateVisualComponent();
		ButtonComprobarSerial.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				// SerialPanelIsFilled is called to copy the card's fields into theDevice; its
				// boolean result is not checked here. Any IOException from the test is only
				// printed.
				try {
					SerialPanelIsFilled();
					SerialPanelButtonTestClick(ButtonComprobarSerial);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		this.LayoutSerial.addView(ButtonComprobarSerial);
		
		this.LayoutPanels.addView(LayoutSerial);
		
	}
	/**
	 * Copies the port, speed, bits, parity, stop bits, flow control and printer flags from the
	 * card into theDevice. It returns true only when a port was chosen: "" gives false, and the
	 * emulator entry "/dev/sep1" gives true. The Bluetooth flag is not copied.
	 */
	public boolean SerialPanelIsFilled() {
		
		this.theDevice.setPort(this.PortNumber);
		this.theDevice.setPortSpeed(this.PortSpeed);
		this.theDevice.setPortBits(this.PortBits);
		this.theDevice.setPortParity(this.PortParity);
		this.theDevice.setPortStopBits(this.PortStopBits);
		
		this.theDevice.setPrintCabecera(this.PrintCabecera);
		this.theDevice.setPrintPie(this.PrintPie);
		this.theDevice.setPortDrawer(this.SendDrawer);
		this.theDevice.setPortProtocol(this.PortProtocol);
		this.theDevice.setPortStatus(this.PrinterGetStatus);
		
		return pBasics.isNotNullAndEmpty(PortNumber);
	}
	/**
	 * Hiding removes the serial layout and, for printers, the printer options, then drops the
	 * layout reference. Showing always rebuilds both from scratch, so the combos reflect the
	 * current fields and the current model's connection kind. The printer check reads theDevice's
	 * kind, which the model handler sets before calling this.
	 */
	public void SerialPanelIsVisible(boolean isv) {
		
		if (!isv){
			if (this.LayoutSerial!=null){
				this.LayoutPanels.removeView(this.LayoutSerial);
			}
			
			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelHide();
			}

			this.LayoutSerial=null;
		} else {
			if (this.LayoutSerial!=null){
				this.LayoutPanels.removeView(this.LayoutSerial);
			}
			this.LayoutSerial=null;
			
			this.SerialPanelCreate();
			
			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelCreate();
				this.PrinterParamsPanelShow();
			}
		}
		
	}
	
	
	/**
	 * A keyboard connection has no settings of its own, so nothing is built. Only the printer
	 * options can appear for it.
	 */
	public void KeyboardPanelCreate(){
	}
	/**
	 * Copies only the printer flags into theDevice and always reports the keyboard setup as
	 * complete.
	 */
	public boolean KeyboardPanelIsFilled(){
		
		this.theDevice.setPrintCabecera(this.PrintCabecera);
		this.theDevice.setPrintPie(this.PrintPie);
		this.theDevice.setPortDrawer(this.SendDrawer);
		this.theDevice.setPortStatus(this.PrinterGetStatus);
		
		return true;
	}
	/**
	 * Only the printer options panel is involved, and only when theDevice is a PRT device.
	 */
	public void KeyboardPanelIsVisible(boolean isv) {
		if (!isv){
			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelHide();
			}
		} else {
			this.KeyboardPanelCreate();
			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelCreate();
				this.PrinterParamsPanelShow();
			}
		}
	}
	
	
	/**
	 * Empties LayoutPanels, then builds a panel holding only a Comprobar button. The button copies
	 * the printer flags into theDevice and runs the test.
	 */
	public void CasioPanelCreate(){
		
		this.LayoutPanels.removeAllViews();
		
		this.LayoutCasio=new FlowLayout(context);
		this.LayoutCasio.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		this.ButtonComprobarCasio=new gsEditButton(context);
		ButtonComprobarCasio.setViewWidth(180);
		ButtonComprobarCasio.setViewHeight(65);
		ButtonComprobarCasio.setCaption(cComponentsCommon.getMasterLanguageString("Comprobar"));
		ButtonComprobarCasio.CreateVisualComponent();
		ButtonComprobarCasio.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				try {
					CasioPanelIsFilled();
					CasioPanelButtonTestClick(ButtonComprobarCasio);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		this.LayoutCasio.addView(ButtonComprobarCasio);
		
		this.LayoutPanels.addView(LayoutCasio);

	}
	/**
	 * Copies only the printer flags and always reports the setup as complete, because an Internal
	 * connection has no port to fill.
	 */
	public boolean CasioPanelIsFilled(){
		
		this.theDevice.setPrintCabecera(this.PrintCabecera);
		this.theDevice.setPrintPie(this.PrintPie);
		this.theDevice.setPortDrawer(this.SendDrawer);
		this.theDevice.setPortStatus(this.PrinterGetStatus);
		
		return true;
	}
	/**
	 * Same hide/rebuild pattern as SerialPanelIsVisible, applied to the Internal panel.
	 */
	public void CasioPanelIsVisible(boolean isv) {
		if (!isv){
			if (this.LayoutCasio!=null){
				this.LayoutPanels.removeView(this.LayoutCasio);
			}

			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelHide();
			}
			
			this.LayoutCasio=null;
		} else {
			if (this.LayoutCasio!=null){
				this.LayoutPanels.removeView(this.LayoutCasio);
			}
			
			this.LayoutCasio=null;
			
			this.CasioPanelCreate();

			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelCreate();
				this.PrinterParamsPanelShow();
			}
		}
	}
	
	/**
	 * Empties LayoutPanels, then builds the address field, the paired-device search button, the
	 * Bluetooth version switch and the Comprobar button. The field shows the name for the stored
	 * address, and each edit is mapped back to an address in BluetoothPortNumber.
	 */
	public void BluetoothPanelCreate(){
		
		this.LayoutPanels.removeAllViews();
		
		this.LayoutBluetooth=new FlowLayout(context);
		this.LayoutBluetooth.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		this.BluetoothAddress=new gsEditText(context);
		this.BluetoothAddress.setLayoutParams(new LinearLayout.LayoutParams(180, 65));
		this.BluetoothAddress.setViewWidth(180);
		this.BluetoothAddress.setViewHeight(65);
		this.BluetoothAddress.setCaption(cComponentsCommon.getMasterLanguageString("Puerto:"));
		this.BluetoothAddress.CreateVisualComponent();
		this.BluetoothAddress.SetValue(BluetoothPort.getNameFromAddress(this.BluetoothPortNumber));
		this.BluetoothAddress.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				BluetoothPortNumber=BluetoothPort.getAddressFromName((String)value);
			}
		});
		this.LayoutBluetooth.addView(BluetoothAddress);
		
		this.ButtonBuscarEmparejados=new gsEditButton(context);
		this.ButtonBuscarEmparejados.setViewWidth(180);
		this.ButtonBuscarEmparejados.setViewHeight(65);
		ButtonBuscarEmparejados.setCaption(cComponentsCommon.getMasterLanguageString("Buscar"));
		ButtonBuscarEmparejados.CreateVisualComponent();
		ButtonBuscarEmparejados.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				BluetoothBuscarEmparejados();
			}
		});
		this.LayoutBluetooth.addView(ButtonBuscarEmparejados);
		
		this.SwitchBluetooth21AndUp=new gsEditSwitch(context);
		SwitchBluetooth21AndUp.setViewWidth(250);
		SwitchBluetooth21AndUp.setViewHeight(65);
		SwitchBluetooth21AndUp.setCaption("");
		SwitchBluetooth21AndUp.setTextYes(cComponentsCommon.getMasterLanguageString("Bluetooth 2.1 o superior"));
		SwitchBluetooth21AndUp.setTextNo(cComponentsCommon.getMasterLanguageString("Bluetooth 2.0 o inferior"));
		SwitchBluetooth21AndUp.setValueYes("S");
		SwitchBluetooth21AndUp.setValueNo("N");
		SwitchBluetooth21AndUp.IsTranslationEnabled = false;
		SwitchBluetooth21AndUp.CreateVisualComponent();
		if (this.Bluetooth21AndUp)
			SwitchBluetooth21AndUp.SetValue("S");
		else SwitchBluetooth21AndUp.SetValue("N");
		// Writes the field directly instead of calling SetBluetooth21AndUp; "S" gives true, any
		// other value false.
		SwitchBluetooth21AndUp.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				if (pBasics.isEquals((String)SwitchBluetooth21AndUp.GetValue(),"S")){
					Bluetooth21AndUp=true;
				} else {
					Bluetooth21AndUp=false;
				}
			}
		});
		this.LayoutBluetooth.addView(SwitchBluetooth21AndUp);

		this.ButtonComprobarBluetooth=new gsEditButton(context);
		ButtonComprobarBluetooth.setViewWidth(180);
		ButtonComprobarBluetooth.setViewHeight(65);
		ButtonComprobarBluetooth.setCaption(cComponentsCommon.getMasterLanguageString("Comprobar"));
		ButtonComprobarBluetooth.CreateVisualComponent();
		ButtonComprobarBluetooth.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				try {
					// Copies the field's address into theDevice before the test; the completeness
					// result is not checked here.
					BluetoothPanelIsFilled();
					BluetoothPanelButtonTestClick(ButtonComprobarBluetooth);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		this.LayoutBluetooth.addView(ButtonComprobarBluetooth);
		
		this.LayoutPanels.addView(LayoutBluetooth);

	}
	/**
	 * Requires the Bluetooth panel to be built, because it reads BluetoothAddress rather than
	 * BluetoothPortNumber. The name in the field is mapped to an address, and that address becomes
	 * the device port. It returns true when the mapped address is not empty.
	 */
	public boolean BluetoothPanelIsFilled(){
		
		this.theDevice.setPort(BluetoothPort.getAddressFromName((String)this.BluetoothAddress.GetValue()));
		
		this.theDevice.setPrintCabecera(this.PrintCabecera);
		this.theDevice.setPrintPie(this.PrintPie);
		this.theDevice.setPortDrawer(this.SendDrawer);
		this.theDevice.setPortStatus(this.PrinterGetStatus);
		this.theDevice.setIsBluetooth21AndUp(this.Bluetooth21AndUp);
		
		return pBasics.isNotNullAndEmpty(BluetoothPort.getAddressFromName((String)this.BluetoothAddress.GetValue()));
	}
	/**
	 * Same hide/rebuild pattern as the serial panel, applied to the Bluetooth layout.
	 */
	public void BluetoothPanelIsVisible(boolean isv) {
		
		if (!isv){
			if (this.LayoutBluetooth!=null){
				this.LayoutPanels.removeView(this.LayoutBluetooth);
			}
			
			this.LayoutBluetooth=null;
			
			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelHide();
			}
		} else {
			if (this.LayoutBluetooth!=null){
				this.LayoutPanels.removeView(this.LayoutBluetooth);
			}
			
			this.LayoutBluetooth=null;
			
			this.BluetoothPanelCreate();

			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelCreate();
				this.PrinterParamsPanelShow();
			}
		}
		
	}

	/**
	 * The hidden spinner from the last search. A new search removes it from the layout before
	 * adding a fresh one.
	 */
	Spinner spn=null;
	@SuppressLint("NewApi")
	public void BluetoothBuscarEmparejados(){
		LinkedList<BluetoothElement> bluetoothPairedDevices = BluetoothPort.getBluetoothPairedDevices();
		if (null!=bluetoothPairedDevices){
			ArrayAdapter<BluetoothElement> spinner_adapter =
					new ArrayAdapter<BluetoothElement>(context, android.R.layout.simple_spinner_item, bluetoothPairedDevices);
			spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if (spn!=null){
				LayoutBluetooth.removeView(spn);
			}
			// The constructor that takes a spinner mode needs API level 11 (HONEYCOMB), so older
			// systems get a plain spinner in its default mode.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) { spn = new Spinner(context); }
			else spn= new Spinner(context, null, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG) {
				// The chooser hands the user's pick to setSelection. A pick of the item already
				// selected moves no selection, so it is reported here.
				@Override
				public void setSelection(int position) {
					boolean same = position == getSelectedItemPosition();
					super.setSelection(position);
					if (same) getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
				}
			};
			// The spinner sits in the layout but stays INVISIBLE, so the user sees only its
			// chooser.
			spn.setVisibility(View.INVISIBLE);
			LayoutBluetooth.addView(spn);
			spn.setAdapter(spinner_adapter);
			spn.setOnItemSelectedListener(new OnItemSelectedListener() {
				// The spinner reports its own first selection, the first paired device, when it
				// is laid out. That is no pick, so it is skipped and a cancelled chooser keeps
				// the address.
				boolean first = true;
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (first) { first = false; return; }
					BluetoothElement Code=(BluetoothElement)parent.getItemAtPosition(position);
					BluetoothAddress.SetValue(Code.toString());
					// The field's listener is called directly with the same text. That listener,
					// set in BluetoothPanelCreate, maps the name to an address and stores it in
					// BluetoothPortNumber.
					BluetoothAddress.onControlChangeValueListener.onChangeValue(this, (Code.toString()));
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			spn.performClick();
		}
	}

	/**
	 * Empties LayoutPanels, then builds the address field and the Comprobar button. The field's
	 * text is stored in NetworkPortNumber exactly as typed, with no mapping.
	 */
	public void NetworkPanelCreate(){
		
		this.LayoutPanels.removeAllViews();
		
		this.LayoutNetwork=new FlowLayout(context);
		this.LayoutNetwork.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		this.NetworkAddress=new gsEditText(context);
		this.NetworkAddress.setLayoutParams(new LinearLayout.LayoutParams(180, 65));
		this.NetworkAddress.setViewWidth(180);
		this.NetworkAddress.setViewHeight(65);
		this.NetworkAddress.setCaption(cComponentsCommon.getMasterLanguageString("Puerto:"));
		this.NetworkAddress.CreateVisualComponent();
		this.NetworkAddress.SetValue(this.NetworkPortNumber);
		this.NetworkAddress.setOnControlChangeValueListener(new OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				NetworkPortNumber= (String)value;
			}
		});
		this.LayoutNetwork.addView(NetworkAddress);
		
		this.ButtonComprobarNetwork=new gsEditButton(context);
		ButtonComprobarNetwork.setViewWidth(180);
		ButtonComprobarNetwork.setViewHeight(65);
		ButtonComprobarNetwork.setCaption(cComponentsCommon.getMasterLanguageString("Comprobar"));
		ButtonComprobarNetwork.CreateVisualComponent();
		ButtonComprobarNetwork.setOnControlClickListener(new OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				try {
					NetworkPanelIsFilled();
					NetworkPanelButtonTestClick(ButtonComprobarNetwork);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		this.LayoutNetwork.addView(ButtonComprobarNetwork);
		
		this.LayoutPanels.addView(LayoutNetwork);
		
	}
	/**
	 * Requires the network panel to be built. The field's text becomes the device port as-is, and
	 * the method returns true when that text is not empty.
	 */
	public boolean NetworkPanelIsFilled(){
		
		this.theDevice.setPort((String)this.NetworkAddress.GetValue());
		
		this.theDevice.setPrintCabecera(this.PrintCabecera);
		this.theDevice.setPrintPie(this.PrintPie);
		this.theDevice.setPortDrawer(this.SendDrawer);
		this.theDevice.setPortStatus(this.PrinterGetStatus);
		
		return pBasics.isNotNullAndEmpty((String)this.NetworkAddress.GetValue());
	}
	/**
	 * Same hide/rebuild pattern as the serial panel, applied to the network layout.
	 */
	public void NetworkPanelIsVisible(boolean isv) {
		
		if (!isv){
			if (this.LayoutNetwork!=null){
				this.LayoutPanels.removeView(this.LayoutNetwork);
			}
			this.LayoutNetwork=null;
			
			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelHide();
			}
		} else {
			if (this.LayoutNetwork!=null){
				this.LayoutPanels.removeView(this.LayoutNetwork);
			}
			this.LayoutNetwork=null;
			
			this.NetworkPanelCreate();

			if (theDevice.getDeviceKind()==DeviceKindEnum.PRT){
				this.PrinterParamsPanelCreate();
				this.PrinterParamsPanelShow();
			}
		}
	}

	
	/**
	 * Empties the old list, then points the field at a new list. A serial panel built earlier
	 * therefore keeps the emptied old list until it is rebuilt.
	 */
	@SuppressLint("NewApi")
	public void PopulateSerialPorts(){
		
		this.comboSerialPorts.clear();
		
		this.comboSerialPorts = PopulateSerialPortsStatic();
		
	}
	@SuppressLint("NewApi")
	public static ArrayList<ComboBoxData> PopulateSerialPortsStatic(){
		
		ArrayList<ComboBoxData> CSP = new ArrayList<ComboBoxData>();
				
		final pSerialPorts spf = new pSerialPorts();
		String[] resultado=null;
		
		if (pBasics.isEMULATOR()){
			
			ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo("/dev/sep1"); DT.setItemText("SERIAL #1"); CSP.add(DT);
			ComboBoxData DT1=new ComboBoxData(); DT1.setItemCodigo("/dev/sep2"); DT1.setItemText("SERIAL #2"); CSP.add(DT1);
		
		} else {
			
			switch (pCompliant.getDeviceIdentifier()){
			case P2C:
			case Unknown:
			case SunmiT1:
				try {
					resultado= serialDevice.getDevices(pCompliant.getDeviceIdentifier(), cComponentsCommon.context);
				} catch (Exception E1){
				}
				break;
			default:
				try {
					resultado= spf.getAllDevicesPath();
				} catch (Exception E1){
				}
				break;
			}
			
			CSP.clear();
			
			int c;
			String ST;
			
			if (resultado!=null)
				for (c=0; c<resultado.length; c++){
					ST=resultado[c];
					
					// The first true check decides how every path is labelled. For recognised
					// hardware only the listed paths are kept and all others are dropped. Example:
					// when isECOPLUS is true, "/dev/ttyO1" becomes "COM2", while a path not listed
					// there is left out.
					if (pBasics.isECOPLUS()){
						
						if (pBasics.isEquals("/dev/ttyO0", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttyO1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM2"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttyO2", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM3"); CSP.add(DT); }
						
					} else if (pBasics.isECOPLUSA9()){
						
						if (pBasics.isEquals("/dev/ttymxc0", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM2"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc2", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM3"); CSP.add(DT); }
					
					} else if (pBasics.isECOMINI()){
						
						if (pBasics.isEquals("/dev/ttymxc0", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM2"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc2", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM3"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc3", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM4"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc4", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM5"); CSP.add(DT); }
					
					} else if (pBasics.isDYNAMICA910inch()){
						
						if (pBasics.isEquals("/dev/ttymxc0", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM2"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc2", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM3"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc3", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM4"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc4", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM5"); CSP.add(DT); }
					
					} else if (pBasics.isSAM4S_SAP4000()){
						
						if (pBasics.isEquals("/dev/ttymxc0", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM2"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc2", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM3"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc3", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM4"); CSP.add(DT); }

					} else if (pBasics.isCHDROID()){
						if (pBasics.isEquals("/dev/ttymxc0", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM0"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttymxc3", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM3"); CSP.add(DT); }
					
					} else if ((pBasics.isCitaqH()) || (pBasics.isCitaqV())){
						
						if (pBasics.isEquals("/dev/ttyS1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText(psCommon.getMasterLanguageString("COM_PRINTER")); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttyS3", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }

					} else if (pBasics.isZONERICH()){
						
						if (pBasics.isEquals("/dev/ttyS0", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttyS1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM2"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttyS2", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM3"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/ttyS3", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM4"); CSP.add(DT); }

					} else if (pBasics.isECOPLUSOCTACORE()){						
					
						if (pBasics.isEquals("/dev/com1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/com2", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM2"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/com3", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM3"); CSP.add(DT); }
					
					} else if (pBasics.isECOPLUS66()){						
						if (pBasics.isEquals("/dev/com1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/com2", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM2"); CSP.add(DT); }
						if (pBasics.isEquals("/dev/com4", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText(psCommon.getMasterLanguageString("ECO66_VISORINTERNO")); CSP.add(DT); }
					
					} else if (pBasics.isSunmiT1()){
						if (pBasics.isEquals("/dev/ttyHSL1", ST)){ ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText("COM1"); CSP.add(DT); }
					} else	{
						
						// No hardware check matched, so every reported path is kept, with the path
						// as both code and label.
						ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText(ST); CSP.add(DT);
					
					}
					
				}
			
			// Sorts by label, ignoring case, so "COM1" comes before "COM2". Labels taken from
			// getMasterLanguageString sort by their translated text.
			Collections.sort(CSP, new Comparator<ComboBoxData>() {
				public int compare(ComboBoxData s1, ComboBoxData s2) {
					return s1.getItemText().compareToIgnoreCase(s2.getItemText());
				}
			});
			
		}
		
		return CSP;
	}

	@SuppressLint("NewApi")
	public void PopulateUSBPorts(){
		
		this.comboUSBPorts.clear();
		
		this.comboUSBPorts = PopulateUSBPortsStatic();
		
	}
	@SuppressLint("NewApi")
	public static ArrayList<ComboBoxData> PopulateUSBPortsStatic(){
		
		ArrayList<ComboBoxData> CBD = new ArrayList<ComboBoxData>();

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1 )
		{
			// Dispositivos USB detectados; el código es "vendorId/productId"
			List<DeviceEntry> devices = usbDevice.Initialize(pCompliant.getDeviceIdentifier(), cComponentsCommon.context);
			for (DeviceEntry DE : devices) {
				ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(DE.device.getVendorId()+"/"+DE.device.getProductId()); DT.setItemText(DE.name); CBD.add(DT);
			}
		}
		
		Collections.sort(CBD, new Comparator<ComboBoxData>() {
			public int compare(ComboBoxData s1, ComboBoxData s2) {
				return s1.getItemText().compareToIgnoreCase(s2.getItemText());
			}
		});
		
		return CBD;
	}

	public void PopulateVelocidad(){
		
		this.comboVelocidad.clear();
		
		this.comboVelocidad = PopulateVelocidadStatic();
		
	}
	/**
	 * Entries keep the order of SerialPortSpeedLit, not sorted. Each literal is both code and
	 * label, and the item object is the matching enum from getByLit, which the speed combo handler
	 * reads back.
	 */
	public static ArrayList<ComboBoxData> PopulateVelocidadStatic(){
		
		ArrayList<ComboBoxData> CBD = new ArrayList<ComboBoxData>();
		for (String ST : pEnum.SerialPortSpeedLit){
			ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText(ST); DT.setItemObject(pEnum.SerialPortSpeedEnum.getByLit(ST)); CBD.add(DT);
		}
		return CBD;
	}

	public void PopulateBits(){
		
		this.comboBits.clear();
		
		this.comboBits = PopulateBitsStatic();
		
	}
	/**
	 * Same construction as the speed list, built from SerialPortBitsLit.
	 */
	public static ArrayList<ComboBoxData> PopulateBitsStatic(){
		
		ArrayList<ComboBoxData> CBD = new ArrayList<ComboBoxData>();
		for (String ST : pEnum.SerialPortBitsLit){
			ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText(ST); DT.setItemObject(pEnum.SerialPortBitsEnum.getByLit(ST)); CBD.add(DT);
		}
		return CBD;
	}

	public void PopulateParidad(){
		
		this.comboParidad.clear();
		
		this.comboParidad = PopulateParidadStatic();
		
	}
	/**
	 * Same construction as the speed list, built from SerialPortParityLit.
	 */
	public static ArrayList<ComboBoxData> PopulateParidadStatic(){
		
		ArrayList<ComboBoxData> CBD = new ArrayList<ComboBoxData>();
		for (String ST : pEnum.SerialPortParityLit){
			ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText(ST); DT.setItemObject(pEnum.SerialPortParityEnum.getByLit(ST)); CBD.add(DT);
		}
		return CBD;
	}
	
	public void PopulateProtocol(){
		
		this.comboProtocol.clear();
		
		this.comboProtocol = PopulateProtocolStatic();
		
	}
	/**
	 * Same construction as the speed list, built from SerialPortProtocolLit.
	 */
	public static ArrayList<ComboBoxData> PopulateProtocolStatic(){
		
		ArrayList<ComboBoxData> CBD = new ArrayList<ComboBoxData>();
		for (String ST : pEnum.SerialPortProtocolLit){
			ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText(ST); DT.setItemObject(pEnum.SerialPortProtocolEnum.getByLit(ST)); CBD.add(DT);
		}
		return CBD;
	}

	public void PopulateBitsParada(){
		
		this.comboParada.clear();
		
		this.comboParada = PopulateBitsParadaStatic();
		
	}
	/**
	 * Same construction as the speed list, built from SerialPortStopBitsLit.
	 */
	public static ArrayList<ComboBoxData> PopulateBitsParadaStatic(){
		
		ArrayList<ComboBoxData> CBD = new ArrayList<ComboBoxData>();
		for (String ST : pEnum.SerialPortStopBitsLit){
			ComboBoxData DT=new ComboBoxData(); DT.setItemCodigo(ST); DT.setItemText(ST); DT.setItemObject(pEnum.SerialPortStopBitsEnum.getByLit(ST)); CBD.add(DT);
		}
		return CBD;
	}
	
	/**
	 * Refills comboModels in place from the gsCore catalog for DeviceKind. A kind with no case
	 * leaves the list empty.
	 */
	public void PopulateModels(){
		
		this.comboModels.clear();
		
		switch (this.DeviceKind) {
			case VFD:
				ModelsToCombo(gsCore.DeviceModels_VFD, this.comboModels);
				break;
			case DRA:
				ModelsToCombo(gsCore.DeviceModels_CASHDRAWER, this.comboModels);
				break;
			case PRT:
				ModelsToCombo(gsCore.DeviceModels_PRINTER, this.comboModels);
				break;
			case SCA:
				ModelsToCombo(gsCore.DeviceModels_SCALE, this.comboModels);
				break;
			case SCN:
				ModelsToCombo(gsCore.DeviceModels_SCANNER, this.comboModels);
				break;
			case TEF:
				ModelsToCombo(gsCore.DeviceModels_TEF, this.comboModels);
				break;
			case WAN:
				ModelsToCombo(gsCore.DeviceModels_WAND, this.comboModels);
				break;
			case NNO:
				ModelsToCombo(gsCore.DeviceModels_NANO, this.comboModels);
				break;
			case PRX:
				ModelsToCombo(gsCore.DeviceModels_PROXIMITY, this.comboModels);
				break;
			case VMA:
				ModelsToCombo(gsCore.DeviceModels_VMACHINE, this.comboModels);
				break;
		}
		
	}
	
	/**
	 * Clears the target list and adds one entry per model, in catalog order: the device code as
	 * the entry code and the device name as the label.
	 */
	protected void ModelsToCombo(gsDeviceModels modelos, ArrayList<ComboBoxData> combomodelos){
		
		combomodelos.clear();
		
		for (gsDeviceModel DM : modelos.getModels()){
			ComboBoxData CBD=new ComboBoxData(); CBD.setItemCodigo(DM.getDeviceCode()); CBD.setItemText(DM.getDeviceName()); combomodelos.add(CBD);
		}
		
	}
	
	/**
	 * Copies theDevice's stored settings into the card's fields and widgets, and does nothing
	 * without a device or a model. For USB and Serial, when loaddevicemodel is false and the
	 * device has a default speed, a question is shown instead: OK first writes the defaults into
	 * theDevice, and any answer then copies the device values into the card. Other connection
	 * kinds copy only the values they use.
	 */
	protected void LoadDeviceParams(boolean loaddevicemodel){
		
		if (this.theDevice!=null){
			if (this.theDevice.getDeviceModel()!=null){
				switch (this.theDevice.getDeviceModel().getDeviceModelConnectionKind()) {
					case USB:
					case Serial:
						if ((this.theDevice.GetDefaultSpeed()!=null) && (!loaddevicemodel)){
							pQuestion.RunNoModal(cComponentsCommon.getMasterLanguageString("Guardar"), cComponentsCommon.getMasterLanguageString("¿Desea utilizar los valores por defecto de este dispositivo?"), context,new OnDialogResult() {
								public void onResult(Object sender,DialogResult resultado) {
									// The card fields are set here, inside the answer callback. If
									// the serial panel is already built by then, the Set* calls
									// update its combos too, because each setter checks for a
									// non-null combo.
									if (resultado == DialogResult.OK){
			
										// The default speed must be a decimal string: "9600" is
										// parsed to 9600 and mapped to an enum by EnumFromBaud.
										// Text that is not a number makes parseInt throw
										// NumberFormatException.
										theDevice.setPortSpeed(pBasics.EnumFromBaud(Integer.parseInt(theDevice.GetDefaultSpeed())));
										if (theDevice.GetDefaultPort()!=null)
											theDevice.setPort(theDevice.GetDefaultPort());
										// Only "7" and "8" are recognised; any other default
										// leaves the device's bits unchanged. The stop-bit and
										// parity defaults below follow the same rule, for example
										// "15" maps to sb_15 and "Odd" to prt_Odd.
										if (theDevice.GetDefaultBits()!=null){
											if (pBasics.isEquals(theDevice.GetDefaultBits(), "7")) theDevice.setPortBits(pEnum.SerialPortBitsEnum.b_7);
											if (pBasics.isEquals(theDevice.GetDefaultBits(), "8")) theDevice.setPortBits(pEnum.SerialPortBitsEnum.b_8);
										}
										if (theDevice.GetDefaultStopBits()!=null){
											if (pBasics.isEquals(theDevice.GetDefaultStopBits(), "0")) theDevice.setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_0);
											if (pBasics.isEquals(theDevice.GetDefaultStopBits(), "1")) theDevice.setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_1);
											if (pBasics.isEquals(theDevice.GetDefaultStopBits(), "15")) theDevice.setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_15);
											if (pBasics.isEquals(theDevice.GetDefaultStopBits(), "2")) theDevice.setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_2);
										}
										if (theDevice.GetDefaultParity()!=null){
											if (pBasics.isEquals(theDevice.GetDefaultParity(), "Even")) theDevice.setPortParity(pEnum.SerialPortParityEnum.prt_Even);
											if (pBasics.isEquals(theDevice.GetDefaultParity(), "None")) theDevice.setPortParity(pEnum.SerialPortParityEnum.prt_None);
											if (pBasics.isEquals(theDevice.GetDefaultParity(), "Odd")) theDevice.setPortParity(pEnum.SerialPortParityEnum.prt_Odd);
										}
			
										SetDeviceSerialBits(theDevice.getPortBits());
										SetDeviceSerialParity(theDevice.getPortParity());
										// Without a default port, the card's PortNumber is left as
										// it was, possibly a port picked for the previous model,
										// even though theDevice keeps its own port.
										if (theDevice.GetDefaultPort()!=null)
											SetDeviceSerialPortNumber(theDevice.getPort());
										SetDeviceSerialSpeed(theDevice.getPortSpeed());
										SetDeviceSerialStopBits(theDevice.getPortStopBits());
										SetPrintCabecera(theDevice.getPrintCabecera());
										SetPrintPie(theDevice.getPrintPie());
										SetCheckBefore(theDevice.getPortStatus());
										SetSendDrawer(theDevice.getPortDrawer());
										SetPortProtocol(theDevice.getPortProtocol());
										
										if (loaddevicemodel) SetDeviceModel();
										
									} else {
			
										SetDeviceSerialBits(theDevice.getPortBits());
										SetDeviceSerialParity(theDevice.getPortParity());
										SetDeviceSerialPortNumber(theDevice.getPort());
										SetDeviceSerialSpeed(theDevice.getPortSpeed());
										SetDeviceSerialStopBits(theDevice.getPortStopBits());
										SetPrintCabecera(theDevice.getPrintCabecera());
										SetPrintPie(theDevice.getPrintPie());
										SetCheckBefore(theDevice.getPortStatus());
										SetSendDrawer(theDevice.getPortDrawer());		
										SetPortProtocol(theDevice.getPortProtocol());
										
										if (loaddevicemodel) SetDeviceModel();
									}
								}
							});
						} else {
							
							// No question is asked on this path, so the device's current values go
							// straight into the fields and, where built, the combos.
							SetDeviceSerialBits(theDevice.getPortBits());
							SetDeviceSerialParity(theDevice.getPortParity());
							SetDeviceSerialPortNumber(theDevice.getPort());
							SetDeviceSerialSpeed(theDevice.getPortSpeed());
							SetDeviceSerialStopBits(theDevice.getPortStopBits());
							SetPrintCabecera(theDevice.getPrintCabecera());
							SetPrintPie(theDevice.getPrintPie());
							SetCheckBefore(theDevice.getPortStatus());
							SetSendDrawer(theDevice.getPortDrawer());		
							SetPortProtocol(theDevice.getPortProtocol());
							
						}
						if (loaddevicemodel) SetDeviceModel();
						break;
					case Keyboard:
						// Keyboard, Bluetooth, Network and Internal models select the model first,
						// then copy only the printer flags. Bluetooth also copies the address and
						// the version flag, and Network the address.
						if (loaddevicemodel) SetDeviceModel();
						SetPrintCabecera(theDevice.getPrintCabecera());
						SetPrintPie(theDevice.getPrintPie());
						SetCheckBefore(theDevice.getPortStatus());
						SetSendDrawer(theDevice.getPortDrawer());
						break;
					case Bluetooth:
						if (loaddevicemodel) SetDeviceModel();
						SetDeviceBluetoothPortNumber(theDevice.getPort());
						SetPrintCabecera(theDevice.getPrintCabecera());
						SetPrintPie(theDevice.getPrintPie());
						SetBluetooth21AndUp(theDevice.getIsBluetooth21AndUp());
						SetCheckBefore(theDevice.getPortStatus());
						SetSendDrawer(theDevice.getPortDrawer());
						break;
					case Network:
						if (loaddevicemodel) SetDeviceModel();
						SetDeviceNetworkPortNumber(theDevice.getPort());
						SetPrintCabecera(theDevice.getPrintCabecera());
						SetPrintPie(theDevice.getPrintPie());
						SetCheckBefore(theDevice.getPortStatus());
						SetSendDrawer(theDevice.getPortDrawer());
						break;
					case Internal:
						if (loaddevicemodel) SetDeviceModel();
						SetPrintCabecera(theDevice.getPrintCabecera());
						SetPrintPie(theDevice.getPrintPie());
						SetCheckBefore(theDevice.getPortStatus());
						SetSendDrawer(theDevice.getPortDrawer());
						break;
				}
			}
		}
	}
	
	/**
	 * Ignores null and non-ComboBoxData values. It looks the picked code up in the catalog for the
	 * card's kind and sets the result on theDevice; a lookup exception sets the model to null. It
	 * then hides all five panels, reloads parameters if the model changed, and shows the panel for
	 * the model's connection kind. A null model leaves every panel hidden.
	 */
	void _ContentModels_OnControlValueChanged(Object sender, Object newvalueObj) {
		
		if ((newvalueObj!=null) && (newvalueObj instanceof ComboBoxData)){
			
			String newvalue = ((ComboBoxData)newvalueObj).getItemCodigo();
			
			// True only when the lookup returns the very object theDevice already holds; an
			// identity check, not a code comparison. It stays false if the lookup throws.
			boolean ELMISMO = false;
			
			// Set before the panels are hidden, because each *PanelIsVisible(false) reads
			// theDevice's kind to decide whether to hide the printer options.
			this.theDevice.setDeviceKind(this.DeviceKind);
			
			switch (DeviceKind) {
			case VFD:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_VFD.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}
				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_VFD.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}
				break;
			case DRA:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_CASHDRAWER.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}
				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_CASHDRAWER.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}
				break;
			case PRT:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_PRINTER.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}
				
				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_PRINTER.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}
				break;
			case SCA:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_SCALE.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}

				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_SCALE.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}
				
				break;
			case SCN:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_SCANNER.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}

				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_SCANNER.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}
				break;
			case TEF:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_TEF.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}

				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_TEF.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}
				break;
			case WAN:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_WAND.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}

				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_WAND.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}

				break;
			case NNO:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_NANO.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}

				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_NANO.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}

				break;
			case PRX:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_PROXIMITY.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}

				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_PROXIMITY.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}

				break;
			case VMA:
				try {
					if (this.theDevice.getDeviceModel()==gsCore.DeviceModels_VMACHINE.GetModelByCode(newvalue))
						ELMISMO=true;
				} catch (Exception E) {
					
				}

				try {
					this.theDevice.setDeviceModel(gsCore.DeviceModels_VMACHINE.GetModelByCode(newvalue));
				} catch (Exception E){
					this.theDevice.setDeviceModel(null);
				}
				
				break;
				
			}

			// All five panels are hidden regardless of the old model. For a printer, each call
			// also runs PrinterParamsPanelHide, and after the first removal the remaining calls
			// find no printer layout to remove.
			this.SerialPanelIsVisible(false);
			this.KeyboardPanelIsVisible(false);
			this.CasioPanelIsVisible(false);
			this.NetworkPanelIsVisible(false);
			this.BluetoothPanelIsVisible(false);
			
			// The device name becomes the model's code, not its display name.
			this.theDevice.setDeviceName(newvalue);
			
			this.theDevice.setDeviceKind(this.DeviceKind);
			
			if (this.theDevice.getDeviceModel()!=null){
				
				// si cambia el modelo, cargamos sus parámetros
				if (!ELMISMO) this.LoadDeviceParams(false);
				
				// Runs after any reload, so the rebuilt panel shows the new model's values. For
				// USB or Serial models with defaults, the question may still be waiting, and its
				// answer then updates the built combos.
				switch (this.theDevice.getDeviceModel().getDeviceModelConnectionKind()) {
				case USB:
					// USB and Serial share one panel; SerialPanelCreate picks the port list and
					// caption from the connection kind.
					this.SerialPanelIsVisible(true);
					break;
				case Serial:
					this.SerialPanelIsVisible(true);
					break;
				case Keyboard:
					this.KeyboardPanelIsVisible(true);
					break;
				case Bluetooth:
					this.BluetoothPanelIsVisible(true);
					break;
				case Network:
					this.NetworkPanelIsVisible(true);
					break;
				case Internal:
					this.CasioPanelIsVisible(true);
					break;
				default:
					
					break;
				}
			}
			
		}
	
		
		
	}

	/**
	 * Sets the card window's soft input mode to always hidden, so the on-screen keyboard is kept
	 * off when the window gets focus.
	 */
	public void HideKeyboard() {
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

}
