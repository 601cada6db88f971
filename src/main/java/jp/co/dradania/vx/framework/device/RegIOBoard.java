/*
 * Wraps one peripheral board reached through a DeviceCommon. open checks the board number and
 * opens the connection, after which the serial-configuration calls exchange fixed 28-byte
 * little-endian packets through ioctl, and close releases the connection. DevCom holds the open
 * state: close, getSerialConfiguration, resetSerialConfiguration and setSerialConfiguration all
 * return ERR_NOTOPEN while it is null, so open must come first. In the packet, a leading 4-byte
 * field is followed by send and receive buffer sizes for three ports at offsets 4 through 27, and
 * get and set use this same layout.
 */
package jp.co.dradania.vx.framework.device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RegIOBoard {
	public static final String DEVICE_HOST_LOCALHOST = "localhost";

	public static final int DEVICE_REGIO_NO1 = 1;
	public static final int DEVICE_REGIO_NO2 = 2;

	public static final int OPENMODE_COMMON = 1;
	public static final int OPENMODE_EXCLUSIVE = 2;

	private static final int DEVICE_CMD_OPEN = 1;
	private static final int DEVICE_CMD_CLOSE = 2;
	private static final int DEVICE_CMD_GET_CONFIGCOM = 3;
	private static final int DEVICE_CMD_SET_CONFIGCOM = 4;

	/**
	 * Buffer sizes for one port. getSerialConfiguration fills portNo with 1, 2 or 3, and
	 * setSerialConfiguration uses portNo to choose where in the request packet the two sizes go.
	 */
	public class SerialConfig {
		public int portNo = 0;
		public int sendBufferSize = 0;
		public int recvBufferSize = 0;
	}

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

	private int DevComFlag;
	// DeviceCommon のインスタンスを用意
	private DeviceCommon DevCom;

	// コンストラクタ
	public RegIOBoard () {
		init();
	}

	/****************************************************************************/
	/*   メソッド内部で使用するメソッド                                         */
	/****************************************************************************/
	private int init() {
		// Returns the object to the not-open state; the constructor and a successful close call
		// this.
		DevComFlag = 0;
		DevCom = null;

		return 0;
	}

	/****************************************************************************/
	/*   メソッド                                                               */
	/****************************************************************************/

	/**
	* 周辺ボードデバイスのクローズ
	* @return int型 : 実行結果
	*/
	public int close() {
		int ret = Response.SUCCESS;

		if (DevCom == null) {
			return Response.ERR_NOTOPEN;
		}

		ret = DevCom.close(DEVICE_CMD_CLOSE);

		// init runs only on success, so after a failed close DevCom is kept and close can be
		// called again.
		if (ret == Response.SUCCESS) {
			init();
		}

		return ret;
	}

	/**
	* 周辺ボードデバイスのシリアルコンフィグレーション設定値取得
	* @param config 各ポートの設定値の格納先
	* @return int型 : 実行結果
	*/
	public int getSerialConfiguration(SerialConfig[] config) {
		int ret = Response.SUCCESS;

		if (DevCom == null) {
			return Response.ERR_NOTOPEN;
		}

		// The array needs room for three entries. Longer arrays are accepted, and only indices 0
		// to 2 are replaced, each with a new SerialConfig. A null array throws
		// NullPointerException.
		if (config.length < 3) {
			return Response.ERR_PARAMETER;
		}

		byte[] response = new byte[28]; // 28規定
		// No request data is sent; the device fills the 28-byte response.
		ret = DevCom.ioctl(
			DEVICE_CMD_GET_CONFIGCOM,
			null,
			0,
			response);
		if (ret == Response.SUCCESS) {
			// 応答: バージョン, 各ポートの送信/受信バッファサイズ (int × 7, リトルエンディアン)
			ByteBuffer bb = ByteBuffer.allocate(response.length);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			
			// put advances the position, but the reads below use absolute indices, so no flip is
			// needed; bytes 0 to 3 are never read.
			bb.put(response);

			config[0] = new SerialConfig();
			config[0].portNo = DEVICE_REGIO_NO1;
			config[0].sendBufferSize = bb.getInt(4);
			config[0].recvBufferSize = bb.getInt(8);

			config[1] = new SerialConfig();
			config[1].portNo = DEVICE_REGIO_NO2;
			config[1].sendBufferSize = bb.getInt(12);
			config[1].recvBufferSize = bb.getInt(16);

			config[2] = new SerialConfig();
			// The third port has no named constant and is numbered 3, both here and in
			// setSerialConfiguration.
			config[2].portNo = 3;
			config[2].sendBufferSize = bb.getInt(20);
			config[2].recvBufferSize = bb.getInt(24);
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

		switch (deviceNo) {
		case DEVICE_REGIO_NO1:
		case DEVICE_REGIO_NO2:
			break;
		default:
			return Response.ERR_PARAMETER;
		}

		if (DevCom == null) {
			DevCom = new DeviceCommon();
		}

		ret = DevCom.open(1, 1, deviceNo, openMode, null);

		if (ret == Response.SUCCESS) {
			DevComFlag = 1;
		}
		return ret;
	}

	/**
	* 周辺ボードデバイスのシリアルコンフィグレーション設定値リセット
	* @return int型 : 実行結果
	*/
	public int resetSerialConfiguration() {
		int ret = Response.SUCCESS;

		if (DevCom == null) {
			return Response.ERR_NOTOPEN;
		}

		byte[] request = new byte[28];
		// Only byte 0 is set and the other 27 bytes stay zero. The 16-byte response is not
		// inspected; only the return code is passed back.
		request[0] = 1; // 初期化要求値
		byte[] response = new byte[16];
		ret = DevCom.ioctl(
			DEVICE_CMD_SET_CONFIGCOM, 
			request, 
			28, 
			response);

		return ret;
	}

	/**
	* 周辺ボードデバイスのシリアルコンフィグレーション設定
	* @param 	config
	* @return 	ret
	*               Response.SUCCESS,
	*               Response.ERR_PARAMETER,
	*               Response.ERR_NOTOPEN,
	*               Response.ERR_SERVICE_NOTRUNNING,
	*               Response.ERR_SERVICE_CONNECTION,
	*/
	public int setSerialConfiguration(SerialConfig[] config) {
		int ret = Response.SUCCESS;

		final int intLen = 4;

		if (DevCom == null) {
			return Response.ERR_NOTOPEN;
		}

		// Exactly three entries are required. Together with the duplicate checks and the isSet
		// checks after the loop, this means ports 1, 2 and 3 must each appear once. An entry with
		// any other portNo is skipped, which leaves one port unset and yields ERR_PARAMETER. A
		// null entry throws NullPointerException.
		if (config.length != 3) {
			return Response.ERR_PARAMETER;
		}

		// One reusable 4-byte buffer. Each putInt writes a little-endian int into the backing
		// array, which is then copied into request. For example, a sendBufferSize of 4096 (0x1000)
		// on port 1 becomes 00 10 00 00 at request[4..7].
		ByteBuffer bb = ByteBuffer.allocate(intLen);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// バージョンは初期化
		byte[] request = new byte[28];

		byte[] tmparr;
		int i;
		int k;
		boolean isSet1 = false;
		boolean isSet2 = false;
		boolean isSet3 = false;

		for (i = 0; i < config.length; i++) {
			switch (config[i].portNo) {
			case DEVICE_REGIO_NO1:
				if (isSet1) {return Response.ERR_PARAMETER;}
				isSet1 = true;
				bb.putInt(config[i].sendBufferSize);
				tmparr = bb.array();

				k = 0;
				for (byte n : tmparr) {
					request[4 + k] = n;
					k++;
				}
				// The position must go back to 0 before the second putInt: the buffer is full
				// after the first write, and another putInt would throw BufferOverflowException.
				bb.position(0);

				bb.putInt(config[i].recvBufferSize);
				tmparr = bb.array();

				k = 0;
				for (byte n : tmparr) {
					request[8 + k] = n;
					k++;
				}

				// clear resets the position for the next entry. The backing array keeps its old
				// bytes, but each putInt overwrites all four.
				bb.clear();
				break;
			case DEVICE_REGIO_NO2:
				if (isSet2) {return Response.ERR_PARAMETER;}
				isSet2 = true;
				bb.putInt(config[i].sendBufferSize);
				tmparr = bb.array();

				k = 0;
				for (byte n : tmparr) {
					request[12 + k] = n;
					k++;
				}

				bb.position(0);
				bb.putInt(config[i].recvBufferSize);
				tmparr = bb.array();

				k = 0;
				for (byte n : tmparr) {
					request[16 + k] = n;
					k++;
				}

				bb.clear();
				break;
			case 3:
				if (isSet3) {return Response.ERR_PARAMETER;}
				isSet3 = true;
				bb.putInt(config[i].sendBufferSize);
				tmparr = bb.array();

				k = 0;
				for (byte n : tmparr) {
					request[20 + k] = n;
					k++;
				}

				bb.position(0);
				bb.putInt(config[i].recvBufferSize);
				tmparr = bb.array();

				k = 0;
				for (byte n : tmparr) {
					request[24 + k] = n;
					k++;
				}

				bb.clear();
				break;
			default:
				break;
			}
		}

		// These checks run after the loop, so the request is sent only once every port has been
		// placed.
		if (!isSet1 || !isSet2) {return Response.ERR_PARAMETER;}
		if (!isSet3) {return Response.ERR_PARAMETER;}

		byte[] response = new byte[16];
		ret = DevCom.ioctl(
			DEVICE_CMD_SET_CONFIGCOM, 
			request, 
			28, 
			response);

		return ret;
	}
}
