package com.vaadin.gae.form;

import com.vaadin.gae.display.GAEPojoDisplaySettings;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Window;

/**
 * Read-only view form whose footer holds only a Cancel button.
 */
public class ViewGAEPojoForm<GAEP extends AbstractGAEPojo> extends AbstractGAEPojoForm<GAEP>
{
	private static final long serialVersionUID = -4964066819771505698L;
	
	private String commitFailErrorMessage = "Form for viewing only. Cannot commit.";
	/**
	 * The button targets a method named "cancel" on this form by reflection. It is built in
	 * createFooter, which the base constructor calls before field initializers run.
	 */
	private Button cancelButton;
	
	public ViewGAEPojoForm(GAEP gaePojo, Class<GAEP> gaePojoClass, GAEPojoDisplaySettings settings)
	{
		super(gaePojoClass, settings);
		formItem = gaePojo;
		resetForm();
	}

	@Override
	protected String getCommitFailErrorMessage()
	{
		return commitFailErrorMessage;
	}

	@Override
	protected String getCommitButtonCaption()
	{
		return "Submit";
	}

	@Override
	protected boolean commitAction()
	{
		// Always reports success, so a commit fires the success event and resets the form.
		return true;
	}

	@Override
	protected void resetForm()
	{
		setFormItem(formItem);
		super.setFooter(formFooterButtonBar);
	}
	
	/**
	 * Replaces the base footer, so no commit or clear buttons are created.
	 */
	@Override
	protected HorizontalLayout createFooter()
	{
		this.setWriteThrough(false);
		HorizontalLayout footer = new HorizontalLayout();
		cancelButton = new Button( "Cancel", this, "cancel");
		
		footer.setHeight("30px");
		footer.setWidth("230px");
		footer.addComponent(cancelButton);
		return footer;
	}
	
	/**
	 * Closes the window that shows this form.
	 */
	public void cancel()
	{
		Window window = getWindow();
		if (window.getParent() != null) {
			window.getParent().removeWindow(window);
		}
	}
	
	public Button getCancelButton() {
		return cancelButton;
	}
}
