package com.vaadin.gae.util;

import com.google.appengine.api.memcache.MemcacheService;
import com.google.appengine.api.memcache.MemcacheServiceException;
import com.google.appengine.api.memcache.MemcacheServiceFactory;
import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Utility functions for Memcache access for GAE. Uses MemcacheService.
 */
public class MemCacheUtils implements Serializable {

	private static final long serialVersionUID = -5497993960842801773L;
	private static final Logger LOGGER = Logger
			.getLogger(MemCacheUtils.class.getName());

	/**
	 * Adds to the memcache a GAEPojo object. NB: Values are added against the
	 * UID and type.
	 * 
	 * @param gaePojo
	 */
	public static final void addToMemCache(AbstractGAEPojo gaePojo) {

		String primaryKeyString = GAEPojoPropertyUtils
				.primaryKeyToString(gaePojo.getPrimaryKey());
		String memCacheKey = calcMemCacheKey(gaePojo.getClass(),
				primaryKeyString);
		try {
			MemcacheService memcache = MemcacheServiceFactory
					.getMemcacheService();
			// The contains/delete before put does not make the update atomic; another request can
			// write between these calls.
			if (memcache.contains(memCacheKey))
				memcache.delete(memCacheKey);
			// The pojo must be Serializable to be stored; a MemcacheServiceException is logged and
			// the datastore state is unaffected.
			memcache.put(memCacheKey, gaePojo);
		} catch (MemcacheServiceException exception) {
			LOGGER.warning("cache error - MemcacheServiceException thrown -> "
					+ exception.getMessage());
		}
	}

	/**
	 * Delete from memcache. If not found, nothing happens.
	 * 
	 * @param gaep
	 */
	public static final void deleteFromMemCache(AbstractGAEPojo gaep) {
		String primaryKeyString = GAEPojoPropertyUtils
				.primaryKeyToString(gaep.getPrimaryKey());
		String memCacheKey = calcMemCacheKey(gaep.getClass(), primaryKeyString);
		try {
			MemcacheService memcache = MemcacheServiceFactory
					.getMemcacheService();
			memcache.delete(memCacheKey);
		} catch (MemcacheServiceException exception) {
			LOGGER.warning("cache error - MemcacheServiceException thrown -> "
					+ exception.getMessage());
		}
	}

	/**
	 * Retrieve the given GAEPojo from memcache by looking up in the cache using
	 * the given Class and given UID.
	 * 
	 * @param classToGet
	 *            The Class to get
	 * @param primaryKeyObject
	 *            The plain object of the key that can be converted to a String
	 *            directly by calling .toString().
	 * @return the GAEPojo or null if not found or error
	 */
	public static final AbstractGAEPojo retrieveFromMemCache(
			Class<? extends AbstractGAEPojo> classToGet, Object primaryKeyObject) {
		AbstractGAEPojo returnVal = null;
		String primaryKeyString = GAEPojoPropertyUtils
				.primaryKeyToString(primaryKeyObject);
		String memCacheKey = calcMemCacheKey(classToGet, primaryKeyString);
		try {
			MemcacheService memcache = MemcacheServiceFactory
					.getMemcacheService();
			// An entry can expire between contains and get, so null can still come back after
			// contains returned true.
			if (memcache.contains(memCacheKey))
				returnVal = (AbstractGAEPojo) memcache.get(memCacheKey);
		} catch (MemcacheServiceException exception) {
			LOGGER.warning("cache error - MemcacheServiceException thrown -> "
					+ exception.getMessage());
		}
		return returnVal;
	}

	/**
	 * Checks whether the given class and primary key exists in the memcache or
	 * not.
	 * 
	 * @param classToGet
	 *            The class to get
	 * @param primaryKeyObject
	 *            The plain object of the key that can be converted to a String
	 *            directly by calling .toString().
	 * @return true if found or false if error or not found
	 */
	public static final boolean existsInMemCache(
			Class<? extends AbstractGAEPojo> classToGet, Object primaryKeyObject) {
		boolean returnVal = false;
		String primaryKeyString = GAEPojoPropertyUtils
				.primaryKeyToString(primaryKeyObject);
		String memCacheKey = calcMemCacheKey(classToGet, primaryKeyString);
		try {
			MemcacheService memcache = MemcacheServiceFactory
					.getMemcacheService();
			if (memcache.contains(memCacheKey))
				returnVal = true;
		} catch (MemcacheServiceException exception) {
			LOGGER.warning("cache error - MemcacheServiceException thrown -> "
					+ exception.getMessage());
		}
		return returnVal;
	}

	/**
	 * Calculate the memcache key based on the GAEPojo and the key object
	 * 
	 * @param gap
	 *            The GAEPojo class
	 * @param uid
	 *            The unique identifer string for the key
	 * @return the memcache key
	 */
	public static final String calcMemCacheKey(
			Class<? extends AbstractGAEPojo> gap, String uid) {
		// The full class name keeps keys of different types apart, for example "com.x.Vendor: 42"
		// and "com.x.Product: 42".
		return (gap.getName() + ": " + uid);
	}

}
