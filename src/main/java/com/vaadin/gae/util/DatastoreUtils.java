package com.vaadin.gae.util;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.jdo.JDOException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import org.apache.commons.lang.StringUtils;

/**
 * Utility functions for Google App Engine datastore access. Includes code for
 * adding to memcache.
 */
public class DatastoreUtils implements Serializable {

	private static final long serialVersionUID = -1009718351043768844L;
	private static final Logger LOGGER = Logger
			.getLogger(DatastoreUtils.class.getName());

	/**
	 * Get a PersistenceManager for a given GAEPojo type
	 * 
	 * @param gaePojoType
	 * @return the PersistenceManager or null on failure
	 */
	public static final PersistenceManager retrievePersistenceManagerThroughReflection(
			Class<? extends AbstractGAEPojo> gaePojoType) {
		PersistenceManager pm = null;
		try {
			// Any failure, including a missing no-arg constructor, is swallowed and yields null,
			// so callers that immediately call newQuery on the result get a NullPointerException
			// instead of the cause.
			pm = gaePojoType.newInstance().retrievePMF().getPM();
		} catch (Exception e) {
			// ignore
		}
		return pm;
	}

	/**
	 * Create a detached copy of a non-detached GAEPojo using detachCopy().
	 * 
	 * @param gaePojo
	 *            The non-detached GAEPojo
	 * @return A detached copy
	 */
	public static final AbstractGAEPojo createDetachedCopy(
			AbstractGAEPojo gaePojo) {
		PersistenceManager persistMgr = null;
		try {
			persistMgr = gaePojo.retrievePMF().getPM();
			return persistMgr.detachCopy(gaePojo);
		} finally {
			// If retrievePMF() or getPM() throws, persistMgr is still null here and this close
			// raises a NullPointerException that hides the first exception.
			persistMgr.close();
		}
	}

	/**
	 * Get a detached copy of a GAEPojo by its primary key from the memcache or
	 * datastore
	 * 
	 *
	 * @param persistMgr
	 *            The PersistanceManager
	 * @param classToGet
	 *            The class to get
	 * @param primaryKeyObj
	 *            The primary key to search
	 * @return The detached copy or null if not found or error
	 */
	public static final AbstractGAEPojo retrieveDetachedByKey(
			PersistenceManager persistMgr,
			Class<? extends AbstractGAEPojo> classToGet, Object primaryKeyObj) {

		AbstractGAEPojo gaep = null;
		String primaryKeyString = GAEPojoPropertyUtils
				.primaryKeyToString(primaryKeyObj);
		// A blank key is only logged; the method then returns null without touching memcache or
		// the datastore.
		if ("".equals(primaryKeyString))
			LOGGER.warning("Trying to get Pojo from Datastore with blank primaryKey");
		else {
			// Memcache is checked first, so an entry cached earlier is returned even if the
			// datastore copy has changed since.
			gaep = MemCacheUtils.retrieveFromMemCache(classToGet,
					primaryKeyString);
			if (gaep == null) {
				// no cache entry found so fetch via datastore
				try {
					// detachCopy is needed so the returned object stays usable after the caller
					// closes persistMgr.
					gaep = persistMgr.detachCopy(persistMgr.getObjectById(
							classToGet, primaryKeyObj));
				} catch (Exception exception) {
					// JDOException covers the ordinary not-found case, so it returns null without
					// logging.
					if (exception instanceof JDOException) {
						// ignore
					} else if (exception instanceof UnsupportedOperationException
							|| exception instanceof IllegalArgumentException) {
						LOGGER.warning("key not found in data store - error thrown -> "
								+ exception.getMessage());
					} else {
						LOGGER.warning("Unexpected exception in retrieveDetachedByKey -> "
								+ exception.getMessage());
					}
				}
			}
		}
		return gaep;
	}

	/**
	 * Delete from the datastore (and memcache) an object using the detached
	 * version of the object. This handles creating a non-detached version and
	 * deleting that instance.
	 * 
	 * @param detachedGAEPojo
	 *            The detached version of the object
	 */
	public static final void deleteFromDatastore(
			AbstractGAEPojo detachedGAEPojo) {
		PersistenceManager persistMgr = null;
		try {
			persistMgr = detachedGAEPojo.retrievePMF().getPM();
			deleteFromDatastore(persistMgr, detachedGAEPojo);
		} finally {
			// A null persistMgr (getPM failing) makes this close throw a NullPointerException that
			// hides the first error.
			persistMgr.close();
		}
	}

