/*
 * Accepts a value only when no stored object of the class holds it in the given property.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.gae.pojo.AbstractGAEPojo;

public class DoesNotExistInDatastoreValidator<GAEP extends AbstractGAEPojo>
		extends AbstractDatastorePropertyInstanceValidator<GAEP> {

	private static final long serialVersionUID = 5678798944735314930L;

	public DoesNotExistInDatastoreValidator(Class<GAEP> clazz, String propName) {
		this(clazz, propName, "");
	}

	public DoesNotExistInDatastoreValidator(Class<GAEP> clazz, String propName, String errorMessage) {
		super(clazz, propName, errorMessage);
	}
	
	@Override
	protected boolean isNumberOfInstancesAllowed(int num) {
		if(num == 0){
			return true;
		} else {
			// An empty message means none was given, so a default naming the value is set here and
			// kept for later calls.
			if("".equals(getErrorMessage())){
				setErrorMessage(new StringBuilder(String.valueOf(propertyValue)).append(" already exists in Datastore.").toString());
			}
			return false;
		}
	}
}
