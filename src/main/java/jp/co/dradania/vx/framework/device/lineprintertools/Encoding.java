package jp.co.dradania.vx.framework.device.lineprintertools;

import java.io.UnsupportedEncodingException;

/**
 * Turns text into the bytes of the printer's character table. The converters name the text
 * encoding and then select the table the printer is set to (PC858, GB2312, BIG5, SJIS, TIS620 or
 * CP864); the selected table decides the bytes, else the encoding named at construction does.
 */
public class Encoding {

    private final String mName;
    private boolean mPC858 = false;
    private boolean mGB2312 = false;
    private boolean mBIG5 = false;
    private boolean mSJIS = false;
    private boolean mTIS620 = false;
    private boolean mCP864 = false;

    public Encoding(String name) {
        mName = name;
    }

    public void setPC858(boolean on) { mPC858 = on; }
    public void setGB2312(boolean on) { mGB2312 = on; }
    public void setBIG5(boolean on) { mBIG5 = on; }
    public void setSJIS(boolean on) { mSJIS = on; }
    public void setTIS620(boolean on) { mTIS620 = on; }
    public void setCP864(boolean on) { mCP864 = on; }

    /** The Java charset of the selected table. */
    public String getCharsetName() {
        if (mPC858) return "Cp858";
        if (mGB2312) return "GB2312";
        if (mBIG5) return "Big5";
        if (mSJIS) return "MS932";
        if (mTIS620) return "TIS-620";
        if (mCP864) return "Cp864";
        return mName;
    }

    public byte[] getBytes(String string) {
        if (string == null) {
            return new byte[0];
        }
        try {
            return string.getBytes(getCharsetName());
        } catch (UnsupportedEncodingException e) {
            return string.getBytes();
        }
    }
}
