/*
 * Lists the transaction kinds, and a response parcels its kind by the constant's name.
 */
package net.velvezo.trxpaymentlibrary;

public enum TypeTransaction {
	NONE,
	SALE,
	REFUND,
 	VOID_SALE,
 	VOID_REFUND,
	VOID_PREAUTH,
	VOID_CONCLUSION,
	PREAUTH,
	BATCHCLOSE,
	REVERSAL,
	RMI,
	CONCLUSION;
}
