/*
 * Reads management information from a peripheral board through a DeviceCommon. After open,
 * getAdminInfo has getAdminInfoBin turn a soft ID and an info type into a one-byte request code.
 * It then fetches up to 128 bytes through ioctl and turns them into a string in a way that depends
 * on the type. DevCom holds the open state: it starts null, open creates it, and a successful
 * close clears it.
 */
package jp.co.dradania.vx.framework.device;

/**
 *
 * 周辺オプションボードSystem Info
 *
 *
 **/
public class RegIOSystemInfo {
	public static final String DEVICE_HOST_LOCALHOST = "localhost";

	public static final int DEVICE_REGIO_NO1 = 1;
	public static final int DEVICE_REGIO_NO2 = 2;

	public static final int OPENMODE_COMMON = 1;
	public static final int OPENMODE_EXCLUSIVE = 2;

	private static final int DEVICE_CMD_OPEN = 1;
	private static final int DEVICE_CMD_CLOSE = 2;
	private static final int DEVICE_CMD_GETVERSION = 3;

	public class Response {
		public static final int SUCCESS                     =  0; /*!< 成功                               */
		public static final int ERR_PARAMETER               = -1; /*!< パラメータエラー                   */
		public static final int ERR_NOTOPEN                 = -2; /*!< 未オープンエラー                   */
		public static final int ERR_OPENCONFLICT            = -3; /*!< オープンコンフリクト               */
		public static final int ERR_SERVICE_NOTRUNNING      = -4; /*!< 通信サービス稼動エラー             */
		public static final int ERR_SERVICE_CONNECTION      = -5; /*!< 通信サービス接続エラー             */
		public static final int ERR_BOARD_NOTRUNNING        = -6; /*!< 周辺ボード稼動エラー               */
		public static final int ERR_BOARD_CONNECTION        = -7; /*!< 周辺ボード接続エラー               */
		public static final int ERR_POWER_FAILURE           = -8; /*!< 電源断発生エラー                   */
		public static final int ERR_TIMEOUT                 = -9; /*!< タイムアウトエラー(電池残量切れ)   */
	}

	/**
		 * 管理情報関連定数
		 */
	public class AdminInfo {
		// 管理情報ソフトID
		public static final int SOFTID_BOOTER = 0;
		public static final int SOFTID_MAIN = 1;

		// 管理情報種別
		public static final int VERTYPE_ROMNO = 0;
		/**
		 * getAdminInfo decodes each type differently, and VERTYPE_USB_GETSERIAL ignores the soft
		 * ID.
		 */
		public static final int VERTYPE_SOFTVER = 1;
		public static final int VERTYPE_USB_GETSERIAL = 2;
	}


	private int DevComFlag;
	private DeviceCommon DevCom;

	/**
	 * Returns the object to the not-open state. The class has no constructor, so DevCom also
	 * starts null by default field initialization.
	 */
	private int init() {
		DevComFlag = 0;
		DevCom = null;
		return 0;
	}

	/**
	 * 周辺ボードデバイスのクローズ
	 *	@return int型 : 実行結果
	 */
	public int close() {
		int ret = Response.SUCCESS;

		if (DevCom == null) {
			return Response.ERR_NOTOPEN;
		}

		ret = DevCom.close(DEVICE_CMD_CLOSE);
		// init runs only on success, so a failed close leaves DevCom set and close can be tried
		// again.
		if (ret == Response.SUCCESS) {
			init();
		}

		return ret;
	}

