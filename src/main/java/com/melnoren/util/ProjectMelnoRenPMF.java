/*
 * Provides one shared JDO setup for the application. It holds a static PersistenceManagerFactory
 * built from the named configuration and a list of the pojo classes it manages, which holds only
 * SomeBeanableClass.
 */
package com.melnoren.util;

import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.util.GAEPMF;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

public final class ProjectMelnoRenPMF implements GAEPMF {

	private static final long serialVersionUID = 593280669410225938L;
	
	
	/**
	 * Created once when the class loads. getPMF returns this same factory, while getPM opens a new
	 * PersistenceManager on every call, which the caller must close.
	 */
	private static final PersistenceManagerFactory PMF_INSTANCE = JDOHelper.getPersistenceManagerFactory("MelnoRen-transactions-optional");
	
	private static final ProjectMelnoRenPMF THIS_GAEPMF = new ProjectMelnoRenPMF();
	
	private List<Class<? extends AbstractGAEPojo>> classesManaged;
	
	
	/**
	 * Do not instantiate.  Use the get method.
	 */
	private ProjectMelnoRenPMF() {
		classesManaged = new ArrayList<Class<? extends AbstractGAEPojo>>();
		
		classesManaged.add(SomeBeanableClass.class);
		
	}
	
	
	public static GAEPMF get() {
		return THIS_GAEPMF;
	}
	
	@Override
	public PersistenceManagerFactory getPMF() {
		return PMF_INSTANCE;
	}
	

	@Override
	public PersistenceManager getPM() {
		return PMF_INSTANCE.getPersistenceManager();
	}
	
	
	@Override
	public List<Class<? extends AbstractGAEPojo>> GAEPojosManaged() {
		return classesManaged;
	}

}
