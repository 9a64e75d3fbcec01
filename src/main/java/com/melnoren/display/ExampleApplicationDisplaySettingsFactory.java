package com.melnoren.display;

import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.data.Validator;
import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.display.DefaultDisplaySettingsFactory;
import com.vaadin.gae.display.GAEPojoDisplaySettings;

/**
 * Display Settings Factory for controlling Table and Form Display settings. DisplayedFields, Field Order, Display
 * Names, Fields Validators, Field Validator Error Messages and Field Editability.
 * 
 * Specifically, this class contains display settings for any of the objects found in the com.melnoren.pojo package.
 * 
 * This is an example class for the MelnoRen Test application. It only provides examples for SomeBeanableClass for reference.
 * 
 * For each object that needs display factory settings control, create a corresponding protected static method in this class so
 * the display controls can be set for that particular object.  Possible settings types that can be sent are a string equal to
 * "add", "edit", or "view".
 */
public final class ExampleApplicationDisplaySettingsFactory extends AbstractDisplaySettingsFactory {
	
	
	private static final long serialVersionUID = -9160704119172124303L;
	
	private static final ExampleApplicationDisplaySettingsFactory INSTANCE = new ExampleApplicationDisplaySettingsFactory();
	
	/**
	 * Do Not Instantiate.  Use the get method for access.
	 */
	private ExampleApplicationDisplaySettingsFactory() {
		// Do Nothing.
	}
	
	
	/**
	 * Get method for singleton class access.
	 * 
	 * @return - ExampleApplicationDisplaySettingsFactory instance.
	 */
	public static ExampleApplicationDisplaySettingsFactory get() {
		return INSTANCE;
	}
	
	
	
	/**
	 * Add custom display settings here using similar code as found in the SomeBeanableClass.
	 */
	
	
	protected static GAEPojoDisplaySettings getSomeBeanableClassSettings(String settingsType) {
		
		String[] fieldOrder;
		String[] displayNames;
		boolean[] showOnly;
		String[] requiredErrors;
		
		Validator[] validators;
		
		// The match ignores case, so "ADD" or "Add" also selects these settings, unlike
		// isValidSettingsType, which compares exactly.
		if (ADD_SETTINGS.equalsIgnoreCase(settingsType)) {
			
			fieldOrder = new String[]{"property1", "property2", "property3"}; 
			displayNames = new String[]{"Name (property1)", "Group (property2)", "Member (property3)"}; 
			// Only the first field gets a message; mapFieldSettings maps the later fields to null
			// because this array is shorter than fieldOrder.
			requiredErrors = new String[]{"property1 must have a value"}; 
			// A null array leaves every field editable when adding.
			showOnly = null;
			
		} else if (EDIT_SETTINGS.equalsIgnoreCase(settingsType)) {
			
			fieldOrder = new String[]{"property1", "property2", "property3"}; 
			displayNames = new String[]{"Name (property1)", "Group (property2)", "Member (property3)"}; 
			requiredErrors = new String[]{"property1 must have a value"}; 
			// Position matches fieldOrder, so property3 is show only when editing and the other
			// two stay editable.
			showOnly = new boolean[]{false, false, true};
			
		} else { // VIEW_SETTINGS is default
			
			// Any other value, including null or an unknown string, falls through to the default
			// view settings rather than failing.
			return DefaultDisplaySettingsFactory.get().getSettings(VIEW_SETTINGS, SomeBeanableClass.class);
			
		}
		// Validators are built in fieldOrder order so that each one sits at the same index as its
		// field.
		validators = getValidators(SomeBeanableClass.class, fieldOrder, settingsType);
		
		return new GAEPojoDisplaySettings(settingsType, fieldOrder, displayNames, validators, requiredErrors, showOnly);
	}
	
	
	
}
