/*
 * Accepts values whose text parses as a double strictly below the bound given at construction.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.data.validator.AbstractValidator;

public class LessThanValidator extends AbstractValidator {
	
	private static final long serialVersionUID = 8637313708011790655L;
	
	private final double lessThanValue;
	
	public LessThanValidator(double lt){
		this(lt, "");
	}
	
	public LessThanValidator(double lt, String errorMessage) {
		super(errorMessage);
		this.lessThanValue = lt;
	}

	@Override
	public boolean isValid(Object value) {
		try{
			double number = Double.parseDouble(value.toString());
			// With bound 10, "9.99" passes and "10" fails; a failing number leaves the error
			// message unchanged.
			return (number < lessThanValue);
		} catch(NumberFormatException nfe){
			if("".equals(getErrorMessage())){
				setErrorMessage(new StringBuilder("The value must be a number less than ").append(lessThanValue).toString());
			}
			return false;
		}
	}
}
