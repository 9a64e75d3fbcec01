/*
 * Builds the editing field for each property of a POJO form, reading display names, required-error
 * texts, validators and editable flags from the GAEPojoDisplaySettings of the form passed as
 * uiContext. Properties with a display name get a widget chosen by property type or id, and all
 * others fall back to Vaadin's default field. Required, validator and enabled settings are then
 * applied to whichever field was built.
 */
package com.vaadin.gae.field;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.gae.display.GAEPojoDisplaySettings;
import com.vaadin.gae.form.AbstractGAEPojoForm;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.FormFieldFactory;
import com.vaadin.ui.ListSelect;

import java.util.Collection;

import org.vaadin.passwordfield.PasswordField;

public class GAEPojoFormFieldFactory<GAEP extends AbstractGAEPojo> implements FormFieldFactory
{
	private static final long serialVersionUID = 1788855182429773238L;
	private Class<GAEP> type;
	
	public GAEPojoFormFieldFactory(Class<GAEP> type)
	{
		this.type = type;
	}
	
	public Field createField(Item item, Object propertyId, Component uiContext)
	{
		// uiContext must be an AbstractGAEPojoForm; any other component makes this cast fail.
		@SuppressWarnings("unchecked")
		AbstractGAEPojoForm<? extends AbstractGAEPojo> form = (AbstractGAEPojoForm<? extends AbstractGAEPojo>) uiContext;
		String pid = (String)propertyId;
		Field field = null;
		GAEPojoDisplaySettings settings = form.getSettings();
		
		if(settings.displayNameMap != null && settings.displayNameMap.containsKey(pid))
		{
			String dispName = settings.displayNameMap.get(pid);
			
			Property prop = item.getItemProperty(propertyId);
			// The checks run in order. A type that Boolean can be assigned to gets a check box,
			// then a Collection type gets a list select over its current value, then an id
			// containing "password" in any case, such as "adminPassword", gets a password field.
			if(prop.getType().isAssignableFrom(Boolean.class)) {
				field = new CheckBox(dispName);
			}
			else if(Collection.class.isAssignableFrom(prop.getType())) {
				field = new ListSelect(dispName, (Collection<?>)prop.getValue());
			}
			else if(pid.toLowerCase().contains("password")) {
				field = new PasswordField(dispName);
			}
			else {
				field = DefaultFieldFactory.get().createField(item, propertyId, uiContext);
				field.setCaption(dispName);
			}
		}
		// Reached when the id has no display name, so the field keeps its default caption.
		if(field == null) {
			field = DefaultFieldFactory.get().createField(item, propertyId, uiContext);
		}
		
		String propName = propertyId.toString();
		
		if(settings.requiredErrorMap != null) {
			String reqError = settings.requiredErrorMap.get(propName);
			if(reqError != null) {
				field.setRequired(true);
				field.setRequiredError(reqError);
			}
		}
		
		if(settings.validatorMap != null) {
			Validator validator = settings.validatorMap.get(propName);
			if(validator != null) {
				field.addValidator(validator);
			}
		}
		
		// A property missing from the editable map stays enabled.
		if(settings.editableFieldsMap != null && Boolean.FALSE.equals(settings.editableFieldsMap.get(propertyId))) {
				field.setEnabled(false);
		}
		return field;
	}
}
