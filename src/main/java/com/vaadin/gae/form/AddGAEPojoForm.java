/*
 * Form for creating a new POJO. Each reset binds a fresh instance from the class's no-argument
 * constructor, and commit saves the bean with DatastoreUtils under the settings type.
 */
package com.vaadin.gae.form;

import com.vaadin.gae.display.GAEPojoDisplaySettings;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.util.DatastoreUtils;

public class AddGAEPojoForm<GAEP extends AbstractGAEPojo> extends AbstractGAEPojoForm<GAEP>
{
	private static final long serialVersionUID = 1745850250968360085L;
	
	private String commitFailErrorMessage = "Commit Failed";
	
	public AddGAEPojoForm(Class<GAEP> gaePojoClass, GAEPojoDisplaySettings settings)
	{
		super(gaePojoClass, settings);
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
		return "Create New";
	}

	@Override
	protected boolean commitAction()
	{
		/* save it! */
		boolean success = DatastoreUtils.saveToDatastore(formGAEPojo.getBean(), settings.getSettingsType());
		if(!success){
			// Once set, this text stays for every later failure of this form.
			commitFailErrorMessage = "Adding item failed. Possibly it already exists.";
		}
		return success;
	}

	@Override
	protected void resetForm()
	{
		// Runs after every successful save, so the next entry starts from a blank instance.
		setNewFormItem();
		super.setFooter(formFooterButtonBar);
	}
}
