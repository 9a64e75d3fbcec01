package com.vaadin.gae.util;

import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.io.Serializable;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

/**
 * Source of PersistenceManagers for the GAEPojo classes it lists; wipeDatastore deletes every
 * class in GAEPojosManaged().
 */
public interface GAEPMF extends Serializable {

	public PersistenceManagerFactory getPMF();
	
	/**
	 * Get a PersistenceManager instance
	 * 
	 * @return a PersistenceManager instance
	 */
	public PersistenceManager getPM();
	
	/**
	 * Get all the GAEPojos managed by this GAEPMF
	 * 
	 * @return List all GAEPojos
	 */
	public List<Class<? extends AbstractGAEPojo>> GAEPojosManaged();

}
