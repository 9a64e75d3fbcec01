/*
 * Builds the cell editor for each property of a GAEPojoTable, which must be the uiContext.
 * Boolean-assignable types get a check box, collections get a text area captioned with the
 * collection's text, and all others get Vaadin's default field. Rows the table marks editable get
 * immediate, writable fields with the table's required-error text and validator, while other rows
 * get read-only fields. Every field built is registered with the table's field tracker.
 */
package com.vaadin.gae.field;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.gae.collection.GAECollection;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.table.GAEPojoTable;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.TextArea;

import java.util.Collection;

public class GAEPojoTableFieldFactory<GAEP extends AbstractGAEPojo> extends DefaultFieldFactory
{
	private static final long serialVersionUID = 1103255668273599255L;
	private Class<GAEP> type;
	
	public GAEPojoTableFieldFactory(Class<GAEP> type)
	{
		this.type = type;
	}
	
	@Override
	public Field createField(Container container, Object itemId, Object propertyId, Component uiContext) throws UnsupportedOperationException
	{
		GAEPojoTable<?> table = (GAEPojoTable<?>) uiContext;
		Item item = table.getItem(itemId);
		Property prop = item.getItemProperty(propertyId);
		
		boolean editableRow = table.isRowEditable(itemId);
		boolean editableField = table.isEditableField(propertyId);
		
		Field field;
		if(prop.getType().isAssignableFrom(Boolean.class))
		{
			field = new CheckBox("");
		}
		else if(Collection.class.isAssignableFrom(prop.getType()))
		{
			// Collections are shown but never edited, even in an editable row.
			editableRow = false;
			field = new TextArea(((GAECollection<?>)prop.getValue()).toString());
		}
		else {
			field = DefaultFieldFactory.get().createField(container, itemId, propertyId, uiContext);
		}
		
		if(editableRow)
		{
			field.setReadOnly(false);
			((AbstractField)field).setImmediate(true);
			String propName = propertyId.toString();
			String reqError = table.getRequiredErrorText(propName);
			if(reqError != null) {
				field.setRequired(true);
				field.setRequiredError(reqError);
			}
			Validator validator = table.getFieldValidator(propName);
			if(validator != null) {
				field.addValidator(validator);
			}
		}
		else  {
			field.setReadOnly(true);
		}
		// Applied after the row check, so a non-editable property is disabled even in an editable
		// row.
		if(!editableField) {
			field.setEnabled(false);
		}
		
		
		table.getFieldTracker().add(field);
		return field;
	}
}
