/*
 * Holds the shared enumerations for device kinds and connections, serial-port settings, UI and
 * grid modes, data domains, printing and charts. Each serial-port enum pairs with a display-label
 * array in declaration order. getByLit finds a label's position in that array and passes it to
 * getByIndex, which returns the constant whose value equals that position. Both lookups fall back
 * to a per-enum default when nothing matches. Adding or reordering a constant therefore needs the
 * same change in its label array.
 */
package com.zenvatix.siobase.common;

public class pEnum {
	/**
	 * Each constant's ordinal is the position of its name in DeviceKindLit.
	 */
	public enum DeviceKindEnum {
		PRT, // PRINTER
		VFD, // VFDISPLAY
		DRA, // DRAWER
		SCN, // SCANNER
		TEF, // TEF SW
		SCA, // SCALE
		WAN,
		NNO,
		PRX, // PROXIMITY
		VMA
	};
	
	/**
	 * Must keep the same order and length as DeviceKindEnum, ten entries each.
	 */
	public static String[] DeviceKindLit = {"PRT", "VFD", "DRA", "SCN", "TEF", "SCA","WAN","NNO","PRX","VMA"};
	
	public enum DeviceConnectionKindEnum {
		Serial, 
		Paralel, 	//PuertoParalelo
		USB, 
		Network, 	//Por un puerto de red en dirección ip
		Windows, 	//Modo Window - Windows aloja el dispositivo
		Printer, 	//PRCDevice - Tarjeta de impresora en la propia impresora de ticket
		Keyboard, 	//PRCDevice - Caja de texto en la interfaz
		Bluetooth, 
		Internal 
	};
	
	/**
	 * Display labels indexed by DeviceConnectionKindEnum ordinal, nine entries for nine constants.
	 */
	public static String[] DeviceConnectionKindLit = {"Serie", "Paralelo", "USB","Red","Windows","Impresora","Teclado","Bluetooth","Interna Casio"};
		
	/**
	 * Each value equals the constant's ordinal and its index in SerialPortSpeedLit.
	 */
	public enum SerialPortSpeedEnum {
		bps_300(0),
		bps_600(1),
		bps_1200(2),
		bps_2400(3),
		bps_4800(4),
		bps_9600(5),
		bps_14400(6),
		bps_19200(7), 
		bps_38400(8), 
		bps_57600(9), 
		bps_115200(10), 
		bps_230400(11), 
		bps_460800(12);
		
		private int    					 value;
		public int value() { return value; }
		
		SerialPortSpeedEnum(int	value) {	this.value = value; }

		/**
		 * Linear scan by value; an unknown value such as 13 or -1 returns bps_9600.
		 */
		public static SerialPortSpeedEnum getByIndex(int value) {	
			SerialPortSpeedEnum[] spses = SerialPortSpeedEnum.values();
			for(SerialPortSpeedEnum spse : spses) 
				if (spse.value == value)
					return spse;
			return bps_9600;
		}

		/**
		 * Labels are compared with pBasics.isEquals; "19200 bps" is at index 7, which gives
		 * bps_19200, and any unmatched text gives bps_9600.
		 */
		public static SerialPortSpeedEnum getByLit(String value) {	
			for (int i = 0; i < SerialPortSpeedLit.length; i++)  
				if (pBasics.isEquals(SerialPortSpeedLit[i], value))
					return getByIndex(i);
			return bps_9600;		
		}
		
	}

	/**
	 * Thirteen labels aligned with the thirteen speed constants.
	 */
	public static String[] SerialPortSpeedLit = {"300 bps", "600 bps", "1200 bps", "2400 bps", "4800 bps", "9600 bps", "14400 bps", "19200 bps", "38400 bps", "57600 bps", "115200 bps", "230400 bps", "460800 bps"};

	public enum SerialPortParityEnum {
		prt_None(0),
		prt_Even(1),
		prt_Odd(2);
		
		private int    					 value;
		public int value() { return value; }
		
		SerialPortParityEnum(int	value) {	this.value = value; }

		/**
		 * Returns the matching constant, or prt_None for any unknown value.
		 */
		public static SerialPortParityEnum getByIndex(int value) {	
			SerialPortParityEnum[] sppes = SerialPortParityEnum.values();
			for(SerialPortParityEnum sppe : sppes) 
				if (sppe.value == value)
					return sppe;
			return prt_None;
		}

