package com.vaadin.gae.form;

import com.vaadin.gae.display.GAEPojoDisplaySettings;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.util.DatastoreUtils;

/**
 * Form that edits an existing POJO and saves it only when it differs from a snapshot of its last
 * saved values.
 */
public class EditGAEPojoForm<GAEP extends AbstractGAEPojo> extends AbstractGAEPojoForm<GAEP>
{
	private static final long serialVersionUID = -62587359598535099L;
	
	private GAEP copy;
	private String commitFailErrorMessage = "Commit Failed";
	
	public EditGAEPojoForm(GAEP gaePojo, Class<GAEP> gaePojoClass, GAEPojoDisplaySettings settings)
	{
		super(gaePojoClass, settings);
		formItem = gaePojo;
		// The snapshot is taken again after each save.
		copy = (GAEP) gaePojo.createCopy();
		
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
		boolean success=false;
		// Identical values count as a failure, so the user sees "Value unchanged." instead of a
		// success event.
		if(!copy.equals(formGAEPojo.getBean())) {
			success = DatastoreUtils.saveToDatastore(formGAEPojo.getBean(), settings.getSettingsType());
			if(!success){
				commitFailErrorMessage = "Saving changes failed.  Possibly disallowed values.";
			}
			else {
				copy = (GAEP) formGAEPojo.getBean().createCopy();
			}
		}
		else {
			commitFailErrorMessage = "Value unchanged.";
		}
		return success;
	}

	@Override
	protected void resetForm()
	{
		setFormItem(formItem);
		super.setFooter(formFooterButtonBar);
	}
}
