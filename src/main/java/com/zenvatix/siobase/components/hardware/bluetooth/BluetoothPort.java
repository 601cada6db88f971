/*
 * Keeps a static list of BluetoothConnection objects, one per device address, and drives them from
 * bonded devices looked up by address. Setup resolves the address, reuses or creates the
 * connection, picks its UUID and socket type, sets the callback and calls operate; Stop closes it,
 * and the disconnect hooks clear its connected flag. Each lookup method reassigns the shared
 * mBluetoothAdapter, which ConnectThread reads to cancel discovery, so one of them must run before
 * any connection is made. The remaining helpers map between addresses, names and bonded devices.
 */
package com.zenvatix.siobase.components.hardware.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.cComponentsCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

public class BluetoothPort {
	
	// Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    //Interfaz bluetooth
    public static BluetoothAdapter mBluetoothAdapter = null;

	private static final int REQUEST_ENABLE_BT = 0;
	
	//Las conexiones bluetooth creadas
	public static ArrayList<BluetoothConnection> bConnections;
	
	static{
		// Only Setup adds entries, and only when getConnection finds none with the same address,
		// so the list holds at most one connection per address; nothing here removes entries.
		bConnections = new ArrayList<BluetoothConnection>();
	}
	
	public static void Initialize(){
		
	}
	
	/**
	 * In write mode the bytes are sent in 32-byte blocks and the socket is then closed. In read
	 * mode input is polled every 500 ms. In stream_read_write the streams only go to StreamsSet
	 * and the thread waits while connected.
	 */
	public static enum BlueMode{write,read,stream_read_write};
    
