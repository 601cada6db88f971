/*
 * Drives a card transaction through numbered stages of exchange with the MPOS device, relaying
 * device data to a payment host where a stage calls for it. FirstStage sends the request and
 * stores the host address, port, method and fingerprint that the stage 4/5 methods rely on, so it
 * must run first. Each stage reads responses into mResponse and takes the next read timeout from
 * the TIMEOUT field, given in seconds and multiplied to milliseconds. Errors are raised as
 * exceptions inside a stage and turned into a false return, so callers see only success or
 * failure.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Stages;

import android.util.Log;

import com.zenvatix.siodroid.exporters.iPayComponents.ByteArray;
import com.zenvatix.siodroid.exporters.iPayComponents.IPAYHostCommunication;
import com.zenvatix.siodroid.exporters.iPayComponents.IPAYUpdateHostComm;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSCommunication;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSResponse;
import com.zenvatix.siodroid.exporters.iPayComponents.NotiffyStuff;

public class StageHandler extends NotiffyStuff
{
	protected MPOSCommunication mMPOSCommunication = null;
	protected MPOSResponse mResponse = null;
	/**
	 * Timeout in milliseconds for the next device read; it starts at 30 seconds and is replaced
	 * from each response.
	 */
	private int mStageTimeOut = 30000;
	/**
	 * Status of the most recent response read by stage 2 or stage 3.
	 */
	private int mStatus = -1;
	private String mMethod;
	private String mHostAddress =null;
	private int mHostPortNumber = -1;
	/**
	 * Replaced by the FINGERPRINT bytes in FirstStage and passed to each host communication
	 * object.
	 */
	private byte[] mFingerprint = new byte[4];

	//Stage 1
	public boolean FirstStage(MPOSRequest request)
	{
		boolean bResult = true;
		try
		{
			/*   FIRST STAGE   */
			if (!MPOSCommunication.SendMPOS(request.ToBytes()))
				InCaseOfError("Can not send data.", 11);
			mResponse = MPOSCommunication.ReadMPOS(mStageTimeOut);
			Log.e("Stage 1 MPOS:", mResponse.toString());
			// The status is checked before any host field is stored, so a rejected status aborts
			// the stage with the host fields unchanged.
			mStageTimeOut = CheckResponseAndGetTimeOut(mResponse);
			mHostAddress = new String(mResponse.getResponse("IP"));
			mHostPortNumber = ByteArray.byteArrayToInt(mResponse.getResponse("PORT"));	
			mMethod = new String(mResponse.getResponse("METHOD"));
			mFingerprint = mResponse.getResponse("FINGERPRINT");
		}
		catch(Exception ex)
		{
			bResult = false;
		}
		return bResult;
	}

	//Stage 2
	public boolean SecondStage()
	{
		boolean bResult = true;
		try
		{
			/*   SECOND STAGE   */
			do
			{
				mResponse = MPOSCommunication.ReadMPOS(mStageTimeOut);
				Log.e("Stage 2 MPOS:", mResponse.toString());
				mStatus = GetRespStatus(mResponse);
				// Each reply sets the wait for the next read; a TIMEOUT of 45 gives 45000 ms.
				mStageTimeOut = ByteArray.byteArrayToInt(mResponse.getResponse("TIMEOUT")) * 1000;
				// Statuses 8 and 6 are only logged and reading continues. Other non-zero statuses
				// abort unless InCaseOfTranError lets them through, and the loop ends only on
				// status 0.
				if (mStatus == 8)
					Log.e("MPOSStatus", "Transaction(Stage 2): Fallback to magstripe");
				else if(mStatus == 6)
					Log.e("MPOSStatus", "Transaction(Stage 2): PayPass Card Err");
				else if(mStatus != 0)
				InCaseOfTranError("Transaction(Stage 2): Bad Status", mStatus);
			}while (mStatus != 0);
		}
		catch(Exception ex)
		{
			bResult= false;
		}
		return bResult;
	}

	//Stage 3
	public boolean ThirdStage()
	{
		boolean bResult = true;
		try
		{
			/*   THIRD STAGE   */
			do
			{
				mResponse = MPOSCommunication.ReadMPOS(mStageTimeOut);
				Log.e("Stage 3 MPOS:", mResponse.toString());
				mStatus = GetRespStatus(mResponse);
				mStageTimeOut = ByteArray.byteArrayToInt(mResponse.getResponse("TIMEOUT")) * 1000;
				// Status 9 is logged and reading continues, while status 11 leaves the loop and
				// the stage succeeds without ever reaching status 0.
				if(mStatus == 9)
					Log.e("Stage 3:", "Invalid pin");
				else if(mStatus == 11)
				{
					Log.e("Stage 3:", "Pin check online");
					break;
				}
				else if(mStatus != 0)
					InCaseOfTranError("Stage 3: Transaction(Stage 3): Bad Status ", mStatus);
			}while (mStatus != 0);
		}
		catch(Exception ex)
		{
			bResult = false;
		}
		return bResult;
	}

	//Stage 4/5
	public boolean FourthAndFifthStage()
	{
		boolean bResult = true;
		try
		{
			/*   FOURTH/FIFTH STAGE   */
			do
			{
				mResponse = MPOSCommunication.ReadMPOS(mStageTimeOut);
				Log.e("Stage 4/5 MPOS:", mResponse.toString());
				mStageTimeOut = CheckResponseAndGetTimeOut(mResponse);
				// The loop runs until the device reports stage 5, and that final response is left
				// in mResponse.
				if (ByteArray.byteArrayToInt(mResponse.getResponse("STAGE")) != 5)
				{
					byte[] bStage = mResponse.getResponse("STAGE");
					byte[] bSessionID = mResponse.getResponse("SID");
					byte[] bRequestToHost = mResponse.getResponse("DATA");
					byte[] bMethod = mResponse.getResponse("METHOD");
					// Missing or empty DATA aborts with code 11, and a null host reply aborts with
					// code 13.
					if (bRequestToHost != null && bRequestToHost.length > 0)
					{						
						//-- Execute Async task 
						IPAYHostCommunication hostComm = new IPAYHostCommunication(mHostAddress, mHostPortNumber, bRequestToHost, mFingerprint);
						hostComm.execute();
						byte[] inMessage = hostComm.get();
						//-------------------------------	
						if (inMessage != null)
						{
							MPOSRequest returnHostDataRequst = MPOSRequest.HostData(bStage, bSessionID, inMessage, bMethod);
							Log.e("Stage 4: ", returnHostDataRequst.toString());
							//--Send request to MPOS;
							if (!MPOSCommunication.SendMPOS(returnHostDataRequst.ToBytes()))
								InCaseOfError("Stage 4: Can not send data.", 11);
							//----------------------
						}
						else
							InCaseOfError("Stage 4: No data from HOST", 13);
					}
					else
						InCaseOfError("Stage 4:  Nothing to send to HOST", 11);
				}
				else
					break;
			}while (true);			
		}
		catch(Exception ex)
		{
			bResult = false;
		}
		return bResult;
	}

	//Fourth and fifth stage update
	public boolean FourthAndFifthStageUpdate()
	{
		boolean bResult = true;
		
		// Host address and port come from FirstStage; without them the update returns false before
		// any device read.
		if ((mHostAddress == null)  || (mHostAddress.equalsIgnoreCase(""))) 
		{
			Log.e("Stage 4/5 Update: ", "Invalid Host Address.");
			bResult = false;
		}
		else if (mHostPortNumber < 0)
		{
			Log.e("Stage 4/5 Update: ", "Invalid Host Port.");
			bResult = false;
		}
		else
		{
			/*   FOURTH/FIFTH STAGE
			 * UPDATE METHOD - We  need to send multiple messages to Host */
			
			IPAYUpdateHostComm updateHostComm = new IPAYUpdateHostComm(mHostAddress, mHostPortNumber, mFingerprint);
			updateHostComm.startComm();
			try
			{
				do
				{
					mResponse = MPOSCommunication.ReadMPOS(mStageTimeOut);
					Log.e("Stage 4/5 MPOS:", mResponse.toString());
					mStageTimeOut = CheckResponseAndGetTimeOut(mResponse);
					
					
					int stage = ByteArray.byteArrayToInt(mResponse.getResponse("STAGE"));
					int status = ByteArray.byteArrayToInt(mResponse.getResponse("STATUS"));
					// Stage 5 ends the exchange with success. At stage 4, statuses other than 0,
					// 100, 31 and 32 end it with failure without throwing.
					if (stage == 5)
						break;
					if ((stage == 4) && (status != 0 && 
							status != 100 &&
							status != 31 &&
							status != 32))
					{
						bResult = false;
						break;
					}
					byte[] bStage = mResponse.getResponse("STAGE");
					byte[] bSessionID = mResponse.getResponse("SID");
					byte[] bRequestToHost = mResponse.getResponse("DATA");
					byte[] bMethod = mResponse.getResponse("METHOD");
					
					if ((bRequestToHost != null && bRequestToHost.length > 0))
					{
						
						boolean reInvoke = (status == 31);
						byte[] inMessage = updateHostComm.sendDataPacketAndReceive(bRequestToHost, reInvoke);		
						if (!reInvoke) // send-only packets have no host reply to forward
						{
							if (inMessage != null)
							{
								MPOSRequest returnHostDataRequst = MPOSRequest.HostData(bStage, bSessionID, inMessage, bMethod);
								Log.e("Stage 4/5 Update: ", returnHostDataRequst.toString());
						//--Send request to MPOS;
						if (!MPOSCommunication.SendMPOS(returnHostDataRequst.ToBytes()))
							InCaseOfError("Stage 4/5 Update: Can not send data.", 11);
						//----------------------
					}
							else
						InCaseOfError("Stage 4/5 Update: No data from HOST", 13);
						}
					}
					else
						InCaseOfError("Stage 4/5 Update: Nothing to send to HOST", 11);
				
				}while (true);
			}
			catch(Exception ex)
			{
				// An exception ends the loop and fails the update.
				ex.printStackTrace();
				bResult = false;
			}
			// Reached after both a normal loop exit and a caught exception, so a started update
			// object is cancelled either way.
			updateHostComm.cancel();
		}
		return bResult;
	}

	//Fifth stage
	public boolean FifthStage()
	{
		boolean bResult = true;
		try
		{
			/*   FIFTH STAGE  */
			mResponse = MPOSCommunication.ReadMPOS(mStageTimeOut);
			Log.e("Stage 5 MPOS:" , mResponse.toString());
			// The returned timeout is discarded; this call only checks that the final status is
			// acceptable.
			CheckResponseAndGetTimeOut(mResponse);
		}
		catch(Exception ex)
		{
			bResult = false;
		}
		return bResult;
	}

	//Response check and get timeout
	private int CheckResponseAndGetTimeOut(MPOSResponse response) throws Exception
	{
		int nTimeout = 0;
		// Accepted pairs are 36 for GET_STATUS, 0 or 34 for any method, 31 or 32 for UPDATE, and
		// 100 for REVERSAL, COMPLETE_TX or GET_STATUS. Status 26 is also accepted for any method
		// except REVERSAL, REFUND and PURCHASE, so PURCHASE with 26 falls to the final branch.
		// Every path returns TIMEOUT times 1000.
		int status = GetRespStatus(response);
		String method = new String(response.getResponse("METHOD"));
		if (method.equalsIgnoreCase("GET_STATUS") && (status == 36))
			nTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT")) * 1000;
		else if ((status == 0) || (status == 34))
			nTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT")) * 1000;
		else if (method.equalsIgnoreCase("UPDATE") && ((status == 31) || (status == 32)))
			nTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT")) * 1000;
		else if ((method.equalsIgnoreCase("REVERSAL") || method.equalsIgnoreCase("COMPLETE_TX") || method.equalsIgnoreCase("GET_STATUS")) && (status == 100))
			nTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT")) * 1000;
		else if ((!method.equalsIgnoreCase("REVERSAL") && !method.equalsIgnoreCase("REFUND") && !method.equalsIgnoreCase("PURCHASE")) && (status == 26))
			nTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT")) * 1000;
		else
		{
			// A status that InCaseOfTranError translates to 5 does not throw, so the timeout is
			// still read and returned.
			InCaseOfTranError("Check response: Bad status! ", status);
			nTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT")) * 1000;
		}
		return nTimeout;

	}

	//Get response status 
	private int GetRespStatus(MPOSResponse response) throws Exception 
	{
		// A null response throws here before the status field is read.
		if (response == null)
			InCaseOfError("Bad response!", 11);
		
		return ByteArray.byteArrayToInt(response.getResponse("STATUS"));
	}

	private void InCaseOfError(String strErrMessage, int oStatus) throws Exception
	{
		// Always throws after logging, so code after a call to this method does not run.
		Log.e("Error", strErrMessage);
		throw new Exception(strErrMessage);
	}


	//Statuses translated to 5 are only logged, all others abort the stage
	private void InCaseOfTranError(String strErrMessage, int oStatus) throws Exception
	{
		Log.e("Error" ,strErrMessage);
		if (NotiffyStuff.TranslateStatus(oStatus) != 5)
			throw new Exception(strErrMessage);
	}		
}