	/**
	 * 周辺オプションボード管理情報取得(文字列として取得）
	 *
	 * @param nSoftId ソフトID
	 * @param nVerType 種別
	 * @param rAdminInfo 管理情報
	 * @return 0 : 成功
	 */
	public int getAdminInfo(int nSoftId, int nVerType, String[] rAdminInfo) {
		int ret = Response.SUCCESS;

		if (DevCom == null) {
			return Response.ERR_NOTOPEN;
		}

		// rAdminInfo must have at least one element; only rAdminInfo[0] is written, and only on
		// success.
		byte[] response = new byte[128];		// 最大128バイトとする
		ret = getAdminInfoBin (nSoftId, nVerType, response);
		if (ret == Response.SUCCESS) {
			// len is the byte count DevCom reports for the last response. The VERTYPE_SOFTVER
			// branch uses it, while the VERTYPE_ROMNO branch recomputes it.
			int len = DevCom.getresponseLen();
			int i;
			switch (nVerType) {
			case AdminInfo.VERTYPE_ROMNO:
				{
					// 0xFF の手前までを文字列とする
					len = 0;
					// Scans the whole 128-byte buffer for the first 0xFF, which is -1 as a signed
					// byte. If none is found, all 128 bytes, including unfilled zeros, become the
					// string, decoded with the platform default charset.
					for (i=0; i<response.length; i++) {
						if (response[i] == -1) {
							break;
						}
						len++;
					}

					rAdminInfo[0] = new String(response, 0, len);
				}
				break;
			case AdminInfo.VERTYPE_SOFTVER:
				{
					String retStr = "";
			
					for (i=0; i < len; i++) {
						if (i >= response.length) {
							break;
						}

						if (response[i] == -1) {
							break;
						}

						// Each byte is formatted in hex without zero padding, so bytes 0x01 and
						// 0x0A give "1a". A negative byte prints as its unsigned value, so -2
						// prints as "fe".
						retStr += String.format("%x", response[i]);
					}
	
					rAdminInfo[0] = retStr;
				}
				break;
			case AdminInfo.VERTYPE_USB_GETSERIAL:
				{
					// The whole 128-byte buffer is decoded with the platform default charset,
					// trailing zero bytes included.
					String retStr = new String(response);

					rAdminInfo[0] = retStr;
				}
				break;
			// An unknown nVerType never reaches this point, because getAdminInfoBin returns
			// ERR_PARAMETER for it.
			default:
				break;
			}
		}

		return ret;
	}

	// getAdminInfo内で使用
	private int getAdminInfoBin(int nSoftId, int nVerType, byte[] rAdminInfo) {
		int ret = Response.ERR_NOTOPEN;
		int i;

		if (DevCom == null) {
			return Response.ERR_NOTOPEN;
		}

		// Param check
		if (rAdminInfo == null) {
			return Response.ERR_PARAMETER;
		}

		byte[] request = new byte[1];
		boolean isGoodRequest = true;

		// param設定
		switch (nVerType) {
		case AdminInfo.VERTYPE_ROMNO:
			{
				if (nSoftId == AdminInfo.SOFTID_BOOTER) {
					request[0] = 0x01;
				} else if (nSoftId == AdminInfo.SOFTID_MAIN) {
					request[0] = 0x11;
				} else {
					// ERR
					isGoodRequest = false;
				}
			}
			break;
		case AdminInfo.VERTYPE_SOFTVER:
			{
				if (nSoftId == AdminInfo.SOFTID_BOOTER) {
					request[0] = 0x02;
				} else if (nSoftId == AdminInfo.SOFTID_MAIN) {
					request[0] = 0x12;
				} else {
					// ERR
					isGoodRequest = false;
				}
			}
			break;
		case AdminInfo.VERTYPE_USB_GETSERIAL:
			{
				request[0] = 0x21;
			}
			break;
		default:
			isGoodRequest = false;		// ERR
			break;
		}

		if (!isGoodRequest) {
			return Response.ERR_PARAMETER;
		}

		byte[] response = new byte[128];		// 最大128バイトとする
		ret = DevCom.ioctl(
			DEVICE_CMD_GETVERSION, 
			request, 
			1, 
			response);
		if (ret == Response.SUCCESS) {
			int len = DevCom.getresponseLen();
			// Copies the smaller of len and rAdminInfo.length bytes. For example, a 10-byte
			// response fills indices 0 to 9. The early return stops a response longer than the
			// caller's buffer from overflowing it.
			for (i=0; i< len; i++) {
				if (i>=rAdminInfo.length) {
					return ret;
				}
				rAdminInfo[i] = response[i];
			}
		}

		return ret;
	}

	/**
	* 周辺ボードデバイスのオープン
	* @param deviceNo = 1 : Board1
	* @param deviceNo = 2 : Board2 
	* @param openMode = 1 : 共有オープン
	* @param openMode = 2 : 排他オープン
	* @param host 未使用
	* @return int型 : 実行結果
	*/
	public int open(int deviceNo, int openMode, String host) {
		int ret = Response.SUCCESS;

		// Only board numbers 1 and 2 are accepted; any other number returns ERR_PARAMETER before a
		// DeviceCommon is created.
		switch (deviceNo) {
		case DEVICE_REGIO_NO1:
		case DEVICE_REGIO_NO2:
			break;
		default:
			return Response.ERR_PARAMETER;
		}

		// A reopen reuses the existing DeviceCommon, as RegIOBoard does.
		if (DevCom == null) {
			DevCom = new DeviceCommon();
		}

		ret = DevCom.open(1, -16, deviceNo, openMode, null);

		if (ret == Response.SUCCESS) {
			DevComFlag = 1;
		}

		return ret;
	}
}
