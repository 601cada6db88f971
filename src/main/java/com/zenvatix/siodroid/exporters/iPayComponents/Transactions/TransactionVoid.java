/*
 * Uses the same stage sequence as the purchase class: the parent's first, second and third stages,
 * then FourthAndFifthStage once they succeed. It returns true only if all of them pass.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;

public class TransactionVoid extends TransactionNotConcreteMoney {
	public TransactionVoid(MPOSRequest request){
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
