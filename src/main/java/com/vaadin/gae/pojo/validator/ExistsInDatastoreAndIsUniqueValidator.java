/*
 * Accepts a value only when exactly one stored object of the class holds it in the given property.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.gae.pojo.AbstractGAEPojo;

public class ExistsInDatastoreAndIsUniqueValidator<GAEP extends AbstractGAEPojo>
		extends AbstractDatastorePropertyInstanceValidator<GAEP> {

	private static final long serialVersionUID = -4811956534846921012L;
	/**
	 * Fixed at construction, so a default message set on one call is still replaced on the next,
	 * for example by a later 'does not exist' text, while a caller's message is never overwritten.
	 */
	private final boolean messageGiven;

	public ExistsInDatastoreAndIsUniqueValidator(Class<GAEP> clazz,	String propName) {
		this(clazz, propName, "");
	}

	public ExistsInDatastoreAndIsUniqueValidator(Class<GAEP> clazz,	String propName, String errorMessage) {
		super(clazz, propName, errorMessage);
		messageGiven = !"".equals(errorMessage);
	}
	
	@Override
	protected boolean isNumberOfInstancesAllowed(int num) {
		if(num == 1){
			return true;
		} else  if(num > 1) {
			if(!messageGiven){
				setErrorMessage(new StringBuilder(String.valueOf(propertyValue)).append(" is not a unique value.").toString());
			}
		} else {
			if(!messageGiven){
				setErrorMessage(new StringBuilder(String.valueOf(propertyValue)).append(" does not exist in Datastore.").toString());
			}
		}
		return false;
	}
}
