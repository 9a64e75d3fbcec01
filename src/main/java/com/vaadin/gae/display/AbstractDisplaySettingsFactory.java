package com.vaadin.gae.display;

import com.vaadin.data.Validator;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.util.GAEPojoPropertyUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Abstract superclass of Factories.
 */
public abstract class AbstractDisplaySettingsFactory implements Serializable {


	
	private static final long serialVersionUID = 4310172296433918672L;


	protected static final Logger LOGGER = Logger.getLogger(AbstractDisplaySettingsFactory.class.getName());
	
	
	public static final String EDIT_SETTINGS = "edit";
	public static final String ADD_SETTINGS = "add";
	public static final String VIEW_SETTINGS = "view";
	
	
	
	/**
	 * Determines if a string is a valid settings type.
	 * 
	 * @param settingsType - The String to check.
	 * 
	 * @return - true if valid settings type, false otherwise.
	 */
	public static boolean isValidSettingsType(String settingsType) {
		
		// A null settingsType throws NullPointerException here rather than returning false.
		if (settingsType.equals(ADD_SETTINGS)) {
			return true;
			
		} else if (settingsType.equals(EDIT_SETTINGS)) {
			return true;
			
		} else if (settingsType.equals(VIEW_SETTINGS)) {
			return true;
			
		} else {
			return false;
		}
		
	}
	
	
	
	/**
	 * Get method for retrieving the display settings associated with a class type.
	 *   Looks up a "get[SimpleClassName]Settings" method on this factory and falls back to the default factory.
	 * 
	 * @param gaePojoClass - The AbstractGAEPojo Class.
	 * 
	 * @return PojoDisplaySettings - The display settings associated with the AbstractGAEPojo Class.
	 */
	@SuppressWarnings("unchecked")
    public <GAEP extends AbstractGAEPojo> GAEPojoDisplaySettings getSettings(String settingsType, Class<GAEP> gaePojoClass) {

		
		if (isValidSettingsType(settingsType)) {

			// For example, SomeBeanableClass resolves to getSomeBeanableClassSettings, which must
			// take exactly one String.
			String getterMethodName = "get" + gaePojoClass.getSimpleName() + "Settings";

			// getDeclaredMethods sees private and static methods of the concrete factory only, not
			// inherited ones. setAccessible allows protected and private methods to be invoked.
			for (Method m : getClass().getDeclaredMethods()) {
				
				if (getterMethodName.equals(m.getName())) {
					try {
						
						m.setAccessible(true);
						// For a static method the target is ignored. Any reflection failure is
						// logged and then falls through to the default settings.
						return (GAEPojoDisplaySettings) m.invoke(this, settingsType);
						
					} catch (IllegalArgumentException e) {
						LOGGER.warning("IllegalArgumentException invoking " + getterMethodName + ": " + e);
						
					} catch (IllegalAccessException e) {
						LOGGER.warning("IllegalAccessException invoking " + getterMethodName + ": " + e);
						
					} catch (InvocationTargetException e) {
						LOGGER.warning("InvocationTargetException invoking " + getterMethodName + ": " + e);
						
					}
				}

			}
			return DefaultDisplaySettingsFactory.get().getSettings(settingsType, gaePojoClass);
		} else {
			// An invalid settings type returns null, not default settings.
			return null;
		}
	}
	
	
	
	/**
	 * Creates a collection of validators using the Properties validation settings found in it.
	 * 
	 * @param clazz - Class to create.
	 * @param fieldOrder - Array of field ordered definition.
	 * @param settingsType - Type of settings desired.
	 * 
	 * @return validator array.
	 */
	protected static <GAEP extends AbstractGAEPojo> Validator[] getValidators(Class<GAEP> clazz, String[] fieldOrder, String settingsType) {
		
		GAEP instance = null;
		
		try {
			// Any failure to construct the class, such as a missing no-argument constructor, makes
			// the whole method return null, which leaves every field without a validator.
			instance = clazz.newInstance();
		} catch (Exception e) {
			
		}
		
		if (null == instance) {
			return null;
		}
		
		
		
		List<Validator> v = new ArrayList<Validator>();
		
		for(String fieldName : fieldOrder ) {
			// Validators are added one per field, in fieldOrder order, so index positions line up
			// with the fields.
			v.add(GAEPojoPropertyUtils.retrievePropertyValidator(instance, fieldName, settingsType));
		}
		
		return v.toArray(new Validator[v.size()]);
		
	}
	
	
	/**
	 * Build single field display settings objects from parameters.
	 *      
	 * @param fieldName - Name of AbstractGAEPojo field to allow display of.
	 * @param displayName - Display name to associate with field.
	 * @param requiredError - Validator error message to associate with field validator.
	 * @param showOnly - Whether or not to set the field as showOnly.
	 * 
	 * @return - GAEPojoDisplaySettings object.
	 */
	public static <GAEP extends AbstractGAEPojo> GAEPojoDisplaySettings getSingleFieldSettings(Class<GAEP> type, String fieldName, String displayName, String requiredError, boolean showOnly) {
		
		String[] fieldOrder = new String[]{fieldName}; 
		String[] displayNames = new String[]{displayName}; 
		String[] requiredErrors = new String[]{requiredError};
		boolean[] showOnlyArray = new boolean[]{showOnly};

		// These settings are always built as edit settings, whatever context displays them.
		Validator[] validators = getValidators(type, fieldOrder, AbstractDisplaySettingsFactory.EDIT_SETTINGS);

		return new GAEPojoDisplaySettings(AbstractDisplaySettingsFactory.EDIT_SETTINGS, fieldOrder, displayNames, validators,   requiredErrors, showOnlyArray);
		
	}
	
	
}
