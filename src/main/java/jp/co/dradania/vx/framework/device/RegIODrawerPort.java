/*
 * Drives up to four cash drawers as one port. open creates one DrawerUnit per drawer, each with
 * its own DeviceCommon, opens every unit and records each unit's result in UnitResponse. Status
 * and open-drawer requests then go to the single unit named by a 1-based drawer number, and only
 * if that unit opened successfully. DevComFlag marks the port as open, and close closes every unit
 * and drops all unit state, so the next open starts fresh.
 */
package jp.co.dradania.vx.framework.device;

/**
 * キャッシュドロワインターフェース
 */
public class RegIODrawerPort extends DrawerPortBase {
	public static final String DEVICE_HOST_LOCALHOST = "localhost";

	public static final int DEVICE_DRAWER_NO1 = 1;
	public static final int DEVICE_DRAWER_NO2 = 2;
	public static final int DEVICE_DRAWER_NO3 = 3;
	public static final int DEVICE_DRAWER_NO4 = 4;

	public static final int DEVICE_DRAWER_STATUS_NO1 = 0x01;
	public static final int DEVICE_DRAWER_STATUS_NO2 = 0x02;
	public static final int DEVICE_DRAWER_STATUS_NO3 = 0x04;
	public static final int DEVICE_DRAWER_STATUS_NO4 = 0x08;
	
	public static final int OPENMODE_COMMON = 1;
	public static final int OPENMODE_EXCLUSIVE = 2;

	private static final int DEVICE_CMD_OPEN = 1;
	private static final int DEVICE_CMD_CLOSE = 2;
	private static final int DEVICE_CMD_SET = 3;
	private static final int DEVICE_CMD_STATUS = 4;

	public class Response {
		/*! @name ドロワー固有応答値 */
		public static final int SUCCESS                     =  0; /*!< 成功                               */
		public static final int ERR_PARAMETER               = -1; /*!< パラメータエラー                   */
		public static final int ERR_NOTOPEN                 = -2; /*!< 未オープンエラー                   */
		public static final int ERR_OPENCONFLICT            = -3; /*!< オープンコンフリクト               */
		public static final int ERR_SERVICE_NOTRUNNING      = -4; /*!< 通信サービス稼働エラー             */
		public static final int ERR_SERVICE_CONNECTION      = -5; /*!< 通信サービス接続エラー             */
		public static final int ERR_BOARD_NOTRUNNING        = -6; /*!< 周辺ボード稼働エラー               */
		public static final int ERR_BOARD_CONNECTION        = -7; /*!< 周辺ボード接続エラー               */
		public static final int ERR_POWER_FAILURE           = -8; /*!< 電源断発生エラー                   */
		public static final int ERR_TIMEOUT                 = -9; /*!< タイムアウトエラー(電池残量切れ)   */
	}

	private int DevComFlag;

	private int mMode;
	private String mHost;

	/**
	 * Holds each unit's result from the last open, indexed by drawer number minus 1; getStatus,
	 * setOpen and close use it to pass over units that failed to open.
	 */
	private int[] UnitResponse;

	/**
	 * Number of drawer units created and opened; valid drawer numbers run from 1 to this value.
	 */
	private int MAX_DRAWER_NUM = 4;
	private DrawerUnit[] drw = null;

	/**
	 * mode and host are kept only for the no-argument open.
	 */
	public RegIODrawerPort(int mode, String host){
		drinit();
		mMode = mode;
		mHost = host;
	}

	/**
	 * ドロワーユニットクラス
	 */
	private class DrawerUnit {
		private DeviceCommon mDevCom;
		private int mDrawerNo;
		private int UnitDevComFlag;

		public DrawerUnit() {
			resetFlg();
			mDevCom = new DeviceCommon();
		}

		private int resetFlg() {
			UnitDevComFlag = 0;
			mDrawerNo = 0;
			return 0;
		}
		// クローズ
		public int close() {
			int ret = Response.SUCCESS;

			if (UnitDevComFlag == 0) {
				return Response.ERR_NOTOPEN;
			}

			ret = mDevCom.close(DEVICE_CMD_CLOSE);
			// The flags are reset whatever close returns, so the unit counts as closed even when
			// close fails.
			resetFlg();
			return ret;
		}

		//ステータス取得
		public int getStatus(boolean[] status) {
			int ret = Response.SUCCESS;

			if (status == null) {
				return Response.ERR_PARAMETER;
			}

			if (UnitDevComFlag == 0) {
				return Response.ERR_NOTOPEN;
			}

			byte[] request = new byte[64]; // ダミー
			byte[] response = new byte[64];

			ret = mDevCom.ioctl(
				DEVICE_CMD_STATUS,
				request,
				0,
				response);

			if (ret != Response.SUCCESS) {
				return ret;
			}

			// Only bit 0 of the first response byte is used: 0x03 gives true and 0x02 gives false.
			// Only status[0] is written.
			if ((response[0] & 0x01) == 0x01) {
				status[0] = true;
				return ret;
			}
			status[0] = false;

			return ret;
		}

