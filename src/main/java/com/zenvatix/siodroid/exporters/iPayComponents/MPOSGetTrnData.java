/*
 * Fetches transaction data. The base transaction runs, then FifthStage runs only if that
 * succeeded, and true means both parts succeeded.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSGetTrnData extends TransactionFlow{
	
	/**
	 * Constructor
	 */
	public MPOSGetTrnData(MPOSRequest oRequest) {
		super(oRequest);
	}
	
	public MPOSGetTrnData(){
		
	}
	
	@Override
	public boolean MakeTransaction(){
		boolean bResult = true;
		
		if(!super.MakeTransaction())
			bResult = false;
		
		if(!(bResult && FifthStage()))
			bResult = false;
		
		return bResult;
	}
}
