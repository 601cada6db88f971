package es.lorlavan.paysys.Operative.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.RedCLSUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RedCLS (pin pad) SDK: the virtual payment request and the user's activation data. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsRedCLSTest {

    @Test
    public void virtualPaymentSendsTheWholeCents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(RedCLSCifradoUtil.SHA("ana"), Context.MODE_PRIVATE).edit()
                .putString("userId", "U1").putString("terId", "T1").putString("appId", "A1")
                .putString("codAct", "C1").putInt("dc", 7).commit();
        RedCLSTerminalData terminal = new RedCLSTerminalData("999008881", "1", 0, "", "", "Shop", "Madrid", null,
                "sig", new RedCLSUser(context, "ana"));
        String xml = new RedCLSVirtualPaymentData(terminal, 0.53f, "0001", "978", "", "", "", "").generateXML(context);
        assertTrue(xml, xml.contains("<DS_MERCHANT_AMOUNT>53</DS_MERCHANT_AMOUNT>"));
    }

    @Test
    public void userNotYetActivatedHasNoActivationData() {
        Context context = RuntimeEnvironment.getApplication();
        RedCLSUser user = new RedCLSUser(context, "not-activated");
        assertNull(user.getActivationCode(context));
        assertEquals(-1, user.getDc(context));
    }
}
