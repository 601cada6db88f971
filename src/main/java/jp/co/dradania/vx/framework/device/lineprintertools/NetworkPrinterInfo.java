/*
 * Finds printers on the local network by UDP broadcast on port 3289 and returns them as
 * PrinterInfo records sorted by printer number and IP. search runs two discoveries one after the
 * other, each opening and closing its own socket on the same port: up400Search broadcasts a query,
 * collects the 68-byte replies, then has up400ReadInfo ask each responder directly for its number
 * and name; epsonPrinterSearch broadcasts a different query and reads the number and name straight
 * from each reply. A shared volatile cancel flag, set by cancel, stops the first discovery but not
 * the second, and it is never cleared.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.annotation.TargetApi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


public class NetworkPrinterInfo {

    /**
     * Receive buffer size; a datagram longer than this is truncated to fit.
     */
    static final int BUFSIZE = 1024;
    /**
     * Both discoveries bind their local socket to this port and also send to it, so a failure to
     * bind returns an empty list instead of throwing.
     */
    static final int PORT = 3289;
    /**
     * Written by cancel, possibly from another thread, and read inside the loops; volatile makes
     * the write visible to them. It is never reset, so after one cancel the UP400 discovery on
     * this instance stops early on every later call.
     */
    private volatile boolean mIsCancel = false;
    
    @TargetApi(9)
    private List<PrinterInfo> epsonPrinterSearch() {   

    	ArrayList<PrinterInfo> printers = new ArrayList<PrinterInfo>();  // アクセス可能なプリンター情報のリスト

    	DatagramSocket  socket;
    	
    	try {
    		socket = new DatagramSocket(PORT);
    	} catch (SocketException e) {
    		e.printStackTrace();
    		return printers;
    	}
    	
    	try {
    		// Collection ends on the first receive that waits a full second without a reply, so a
    		// steady stream of replies keeps the loop running.
    		socket.setSoTimeout(1000);
    		socket.setBroadcast(true);
    	} catch (SocketException e) {
    		e.printStackTrace();
    		socket.close();
    		return printers;
    	}
    	
    	
    	byte[] receiveData = new byte[BUFSIZE];
    	DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
    	
    	try {
			// 14-byte query; bytes 7 to 13 stay zero from array initialisation.
			byte[] sendData = new byte[14];
			sendData[0] = 0x45;
			sendData[1] = 0x50;
			sendData[2] = 0x53;
			sendData[3] = 0x4f;
			sendData[4] = 0x4e;
			sendData[5] = 0x51;
			sendData[6] = 0x03;
			
			InetAddress destination = InetAddress.getByName("");
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, destination, PORT);
	
			socket.send(sendPacket);
			while(true)
			{
				try
				{
					socket.receive(receivePacket);
				}
				catch (SocketTimeoutException e)  // タイムアウト時(= 全プリンターの情報の受信完了時)
				{
					break;
				}
				// getData returns the packet's own backing array, which is the same receiveData
				// buffer, so each reply overwrites the previous one in place.
				receiveData = receivePacket.getData();
				byte[] searchOk = new byte[0];
				// The check array is empty, so this prefix comparison always passes here.
				if(responseCheck(receiveData, searchOk) == false) {
					continue;
				}

				PrinterInfo info = new PrinterInfo();
				info.setConnectType(PrinterInfo.ConnectType.CONNECTTYPE_LAN);
				info.setIp(receivePacket.getAddress().getAddress());
				try {
					// A MAC lookup failure, either a SocketException or a NullPointerException
					// when no interface is found, is caught and leaves setMac uncalled; the
					// printer is still added.
					NetworkInterface iFace = NetworkInterface.getByInetAddress(InetAddress.getByAddress(info.getIp()));
					info.setMac(iFace.getHardwareAddress());
				} catch (SocketException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// Reply layout read here: printer number at byte 16 and a 92-byte model name at
				// bytes 19 to 110, which always fits in the 1024-byte buffer.
				info.setNo(receiveData[16]);
				byte[] modelBytes = new byte[92];
				System.arraycopy(receiveData, 19, modelBytes, 0, 92);
				
				String printerModel = new String(modelBytes).trim();
				info.setName(printerModel);
				// When the name matches none of the compared strings, setDevModel is not called
				// and the printer is still listed.
				if("".equals(printerModel)) {
					info.setDevModel(PrinterInfo.DevModel.DEVMODEL_TMT88IV);
				} else if ("".equals(printerModel)) {
					//レシートプリンター
        			info.setDevModel(PrinterInfo.DevModel.DEVMODEL_TMT88V);
				} else if ("".equals(printerModel)) {
					//レシートプリンター
        			info.setDevModel(PrinterInfo.DevModel.DEVMODEL_TMT82II);
				} else if ("".equals(printerModel)) {
					//レシートプリンター
        			info.setDevModel(PrinterInfo.DevModel.DEVMODEL_TMU220);
				}
        		printers.add(info);
			}
		} catch (IOException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

    	socket.close();
    	return printers;
    }
    
    /**
     * Second UP400 phase: for each printer found by broadcast, it sends a direct request and fills
     * in the model, number and name from a reply of exactly 147 bytes. Each printer gets one
     * receive with a 500 ms timeout; a timeout, I/O error, wrong length or failed check skips that
     * printer. It returns false only if the socket cannot be set up or the search is cancelled
     * partway.
     */
    private boolean up400ReadInfo(ArrayList<PrinterInfo> printerInfos) {
    	DatagramSocket  socket;
    	try
    	{
    		socket = new DatagramSocket(PORT);
    	}
    	catch (SocketException e)
    	{
    		return false;
    	}

    	try
    	{
    		socket.setSoTimeout(500);
    	}
    	catch (SocketException e)
    	{
    		socket.close();
    		return false;
    	}
    	
    	for (int i = 0; i < printerInfos.size(); i++)
    	{
    		if (mIsCancel == true) 
    		{
    			socket.close();
    			return false;
    		}
    		
    		byte[] receiveData = new byte[BUFSIZE];
    		DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
    		// 148-byte request with the header in bytes 0 to 6, 0x86 at byte 13 and the target's
    		// MAC in bytes 14 to 19; every other byte is zero.
    		byte[] sendData = new byte[148];
    		sendData[0] = 0x54;
    		sendData[1] = 0x48;
    		sendData[2] = 0x50;
    		sendData[3] = 0x52;
    		sendData[4] = 0x4e;
    		sendData[5] = 0x51;
    		sendData[6] = 0x03;
    		
    		sendData[7] = 0x00;
    		sendData[8] = 0x00;
    		
    		sendData[10] = 0x00;
    		sendData[11] = 0x00;
    		sendData[12] = 0x00;
    		sendData[13] = (byte)0x86;
    		
    		// The stored MAC must have at least 6 bytes; the MACs built by up400Search always have
    		// exactly 6.
    		byte[] macAddress = printerInfos.get(i).getMac();
    		for (int j = 0; j < 6; j++)
    		{
    			sendData[14 + j] = macAddress[j];
    		}

    		try
    		{
    			InetAddress destination = InetAddress.getByAddress(printerInfos.get(i).getIp());
    			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, destination, PORT);
    			socket.send(sendPacket);
    			socket.receive(receivePacket);
    		}
    		catch (IOException e)
    		{
    			continue;
    		}
    		
    		if (receivePacket.getLength() != 147)
    		{
    			continue;
    		}
    		
    		receiveData = receivePacket.getData();
    		byte[] searchOk = new byte[0];
    		if(responseCheck(receiveData, searchOk) == false) {
    			continue;
    		}
    		
    		printerInfos.get(i).setDevModel(PrinterInfo.DevModel.DEVMODEL_UP400);
    		
    		printerInfos.get(i).setNo(receiveData[16]);
    		// Name field of 128 bytes at offset 19 ends at byte 146, the last byte of a 147-byte
    		// reply; trim removes surrounding whitespace and padding below space, including NULs.
    		byte[] modelBytes = new byte[128];
    		System.arraycopy(receiveData, 19, modelBytes, 0, 128);
			String printerModel = new String(modelBytes);
			printerInfos.get(i).setName(printerModel.trim());
    		
    	}
    	
    	socket.close();
    	return true;
    }

    /**
     *   UP400用
     */
    private List<PrinterInfo> up400Search() {
    	
    	ArrayList<PrinterInfo> printerInfos = new ArrayList<PrinterInfo>();
    	DatagramSocket socket;
    	try
    	{
    		socket = new DatagramSocket(PORT);
    	}
    	catch (SocketException e)
    	{
    		return printerInfos;
    	}
    	try
    	{
    		socket.setSoTimeout(1000); 
    		socket.setBroadcast(true);
    	}
    	catch (SocketException e)
    	{
    		socket.close();
    		return printerInfos;
    	}

    	try
		{
			byte[] receiveData = new byte[BUFSIZE];
    		// 14-byte broadcast query whose header differs from the one in epsonPrinterSearch;
    		// byte 7 is 0xFF and the rest of the tail is zero.
    		byte[] sendData = new byte[14];
    		sendData[0] = 0x54;
    		sendData[1] = 0x48;
    		sendData[2] = 0x50;
    		sendData[3] = 0x52;
    		sendData[4] = 0x4e;
    		sendData[5] = 0x50;
    		
    		sendData[6] = 0x00;
    		sendData[7] = (byte)0xFF;
    		sendData[8] = 0x00;
    		sendData[9] = 0x00;
    		sendData[10] = 0x00;
    		sendData[11] = 0x00;
    		sendData[12] = 0x00;
    		sendData[13] = 0x00;

    		InetAddress destination;
    		destination = InetAddress.getByName("");
			DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, destination, PORT);
			socket.send(sendPacket);
			// Cancellation is checked only between receives, so it takes effect after the current
			// receive returns, within one second when no replies arrive.
			while (mIsCancel == false)
			{
				try
				{

					socket.receive(receivePacket);
					// Only 68-byte replies count; any other length is skipped without ending the
					// loop.
					if (receivePacket.getLength() != 68)
					{
						continue;
					}
					// Copies exactly the received bytes so later checks and the MAC read never see
					// stale data left in the shared buffer.
					byte[] tmp = new byte[receivePacket.getLength()];
					System.arraycopy(receiveData, 0, tmp, 0, tmp.length);
					byte[] searchOk = new byte[0];
					if(responseCheck(tmp, searchOk) == false) {
						continue;
					}
					PrinterInfo info = new PrinterInfo();
					info.setConnectType(PrinterInfo.ConnectType.CONNECTTYPE_LAN);
					info.setIp(receivePacket.getAddress().getAddress());
					byte[] mac = new byte[6];
					for (int i = 0; i < 6; i++)
					{
						// The responder's MAC is bytes 54 to 59 of the 68-byte reply;
						// up400ReadInfo later sends it back to address that printer.
						mac[i] = tmp[i + 54];
					}
					info.setMac(mac);
					printerInfos.add(info);
				}
				catch (SocketTimeoutException e)
				{
					break;
				}
			}
			
			// A cancelled search returns the raw broadcast results, with no per-printer details
			// and no sorting.
			if (mIsCancel == true)
			{
				socket.close();
				return printerInfos;
			}
		}
    	catch (IOException e1)
		{
		}

		socket.close();
    	// The socket is closed first because up400ReadInfo binds a new socket to the same port.
    	up400ReadInfo(printerInfos);
    	Collections.sort(printerInfos, new PrinterInfoComparator());
    	return printerInfos;
    }
    
    /**
     * Takes effect only in up400Search and up400ReadInfo; epsonPrinterSearch runs to its own
     * timeout regardless.
     */
    public void cancel()
    {
    	mIsCancel = true;
    }
    
    /**
     * Returns true when the first check.length bytes of response equal check. A zero-length check,
     * as every caller here passes, always matches, and a response shorter than check throws
     * ArrayIndexOutOfBoundsException.
     */
    protected boolean responseCheck(byte[] response, byte[] check) {

    	int len = check.length; 
    	int i = 0;
    	for(i = 0; i < len; i++)
    	{
    		if(response[i] != check[i])
    		{
    			break;
    		}
    	}
    	if(i < len)
    	{
    		return false;
    	}
    	return true;
    }
    
    /**
     * Runs the UP400 discovery first and then the second broadcast discovery, never at the same
     * time, since both bind the same port; it merges the two lists and sorts the result again.
     */
    public List<PrinterInfo> search()
    {	
    	List<PrinterInfo> ret = new ArrayList<PrinterInfo>();
    	
    	List<PrinterInfo> tmp = up400Search();
    	if(tmp != null) {
    		ret.addAll(tmp);
    	}

    	tmp = epsonPrinterSearch();
    	
    	if(tmp != null) {
    		ret.addAll(tmp);
    	}

    	Collections.sort(ret, new PrinterInfoComparator());
    	
    	return ret;
    }
    
    /**
     * Orders printers by a formatted string built from each printer's number and the four bytes of
     * its IP address.
     */
    private class PrinterInfoComparator implements Comparator<PrinterInfo>   
    {
        @Override
        public int compare(PrinterInfo info1, PrinterInfo info2) {   
        	byte[] ip = info1.getIp();
        	// Each octet is masked with 0xFF so that, for example, byte -64 reads as 192. The
        	// ordering is String.compareTo on the formatted text, so it follows character order,
        	// not numeric order.
        	String str1 = String.format("", info1.getNo(), (ip[0] & 0xFF),(ip[1] & 0xFF),(ip[2] & 0xFF),(ip[3] & 0xFF));
        	ip = info2.getIp();
        	String str2 = String.format("", info2.getNo(), (ip[0] & 0xFF),(ip[1] & 0xFF),(ip[2] & 0xFF),(ip[3] & 0xFF));
        	return str1.compareTo(str2);
        }
    }
}
