/*
 * Runs the parent's first, second and third stages, then FourthAndFifthStage only if those
 * succeeded, and returns true only when every stage does.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;

public class TransactionPurchase extends TransactionNotConcreteMoney {
	public TransactionPurchase(MPOSRequest request){
		super(request);
	}
	
	public boolean MakeTransaction(){
		boolean bResult=true;
		
		if (!super.MakeTransaction())
			bResult=false;
		
		if (bResult && !FourthAndFifthStage())
			bResult = false;
		
		return bResult;
	}
}
