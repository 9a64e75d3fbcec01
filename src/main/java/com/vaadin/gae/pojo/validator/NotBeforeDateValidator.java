/*
 * Accepts a java.util.Date that does not fall before the minimum calendar given at construction.
 * Non-Date values and earlier dates fail, each with its own default message when none was
 * supplied.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.data.validator.AbstractValidator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotBeforeDateValidator extends AbstractValidator {
	
	private static final long serialVersionUID = 543157203047375965L;
	
	private final Calendar minimumAllowedDate;
	
	public NotBeforeDateValidator(Calendar minimumAllowedDate){
		this(minimumAllowedDate, "");
	}
	
	public NotBeforeDateValidator(Calendar minimumAllowedDate, String errorMessage) {
		super(errorMessage);
		this.minimumAllowedDate = minimumAllowedDate;
	}

	@Override
	public boolean isValid(Object value){
		boolean retVal = false;
		GregorianCalendar cal = new GregorianCalendar();
		if(value instanceof Date){
			cal.setLenient(false);
			cal.setTime((Date)value);
			try {
				// compareTo orders by time in milliseconds, so a date equal to the minimum passes.
				if(cal.compareTo(minimumAllowedDate) < 0){
					if("".equals(getErrorMessage())){
						setErrorMessage(new StringBuilder("Dates before ").append(minimumAllowedDate.toString()).append(" not allowed.").toString());
					}
				} else {
					retVal = true;
				}
			} catch (Exception e){}
		} else {
			if("".equals(getErrorMessage())){
				setErrorMessage("Not a valid date.");
			}
		}
		return retVal;
	}
}