	/**
	 * Implementation for {@link #deleteFromDatastore(AbstractGAEPojo)}
	 * 
	 * @param persistMgr
	 * @param detachedGAEPojo
	 */
	protected static final void deleteFromDatastore(
			PersistenceManager persistMgr, AbstractGAEPojo detachedGAEPojo) {
		// Make the object non-detached before deleting it
		AbstractGAEPojo attachedGAEPojo = persistMgr
				.makePersistent(detachedGAEPojo);
		// The cache entry is removed before the datastore delete; if the delete then fails, the
		// next read falls through to the datastore and still finds the object.
		MemCacheUtils.deleteFromMemCache(attachedGAEPojo);
		persistMgr.deletePersistent(attachedGAEPojo);
	}

	public static final boolean existsInDatastore(AbstractGAEPojo pojo) {
		PersistenceManager persistMgr = pojo.retrievePMF().getPM();
		try {
			// Closing in finally covers both return paths and exceptions from the lookup.
			return existsInDatastore(persistMgr, pojo);
		} finally {
			persistMgr.close();
		}
	}

	protected static final boolean existsInDatastore(
			PersistenceManager persistMgr, AbstractGAEPojo pojo) {
		boolean returnVal = false;
		// A memcache hit answers true without any datastore read, so a stale cache entry still
		// counts as existing.
		if (MemCacheUtils.existsInMemCache(pojo.getClass(),
				pojo.getPrimaryKey()))
			returnVal = true;
		else
			// check datastore
			if (retrieveDetachedByKey(persistMgr, pojo.getClass(),
					pojo.getPrimaryKey()) != null)
				returnVal = true;
		return returnVal;
	}

	/**
	 * Save or update an object in the datastore (and memcache) after
	 * validating it.
	 * 
	 * @param detachedGAEPojo
	 *            The detached version of the object to save
	 * @param settingsType
	 *            The Settings type
	 * @return true if saved successfully. This currently returns false if the
	 *         validation fails.
	 */
	public static final boolean saveToDatastore(
			AbstractGAEPojo detachedGAEPojo, String settingsType) {
		PersistenceManager persistMgr = null;
		boolean success = false;
		try {
			persistMgr = detachedGAEPojo.retrievePMF().getPM();
			success = saveToDatastore(persistMgr, detachedGAEPojo, settingsType);
		} finally {
			// As in the other wrappers, a null persistMgr makes this close throw a
			// NullPointerException.
			persistMgr.close();
		}
		return success;
	}

	/**
	 * Implementation of
	 * {@link #saveToDatastore(AbstractGAEPojo, String)}
	 * 
	 * @param persistMgr
	 * @param detachedGAEPojo
	 * @param settingsType
	 */
	public static final boolean saveToDatastore(
			PersistenceManager persistMgr, AbstractGAEPojo detachedGAEPojo,
			String settingsType) {

		boolean returnValue = false;
		// An empty message means valid; any other text is logged and nothing is written to the
		// datastore or memcache.
		String message = detachedGAEPojo.isValidString(detachedGAEPojo,
				settingsType);
		if ("".equals(message)) {
			// validation succeeded
			persistMgr.makePersistent(detachedGAEPojo);
			// also add/update in memcache
			MemCacheUtils.addToMemCache(detachedGAEPojo);
			returnValue = true;
		} else {
			LOGGER.warning("Saving to datastore failed due to validation failure: "
					+ message);
		}
		return returnValue;
	}

