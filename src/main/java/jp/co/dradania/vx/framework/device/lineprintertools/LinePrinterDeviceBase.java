/*
 * Abstract base for a line printer device that keeps the printer's text settings (character set,
 * page mode, code type, multi-byte character mode, line width and logo-margin flag) and leaves
 * opening, closing, writing and conversion to subclasses. Each setting exists both as an enum and
 * as an int device code, and three enum-to-code maps connect them so the int setters can find the
 * matching enum. Code type and multi-byte mode always move together: setting either one derives
 * the other through a pair of private one-to-one conversions. Session, status and image methods
 * return SUCCESS here and do nothing else.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class LinePrinterDeviceBase {

	/**
	 * Holder for the int status codes that the int-returning methods report and that mLastError
	 * stores: 0 means success and every error is negative, with two ranges, -1 to -9 and -103 to
	 * -118.
	 */
	public class Response {
		public static final int CANCELED = -118;
		public static final int ERR_BOARD_CONNECTION = -7;
		public static final int ERR_BOARD_NOTRUNNING = -6;
		public static final int ERR_BUFFEROVER = -115;
		public static final int ERR_BUSY = -112;
		public static final int ERR_HEADOPEN = -105;
		public static final int ERR_NOTOPEN = -2;
		public static final int ERR_OFFLINE = -108;
		public static final int ERR_OPENCONFLICT = -3;
		public static final int ERR_OVERHEAT = -106;
		public static final int ERR_PAPEREMPTY = -104;
		public static final int ERR_PAPERJAM = -103;
		public static final int ERR_PARAMETER = -1;
		public static final int ERR_POWER_FAILURE = -8;
		public static final int ERR_PRINTER_CONNECTION = -109;
		public static final int ERR_SERVICE_CONNECTION = -5;
		public static final int ERR_SERVICE_NOTRUNNING = -4;
		public static final int ERR_TIMEOUT = -9;
		public static final int ERR_UNDEFINED = -117;
		public static final int ERR_UNRECOVERABLE = -116;
		public static final int SUCCESS = 0;
		
		public Response(){
		}
	}
	
	public enum CharacterSet {
		CHARACTERSET_USA,
		CHARACTERSET_FRANCE,
		CHARACTERSET_GERMANY,
		CHARACTERSET_UK,
		CHARACTERSET_DENMARK,
		CHARACTERSET_SWEDEN,
		CHARACTERSET_ITALY,
		CHARACTERSET_SPAIN,
		CHARACTERSET_JAPAN,
		CHARACTERSET_NORWAY,
		CHARACTERSET_DENMARK2,
		CHARACTERSET_SPAIN2,
		CHARACTERSET_LATINAMERICA,
		CHARACTERSET_KOREA
	}
	
	/**
	 * Device codes for each CharacterSet; the enum is tied to these numbers only through
	 * mCharacterSetTbl, never through its ordinal.
	 */
	public static final int CHARACTERSET_DENMARK = 4;
	public static final int CHARACTERSET_DENMARK2 = 10;
	public static final int CHARACTERSET_FRANCE = 1;
	public static final int CHARACTERSET_GERMANY = 2;
	public static final int CHARACTERSET_ITALY = 6;
	public static final int CHARACTERSET_JAPAN = 8;
	public static final int CHARACTERSET_KOREA = 13;
	public static final int CHARACTERSET_LATINAMERICA = 12;
	public static final int CHARACTERSET_NORWAY = 9;
	public static final int CHARACTERSET_SPAIN = 7;
	public static final int CHARACTERSET_SPAIN2 = 11;
	public static final int CHARACTERSET_SWEDEN = 5;
	public static final int CHARACTERSET_UK = 3;
	public static final int CHARACTERSET_USA = 0;
	
	public enum CodeType {
		CODETYPE_ENGLISH,
		CODETYPE_CHINESE,
		CODETYPE_TAIWANESE,
		CODETYPE_JAPANESE,
		CODETYPE_THAI,
		CODETYPE_ARABIC
	}
	
	public enum MultiCharMode {
		MULTICHARMODE_JIS,
		MULTICHARMODE_JISKANJI,
		MULTICHARMODE_SHIFTJIS,
		MULTICHARMODE_BIG5,
		MULTICHARMODE_TIS620,
		MULTICHARMODE_ARABIC
	}
	
	public enum PageMode {
		PAGEMODE_PC437,
	    PAGEMODE_KANA,
	    PAGEMODE_PC850 ,
	    PAGEMODE_PC860,
	    PAGEMODE_PC863,
	    PAGEMODE_PC865,
	    PAGEMODE_PC866,
	    PAGEMODE_PC852,
	    PAGEMODE_PC858,
	    PAGEMODE_WPC1253,
	    PAGEMODE_PC737,
	    PAGEMODE_PC862,
	    PAGEMODE_WPC1257,
	    PAGEMODE_771,
	    PAGEMODE_PC720,
	    PAGEMODE_TIS620,
	    PAGEMODE_USER
	}
	
	/**
	 * Device codes for each MultiCharMode, tied to the enum through mMultiCharModeTbl, which the
	 * constructor fills.
	 */
	public static final int MULTICHARMODE_ARABIC		= 5;
	public static final int MULTICHARMODE_BIG5			= 3;
	public static final int MULTICHARMODE_JIS			= 0;
	public static final int MULTICHARMODE_JISKANJI		= 1;
	public static final int MULTICHARMODE_SHIFTJIS		= 2;
	public static final int MULTICHARMODE_TIS620		= 4;
	
	/**
	 * Page mode codes are sparse (PC720 is 50, USER is 255), so an enum ordinal cannot stand for a
	 * code and mPageModeTbl must do the mapping.
	 */
	public static final int PAGEMODE_KANA				= 1;
	public static final int PAGEMODE_PC437				= 0;
	public static final int PAGEMODE_PC720				= 50;
	public static final int PAGEMODE_PC737				= 29;
	public static final int PAGEMODE_PC850				= 2;
	public static final int PAGEMODE_PC852				= 18;
	public static final int PAGEMODE_PC858				= 19;
	public static final int PAGEMODE_PC860				= 3;
	public static final int PAGEMODE_PC862				= 32;
	public static final int PAGEMODE_PC863				= 4;
	public static final int PAGEMODE_PC865				= 5;
	public static final int PAGEMODE_PC866				= 17;
	public static final int PAGEMODE_TIS620				= 26;
	public static final int PAGEMODE_USER				= 255;
	public static final int PAGEMODE_WPC1253			= 24;
	public static final int PAGEMODE_WPC1257			= 46;
	public static final int PAGEMODE_771				= 47;
	
	protected CharacterSet mCharacterSet;
	/**
	 * Maps each supported character set to its device code; the constructor leaves it empty, so
	 * both setCharacterSet overloads return false until entries are added.
	 */
	protected Map<CharacterSet, Integer> mCharacterSetTbl = new HashMap<LinePrinterDeviceBase.CharacterSet, Integer>();
	protected LinePrinterConvertBase mLinePrinterConvert;
	protected int mFeedLines;
	protected int mLastError;
	protected int[] mLineChars;
	protected PageMode mPageMode;
	/**
	 * Maps each supported page mode to its device code; it starts empty, so setPageMode fails for
	 * every value until it is filled.
	 */
	protected Map<PageMode, Integer> mPageModeTbl = new HashMap<LinePrinterDeviceBase.PageMode, Integer>();
	/**
	 * Filled in full by the constructor; each code appears once, so the reverse lookup in
	 * setMulticharMode(int) finds at most one match.
	 */
	protected Map<MultiCharMode, Integer> mMultiCharModeTbl = new HashMap<LinePrinterDeviceBase.MultiCharMode, Integer>();
	protected int mWidth;
	protected int mLeftMargin;
	/**
	 * Private, so the only way to change it is setLineChars; the one-argument overload resets it
	 * to false.
	 */
	private boolean mChangeLogoMargin;
	protected CodeType mCodeType;
	protected MultiCharMode mMulticharMode;

	/**
	 * Starts with English code type and JIS mode, which is the pair the two conversion methods map
	 * to each other, so the two fields agree from construction on.
	 */
	protected LinePrinterDeviceBase(){
		mLeftMargin = 0;
		mLastError = Response.SUCCESS;
		mChangeLogoMargin = false;
		
		mCodeType = CodeType.CODETYPE_ENGLISH;
		mMulticharMode = MultiCharMode.MULTICHARMODE_JIS;

		//MulticharModeをテーブルにセット
		mMultiCharModeTbl.put(MultiCharMode.MULTICHARMODE_JIS, MULTICHARMODE_JIS);
		mMultiCharModeTbl.put(MultiCharMode.MULTICHARMODE_JISKANJI, MULTICHARMODE_JISKANJI);
		mMultiCharModeTbl.put(MultiCharMode.MULTICHARMODE_SHIFTJIS, MULTICHARMODE_SHIFTJIS);
		mMultiCharModeTbl.put(MultiCharMode.MULTICHARMODE_BIG5, MULTICHARMODE_BIG5);
		mMultiCharModeTbl.put(MultiCharMode.MULTICHARMODE_TIS620, MULTICHARMODE_TIS620);
		mMultiCharModeTbl.put(MultiCharMode.MULTICHARMODE_ARABIC, MULTICHARMODE_ARABIC);
	}

	abstract public int close();
	
	public int closePrinterSession() {
		return Response.SUCCESS;
	}
	
	abstract public LinePrinterConvertBase getConverter();
	
	/**
	 * mFeedLines is not assigned in this class, so this returns 0 until something else sets it.
	 */
	public int getFeedLines() {
		return mFeedLines;
	}
	
	public int getLastError() {
		return mLastError;
	}
	
	public int getLeftMargin(){
		return mLeftMargin;
	}
	
	abstract public int[] getLineChars();
	
	public int getStatus() {
		return Response.SUCCESS;
	}
	
	public void init() throws IOException {
	}
	
	public boolean isChangeLogoMargin() {
		return mChangeLogoMargin;
	}

	abstract public int open();

	public int openPrinterSession() {
		return Response.SUCCESS;
	}
	
	/**
	 * Reverse lookup with a linear scan over the table: with UK mapped to 3, the value 3 selects
	 * UK and returns true. A code that is not in the table returns false and leaves the setting
	 * unchanged.
	 */
	public boolean setCharacterSet(int value) {
		for(CharacterSet cs : mCharacterSetTbl.keySet()) {
			if(mCharacterSetTbl.get(cs).intValue() == value) {
				setCharacterSet(cs);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Accepts only a set that has an entry in the table. HashMap.get on a missing or null key
	 * returns null, so those cases return false.
	 */
	public boolean setCharacterSet(CharacterSet value) {
		if(mCharacterSetTbl.get(value) != null) {
			mCharacterSet = value;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The multi-byte mode is derived from the code type, so setCodeType(CODETYPE_TAIWANESE) also
	 * sets MULTICHARMODE_BIG5. A null value throws NullPointerException from the switch after
	 * mCodeType has already been assigned.
	 */
	public boolean setCodeType(CodeType value) {
		mCodeType = value;
		mMulticharMode = convertCodeTypeToMultiCharMode(value);
		return true;
	}

	public void setConverter(LinePrinterConvertBase value) {
		mLinePrinterConvert = value;
	}
	
	public int setImage(int index, byte[] body) {
		return Response.SUCCESS;
	}
	
	public int setImage(byte[] data) {
		return Response.SUCCESS;
	}
	
	/**
	 * Sets the width and always clears the logo-margin flag.
	 */
	public void setLineChars(int width) {
		setLineChars(width, false);
	}
	
	/**
	 * Stores the width in mWidth, not in mLineChars; getLineChars is left to subclasses.
	 */
	public void setLineChars(int width, boolean changeleftmargin) {
		mWidth = width;
		mChangeLogoMargin = changeleftmargin;
	}

	/**
	 * Looks up the enum whose code equals value, then goes through the enum overload so the code
	 * type is updated too. For example, 3 selects BIG5 and sets the code type to TAIWANESE; an
	 * unknown code returns false and changes nothing.
	 */
	public boolean setMulticharMode(int value) {
		for(MultiCharMode mcm : mMultiCharModeTbl.keySet()) {
			if(mMultiCharModeTbl.get(mcm).intValue() == value) {
				setMulticharMode(mcm);
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the other enum setters, this does not check the table and always returns true,
	 * deriving mCodeType from the mode.
	 */
	public boolean setMulticharMode(MultiCharMode value) {
		mMulticharMode = value;
		mCodeType  = convertMultiCharModeToCodeType(value);
		return true;
	}

	/**
	 * Same reverse scan as setCharacterSet(int): for example, 50 selects PC720 only if
	 * mPageModeTbl holds that entry; otherwise it returns false.
	 */
	public boolean setPageMode(int value) {
		for(PageMode pm : mPageModeTbl.keySet()) {
			if(mPageModeTbl.get(pm).intValue() == value) {
				setPageMode(pm);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Rejects page modes that have no table entry, so a mode is only stored once a code has been
	 * registered for it.
	 */
	public boolean setPageMode(PageMode value) {
		if(mPageModeTbl.get(value) != null) {
			mPageMode = value;
			return true;
		} else {
			return false;
		}
	}
	
	abstract public void write(byte[] bytes) throws IOException;
	
	/**
	 * CodeTypeの値をもとに対応するMultiCharModeの値を返します<br>
	 * 
	 * @param codetype コードタイプ
	 * @return 対応するMultiCharModeの値
	 */
	private MultiCharMode convertCodeTypeToMultiCharMode(CodeType codetype) {
		// The mapping is one-to-one and is the exact inverse of convertMultiCharModeToCodeType, so
		// converting JAPANESE to SHIFTJIS and back gives JAPANESE again. The initial value and the
		// default branch cover any constant not listed.
		MultiCharMode ret = MultiCharMode.MULTICHARMODE_JIS;
		switch (codetype) {
			case CODETYPE_ENGLISH:
				ret = MultiCharMode.MULTICHARMODE_JIS;
				break;
			case CODETYPE_CHINESE:
				ret = MultiCharMode.MULTICHARMODE_JISKANJI;
				break;
			case CODETYPE_TAIWANESE:
				ret = MultiCharMode.MULTICHARMODE_BIG5;
				break;
			case CODETYPE_JAPANESE:
				ret = MultiCharMode.MULTICHARMODE_SHIFTJIS;
				break;
			case CODETYPE_THAI:
				ret = MultiCharMode.MULTICHARMODE_TIS620;
				break;
			case CODETYPE_ARABIC:
				ret = MultiCharMode.MULTICHARMODE_ARABIC;
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * MultiCharModeの値をもとに対応するCodeTypeの値を返します<br>
	 * 
	 * @param mode 全角/半角モード
	 * @return 対応するCodeTypeの値
	 */
	private CodeType convertMultiCharModeToCodeType(MultiCharMode mode) {
		// Inverse of convertCodeTypeToMultiCharMode, with English as the fallback for any unlisted
		// mode.
		CodeType ret = CodeType.CODETYPE_ENGLISH;
		switch (mode) {
			case MULTICHARMODE_JIS:
				ret = CodeType.CODETYPE_ENGLISH;
				break;
			case MULTICHARMODE_JISKANJI:
				ret = CodeType.CODETYPE_CHINESE;
				break;
			case MULTICHARMODE_BIG5:
				ret = CodeType.CODETYPE_TAIWANESE;
				break;
			case MULTICHARMODE_SHIFTJIS:
				ret = CodeType.CODETYPE_JAPANESE;
				break;
			case MULTICHARMODE_TIS620:
				ret = CodeType.CODETYPE_THAI;
				break;
			case MULTICHARMODE_ARABIC:
				ret = CodeType.CODETYPE_ARABIC;
				break;
			default:
				break;
		}
		return ret;
	}
}
