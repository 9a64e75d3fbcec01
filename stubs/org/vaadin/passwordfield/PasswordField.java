/*
 * Stand-in for the PasswordField add-on, which no registry serves: it hands on to Vaadin 6.5's
 * own com.vaadin.ui.PasswordField.
 */
package org.vaadin.passwordfield;

public class PasswordField extends com.vaadin.ui.PasswordField {

	private static final long serialVersionUID = 6021837420146312513L;

	public PasswordField(String caption) {
		super(caption);
	}
}