	/**
	 * Get (detached) all entities of given GAEPojo type. These are added to the
	 * memcache as they are retrieved.
	 * 
	 * @param type
	 *            Type of GAEPojo
	 * @return A Collection containing all detached Objects of this type.
	 *         Further calls to deal with the Objects can be done without the
	 *         need for a PersistanceFactory.
	 */
	public static final <GAEP extends AbstractGAEPojo> Collection<GAEP> retrieveDetachedAllOfType(
			Class<GAEP> type) {
		// A null pm from reflection failure throws a NullPointerException on newQuery, outside the
		// try below.
		PersistenceManager pm = retrievePersistenceManagerThroughReflection(type);
		Query query = pm.newQuery(type);
		Collection<GAEP> results = null;
		try {
			// All rows are detached before the manager is closed in finally, so the objects stay
			// readable afterwards.
			results = pm.detachCopyAll((List<GAEP>)query.execute());
			
			Iterator<GAEP> iter = results.iterator();
			while (iter.hasNext()) {
				AbstractGAEPojo result = iter.next();
				MemCacheUtils.addToMemCache(result);		
			}
		} catch (Exception e) {
			// A JDOFatalUserException is dropped silently and results stays null, so callers must
			// handle a null collection as well as an empty one.
			if (e instanceof JDOFatalUserException) {
				// ignore
			} else {
				LOGGER.warning("Unexpected exception in retrieveDetachedAllOfType "
						+ e);
				e.printStackTrace();
			}
		} finally {
			query.closeAll();
			// The query is closed before the manager because its results belong to pm.
			pm.close();
		}
		return results;
	}

	/**
	 * Wipe the datastore. This wipes everything registered with the given PMF.
	 * Also wipes ALL _vac entities (vaadin session entities)
	 * 
	 * @param gaePMF
	 */
	public static void wipeDatastore(GAEPMF gaePMF) {
		Iterator<Class<? extends AbstractGAEPojo>> iter = gaePMF.GAEPojosManaged().iterator();
		while (iter.hasNext()) {
			Class<? extends AbstractGAEPojo> c = iter.next();
			PersistenceManager persMgr = retrievePersistenceManagerThroughReflection(c);
			Query query = persMgr.newQuery(c);

			// delete
			List<? extends AbstractGAEPojo> results = (List<? extends AbstractGAEPojo>) query.execute();
			try {
				System.out.println("Deleting " + results.size() + " of kind "
						+ c.getSimpleName());
				try {
					// A failure for one kind is logged and the loop goes on to the next managed
					// class, so one bad kind does not stop the wipe.
					persMgr.deletePersistentAll(results);
				} catch (Exception e) {
					LOGGER.warning("Error deleting " + c.getSimpleName()
							+ ": " + e);
				}
			} catch (Exception e) {
				LOGGER.warning("Error getting results size for "
						+ c.getSimpleName() + ": " + e);
			}
			query.closeAll();
			persMgr.close();
		}

		// also wipe ALL _vac entities (vaadin session entities)

		// Get the low-level datastore service
		int count = 0;
		DatastoreService datastore = DatastoreServiceFactory
				.getDatastoreService();
		com.google.appengine.api.datastore.Query q = new com.google.appengine.api.datastore.Query(
				"_vac");
		long starttime = new Date().getTime();
		// Deletes go one by one through the low-level API, so _vac entities are cleared even
		// though no JDO class maps them.
		for (Entity vacEntity : datastore.prepare(q).asIterable()) {
			datastore.delete(vacEntity.getKey());
			count++;

			// ensure does not use too much time
			if (new Date().getTime() > (starttime + 10000))
				break;
		}
		System.out.println("Deleted " + count + " _vac sessions");
	}

	/**
	 * Return the number of instances of given class exist in datastore.
	 * 
	 * @param classType
	 *            The Class you want to count
	 * @return Number of instances in datastore
	 */
	public static <GAEP extends AbstractGAEPojo> long numberOfTypeInDatastore(
			Class<GAEP> classType) {
		long count = 0;
		PersistenceManager pm = DatastoreUtils
				.retrievePersistenceManagerThroughReflection(classType);
		Query query = pm.newQuery(classType);
		try {
			// Every entity is loaded and detached just to be counted, so the cost grows with the
			// size of the kind.
			Collection<GAEP> results = pm.detachCopyAll((List<GAEP>)query.execute());
			count = results.size();
		} finally {
			query.closeAll();
			pm.close();
		}
		return count;
	}

