package com.vaadin.gae.display;

import com.vaadin.data.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stores and manages Table and Form Display settings.  DisplayedFields, Field Order, Display Names and Fields Validators.
 * 
 * These settings are passed from the DisplaySettingsFactory being used by the developer to the GAEPojoContainer to ensure it abides by the table and form settings.
 *
 */
public class GAEPojoDisplaySettings implements Serializable {
	
	
	
	private static final long serialVersionUID = -4551308180484606513L;
	
	
	
	// Variables managed directly by the GAEPojoDisplaySettings.
	public List<String> orderList = null;
	/**
	 * These public maps are rebuilt by mapFieldSettings whenever a setter runs, so references held
	 * from before a setter call go stale.
	 */
	public Map<String, Boolean> editableFieldsMap = null;
	public Map<String, String> displayNameMap = null;
	public Map<String, Validator> validatorMap = null;
	public Map<String, String> requiredErrorMap = null;

	
	// Variables that drive the Maps.
	private String[] fieldOrder = null;
	private String[] displayNames = null;
	private Validator[] validators = null;
	private String[] requiredErrors = null;
	private boolean[] showOnly = null;
	
	/**
	 * This is fixed at construction and no setter changes it.
	 */
	private final String settingsType;
    
	
    
    /**
     * Field Settings constructor using only 1 parameter.
     *   Sets up the display settings for usage when GAE Datastore specific settings 
     *       (display names, validators, show only and error messages) ARE NOT needed.
     *   By defining the field order, all other map variables are populated using default settings.
     *   Does not display fields not defined in field order array.
     *   If displayName/validator/showOnly/requiredError array are not defined, default values are used.
     * 
     * @param fieldOrder - Array of AbstractGAEPojo Property names in the order the PojoTableWithFooter will display the Properties.
     */
    public GAEPojoDisplaySettings(String settingsType, String[] fieldOrder) {

    	super();
    	
    	this.settingsType = settingsType;
    	
    	if(null == fieldOrder) {
    		this.fieldOrder = null;
    		
    	} else {
    		// Arrays are cloned so that later changes to the caller's arrays do not alter these
    		// settings. The getters, however, return the internal arrays directly.
    		this.fieldOrder = fieldOrder.clone();
    		
    	}
        // A null fieldOrder leaves every map null, because mapFieldSettings does nothing in that
        // case.
        mapFieldSettings();
    }
    
    
    
    /**
     * Field Settings constructor using all 6 parameters.
     *   Sets up the display settings for usage when GAE Datastore specific settings 
     *       (display names, validators, show only and error messages) ARE needed, 
     *       but some of those settings do not affect to all fields.
     *   By defining the field order, all other map variables are populated using default settings.
     *   Does not display fields not defined in field order array.
     *   If displayName/validator/showOnly/requiredError array are not defined, default values are used.
     * 
     * @param fieldOrder - Array of AbstractGAEPojo Property names in the order the PojoTableWithFooter will display the Properties.
     * @param displayNames - Array of Property Display names (can be same as Property names or any other String). Note: Must match the position of, and be of same length as, fieldOrder[].
     * @param validators - Validator creation array.  Note: Must match the position of, and be of same length as, fieldOrder[].
     * @param requiredErrors - Array of Validator Error Messages for any validators defined in the validators[] array. Must match the position of, and be of same length as, fieldOrder[].
     * @param showOnly - Boolean value on whether or not this field shall be shown only.  Note: Must match the position of, and be of same length as, fieldOrder[].
     */
    public GAEPojoDisplaySettings(String settingsType, String[] fieldOrder, String[] displayNames, Validator[] validators, String[] requiredErrors, boolean[] showOnly) {

    	super();
    	
    	this.settingsType = settingsType;
    	
    	if(null == fieldOrder) {
    		this.fieldOrder = null;
    		
    	} else {
    		this.fieldOrder = fieldOrder.clone();
    		
    	}
    	
    	if(null == displayNames) {
    		this.displayNames = null;
    		
    	} else {
    		this.displayNames = displayNames.clone();
    		
    	}
    	
    	if(null == validators) {
    		this.validators = null;
    		
    	} else {
    		this.validators = validators.clone();
    		
    	}
    	
    	if(null == requiredErrors) {
    		this.requiredErrors = null;
    		
    	} else {
    		this.requiredErrors = requiredErrors.clone();
    		
    	}
    	
    	if(null == showOnly) {
    		this.showOnly = null;
    		
    	} else {
    		this.showOnly = showOnly.clone();
    		
    	}
    	
        mapFieldSettings();
    }
    
    
    
    

