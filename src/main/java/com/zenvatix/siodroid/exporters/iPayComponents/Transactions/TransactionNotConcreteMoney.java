/*
 * MakeTransaction runs the first stage, then SecondStage and ThirdStage, skipping later stages
 * once one returns false; it returns true only if all three succeeded.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;

public class TransactionNotConcreteMoney extends TransactionFlow {
	public TransactionNotConcreteMoney(MPOSRequest request){
		super(request);
	}
	
	public boolean MakeTransaction(){
		boolean bResult=true;
		
		if (!super.MakeTransaction())
			bResult=false;
		
		if (bResult && !SecondStage())
			bResult = false;
		
		if (bResult && !ThirdStage())
			bResult = false;
		
		return bResult;
	}
}
