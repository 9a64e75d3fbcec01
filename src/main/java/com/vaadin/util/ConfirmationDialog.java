/*
 * Shows a modal window holding a question label and two buttons, with the dialog itself listening
 * to both. On either click it removes itself from its parent window and then tells the callback
 * whether the OK button was the one pressed.
 */
package com.vaadin.util;

import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;

import java.io.Serializable;

/**
 * Modal window that asks a question; either button closes it and tells the callback which one
 * was pressed.
 */
public class ConfirmationDialog extends Window implements Button.ClickListener {

	private static final long serialVersionUID = -2093712470939826163L;

	public interface ConfirmationDialogCallback extends Serializable {
		void response(boolean ok);
	}

	private final ConfirmationDialogCallback callback;
	private final Button okButton;

	public ConfirmationDialog(String caption, String question, String okCaption, String cancelCaption,
			ConfirmationDialogCallback callback) {
		super(caption);
		this.callback = callback;
		setModal(true);
		getContent().setSizeUndefined();
		addComponent(new Label(question));
		HorizontalLayout buttons = new HorizontalLayout();
		buttons.setSpacing(true);
		okButton = new Button(okCaption, this);
		buttons.addComponent(okButton);
		buttons.addComponent(new Button(cancelCaption, this));
		addComponent(buttons);
	}

	public void buttonClick(Button.ClickEvent event) {
		// An unattached dialog has no parent, so the removal is skipped and only the callback
		// runs.
		if (getParent() != null) {
			getParent().removeWindow(this);
		}
		// Compared by identity with okButton, so the cancel button, or any other, yields false.
		callback.response(event.getButton() == okButton);
	}
}
