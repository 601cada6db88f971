/*
 * Passes TERMINALINFO to cTerminalInfo.SetTerminal and returns the quoted "OK" plus a newline on
 * success, or the unquoted KO otherwise.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siodroid.commons.persistence.cTerminalInfo;

public class fTerminalInfo {

	public String SetTerminal(String TERMINALINFO){
		String result = "KO";
		
		if (cTerminalInfo.SetTerminal(TERMINALINFO)) result = "\"OK\"" + "\n";
		
		return result;
	}
}
