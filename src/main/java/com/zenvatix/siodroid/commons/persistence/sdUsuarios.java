/*
 * Holds a list of sdUsuario entries with an as_of string, through plain getters and setters that
 * neither validate nor copy.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.List;

public class sdUsuarios {
	private String as_of;
	private List<sdUsuario> usuarios;
	
	public String getAs_of() {
		return as_of;
	}
	public void setAs_of(String as_of) {
		this.as_of = as_of;
	}
	public List<sdUsuario> getUsuarios() {
		return usuarios;
	}
	public void setUsuarios(List<sdUsuario> usuarios) {
		this.usuarios = usuarios;
	}

}
