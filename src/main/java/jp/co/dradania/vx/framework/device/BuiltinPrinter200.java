package jp.co.dradania.vx.framework.device;

/**
 * Talks to the printer through SerialCom. Every call except open returns ERR_NOTOPEN until open
 * succeeds.
 */
public class BuiltinPrinter200 {
	// time-out 設定
	private static final int TIMEOUT_SLEEPTIME = 5;
	private static final int TIMEOUT_MAXCNT    = 200; //5ms * 200 = 1.0sec
	
	// メンバ変数
	private SerialCom mCom = null;
	private ChangeControl mCC = null;
	
	/**
	 * 戻り値定数
	 */
	public class Response
	{
		public static final int SUCCESS            = +0;

		public static final int ERR_PARAMETER      = -1;
		public static final int ERR_NOTOPEN        = -2;
		public static final int ERR_OPENCONFLICT   = -3;
		public static final int ERR_SERVICE_NOTRUNNING      = -4;
		public static final int ERR_SERVICE_CONNECTION      = -5;
		public static final int ERR_BOARD_NOTRUNNING        = -6;
		public static final int ERR_BOARD_CONNECTION        = -7;
		public static final int ERR_POWER_FAILURE      = -8;
		public static final int ERR_TIMEOUT            = -9;

		// シリアル通信エラー
		public static final int ERR_BUFFOVER         = -201;
		public static final int ERR_PARITY           = -202;
		public static final int ERR_FRAMING          = -203;
		public static final int ERR_OVERRUN          = -204;

		// プリンタ固有エラー
		public static final int ERR_BUSY             = -112;
		public static final int ERR_BUFFEROVER       = -115;
		public static final int ERR_UNRECOVERABLE    = -116;
		public static final int ERR_UNDEFINED        = -117;
		public static final int ERR_HEADOPEN         = -105;
		public static final int ERR_PAPEREMPTY       = -104;
		public static final int ERR_PAPERJAM         = -103;
		public static final int ERR_OVERHEAT         = -106;
		public static final int ERR_OFFLINE          = -108;
		public static final int ERR_PRINTER_CONNECTION      = -109;	// レスポンス無しエラー
	}

	public BuiltinPrinter200()
	{
		this.mCom = null;
		this.mCC = null;
	}

	/**
	 * プリンタのオープン
	 * @return	エラーコード
	 */
	public int open()
	{
		int ret = 0;

		SerialCom sc = new SerialCom();

		// Each failed step undoes the earlier ones but keeps the first error code.
		ret = sc.open(8, 1, "localhost");
		if(ret == 0){
			ret = sc.connectCom(3, 8, 0, 0, 0);
			if(ret == 0){
				ret = sc.setControl(9);
				if(ret == 0){
					// mCom is set only after all three steps succeed.
					this.mCom = sc;
					this.mCC = new ChangeControl(this.mCom);
					this.mCC.setCallback();
				}
				else{
					// これまでのエラーコードを優先させる
					sc.disconnectCom();
					sc.close();
				}
			}
			else{
				// これまでのエラーコードを優先させる
				sc.close();
			}
		}

		return ret;
	}

	/**
	 * プリンタのクローズ
	 * @return	エラーコード
	 */
	public int close()
	{
		int ret = 0;
		int close_ret = 0;

		if(null == this.mCom)
		{
			return Response.ERR_NOTOPEN;
		}

		// Each poll below may itself wait up to about 1 s in getStatus, so the whole wait can
		// exceed 30 s.
		ret = this.mCom.setControl(0);
		if(0 == ret)
		{
			for(int loopCnt=0; ; )
			{
				// プリンタステータス取得
				ret = getStatus();

				// CTSがオンで、正常もしくはオーバーヒート中の場合は、時間をおいて再問い合わせ
				if(this.mCC.getCTS() && ((Response.SUCCESS==ret) || (Response.ERR_OVERHEAT==ret)))
				{
					// 100ミリ間隔で待機、最大30秒の時間経過でエラーとする
					loopCnt++;
					if(loopCnt >= 300)
					{
						if(Response.SUCCESS==ret) ret = Response.ERR_PRINTER_CONNECTION;
						break;
					}
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException e)
					{
					}
				}
				else
				{
					// 確実にエラー返却可能
					break;
				}
			}
		}

		// Teardown runs even if setControl or the polling failed.
		this.mCC.releaseCallback();
		this.mCC = null;

		this.mCom.disconnectCom();
		close_ret = this.mCom.close();
		if(0 != close_ret)
		{
			if(0 == ret) ret = close_ret;
		}
		this.mCom = null;