    /**
     * Field order array setter.
     * 
     * @param fieldOrder - New changed field order array.
     */
    public void setFieldOrder(String[] fieldOrder) {
    	// Unlike the constructors, the setters throw NullPointerException on a null array.
    	this.fieldOrder = fieldOrder.clone();
    	mapFieldSettings();
    }
    
    
    
    /**
     * Field order array getter.
     * 
     * @return fieldOrder - Current field order array.
     */
    public String[] getFieldOrder() {
    	return this.fieldOrder;
    }
    
    
    
    /**
     * Displayed names array getter.
     * 
     * @return displayNames - Current displayed name Strings array.
     */
    public String[] getDisplayNames() {
    	return this.displayNames;
    }
    
    

    /**
     * Displayed names array setter. 
     * 
     * @param displayNames - New changed displayed name Strings array.
     */
    public void setDisplayNames(String[] displayNames) {
    	this.displayNames = displayNames.clone();
    	mapFieldSettings();
    }
    
    
    

    /**
     * Set Field validators array setter.
     * 
     * @param validators - New changed field validators array.
     */
    public void setValidators(Validator[] validators) {
    	this.validators = validators.clone();
    	mapFieldSettings();
    }

    
    

    /**
     * Set Field Required Error Message array setter.
     * 
     * @param requiredErrors - New changed field required error messages array.
     */
    public void setRequiredErrors(String[] requiredErrors) {
    	this.requiredErrors = requiredErrors.clone();
    	mapFieldSettings();
    }
    
    
    

    /**
     * Set Field Show Only array setter.
     * 
     * @param showOnly - New changed field show only array.
     */
    public void setShowOnly(boolean[] showOnly) {
    	this.showOnly = showOnly.clone();
    	mapFieldSettings();
    }
    
    
    
    
    /**
     * Maps all the fields and all their data logically for easy access using the public list and map fields.
     * Map is rebuilt when needed by each field setter method.
     */
    public final void mapFieldSettings () {
    	
    	// When fieldOrder is null the previous maps are kept, not cleared.
    	if (null != this.fieldOrder) {
    		
    		this.orderList = null;
    		this.editableFieldsMap = null;
    		this.displayNameMap = null;
    		this.validatorMap = null;
    		this.requiredErrorMap = null;
    		
    		
    		this.orderList = new ArrayList<String>();
    		
    		// The maps are TreeMaps keyed by field name, so their iteration order is alphabetical.
    		// orderList holds the display order.
    		this.displayNameMap = new TreeMap<String,String>();
    		this.validatorMap = new TreeMap<String,Validator>();
    		this.requiredErrorMap = new TreeMap<String,String>();
    		this.editableFieldsMap = new TreeMap<String,Boolean>();
    		
    		// The counter i is 1-based, so a setting array shorter than fieldOrder gives defaults
    		// to the remaining fields. For example, with 3 fields and 1 requiredError, fields 2
    		// and 3 map to null.
    		int i = 1;
    		
    		
    		// If fieldOrder repeats a name, the later position's settings overwrite the earlier
    		// ones in the maps, while orderList keeps both entries.
    		for (String fieldName : this.fieldOrder) {
    			
    			this.orderList.add(fieldName);
    			
    			
    			if (null == this.displayNames) {
    				this.displayNameMap.put(fieldName, fieldName);
    				
    			} else {
    			
	    			if (this.displayNames.length < i) {
	    				this.displayNameMap.put(fieldName, fieldName);
	
	    			} else {
	    				this.displayNameMap.put(fieldName, this.displayNames[i-1]);
	    			}
    			}
    			
    			
    			if (null == this.validators) {
    				this.validatorMap.put(fieldName, null);
    				
    			} else {
    				
	    			if (this.validators.length < i) {
	    				this.validatorMap.put(fieldName, null);
	    				
	    			} else {
	    				this.validatorMap.put(fieldName, this.validators[i-1]);
	    			}
    			}
    			
    			
    			if (null == this.requiredErrors) {
    				this.requiredErrorMap.put(fieldName, null);
    				
    			} else {
    				
	    			if (this.requiredErrors.length < i) {
	    				this.requiredErrorMap.put(fieldName, null);
	    				
	    			} else {
	    				this.requiredErrorMap.put(fieldName, this.requiredErrors[i-1]);
	    			}
    			}
    			
    			if (null == this.showOnly) {
    				this.editableFieldsMap.put(fieldName, true);
    				
    			} else {
    				
	    			if (this.showOnly.length < i) {
	    				this.editableFieldsMap.put(fieldName, true);
	    				
	    			} else {
	    				// showOnly is stored inverted, so true in showOnly means not editable.
	    				this.editableFieldsMap.put(fieldName, !this.showOnly[i-1]);
	    			}
    			}
    			i++;
    		}
    	}
    	
    }

    

	public String getSettingsType() {
		return this.settingsType;
	}



}
