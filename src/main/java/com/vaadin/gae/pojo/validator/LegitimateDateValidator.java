/*
 * Accepts only java.util.Date values that a non-lenient Gregorian calendar can turn back into
 * milliseconds; anything else fails with a default message unless one was given.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.data.validator.AbstractValidator;

import java.util.Date;
import java.util.GregorianCalendar;

public class LegitimateDateValidator extends AbstractValidator {
	
	private static final long serialVersionUID = 8637313708011790655L;
	
	public LegitimateDateValidator(){
		super("");
	}
	
	public LegitimateDateValidator(String errorMessage) {
		super(errorMessage);
	}

	@Override
	public boolean isValid(Object value){
		boolean retVal = false;
		GregorianCalendar cal = new GregorianCalendar();
		if(value instanceof Date){
			cal.setLenient(false);
			cal.setTime((Date)value);
			try {
				// Computing the time makes the non-lenient calendar check its fields and throw on
				// an invalid combination, which lands in the catch below.
				cal.getTimeInMillis();
				retVal = true;
			} catch (Exception e){
				if("".equals(getErrorMessage())){
					setErrorMessage("Not a valid date.");
				}
			}
		} else {
			if("".equals(getErrorMessage())){
				setErrorMessage("Not a valid date.");
			}
		}
		return retVal;
	}
}
