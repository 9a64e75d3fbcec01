/*
 * Accepts values whose text parses as a double at least equal to the bound given at construction.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.data.validator.AbstractValidator;

public class GreaterThanOrEqualValidator extends AbstractValidator {
	
	private static final long serialVersionUID = 8637313708011790655L;
	
	private final double greaterThanOrEqualValue;
	
	public GreaterThanOrEqualValidator(double gtoe){
		this(gtoe, "");
	}
	
	public GreaterThanOrEqualValidator(double gtoe, String errorMessage) {
		super(errorMessage);
		this.greaterThanOrEqualValue = gtoe;
	}

	@Override
	public boolean isValid(Object value) {
		try{
			// The value's text is parsed, so with bound 5 both "5" and 7.2 pass while 4.9 fails.
			double number = Double.parseDouble(value.toString());
			return (number >= greaterThanOrEqualValue);
		} catch(NumberFormatException nfe){
			// Only unparsable input sets a default message; a number below the bound leaves the
			// message unchanged.
			if("".equals(getErrorMessage())){
				setErrorMessage(new StringBuilder("The value must be a number greater than or equal to ").append(greaterThanOrEqualValue).toString());
			}
			return false;
		}
	}
}
