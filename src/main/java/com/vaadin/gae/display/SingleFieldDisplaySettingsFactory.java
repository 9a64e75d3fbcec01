package com.vaadin.gae.display;

import com.vaadin.data.Validator;
import com.vaadin.gae.pojo.AbstractGAEPojo;

/**
 * Display Settings Factory for controlling Table and Form Display settings for 
 *    1 specific field in a specific class type.  DisplayedFields, Field Order, 
 *    Display Names and Fields Validators.
 * 
 */
public class SingleFieldDisplaySettingsFactory extends AbstractDisplaySettingsFactory {
	

	private static final long serialVersionUID = 5016472075221114054L;

	private String singleFieldName = null;
	private String singleFieldDisplayName = null;
	private String singleFieldRequiredError = null;
	private boolean singleFieldShowOnly = false;
	private Class<? extends AbstractGAEPojo> singleFieldOwnerClass = null;
	
	
	
	/**
	 * Constructor for SingleFieldDisplaySettingsFactory.
	 * 
	 * @param type - Class of AbstractGAEPojo being displayed.
	 * @param fieldName - Name of AbstractGAEPojo field to allow display of.
	 * @param displayName - Display name to associate with field.
	 * @param requiredError - Validator error message to associate with field validator.
	 * @param showOnly - Whether or not to set the field as showOnly.
	 */
	public <GAEP extends AbstractGAEPojo> SingleFieldDisplaySettingsFactory(Class<GAEP> type, String fieldName, String displayName, String requiredError, boolean showOnly) {
		singleFieldOwnerClass = type;
		singleFieldName = fieldName;
		singleFieldDisplayName = displayName;
		singleFieldRequiredError = requiredError;
		singleFieldShowOnly = showOnly;
	}
	
    
    
    /**
     * Builds display settings containing only the single configured field.
     *   The type parameter is ignored; validators come from the owner class given at construction.
     * 
     * @param settingsType - Type of settings desired.
     * @param type - AbstractGAEPojo Class (unused).
     * 
     * @return - GAEPojoDisplaySettings for the single field.
     */
      @Override
      public <GAEP extends AbstractGAEPojo> GAEPojoDisplaySettings getSettings(String settingsType, Class<GAEP> type) {
    	
    	String[] fieldOrder = new String[]{this.singleFieldName}; 
		String[] displayNames = new String[]{this.singleFieldDisplayName}; 
		String[] requiredErrors = new String[]{this.singleFieldRequiredError};
		boolean[] showOnly = new boolean[]{this.singleFieldShowOnly};
		
		// Validators come from the owner class given at construction, so the type argument passed
		// in plays no part.
		Validator[] validators = getValidators(singleFieldOwnerClass, fieldOrder, settingsType);
		
		// Unlike getSingleFieldSettings, this passes the settingsType given by the caller instead
		// of always using edit settings.
		return new GAEPojoDisplaySettings(settingsType, fieldOrder, displayNames, validators,   requiredErrors, showOnly);
    }
	

}
