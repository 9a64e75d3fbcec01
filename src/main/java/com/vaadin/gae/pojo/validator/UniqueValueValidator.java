/*
 * Accepts a value held by at most one stored object of the class in the given property; two or
 * more matches fail.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.gae.pojo.AbstractGAEPojo;

public class UniqueValueValidator<GAEP extends AbstractGAEPojo>
		extends AbstractDatastorePropertyInstanceValidator<GAEP> {

	private static final long serialVersionUID = -7901608307599081976L;

	public UniqueValueValidator(Class<GAEP> clazz, String propName) {
		super(clazz, propName, "");
	}

	public UniqueValueValidator(Class<GAEP> clazz, String propName,
			String errorMessage) {
		super(clazz, propName, errorMessage);
	}

	@Override
	protected boolean isNumberOfInstancesAllowed(int num) {
		if (num > 1) {
			// A default message naming the value is set only while the message is empty.
			if ("".equals(getErrorMessage())) {
				setErrorMessage(new StringBuilder(String.valueOf(propertyValue)).append(" is not a unique value.").toString());
			}
			return false;
		} else {
			return true;
		}
	}
}
