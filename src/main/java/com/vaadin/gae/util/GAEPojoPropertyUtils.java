package com.vaadin.gae.util;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.vaadin.data.Validator;
import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Utility functions for GAEPojo properties. This uses reflection to retrieve
 * the property values and properties.
 * 
 * Calling methods can determine the property name from the get method name e.g
 * getProduct -> product.
 */
public class GAEPojoPropertyUtils implements Serializable {

	private static final long serialVersionUID = 6168903222156949094L;
	private static final Logger LOGGER = Logger
			.getLogger(GAEPojoPropertyUtils.class.getName());

	/**
	 * Convert a primary key object to a String. Datastore Keys are converted
	 * with KeyFactory, any other object with toString().
	 * 
	 * @param primaryKeyObject
	 *            The Class' primaryKey object should be a Key object or plain
	 *            object if you are not using the GAE Datastore.
	 * 
	 * @return String representation of primary key
	 */
	public static final String primaryKeyToString(Object primaryKeyObject) {
		// A null key gives a NullPointerException here, not an empty string.
		if (primaryKeyObject instanceof Key)
			return KeyFactory.keyToString((Key) primaryKeyObject);
		else
			return primaryKeyObject.toString();
	}

	/**
	 * Get the Validator appropriate for the given property using reflection to
	 * call a developer defined method "propertyNameValidator(String type)".
	 * If the validator method does not exist, then null will be returned.
	 * 
	 * @param gaePojo
	 *            The GAEPojo
	 * @param propName
	 *            The property name to call the validation method
	 * @param settingsType
	 *            The settingsType
	 * @return The Validator for the property or null if failure
	 */
	public static final Validator retrievePropertyValidator(
			AbstractGAEPojo gaePojo, String propName, String settingsType) {
		// A null comes back when the settings type is invalid, the property is unknown, no
		// propNameValidator(String) method exists, or invoking it fails.
		if (AbstractDisplaySettingsFactory.isValidSettingsType(settingsType)
				&& gaePojo.retrieveProperties().contains(propName)) {
			// Only a public accessible method matching exactly one String parameter is found, for
			// example "priceValidator(String)" for property "price".
			Method getV = MethodUtils.getAccessibleMethod(gaePojo.getClass(),
					propName + "Validator", new Class[] { String.class });
			if (getV != null) {
				try {
					return (Validator) getV.invoke(gaePojo, settingsType);
				} catch (Exception e) {
					// ignored
				}
			}
		}
		return null;
	}

	/**
	 * Get the return type of the given property using reflection
	 * 
	 * @param gaePojo
	 *            The GAEPojo
	 * @param propName
	 *            The property name
	 * @return The return type of the property or null if property not found
	 */
	public static final Class<?> retrievePropertyReturnType(
			AbstractGAEPojo gaePojo, String propName) {
		if (gaePojo.retrieveProperties().contains(propName)) {
			// The getter name is built by capitalising the property, so "product" becomes
			// getProduct; boolean "is" getters are not found.
			Method getFV = MethodUtils.getAccessibleMethod(gaePojo.getClass(),
					"get" + StringUtils.capitalize(propName), (Class[]) null);
			if (getFV != null)
				return getFV.getReturnType();
		}
		return null;

	}

	/**
	 * Get the value of an associated property using reflection. This requires
	 * that a get method exists. NB: This cannot deal with primitives so you
	 * would need locate the primitive values from the returned Object. This can
	 * be calculated using a method like retrievePropertyReturnType(). Note that
	 * Strings are not primitives.
	 * 
	 * @param gaePojo
	 *            The GAEPojo
	 * @param propName
	 *            The name of the property to get
	 * @return The value of the property or null if no such property
	 */
	public static final Object retrievePropertyValue(AbstractGAEPojo gaePojo,
			String propName) {
		if (gaePojo.retrieveProperties().contains(propName)) {
			Method getFV = MethodUtils.getAccessibleMethod(gaePojo.getClass(),
					"get" + StringUtils.capitalize(propName), (Class[]) null);
			if (getFV != null)
				try {
					// Primitive results come back boxed by reflection, for example an int getter
					// returns an Integer.
					return getFV.invoke(gaePojo);
				} catch (Exception e) {
					// ignored
				}
		}
		return null;
	}

	/**
	 * Return whether the Class has the given property with a non-null value on
	 * a new instance. The property string is case sensitive.
	 * 
	 * @param gaePojoType
	 *            The GAEPojo Class to check
	 * @param propName
	 *            The property to check
	 * @return true if has the property with a non-null value or false if not
	 *         or any failure.
	 */
	public static final boolean containsProperty(
			Class<? extends AbstractGAEPojo> gaePojoType, String propName) {
		try {
			// The check uses a fresh instance, so a property whose default value is null reports
			// false even though it exists.
			return (retrievePropertyValue(gaePojoType.newInstance(), propName) != null);
		} catch (Exception e) {
			return false;
		}
	}

}
