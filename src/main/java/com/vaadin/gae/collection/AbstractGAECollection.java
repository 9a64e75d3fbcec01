package com.vaadin.gae.collection;

import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.util.AbstractCollection;

/**
 * This abstract class allows the retrieval of the generic type of Collection because type erasure removes this reference.
 */
public abstract class AbstractGAECollection<GAEP extends AbstractGAEPojo> extends AbstractCollection<GAEP> {
	
	
	private Class<GAEP> clazz;
	
	/**
	 * Must instantiate with a parameterized class.
	 * 
	 * @param clazz - Class type.
	 */
	public AbstractGAECollection(Class<GAEP> clazz) {
		this.clazz = clazz;
	}
	

	
	/**
	 * Retrieve the generic type of the Collection.
	 * 
	 * @return - the Class.
	 */
	public Class<GAEP> retrieveGenericType() {
		return clazz;
	}
	
	

}