	/**
	 * Get detached GAEPojo by a query string. See PMF section in GAE Developer
	 * guide for more details about the query. This method retrieves query
	 * without parameters.
	 * 
	 * <p>
	 * Example:<br>
	 * <code>
	 * Collection<Vendor> vendors = DatastoreUtils.retrieveDetachedByQuery(Vendor.class, "name!=\"\" && description!=\"\"");
	 * </code>
	 * </p>
	 * 
	 * @param classType
	 *            The Class to retrieve by query
	 * @param queryText
	 *            The query string
	 * @return All results that matches the query
	 */
	public static <GAEP extends AbstractGAEPojo> Collection<GAEP> retrieveDetachedByQuery(
			Class<GAEP> classType, String queryText) {
		PersistenceManager pm = retrievePersistenceManagerThroughReflection(classType);
		try {
			return retrieveDetachedByQuery(pm, classType, queryText);
		} finally {
			// The collection is already detached, so closing pm here leaves the returned objects
			// usable.
			pm.close();
		}
	}

	/**
	 * Get detached GAEPojo by a query string. See PMF section in GAE Developer
	 * guide for more details about the query. This method retrieves query with
	 * parameters.
	 * 
	 * @param classType
	 *            The Class to retrieve by query
	 * @param queryText
	 *            The query string
	 * @param queryParam
	 *            The query parameter value if any
	 * @return All results that matches the query
	 */
	public static <GAEP extends AbstractGAEPojo> Collection<GAEP> retrieveDetachedByQuery(
			Class<GAEP> classType, String queryText, String queryParam) {
		PersistenceManager pm = retrievePersistenceManagerThroughReflection(classType);
		try {
			return retrieveDetachedByQuery(pm, classType, queryText, queryParam);
		} finally {
			pm.close();
		}
	}

	/**
	 * Get detached GAEPojo by a query string. See PMF section in GAE Developer
	 * guide for more details about the query. This method retrieves query
	 * without parameters.
	 * 
	 * <p>
	 * Example:<br>
	 * <code>
	 * Collection<Vendor> vendors = DatastoreUtils.retrieveDetachedByQuery(pm, Vendor.class, "name!=\"\" && description!=\"\"");
	 * </code>
	 * </p>
	 * 
	 * @param pm
	 * @param classType
	 *            The Class to retrieve by query
	 * @param queryText
	 *            The query string
	 * @return All results that matches the query
	 */
	public static <GAEP extends AbstractGAEPojo> Collection<GAEP> retrieveDetachedByQuery(
			PersistenceManager pm, Class<GAEP> classType, String queryText) {
		// An empty parameter means none, so the filter runs without an argument.
		return executeQuery(pm, classType, queryText, "");
	}

	/**
	 * Get detached GAEPojo by a query string. See PMF section in GAE Developer
	 * guide for more details about the query. This method retrieves query with
	 * parameters.
	 * 
	 * @param pm
	 * @param classType
	 *            The Class to retrieve by query
	 * @param queryText
	 *            The query string
	 * @param queryParam
	 *            The query parameter value if any
	 * @return All results that matches the query
	 */
	public static <GAEP extends AbstractGAEPojo> Collection<GAEP> retrieveDetachedByQuery(
			PersistenceManager pm, Class<GAEP> classType, String queryText,
			String queryParam) {
		return executeQuery(pm, classType, queryText, queryParam);
	}

	private static <GAEP extends AbstractGAEPojo> Collection<GAEP> executeQuery(
			PersistenceManager pm, Class<GAEP> classType, String queryText,
			String queryParam) {
		final String trimQ = StringUtils.trimToEmpty(queryText);
		final String trimP = StringUtils.trimToEmpty(queryParam);
		Query query = null;
		Collection<GAEP> results = null;
		try {
			// a query starting with "select" is a complete single-string query,
			// anything else is used as a filter on the given class
			if (StringUtils.startsWith(trimQ, "select")) {
				query = pm.newQuery(trimQ);
				// A full single-string query ignores queryParam, which is only applied in the
				// filter branch.
				results = pm.detachCopyAll((List<GAEP>)query.execute());
			} else {
				query = pm.newQuery(classType);
				query.setFilter(trimQ);
				// An empty parameter is not passed, so a filter that declares no parameters gets
				// no argument.
				results = pm.detachCopyAll((List<GAEP>)("".equals(trimP) ? query.execute() : query.execute(trimP)));
			}
		} catch (Exception e) {
			if (e instanceof JDOFatalUserException) {
				// ignore
			} else {
				LOGGER.warning("Unexpected exception in executeQuery " + e);
				e.printStackTrace();
			}
		} finally {
			if (query != null)
				query.closeAll();
		}
		// Null on a swallowed exception, otherwise the detached results.
		return results;
	}

}
