/*
 * Runs the first stage from the base flow, then FourthAndFifthStage only if it succeeded, without
 * the second and third stages. It returns true only when both succeed.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;

public class TransactionReversal extends TransactionFlow {
	public TransactionReversal(MPOSRequest request){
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
