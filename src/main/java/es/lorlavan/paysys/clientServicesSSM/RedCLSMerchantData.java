/*
 * Holds one merchant from the login reply: its id, its service names and the terminals parsed
 * under it. The lists are stored by reference exactly as the constructor receives them.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.List;

public class RedCLSMerchantData {
	private String fuc = null;
	private List<String> services = null;
	private List<RedCLSTerminalData> terminalList = null;
	
	
	public RedCLSMerchantData(final String fuc, final List<String> services, final List<RedCLSTerminalData> terminalList) {
		this.setFuc(fuc);
		this.setServices(services);
		this.setTerminalList(terminalList);
	}
	
	
	
	protected String getFuc() {
		return fuc;
	}
	
	protected List<String> getServices() {
		return services;
	}
	
	/**
	 * The only public getter. RedCLSLoginSsmResponse.setJsession walks this list to reach every
	 * terminal's user.
	 */
	public List<RedCLSTerminalData> getTerminalList() {
		return terminalList;
	}
	
	protected void setFuc(final String fuc) {
		this.fuc = fuc;
	}
	
	protected void setServices(final List<String> services) {
		this.services = services;
	}
	
	protected void setTerminalList(final List<RedCLSTerminalData> terminalList) {
		this.terminalList = terminalList;
	}
}
