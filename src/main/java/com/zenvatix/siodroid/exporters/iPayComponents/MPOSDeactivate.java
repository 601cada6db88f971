/*
 * Deactivates the terminal. The base transaction runs first, and FourthAndFifthStage runs only if
 * it succeeded, so the result is true only when both parts succeed.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSDeactivate extends TransactionFlow{
	
	/**
	 * Constructor
	 */
	public MPOSDeactivate(MPOSRequest oRequest) {
		super(oRequest);
	}
	
	@Override
	public boolean MakeTransaction(){
		boolean bResult = true;
		
		//FIRST STAGE FIRST COMMUNICATION
		if(!super.MakeTransaction())
			bResult = false;
		
		//FOURTH AND FIFTH STAGE		
		if(!(bResult && FourthAndFifthStage()))
			bResult = false;
		
		return bResult;
	}
}
