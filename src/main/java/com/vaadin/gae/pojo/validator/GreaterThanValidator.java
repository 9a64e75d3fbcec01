/*
 * Accepts values whose text parses as a double strictly greater than the bound given at
 * construction.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.data.validator.AbstractValidator;

public class GreaterThanValidator extends AbstractValidator {
	
	private static final long serialVersionUID = 8637313708011790655L;
	
	private final double greaterThanValue;
	
	public GreaterThanValidator(double gt){
		this(gt, "");
	}
	
	public GreaterThanValidator(double gt, String errorMessage) {
		super(errorMessage);
		this.greaterThanValue = gt;
	}

	@Override
	public boolean isValid(Object value) {
		try{
			double number = Double.parseDouble(value.toString());
			// The comparison is strict, so with bound 0 "0" fails and "0.01" passes, and a failing
			// number sets no default message.
			return (number > greaterThanValue);
		} catch(NumberFormatException nfe){
			if("".equals(getErrorMessage())){
				setErrorMessage(new StringBuilder("The value must be a number greater than ").append(greaterThanValue).toString());
			}
			return false;
		}
	}
}