		//openコマンド動作
		public int open(int no, int mode, String host) {
			int ret = Response.SUCCESS;

			ret = mDevCom.open(1, 3, no, mode, host);

			// On failure the flags are reset, so the unit stays not open and its calls return
			// ERR_NOTOPEN.
			if (ret != Response.SUCCESS) {
				resetFlg();
				return ret;
			}

			UnitDevComFlag = 1;
			mDrawerNo = no;

			return ret;
		}

		//ドロワーを開ける
		public int setOpen() {
			int ret = Response.SUCCESS;

			if (UnitDevComFlag == 0) {
				return Response.ERR_NOTOPEN;
			}

			byte[] request = new byte[64]; // ダミー
			byte[] response = new byte[64];

			// The 64-byte request is sent with length 0, so no request data goes to the device.
			ret = mDevCom.ioctl(
					DEVICE_CMD_SET,
					request,
					0,
					response);
			return ret;
		}
	}

	private int drinit() {
		DevComFlag = 0;
		return 0;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// オーバーライドしたメソッド
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int getStatus(int drawerNo, boolean[] status) {
		if (status == null) {
			return Response.ERR_PARAMETER;
		}
		if (this.DevComFlag == 0) {
			return Response.ERR_NOTOPEN;
		}
		if ((drawerNo < DEVICE_DRAWER_NO1) || (drawerNo > MAX_DRAWER_NUM)) {
			return Response.ERR_PARAMETER;
		}

		// 引数のdrawerNoで指定された番号のみ取得
		int ret = Response.SUCCESS;
		// drawerNo is 1-based, so drawer 3 maps to drw[2] and UnitResponse[2]. A unit whose open
		// failed is not queried.
		if (drw[drawerNo-1] != null) {
			if (UnitResponse[drawerNo-1] == Response.SUCCESS) {
				ret = drw[drawerNo-1].getStatus(status);
			}
		}

		return ret;
	}

	@Override
	public int open() {
		return open(mMode, mHost);
	}

	@Override
	public int open(int openMode, String host) {
		int ret = Response.SUCCESS;
		int i = 0;

		// UnitResponse is reallocated on every open, so results from an earlier open never carry
		// over. drw, by contrast, is reused when it already exists.
		UnitResponse = new int[MAX_DRAWER_NUM];
		//インスタンス生成
		if (drw == null) {
			drw = new DrawerUnit[MAX_DRAWER_NUM];
			for (i=0; i<MAX_DRAWER_NUM;i++) {
				drw[i] = new DrawerUnit();
			}
		}

		// No限らずドロワー分繰り返す
		for (i=0; i < MAX_DRAWER_NUM;i++) {
			UnitResponse[i] = drw[i].open(i+1, openMode, host);

			// Only a power failure or an open conflict makes the whole open fail. Other unit
			// errors stay in UnitResponse, and the port still opens. If several units fail with
			// these two codes, the last one wins.
			switch (UnitResponse[i]) {
			case Response.ERR_POWER_FAILURE:
				ret = Response.ERR_POWER_FAILURE;
				break;
			case Response.ERR_OPENCONFLICT:
				ret = Response.ERR_OPENCONFLICT;
				break;
			default:
				break;
			}

		}

		if (ret == Response.SUCCESS) {
			this.DevComFlag = 1;
		} else {
			// The rollback closes every unit. Units that never opened return ERR_NOTOPEN, and that
			// result is ignored here.
			for (i=0; i < MAX_DRAWER_NUM;i++) {
				drw[i].close();
			}
		}
		return ret;
	}

	@Override
	public int close() {
		int ret = Response.SUCCESS;

		if (this.DevComFlag == 0) {
			return Response.ERR_NOTOPEN;
		}

		// ドロワー種別毎にループさせ、ユニットを選択
		for (int i=0; i<MAX_DRAWER_NUM; i++) {
			if (drw[i] != null) {
				int unit;
				unit = drw[i].close();
				if (unit != Response.SUCCESS) {
					// Errors are reported only for units that had opened successfully, and the
					// last such error is the one returned.
					if (UnitResponse[i] == Response.SUCCESS) {
						ret = unit;
					}
				}
			}
		}

		if (ret == Response.SUCCESS) {
			drinit();
		}

		// All state is dropped whatever the result, so the next open builds new DrawerUnit
		// instances, each with a new DeviceCommon.
		UnitResponse = null;
		DevComFlag = 0;
		drw = null;
		return ret;
	}

	@Override
	public int setOpen(int drawerNo) {
		int ret = Response.SUCCESS;

		if (this.DevComFlag == 0) {
			return Response.ERR_NOTOPEN;
		}

		if ((drawerNo < 1) || (drawerNo > MAX_DRAWER_NUM)) {
			return Response.ERR_PARAMETER;
		}

		//配列は0開始
		if (drw[drawerNo-1] != null) {
			if (UnitResponse[drawerNo-1] == Response.SUCCESS) {
				ret = drw[drawerNo-1].setOpen();
			}
		}

		return ret;
	}
}