		public static SerialPortParityEnum getByLit(String value) {	
			for (int i = 0; i < SerialPortParityLit.length; i++)  
				if (pBasics.isEquals(SerialPortParityLit[i], value))
					return getByIndex(i);
			return prt_None;		
		}
	}
	/**
	 * Index 0, 1 and 2 map to prt_None, prt_Even and prt_Odd through getByIndex.
	 */
	public static String[] SerialPortParityLit = {"Ninguna", "Par", "Impar"};
	
	/**
	 * value is the list position, not the bit count: sb_15 has value 2 and sb_2 has value 3.
	 */
	public enum SerialPortStopBitsEnum {
		sb_0(0),
		sb_1(1), 
		sb_15(2), 
		sb_2(3);
		
		private int    					 value;
		public int value() { return value; }
		
		SerialPortStopBitsEnum(int	value) {	this.value = value; }

		public static SerialPortStopBitsEnum getByIndex(int value) {	
			SerialPortStopBitsEnum[] spsbes = SerialPortStopBitsEnum.values();
			for(SerialPortStopBitsEnum spsbe : spsbes) 
				if (spsbe.value == value)
					return spsbe;
			return sb_0;
		}

		/**
		 * "1.5" is found at index 2, which gives sb_15; no match gives sb_0.
		 */
		public static SerialPortStopBitsEnum getByLit(String value) {	
			for (int i = 0; i < SerialPortStopBitsLit.length; i++)  
				if (pBasics.isEquals(SerialPortStopBitsLit[i], value))
					return getByIndex(i);
			return sb_0;		
		}
	
	}
	/**
	 * Aligned with the stop-bit constants by position.
	 */
	public static String[] SerialPortStopBitsLit = {"0", "1", "1.5", "2"}; 

	public enum SerialPortProtocolEnum {
		None(0),
		XonXoff(1), 
		Hardware(2);
		
		private int    					 value;
		public int value() { return value; }
		
		SerialPortProtocolEnum(int	value) {	this.value = value; }

		/**
		 * Unknown values return None.
		 */
		public static SerialPortProtocolEnum getByIndex(int value) {	
			SerialPortProtocolEnum[] sppes = SerialPortProtocolEnum.values();
			for(SerialPortProtocolEnum sppe : sppes) 
				if (sppe.value == value)
					return sppe;
			return None;
		}

		public static SerialPortProtocolEnum getByLit(String value) {	
			for (int i = 0; i < SerialPortProtocolLit.length; i++)  
				if (pBasics.isEquals(SerialPortProtocolLit[i], value))
					return getByIndex(i);
			return None;		
		}
	
	}
	public static String[] SerialPortProtocolLit = {"None", "XonXoff", "Hardware"}; 

	public enum SerialPortBitsEnum {
		b_7(0),
		b_8(1);
		
		private int    					 value;
		public int value() { return value; }
		
		SerialPortBitsEnum(int	value) {	this.value = value; }

		/**
		 * Unlike the other serial enums, the fallback here is the last constant, b_8.
		 */
		public static SerialPortBitsEnum getByIndex(int value) {	
			SerialPortBitsEnum[] spbes = SerialPortBitsEnum.values();
			for(SerialPortBitsEnum spbe : spbes) 
				if (spbe.value == value)
					return spbe;
			return b_8;
		}

		/**
		 * "7 bits" is at index 0, which gives b_7; any other unmatched text gives b_8.
		 */
		public static SerialPortBitsEnum getByLit(String value) {	
			for (int i = 0; i < SerialPortBitsLit.length; i++)  
				if (pBasics.isEquals(SerialPortBitsLit[i], value))
					return getByIndex(i);
			return b_8;		
		}
	
	}
	public static String[] SerialPortBitsLit = {"7 bits", "8 bits"};
	
	/**
	 * Has no label array or getByLit; getByIndex falls back to BackupAndRestore.
	 */
	public enum BackupRestoreOperations {
		Backup(0),
		Restore(1),
		BackupAndRestore(2);
		
		private int    					 value;
		public int value() { return value; }
		
		BackupRestoreOperations(int	value) {	this.value = value; }

		public static BackupRestoreOperations getByIndex(int value) {	
			BackupRestoreOperations[] operationss = BackupRestoreOperations.values();
			for(BackupRestoreOperations operations : operationss) 
				if (operations.value == value)
					return operations;
			return BackupAndRestore;
		}
	
	}
	
