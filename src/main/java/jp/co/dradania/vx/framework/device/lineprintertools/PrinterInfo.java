package jp.co.dradania.vx.framework.device.lineprintertools;

/**
 * One printer found by a search (SerialPrinterInfo over the COM ports, NetworkPrinterInfo on the
 * LAN): how it is reached, its model and its line settings. The enum values are the codes the
 * serial port takes (the same as SerialUp400's).
 */
public class PrinterInfo {

    public enum ConnectType {
        CONNECTTYPE_COM,
        CONNECTTYPE_LAN
    }

    public enum DevModel {
        DEVMODEL_UNKNOWN,
        DEVMODEL_UP400,
        DEVMODEL_UP370,
        DEVMODEL_TMU220,
        DEVMODEL_TMT88IV,
        DEVMODEL_TMT88V,
        DEVMODEL_TMT82II,
        DEVMODEL_TP3250
    }

    public enum BaudRate {
        BAUDRATE_4800(2),
        BAUDRATE_9600(3),
        BAUDRATE_19200(4),
        BAUDRATE_38400(130),
        BAUDRATE_115000(5);

        private int mValue;

        BaudRate(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum BitLen {
        BITLEN_7(7),
        BITLEN_8(8);

        private int mValue;

        BitLen(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum ParityBit {
        PARITYBIT_NON(0),
        PARITYBIT_ODD(2),
        PARITYBIT_EVEN(1);

        private int mValue;

        ParityBit(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum StopBit {
        STOPBIT_1(0),
        STOPBIT_15(2),
        STOPBIT_2(1);

        private int mValue;

        StopBit(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum FlowCntl {
        FLOWCNTL_NON(0),
        FLOWCNTL_XONOFF(1),
        FLOWCNTL_RSCS(2);

        private int mValue;

        FlowCntl(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum Port {
        PORT_COM1(1),
        PORT_COM2(2),
        PORT_COM3(3),
        PORT_COM4(4),
        PORT_COM5(5),
        PORT_COM6(6);

        private int mValue;

        Port(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private ConnectType mConnectType;
    private DevModel mDevModel = DevModel.DEVMODEL_UNKNOWN;
    private String mName;
    private int mNo;
    private byte[] mIp;
    private byte[] mMac;
    private Port mPort;
    private BaudRate mBaudRate;
    private BitLen mBitLen;
    private ParityBit mParityBit;
    private StopBit mStopBit;
    private FlowCntl mFlowCntl;

    public ConnectType getConnectType() { return mConnectType; }
    public void setConnectType(ConnectType connectType) { mConnectType = connectType; }
    public DevModel getDevModel() { return mDevModel; }
    public void setDevModel(DevModel devModel) { mDevModel = devModel; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public int getNo() { return mNo; }
    public void setNo(int no) { mNo = no; }
    public byte[] getIp() { return mIp; }
    public void setIp(byte[] ip) { mIp = ip; }
    public byte[] getMac() { return mMac; }
    public void setMac(byte[] mac) { mMac = mac; }
    public Port getPort() { return mPort; }
    public void setPort(Port port) { mPort = port; }
    public BaudRate getBaudRate() { return mBaudRate; }
    public void setBaudRate(BaudRate baudRate) { mBaudRate = baudRate; }
    public BitLen getBitLen() { return mBitLen; }
    public void setBitLen(BitLen bitLen) { mBitLen = bitLen; }
    public ParityBit getParityBit() { return mParityBit; }
    public void setParityBit(ParityBit parityBit) { mParityBit = parityBit; }
    public StopBit getStopBit() { return mStopBit; }
    public void setStopBit(StopBit stopBit) { mStopBit = stopBit; }
    public FlowCntl getFlowCntl() { return mFlowCntl; }
    public void setFlowCntl(FlowCntl flowCntl) { mFlowCntl = flowCntl; }
}
