// Stand-in for the Sunmi printer service's callback AIDL (woyou.aidlservice.jiuiv5), which no
// registry serves. The app always passes null, so no methods are declared.
package woyou.aidlservice.jiuiv5;

public interface ICallback extends android.os.IInterface {
}
