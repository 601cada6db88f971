package jp.co.dradania.vx.framework.device;

import jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterDeviceBase;

/**
 * ドロワーオブジェクト。
 * ラインプリンタと連動でドロワーを開ける。
 * ドロワーの状態を取得することはできない。
 */
public class LinePrinterDrawerPort extends DrawerPortBase {
	/**
	 * Only checked for null. Each setOpen opens its own LinePrinter on this device.
	 */
	private LinePrinterDeviceBase mDevice;
	
	/**
	 * コンストラクタ
	 * 
	 * @param device ラインプリンタデバイスオブジェクト
	 */
	public LinePrinterDrawerPort(LinePrinterDeviceBase device){
		mDevice = device;
	}
	
	/**
	 * openメソッドは何もしません。
	 */
	@Override
	public int open() {
		// openメソッドは何もしない
		return LinePrinterDrawerPort.Response.SUCCESS;
	}

	/**
	 * open and close do nothing and always succeed; the drawer is driven through the printer in
	 * setOpen.
	 */
	@Override
	public int close() {
		// closeメソッドは何もしない
		return LinePrinterDrawerPort.Response.SUCCESS;
	}

	/**
	 * ドロワーの状態を取得します。取得は出来ずfalseを返します。
	 * 
	 * @param drawerNo 取得するドロワー
	 * @param status ドロワーの状態を格納(true:open, false:close)
	 * @return 成功したら {@link LinePrinterDrawerPort.Response#SUCCESS}
	 */
	@Override
	public int getStatus(int drawerNo, boolean[] status) {
		// The status is never read from hardware and drawerNo is ignored. Only status[0] is
		// written, so the array needs at least one element.
		if(mDevice == null){ return Response.ERR_NOTOPEN;}

		int ret = LinePrinterDrawerPort.Response.SUCCESS;
		
		if(status != null) {
			// ドロワーの状態は取得できないため常にfalse
			status[0] = false;
		} else {
			ret = Response.ERR_PARAMETER;
		}
		
		return ret;
	}

	/**
	 * ドロワーを開けます。
	 * 
	 * @param drawerNo 開けるドロワー
	 * @return 成功したら {@link LinePrinterDrawerPort.Response#SUCCESS}
	 */
	@Override
	public int setOpen(int drawerNo) {
		int ret = LinePrinterDrawerPort.Response.SUCCESS;
		
		// A new LinePrinter is opened for each call and closed after the drawer command.
		LinePrinter prt = new LinePrinter();
		if(mDevice == null){ return Response.ERR_NOTOPEN;}

		ret = prt.open(mDevice);
		if(ret != Response.SUCCESS){
			return ret;
		}
		
		// Callers number drawers from 1 and the printer from 0, so drawer 1 becomes 0.
		ret = prt.openDrawer(drawerNo - 1); //#1なら開くドロワーは0を渡す
		if(ret != Response.SUCCESS){
			prt.close();
			return ret;
		}

		ret = prt.close();
		return ret;
	}

	/**
	 * Codes -1 to -9 have the same values as LineDisplay.Response. The printer codes from -103 to
	 * -118 are not contiguous.
	 */
	public class Response{

		/** 正常完了 */
		public final static int SUCCESS = 0;
		
		// オープンクローズ
		/** パラメータ異常 */
		public final static int ERR_PARAMETER = -1;
		/** 未オープン */
		public final static int ERR_NOTOPEN = -2;
		/** オープン競合 */
		public final static int ERR_OPENCONFLICT = -3;
		/** サービス未起動  */
		public final static int ERR_SERVICE_NOTRUNNING = -4;
		/** サービス接続  */
		public final static int ERR_SERVICE_CONNECTION = -5;
		/** ボード未起動  */
		public final static int ERR_BOARD_NOTRUNNING = -6;
		/** ボード接続  */
		public final static int ERR_BOARD_CONNECTION = -7;
		/** 電断 */
		public final static int ERR_POWER_FAILURE = -8;
		/** タイムアウト */
		public final static int ERR_TIMEOUT = -9;
		
		// 印字
		/** プリンタ接続  */
		public final static int ERR_PRINTER_CONNECTION = -109;
		/** ペーパージャム  */
		public final static int ERR_PAPERJAM = -103;
		/** ペーパー切れ  */
		public final static int ERR_PAPEREMPTY = -104;
		/** プリントヘッドオープン  */
		public final static int ERR_HEADOPEN = -105;
		/** プリントヘッド発熱中  */
		public final static int ERR_OVERHEAT = -106;
		/** オフライン  */
		public final static int ERR_OFFLINE = -108;
		/** プリンタビジー  */
		public final static int ERR_BUSY = -112;
		/** バッファオーバー */
		public final static int ERR_BUFFEROVER = -115;
		/** 復旧不能エラー */
		public final static int ERR_UNRECOVERABLE = -116;
		/** 未定義エラー */
		public final static int ERR_UNDEFINED = -117;
		/** キャンセル */
		public final static int CANCELED = -118;
	}
}
