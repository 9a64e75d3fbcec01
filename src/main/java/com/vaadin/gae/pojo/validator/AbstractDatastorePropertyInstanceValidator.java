/*
 * Validates a field value by counting stored objects of a given class whose named property equals
 * that value, and leaves the rule for which counts are acceptable to subclasses. isValid records
 * the value as text and checks that the class has the property. It then builds a query string with
 * the value quoted and escaped, fetches the matching detached objects and passes their count to
 * isNumberOfInstancesAllowed.
 */
package com.vaadin.gae.pojo.validator;

import com.vaadin.data.validator.AbstractValidator;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.util.DatastoreUtils;
import com.vaadin.gae.util.GAEPojoPropertyUtils;

import java.util.logging.Logger;

public abstract class AbstractDatastorePropertyInstanceValidator<GAEP extends AbstractGAEPojo>
				extends AbstractValidator {

	private static final long serialVersionUID = -2301822302708975935L;

	protected static final Logger LOGGER = Logger.getLogger(AbstractDatastorePropertyInstanceValidator.class.getName());
	
	protected Class<GAEP> classType;
	protected String propName;
	/**
	 * Text of the value under test. isValid sets it before the count check so that subclasses can
	 * quote it in their error messages.
	 */
	protected String propertyValue;
	
	public AbstractDatastorePropertyInstanceValidator(Class<GAEP> clazz, String propName) {
		this(clazz, propName, "");
	}

	public AbstractDatastorePropertyInstanceValidator(Class<GAEP> clazz, String propName, String errorMessage) {
		super(errorMessage);
		classType = clazz;
		this.propName = propName;
	}
		
	protected abstract boolean isNumberOfInstancesAllowed(int num);

	@Override
	public boolean isValid(Object propVal) {
		propertyValue = propVal.toString();
		if(GAEPojoPropertyUtils.containsProperty(classType, propName)){
			// For class Item, property name and value O'Neil, this builds: select from <Item's
			// full name> where name== 'O\'Neil'.
			String queryText = new StringBuilder("select from ").append(classType.getName()).append(" where ").append(propName).append("== '").append(escapeLiteral(propertyValue)).append("'").toString();
			return isNumberOfInstancesAllowed(DatastoreUtils.retrieveDetachedByQuery(classType, queryText).size());
		} else {
			LOGGER.warning(new StringBuilder("Property ").append(propName).append(" not found in ").append(classType.getSimpleName()).toString());
			return false;
		}
	}

	private static String escapeLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