	/**
	 * The enums from here on have no fields or lookup methods, so only their names and declaration
	 * order define them.
	 */
	public enum StringBase { 
		Base10,
		Base16;
	}
	
	public enum sioDialogKind {Help, MsgError, MsgInfo, MsgAlert, DataEntry, Question, None, WhatsNew, Plano}	
	public enum MensajeKind {Error, Alert, Information, Custom, Question}
	public enum CardKind {None, Insert, Edit, Custom, Directory, Device, Unbound, Puestos, DeviceParams}
	public enum gsGenericDataKindEnum {OneRecord, Grid}
	
	public enum gsDataDomainLookUpValueStatEnum { None, True, False}
	public enum gsDataDomainLookUpKindEnum {BBDD, List}

	public enum gsUnboundKindEnum { Domain }
	
	public enum gsGridOrderModeEnum { Order, Code, Text, Count }

	public enum RecordStatEnum {rsNone, rsRead, rsEdit, rsInsert}
	
	public enum CardCodeKindEnum {Cliente, Empleado, Unknown}

	public enum GridViewKind {Default, Colors, Buttons, Permission_BBDD, Permission_List, Devices, Parametros, ListWithImage}	
	public enum ButtonsGridModeEnum {Normal, Edit, Selection, SelectionONE, SelectionONEPLUS,EditOne}

	public enum ImagePickerKind {Premade, Color, File, Camera}
	public enum pageLayout {Single, Single_Not_Scroll, Single_Not_Scroll_Actions, Single_Actions,Double,Double_Actions,Manual,Simple}
	public enum imageSize {Normal, Big, BW}
	public enum DataDomainKind {AsIs, ColumnData, ColumnStatic, LookupData, LookupStatic}
	public enum DataDomainInfoKind {String, Password
									,Numeric_0_Dec, Numeric_1_Dec, Numeric_2_Dec, Numeric_3_Dec, Numeric_4_Dec, Memo
									,Date, Time, DateTime
									,Image
									,Percent_0_Dec, Percent_1_Dec, Percent_2_Dec, Percent_3_Dec, Percent_4_Dec
									,Money_0_Dec, Money_1_Dec, Money_2_Dec, Money_3_Dec
									,Boolean
									,Numeric_Custom,Domain,Autoinc}
	public enum DataDomainAlign {Left, Center, Right}
	public enum DataDomainViewMode {Converted, Original, ConvertedOriginal, OriginalConverted}

	public enum ToolBarAction { First, Prior, Next, Last,
								Insert, Edit, Delete, Preview, Print, Help, Custom, Ok, Cancel, ChangeView }
	public enum PrintAction { Preview, PrintTicket, ExportCSV, ExportPDF, TXT, GooglePrint, SendEmail, PrintTicketEmail, DirectPrint }
	public enum ColorDominant { blue, green , orange }	

	public enum DateRangeModeEnum { Year, Month, Day, Period, All }
	
	public enum PrinterWidth {mm57,mm80,dotMatrix}
	public enum PrinterModelEnum {Normal,Casio,Aclas,Protech6610,Kaser,Citaq, Citaq_Graphic, AltGraph, CHDROID, P2C, Flytech, CITAQV1, CITAQV1_Graphic, Normal_Graphic,AltGraph_Graphic, RAW }

	public enum ChartType {LineOneAxis, LineTwoAxis, Bar, Pie, BarInverted }


   public enum FieldKindEnum {Codigo, Nombre, Integer, Memo, Percent, Money, Switch, Image, State }
   public enum EditorKindEnum {Edit, Switch, Grid, Memo, Text, Button, Label, ButtonsGrid, Image, Lookup, ComboBox, Panel, ComboDate, DateRange, TabComponent, TabPage, Web, PanelLinear, Chart, Posicionator }

   public enum ColumnOperationKindEnum {None, Count, Sum}

   public enum sioFileSelectorKind { SelectDirectory, SelectFileToRead, SelectFileToWrite }
   public enum enumItemKind {custom, familia, articulo}


   public enum printVoucherEnum {Never, Standalone,Embedded}
   public enum preAuthEnum {Never, Always, OnlyTables}
   public enum enumLanguageKind { NotAsian, Chinesse, Japanese }


}
