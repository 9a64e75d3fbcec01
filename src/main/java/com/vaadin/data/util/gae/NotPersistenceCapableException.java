/*
 * Unchecked exception for a bean type given to GAEBeanItemContainer that is not
 * PersistenceCapable.
 */
package com.vaadin.data.util.gae;

public class NotPersistenceCapableException extends RuntimeException {
	
	private static final long serialVersionUID = -2411392257441850923L;

	public NotPersistenceCapableException(String message) {
		super(message);
	}
}
