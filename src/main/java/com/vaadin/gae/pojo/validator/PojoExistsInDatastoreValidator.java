/*
 * Accepts an object only when it is an AbstractGAEPojo that DatastoreUtils reports as stored; null
 * and objects of other types fail outright. When no message was supplied, each branch writes its
 * own default text, naming the object's class and its string form.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.data.validator.AbstractValidator;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.util.DatastoreUtils;

public class PojoExistsInDatastoreValidator extends AbstractValidator {

	private static final long serialVersionUID = 5055420207696759141L;
	/**
	 * Recorded at construction, so default messages replace each other across calls but never
	 * replace a caller-supplied message.
	 */
	private final boolean messageGiven;

	public PojoExistsInDatastoreValidator(){
		super("");
		messageGiven = false;
	}
	
	public PojoExistsInDatastoreValidator(String errorMessage) {
		super(errorMessage);
		messageGiven = !"".equals(errorMessage);
	}

	@Override
	public boolean isValid(Object pojo){
		if(pojo == null){
			if(!messageGiven){
				setErrorMessage("Pojo is null.");
			}
			return false;
		} else if(AbstractGAEPojo.class.isAssignableFrom(pojo.getClass())){
			// The default message names this pojo and is set before the lookup.
			if(!messageGiven){
				setErrorMessage(new StringBuilder("The ").append(pojo.getClass()).append("(").append(pojo).append(") is not in the Datastore").toString());
			}
			return DatastoreUtils.existsInDatastore((AbstractGAEPojo)pojo);
		} else {
			if(!messageGiven){
				setErrorMessage(new StringBuilder("The ").append(pojo.getClass()).append("(").append(pojo).append(") is not an AbstractGAEPojo").toString());
			}
			return false;
		}
	}
}