	/**
	 * Only ACL connected and disconnected events do anything: each shows a short toast with the
	 * device address, using cComponentsCommon.context.
	 */
	private static final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        if (BluetoothDevice.ACTION_FOUND.equals(action)){
	        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
	            	Toast.makeText(cComponentsCommon.context, "BT CONECTADO: " + device.getAddress(),Toast.LENGTH_SHORT).show();
		    }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
		    }else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
		    }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
	            Toast.makeText(cComponentsCommon.context, "BT DESCONECTADO: " + device.getAddress(),Toast.LENGTH_SHORT).show();		    	
		    }
	    }
	    
	};
	
	/**
	 * The read and stream loops of ConnectedThread check connected every 500 ms, so clearing it
	 * ends them and they report SocketClosed. The next operate call then opens a new socket
	 * instead of reusing the old one.
	 */
	public static void BluetoothDisconnected(BluetoothDevice d){
		BluetoothConnection bc = getConnection(d);
		if (bc!=null){
			bc.connected = false;
		}
	}
	
	public static void BluetoothDiscoveryFinished(BluetoothDevice d){
		getConnection(d);
	}

	/**
	 * connected is cleared first. reconnect acts only if the connection's ReadMode is set, and
	 * then starts a fresh ConnectThread in read mode with no bytes.
	 */
	public static void ConnectBluetooth(BluetoothDevice d){
		BluetoothConnection bc = getConnection(d);
		if (bc!=null){
			bc.connected = false;
			bc.reconnect();
		}
	}
	
	/**
	 * Devuelve una conexion Bluetooth de la lista de conocidas, o bien nula
	 * si no existe.
	 * @param d Dispositivo (Bluetooth Device)
	 * @return Conexion Bluetooth
	 */
	public static BluetoothConnection getConnection(BluetoothDevice d){
		// This is a linear search on address strings that returns the first match; an empty list
		// gives null, and d must not be null.
		BluetoothConnection bc = null;

		Iterator<BluetoothConnection> it = bConnections.iterator();
		while (it.hasNext()) {
			bc = it.next();
			
				if (d.getAddress().equals(bc.device.getAddress())){
					return bc;
				}
		}
		
		return null;
	}
	
	public static void Setup(String blueaddress,byte[] losbytes,BlueMode MODE,BluetoothConnection.OnBluetoothReceiveInfo receiveInfoCallback, Boolean mayorvein,UUID DEF_UUID){
			
		// mayorvein false sets is20orlower, which selects the secure socket calls; true selects
		// the insecure ones. A null UUID makes ConnectThread open RFCOMM channel 1 by reflection
		// instead of by service record.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
        {

        }else{
        	if (!mBluetoothAdapter.isEnabled()) {
        		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	}
        
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			BluetoothConnection bc;
			
			// If there are paired devices
			if (pairedDevices.size() > 0) {
			    // Loop through paired devices
			    for (BluetoothDevice device : pairedDevices) {
			        // Only bonded devices can match, so an unknown or unpaired address does
			        // nothing and the callback is never invoked.
			        if (device.getAddress().equals(blueaddress)){
			        	bc = getConnection(device);
			        	
			        	if (bc  == null)
			        	{
			        		bc = new BluetoothConnection();
			        		bc.device = device;
			        		bConnections.add(bc);
			        	}
			        	
			        	{
			        		bc.DEFAULT_UUID = DEF_UUID;
			        		
			        		// Clase de dispositivo 0x680: impresora
			        		ParcelUuid[] deviceUuids = device.getUuids();
			        		// If such a device lists the Serial Port Profile UUID, it replaces
			        		// DEF_UUID, so the device connects by service record even when the
			        		// caller passed null. getUuids may return null, which skips the check.
			        		if (device.getBluetoothClass().getDeviceClass() == 1664 && deviceUuids != null){
			        			for (ParcelUuid UUIIDD: deviceUuids){
			        				if (UUIIDD.getUuid().compareTo(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")) == 0){
			        					bc.DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			        				}
			        			}		        			
			        		}			        			
			        		
			        		// mayorvein is unboxed here, so a null value throws.
			        		bc.is20orlower = !mayorvein;
			        		bc.onBluetoothReceiveInfo = receiveInfoCallback;
			        		// If the connection is already marked connected, its socket is reused
			        		// at once. Otherwise operate waits up to 15 seconds for the permit
			        		// shared by all connections.
			        		bc.operate(device,losbytes,MODE);
			        	}
			        }
			    }
			}			
        }
		
	}
	
	public static void Stop(String blueaddress){
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
        {
        	
        }else{
        	if (!mBluetoothAdapter.isEnabled()) {
        		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	}
        
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			BluetoothConnection bc;
			
			// If there are paired devices
			if (pairedDevices.size() > 0) {
			    // Loop through paired devices
			    for (BluetoothDevice device : pairedDevices) {
			        if (device.getAddress().equals(blueaddress)){
			        	bc = getConnection(device);
			        	
			        	if (bc!=null){
				        	// close cancels the ConnectThread, which also clears connected. The
				        	// next line clears it again, which covers a connection that never
				        	// started a ConnectThread.
				        	bc.close();
				        	bc.connected = false;
				        }			        	
			        }
			    }
			}
        }
	}
	
	/**
	 * Devuelve los dispositivos Bluetooth emparejados
	 * <summary>
	 *   Devuelve los dispositivos Bluetooth emparejados encuadrados dentro
	 *   de una lista de tipo <code>BluetoothElement</code>
	 * </summary>
	 * @return lista de dispositivos emparejados (vacia si no hay adaptador)
	 */
	public static LinkedList<BluetoothElement> getBluetoothPairedDevices(){	
		
		// Never returns null: a missing adapter or no bonded devices both give an empty list. The
		// order is that of the bonded-device set.
		LinkedList<BluetoothElement> bluetoothItems = null;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
        {
        	bluetoothItems = new LinkedList<BluetoothElement>();
        }else{
        	if (!mBluetoothAdapter.isEnabled()) {
        		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	}
        
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			
			// If there are paired devices
			if (pairedDevices.size() > 0) {
				bluetoothItems = new LinkedList<BluetoothElement>();
			    // Loop through paired devices
			    for (BluetoothDevice device : pairedDevices) {
			    		bluetoothItems.add(new BluetoothElement(device.getAddress(), device.getName()));
			    }
			}else{
				bluetoothItems = new LinkedList<BluetoothElement>();
			}
        }
		
		return bluetoothItems;
	}
	
	public static String getNameFromAddress(String BTADDR){
		LinkedList<BluetoothElement> bluetoothItems = null;
		bluetoothItems = getBluetoothPairedDevices();
		if (bluetoothItems!=null){
			for (BluetoothElement BTE : bluetoothItems) {
				// The first entry whose address matches wins, and its name is returned through
				// toString. If nothing matches, the result is null.
				if (pBasics.isEquals(BTE.getId(), BTADDR))
				{
					return BTE.toString();
				}
			}
		}
		return null;
	}	
	
	public static String getAddressFromName(String BTNAME){
		LinkedList<BluetoothElement> bluetoothItems = null;
		bluetoothItems = getBluetoothPairedDevices();
		if (bluetoothItems!=null){
			for (BluetoothElement BTE : bluetoothItems) {
				// If two bonded devices share a name, the one first in set iteration order gives
				// the address.
				if (pBasics.isEquals(BTE.toString(), BTNAME))
				{
					return BTE.getId();
				}
			}
		}
		return null;
	}
	
	
	/**
	 * <summary>
	 *   Obtiene un dispositivo emparejado dada una dirección
	 * </summary>
	 * @param blueaddress direccion del dispositivo
	 * @return el dispositivo, o null si no se encuentra
	 */
	public static BluetoothDevice getDeviceFromAddress(String blueaddress){
		
		// Stays null when there is no adapter or no bonded device has this address.
		BluetoothDevice DeviceFromAddress = null;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
        {
        	
        }else{
        	if (!mBluetoothAdapter.isEnabled()) {
        		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	}
        
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			
			// If there are paired devices
			if (pairedDevices.size() > 0) {
			    // Loop through paired devices
			    for (BluetoothDevice device : pairedDevices) {
			        if (device.getAddress().equals(blueaddress)){
			        	return device;
			        }
			    }
			}
        }
        
        return DeviceFromAddress;
	}
	
	/**
	 * toString returns the name, and both name/address lookups above rely on that.
	 */
	public static class BluetoothElement {

		String id;
		String nombre;

		public BluetoothElement(String id, String nombre) {
			this.id = id;
			this.nombre = nombre;
		}

		@Override
		public String toString() {
			return nombre;
		}

		public String getId() {
			return id;
		}

	}

}
