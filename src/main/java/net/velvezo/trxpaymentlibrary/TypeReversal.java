/*
 * Lists the reasons a transaction may be reversed, with REVERSAL_NONE meaning no reversal.
 */
package net.velvezo.trxpaymentlibrary;

public enum TypeReversal {
	REVERSAL_NONE,
	REVERSAL_TIMEOUT,
	REVERSAL_USER,
	REVERSAL_ARPC;
}
