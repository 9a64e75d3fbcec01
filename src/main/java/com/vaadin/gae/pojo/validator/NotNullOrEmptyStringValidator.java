/*
 * Rejects null and the empty string, each with its own default message when none was supplied; any
 * non-String object passes.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.data.validator.AbstractValidator;

public class NotNullOrEmptyStringValidator extends AbstractValidator {

	private static final long serialVersionUID = -3193631293960722120L;

	public NotNullOrEmptyStringValidator(){
		this("");
	}
	
	public NotNullOrEmptyStringValidator(String errorMessage) {
		super(errorMessage);
	}

	@Override
	public boolean isValid(Object value){
		boolean retVal = true;
		if(value == null){
			if("".equals(getErrorMessage())){
				setErrorMessage("Null value not allowed.");
			}
			retVal = false;
		} else if(String.class.isAssignableFrom(value.getClass())){
			// Only the exact empty string fails, so " " passes.
			if("".equals(value)){
				if("".equals(getErrorMessage())){
					setErrorMessage("Empty string not allowed.");
				}
				retVal = false;
			}
		}
		return retVal;
	}
}
