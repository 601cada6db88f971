package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

/**
 * Activation runs the base transaction and then stages four and five.
 */
public class MPOSActivate extends TransactionFlow {

	public MPOSActivate(MPOSRequest request) {
		super(request);
	}

	@Override
	public boolean MakeTransaction() {
		boolean bResult = true;

		if (!super.MakeTransaction())
			bResult = false;

		// Fourth and fifth stage run only if the base transaction succeeded
		if (bResult && !FourthAndFifthStage())
			bResult = false;

		return bResult;

	}

}
