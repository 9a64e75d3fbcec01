package com.vaadin.gae.display;

import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.util.Set;

/**
 * Display Settings Factory for controlling Table and Form Display settings.  DisplayedFields, Field Order, Display Names and Fields Validators.
 */
public final class DefaultDisplaySettingsFactory extends AbstractDisplaySettingsFactory  {

	
	private static final long serialVersionUID = -407987061148766885L;
	
	private static final DefaultDisplaySettingsFactory INSTANCE = new DefaultDisplaySettingsFactory();
	
	
	
	/**
	 * Do Not Instantiate.  Use the get method for access.
	 */
	private DefaultDisplaySettingsFactory() {
		// Do Nothing.
	}
	
	
	
	/**
	 * Get method for singleton class access.
	 * 
	 * @return - DefaultDisplaySettingsFactory instance.
	 */
	public static DefaultDisplaySettingsFactory get() {
		return INSTANCE;
	}
	
	
	
	
	/**
	 * Takes an AbstractGAEPojo Class and determines what fields it contains.  Displays all of them in normal field order.
	 * 
	 * Uses Generics to ensure the Class extends AbstractGAEPojo.
	 * 
	 * @param gaePojoClass - AbstractGAEPojo Class to create settings on.
	 * 
	 * @return - PojoDisplaySettings, auto created.
	 */
	private static <GAEP extends AbstractGAEPojo> GAEPojoDisplaySettings createGenericSettings(String settingsType, Class<GAEP> gaePojoClass) {
		
		try {
			// Fields come from a fresh instance. Their order is the iteration order of the
			// returned Set.
			Set<Object> fieldSet = gaePojoClass.newInstance().retrieveProperties();
			return new GAEPojoDisplaySettings(settingsType, convertObjectArrayToStringArray(fieldSet.toArray()));
			
		} catch (Exception e) {
			// On any failure this prints the trace and returns null, so callers get no settings.
			e.printStackTrace();
			return null;
			
		}
		
	}
	
	
	
	/**
	 * General GAEPojoDisplaySettings creation method.
	 * 
	 * @param gaePojoClass - AbstractGAEPojo Class to create settings on.
	 * 
	 * @return GAEPojoDisplaySettings.
	 */
	@Override
	public <GAEP extends AbstractGAEPojo> GAEPojoDisplaySettings getSettings(String settingsType, Class<GAEP> gaePojoClass) {
		// The default factory ignores any per-class methods and always builds generic settings.
		return createGenericSettings(settingsType, gaePojoClass);
	}


	private static String[] convertObjectArrayToStringArray(Object[] objArray) {
		
		String[] stringArray = new String[objArray.length];
		
		for(int i = 0; i < stringArray.length; i++) {
			stringArray[i] = objArray[i].toString();
		}
		
		return stringArray;
	}
	
	
}
