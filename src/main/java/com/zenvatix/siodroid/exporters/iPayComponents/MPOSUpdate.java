/*
 * Runs the base TransactionFlow stages and then FourthAndFifthStageUpdate, returning true only
 * when both succeed.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSUpdate extends TransactionFlow {
    public MPOSUpdate(MPOSRequest request) {
        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        boolean bResult = true;
        if (!super.MakeTransaction())
            bResult = false;
        // The update stages run only if the base transaction succeeded, so a failure there skips
        // them.
        if ((bResult) && (!FourthAndFifthStageUpdate()))
            bResult = false;
        return bResult;
    }

}
