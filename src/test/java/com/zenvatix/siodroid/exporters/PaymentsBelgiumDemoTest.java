package com.zenvatix.siodroid.exporters;

import static org.junit.Assert.assertEquals;

import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.pCobro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checkout in demo mode with region Belgium: the region changed on the regions page after a
 * fresh install, a cash sale charged at checkout. Demo mode leaves the Belgian fiscal box out (no
 * licence to read), so the ticket is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsBelgiumDemoTest extends PaymentsScreens {

    @Test
    public void aCashSaleIsPaidInDemoModeInBelgium() throws Exception {
        shop("Bélgica");
        assertEquals("18", gsRegionData.getSelectedRegion());

        sell(0);
        for (int i = 0; i < 30 && screens.top() instanceof pCobro; i++) screens.step();
        assertEquals(1, paidTickets());
    }
}
