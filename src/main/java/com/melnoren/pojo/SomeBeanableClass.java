package com.melnoren.pojo;

import com.melnoren.util.ProjectMelnoRenPMF;
import com.google.appengine.api.datastore.Key;
import com.vaadin.data.Validator;
import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.pojo.validator.NotNullOrEmptyStringValidator;
import com.vaadin.gae.util.GAEPMF;

import java.util.ArrayList;
import java.util.Arrays;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * The SomeBeanableClass class is an example of something a developer using this framework 
 * would want to put into the datastore, extracted and viewed in a table, then edit those
 * values.
 * 
 * Also, this is the class used in the MelnoRen Test application.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class SomeBeanableClass extends AbstractGAEPojo {

	

	private static final long serialVersionUID = -2081697727167798211L;

	/**
	 * This value is what GAETreeSet.toString joins, so a null property1 prints as "null".
	 */
	@Override
    public String getPrimaryDisplayField() {
	    return property1;
    }

	
	@Override
    public String[] propertiesToExcludeFromReflectionBuilders() {
	    
		// The list is copied into an ArrayList because the list from Arrays.asList cannot grow,
		// and add would throw.
		ArrayList<String> al = new ArrayList<String>(Arrays.asList(super.propertiesToExcludeFromReflectionBuilders()));
	    
		// The datastore key is excluded so that reflection builders do not treat it as an ordinary
		// property.
		al.add("key");
		
		return al.toArray(new String[al.size()]);
    }


	// JDO Primary Key
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
	private Key key;
	
	
	// Fields/Properties
	@Persistent
	private String property1;
	
	@Persistent
	private String property2;
	
	@Persistent
	private boolean property3;

	
	
	
	/**
	 * The empty strings and false let getValidators and createGenericSettings call newInstance on
	 * this class.
	 */
	public SomeBeanableClass() {
		this("", "", false);
	}
	
	
	public SomeBeanableClass(String property1, String property2, boolean property3) {
		this.property1 = property1;
		this.property2 = property2;
		this.property3 = property3;
	}
	
	
	public String getProperty1() {
		return property1;
	}


	public void setProperty1(String property1) {
		this.property1 = property1;
	}


	public String getProperty2() {
		return property2;
	}


	public void setProperty2(String property2) {
		this.property2 = property2;
	}
	
	public boolean isProperty3() {
		return property3;
	}


	public void setProperty3(boolean property3) {
		this.property3 = property3;
	}


	/**
	 * propertyXValidator methods - Update the Validator for PropertyX.  Must be of the following format.  If there can be no set Validator for PropertyX, return null.
	 * 
	 * @param settingsType - Use AbstractDisplaySettingsFactory constants for readability (EDIT_SETTINGS, ADD_SETTINGS, VIEW_SETTINGS).
	 * 
	 * @return - Validator created or null. 
	 */
	public Validator property1Validator(String settingsType) {
		// This compares exactly, so "ADD" is rejected and logged, and a null settingsType throws
		// NullPointerException.
		if(AbstractDisplaySettingsFactory.isValidSettingsType(settingsType)) {
			return new NotNullOrEmptyStringValidator();
		} else {
			LOGGER.warning("Invalid Settings Type " + settingsType + " passed to property1Validator.");
			return null;
		}
	}


	@Override
    public GAEPMF retrievePMF() {
	    return ProjectMelnoRenPMF.get();
    }





}
