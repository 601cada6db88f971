/*
 * Prints by running the base transaction alone, with no further stage, and returns its result
 * unchanged.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSPrint extends TransactionFlow{
	
	/**
	 * Constructor
	 */
	public MPOSPrint(MPOSRequest oRequest) {
		super(oRequest);
	}
	
	@Override
	public boolean MakeTransaction(){
		boolean bResult = true;
		
		if(!super.MakeTransaction())
			bResult = false;
		
		return bResult;
	}

}
