package es.lorlavan.paysys.Utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Clase RedCLSTimeUtil.
* Clase con todos las funnciones relacionadas con el tiempo que hemos necesitados en nuestras funcionalidades.
*/
@SuppressLint("SimpleDateFormat")
public class RedCLSTimeUtil {
	
	/** monthDayHourFormat. */
	private static SimpleDateFormat monthDayHourFormat = new SimpleDateFormat("MMddHH");
	/** signatureFormat. */
	private static SimpleDateFormat signatureFormat = new SimpleDateFormat("ddMMyyHHmm");
	/** fullTimeFormat. */
	private static SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
	/** compactDateFormat. */
	private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	
	/** soapDateFormat. */
	// Formato de las fechas SOAP de entrada
	private static SimpleDateFormat soapDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");	
	
	
	/**
	 * @return MesDiaHora en formato MMddHH.
	 */
	public static synchronized String getCurrentMonthDayHour(){
		return monthDayHourFormat.format(new Date());
	}
	
	/**
	 * Funcion para obtener la hora actual para la fecha de la firma.
	 * @return Fecha y hora con formato ddMMyyHHmm
	 */
	public static synchronized String getCurrentTimeParaFirma(){
		return signatureFormat.format(new Date());
	}
	
	
	/**
	 * @return Fecha y hora actual y con el formato yyyyMMdd HHmmss
	 */
	public static synchronized String getCurrentTime(){
		return fullTimeFormat.format(new Date());
	}
	
	/**
	 * Obtiene el año del objeto Date.
	 * @param date Fecha
	 * @return Devuelve el año con el formato yyyy
	 */
	public static String getAnoTimestamp(Date date){
		DateFormat f = new SimpleDateFormat("yyyy");
		return f.format(date);
	}
	
	/**
	 * Obtiene el año de una fecha con formato yyyyMMdd.
	 * @param ts Fecha con formato yyyyMMdd
	 * @return Devuelve el año con el formato yyyy
	 */
	public static synchronized String getAnoTimestamp(String ts){
		DateFormat f = new SimpleDateFormat("yyyy");
		Date date = new Date();
		
		try {
			date = compactDateFormat.parse(ts);
		} catch (ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			return new String("2012");
		}
		
		return f.format(date);
	}
	
	
	/**
	 * Obtiene el dia del objeto Date.
	 * @param date Fecha
	 * @return Devuelve el dia con el formato dd
	 */
	public static String getDiaTimestamp(Date date){
		DateFormat f = new SimpleDateFormat("dd");
		return f.format(date);
	}
	
	/**
	 * Obtiene el dia de una fecha con formato yyyyMMdd.
	 * @param ts Fecha con formato yyyyMMdd
	 * @return Devuelve el dia con el formato dd
	 */
	public static synchronized String getDiaTimestamp(String ts){
		DateFormat f = new SimpleDateFormat("dd");
		Date date = new Date();
		
		try {
			date = compactDateFormat.parse(ts);
		} catch (ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			return new String("24");
		}
		
		return f.format(date);
	}
	
	
	/**
	 * Obtiene el mes del objeto Date.
	 * @param date Fecha
	 * @return Devuelve el mes con el formato MM
	 */
	public static String getMesTimestamp(Date date){
		DateFormat f = new SimpleDateFormat("MM");
		return f.format(date);
	}
	
	
	/**
	 * Obtiene el mes de una fecha con formato yyyyMMdd.
	 * @param ts Fecha con formato yyyyMMdd
	 * @return Devuelve el mes con el formato MM
	 */
	public static synchronized String getMesTimestamp(String ts){
		DateFormat f = new SimpleDateFormat("MM");
		Date date = new Date();
		
		try {
			date = compactDateFormat.parse(ts);
		} catch (ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			return new String("11");
		}
		
		return f.format(date);
	}
	
	/**
	 * Convierte una fecha en formato soap (yyyy-MM-dd HH:mm:ss.S).
	 * @return Devuelve la fecha con formato dd/MM/yyyy
	 */
	public static synchronized String getFechaCifrado(String ts){
		DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		
		try {
			date = soapDateFormat.parse(ts);
		} catch (ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			return new String("00/00/00");
		}
		
		return f.format(date);
	}
	
	/**
	 * Convierte una fecha en formato soap (yyyy-MM-dd HH:mm:ss.S).
	 * @return Devuelve fecha y hora con formato dd/MM/yyyy HH:mm:ss
	 */
	public static synchronized String getFechaEntendibleSoap(String ts){
		DateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		
		try {
			date = soapDateFormat.parse(ts);
		} catch (ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			return new String("00/00/00 00:00:00");
		}
		
		return f.format(date);
	}
	
	/**
	 * Convierte una fecha en formato soap (yyyy-MM-dd HH:mm:ss.S).
	 * @return Devuelve la fecha con formato dd/MM/yyyy
	 */
	public static synchronized String getFechaSoap(String ts){
		DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		
		try {
			date = soapDateFormat.parse(ts);
		} catch (ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			return new String("00/00/00");
		}
		
		return f.format(date);
	}
	
	/**
	 * Convierte una fecha en formato soap (yyyy-MM-dd HH:mm:ss.S).
	 * @return Devuelve la hora con formato HH:mm
	 */
	public static synchronized String getHoraSoap(String ts){
		DateFormat f = new SimpleDateFormat("HH:mm");
		Date date = new Date();
		
		try {
			date = soapDateFormat.parse(ts);
		} catch (ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			return new String("00:00");
		}
		
		return f.format(date);
	}
}