		return ret;
	}

	/**
	 * プリントデータ送信
	 * @param	buffer	送信データ
	 * @return	エラーコード
	 */
	public int write(byte[] buffer)
	{
		int	ret = 0;
		int	len;
		int	trans;
		int totalByte;
		byte[] wbuf;

		if(null == this.mCom)
		{
			return Response.ERR_NOTOPEN;
		}

		len  = buffer.length;

		if(0 == len)
		{
			// 送信データ無し
			return 0;
		}

		// 送信開始
		for (totalByte = 0; totalByte < len;)
		{
			// Before each chunk the loop waits for DSR. If CTS drops, it returns the current
			// status, with SUCCESS mapped to ERR_UNDEFINED so the caller always gets an error.
			int dsrLoopCnt = 0;

			// DSR待機
			while(true)
			{
				// CTSチェック
				if (!this.mCC.getCTS()) {
					// この時点でエラー情報を取得
					ret = this.getStatus();
					if( ret == Response.SUCCESS ) ret = Response.ERR_UNDEFINED;
					return ret;
				}

				if (this.mCC.getDSR()) {
					break;
				}

				dsrLoopCnt++;
				if(dsrLoopCnt >= TIMEOUT_MAXCNT){
					// タイムアウト
					// この時点でエラー情報を取得し、正常であれば待機を継続
					ret = this.getStatus();
					// With a healthy status the wait goes on; there is no overall limit while CTS
					// stays on.
					if( ret == Response.SUCCESS ) continue;
					return ret;
				}

				try{
					// 5ミリ間隔で待機
					Thread.sleep(TIMEOUT_SLEEPTIME);
				}
				catch(InterruptedException e){
				}

				// プリンタ状態チェック
				ret = getStatus();
				// Overheating does not abort the write, it only prolongs the wait.
				if(ret != Response.SUCCESS && ret != Response.ERR_OVERHEAT){
					return ret;
				}
			}

			trans = len - totalByte;
			// Sent in chunks of at most 1024 bytes with DSR checked before each; 2500 bytes go as
			// 1024, 1024 and 452.
			if (trans > 1024) {
				trans = 1024;
			}

			// 必要サイズ確保
			wbuf = new byte[trans];

			System.arraycopy(buffer, totalByte, wbuf, 0, trans);

			// 送信（要求バイト長送信）
			ret = this.mCom.writeData(wbuf, wbuf.length);
			if(ret != 0){
				return ret;
			}

			totalByte += trans;
		}

		return ret;
	}


	/**
	 * プリンタステータス取得
	 * @return	エラーコード
	 */
	public int getStatus()
	{
		byte[] rbuf;
		int ret = 0;
		int loopCnt = 0;

		if(null == this.mCom)
		{
			return Response.ERR_NOTOPEN;
		}

		// ステータス取得
		while(true)
		{
			// 受信バッファ確保
			rbuf = new byte[10];

			ret = this.mCom.readData(rbuf);
			// Four or more bytes make a full status. Negative values are errors passed through.
			// Fewer bytes are retried up to 200 times 5 ms.
			if (ret >= 4) {
				// The order sets priority: head open, then paper empty, paper jam, overheat.
				if ((rbuf[2] & 0x04) != 0) {
					return Response.ERR_HEADOPEN;
				}
				if ((rbuf[2] & 0x01) != 0) {
					return Response.ERR_PAPEREMPTY;
				}
				if ((rbuf[1] & 0x08) != 0) {
					return Response.ERR_PAPERJAM;
				}
				if ((rbuf[1] & 0x40) != 0) {
					return Response.ERR_OVERHEAT;
				}
				// rbuf[0]のビット3が立っていれば正常
				if ((rbuf[0] & 0x08) != 0) {
					return Response.SUCCESS;
				}
				return Response.ERR_UNDEFINED;
			}
			// failed
			if (ret < 0) {
				return ret;
			}
			// 受信データ不足の場合は待機して再取得
			loopCnt += 1;
			if (loopCnt >= TIMEOUT_MAXCNT) {
				return Response.ERR_PRINTER_CONNECTION;
			}
			try {
				Thread.sleep(TIMEOUT_SLEEPTIME);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * シリアル回線制御信号の変更時にcallbackされる
	 */
	private class ChangeControl implements SerialCom.StatCallback {
		private SerialCom mCom = null;
		/**
		 * Holds only the DSR bit 0x02 and the CTS bit 0x04.
		 */
		private byte control = 0x00;

		public ChangeControl(SerialCom aCom)
		{
			this.mCom = aCom;
		}

		public boolean getCTS()
		{
			if((this.control & 0x04) != 0){
				return true;
			}

			return false;
		}

		public boolean getDSR()
		{
			if((this.control & 0x02) != 0){
				return true;
			}

			return false;
		}

		@Override
		public void onChangeControl(byte[] stat) {
			// stat[0] is taken as-is, so getCTS and getDSR read the same bit positions from it.
			this.control = stat[0];
		}

		public void releaseCallback()
		{
			this.mCom.setCallback(null);
			this.mCom = null;
		}

		public void setCallback()
		{
			// コントロール信号変化を受け取るためのコールバック設定
			this.mCom.setCallback(this);

			// Read after registering so control starts from the live lines. If getControl fails,
			// CTS and DSR stay off until the first callback.
			int[] rets = new int[1];
			// 現信号の取得
			if(0 == this.mCom.getControl(rets))
			{
				this.control = 0;
				if((rets[0] & 0x02) != 0){
					this.control |= 0x02;
				}
				if((rets[0] & 0x04) != 0){
					this.control |= 0x04;
				}
			}
		}

	}

}
