/*
 * Base class for JDO-persisted pojos on App Engine that bases equality, hashing, ordering and
 * string form on reflection over the object's fields, minus the names returned by
 * propertiesToExcludeFromReflectionBuilders. The constructor caches the sorted bean property names
 * once. isValidString, and through it validate and isValid, walks that set to look up per-property
 * validators, and touchFetchGroupCollections walks it to read collection sizes. JDO invokes
 * jdoPreStore and jdoPreDetach, which both run that touch step, so lazily fetched collections are
 * read before the object is stored or detached. Saving, copying and property access go through
 * DatastoreUtils and GAEPojoPropertyUtils.
 */
package com.vaadin.gae.pojo;

import com.vaadin.data.Validator;
import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.util.DatastoreUtils;
import com.vaadin.gae.util.GAEPMF;
import com.vaadin.gae.util.GAEPojoPropertyUtils;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.jdo.annotations.PrimaryKey;
import javax.jdo.listener.DetachCallback;
import javax.jdo.listener.StoreCallback;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Use this as the basis for any Persistent Object subclass.
 * 
 * hashCode, compareTo, and equals(Object o) use all reflected properties
 * excluding properties GAE/JDO use to manage the persisted object.
 */
public abstract class AbstractGAEPojo implements Comparable<Object>, Validator,
        Serializable, StoreCallback, DetachCallback {

    private static final long serialVersionUID = 560907521889903984L;

    /**
     * Shared logger; calcMD5Hash reports a missing MD5 algorithm here instead of throwing.
     */
    protected static final Logger LOGGER = Logger
            .getLogger(AbstractGAEPojo.class.getName());

    /**
     * Salt string for subclasses to pass to calcMD5Hash as hashSalt.
     */
    protected final static String SALT = "GAEPojoSaLt";
    /**
     * Sorted property names of this bean, fixed at construction and returned directly by
     * retrieveProperties; its name is among the reflection exclusions so it never affects
     * equality, hashing or ordering.
     */
    private final Set<Object> reflectedPropertySet;

    public AbstractGAEPojo() {
        // BeanMap keys are the readable bean property names of the runtime subclass; the TreeSet
        // sorts them, so validation and collection touching visit properties in alphabetical
        // order, e.g. "address" before "name".
        reflectedPropertySet = new TreeSet<Object>(new BeanMap(this).keySet());
        // Drops the property backed by getClass(), which every bean exposes.
        reflectedPropertySet.remove("class");
    }

    /**
     * Subclasses supply the persistence manager factory wrapper for their datastore.
     */
    public abstract GAEPMF retrievePMF();

    /**
     * This method excludes various properties populate by GAE and JDO. You may
     * add more properties, but you *must* call super to include the properties
     * defined below.
     */
    public String[] propertiesToExcludeFromReflectionBuilders() {
        return new String[] { "jdoFlags", "jdoStateManager",
                "jdoDetachedState", "class", "reflectedPropertySet" };
    }

    /**
     * Subclasses return names of collection properties that touchFetchGroupCollections must not
     * read, leaving them lazily loaded; the default empty array lets it touch every collection
     * property.
     */
    protected String[] CollectionsToExcludeFromDefaultFetchGroup() {
        return new String[0];
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this,
                propertiesToExcludeFromReflectionBuilders());
    }

    @Override
    public int compareTo(Object obj) {

        return CompareToBuilder.reflectionCompare(this, obj,
                propertiesToExcludeFromReflectionBuilders());
    }

    /**
     * Identity short-circuits; otherwise fields are compared reflectively with the same exclusions
     * as hashCode, keeping the two consistent.
     */
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        } else {
            return EqualsBuilder.reflectionEquals(this, other,
                    propertiesToExcludeFromReflectionBuilders());
        }
    }

    @Override
    public String toString() {

        // Passing the runtime class as reflectUpToClass limits output to fields declared in that
        // class, so superclass fields such as reflectedPropertySet are not shown; the two false
        // flags leave out transient and static fields.
        ReflectionToStringBuilder rtsb = new ReflectionToStringBuilder(this,
                ToStringStyle.SIMPLE_STYLE, null, getClass(), false, false);
        rtsb.setExcludeFieldNames(propertiesToExcludeFromReflectionBuilders());
        return rtsb.toString();
    }

    public AbstractGAEPojo createCopy() {
        return DatastoreUtils.createDetachedCopy(this);
    }

    /**
     * Validates this pojo with the add settings and stores it.
     * 
     * @return true if saved, false if validation failed
     */
    public boolean save() {
        // Validation uses the add display settings, the same settings validate and isValid use.
        return DatastoreUtils.saveToDatastore(this,
                AbstractDisplaySettingsFactory.ADD_SETTINGS);
    }

    public Set<Object> retrieveProperties() {
        return reflectedPropertySet;
    }

    @Override
    public void validate(Object value) throws InvalidValueException {
        // Accepts values of this pojo's class or a subclass; any other class is rejected with a
        // message naming it.
        if (this.getClass().isAssignableFrom(value.getClass())) {
            String message = isValidString((AbstractGAEPojo) value,
                    AbstractDisplaySettingsFactory.ADD_SETTINGS);
            // An empty message from isValidString means every validator passed; any other message
            // becomes the exception text.
            if (!"".equals(message))
                throw new Validator.InvalidValueException(message);
        } else {
            // wrong class
            throw new Validator.InvalidValueException("Validation of " + value
                    + " failed because it is of class " + value.getClass());
        }

    }

    @Override
    public boolean isValid(Object value) {
        // Same check as validate, but reports failure as false instead of throwing.
        if (this.getClass().isAssignableFrom(value.getClass())) {
            String message = isValidString((AbstractGAEPojo) value,
                    AbstractDisplaySettingsFactory.ADD_SETTINGS);
            if ("".equals(message))
                return true;
        }

        return false;
    }

    /**
     * Returns "" when valid; otherwise the message for the first failing property in sorted name
     * order, or a type-mismatch message. Example: if "age" and "name" both fail, only "Validation
     * failed on property age" is returned.
     */
    public <GAEP extends AbstractGAEPojo> String isValidString(GAEP value,
            String settingsType) {
        if (this.getClass().isAssignableFrom(value.getClass())) {
            Set<Object> properties = value.retrieveProperties();
            Iterator<Object> iter = properties.iterator();
            Validator v = null;
            Object prop = null;
            while (iter.hasNext()) {
                prop = iter.next();
                v = GAEPojoPropertyUtils.retrievePropertyValidator(value,
                        prop.toString(), settingsType);

                // Properties with no validator for settingsType are skipped rather than failing.
                if (v != null) {
                    if (!v.isValid(GAEPojoPropertyUtils.retrievePropertyValue(
                            value, prop.toString()))) {
                        return "Validation failed on property " + prop;
                    }
                }
            }
        } else {
            return "Not of type " + this.getClass().getSimpleName();
        }

        return "";
    }

    public Object getPrimaryKey() {
        // getDeclaredFields covers only the runtime class, so a PrimaryKey field declared in a
        // superclass is not found and null is returned; the first annotated field wins.
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (Field fld : declaredFields) {
            Annotation[] annotations = fld.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation instanceof PrimaryKey) {
                    try {
                        // Allows a private key field to be read; access failures are printed and
                        // the search goes on through the remaining annotations and fields.
                        fld.setAccessible(true);
                        return fld.get(this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same search as getPrimaryKey, returning the field name instead of its value.
     */
    protected String getPrimaryKeyPropName() {
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (Field fld : declaredFields) {
            Annotation[] annotations = fld.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation instanceof PrimaryKey) {
                    return fld.getName();
                }
            }
        }

        return null;
    }

    /**
     * You may override this if the Object does not have a nice String
     * representation
     */
    public String getPrimaryDisplayField() {
        return this.getPrimaryKey().toString();
    }

    protected static String calcMD5Hash(String stringToHash, String hashSalt) {
        String md5Hash = "";
        // The salt is prepended to the input before hashing; getBytes uses the platform default
        // charset.
        String saltedPassword = hashSalt + stringToHash;
        // MD5
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(saltedPassword.getBytes());
            // convert the byte to hex format
            md5Hash = new BigInteger(1, digest.digest()).toString(16);
            // Left-pads to the full 32 hex digits; the 31-digit result above gains one leading
            // "0".
            while (md5Hash.length() < 32) {
                md5Hash = "0" + md5Hash;
            }
        } catch (NoSuchAlgorithmException nsae) {
            // On failure the method returns the empty string rather than a hash.
            LOGGER.warning(nsae.toString());
        }

        return md5Hash;
    }

    /***************** Store Lifecycle Callbacks ****************************************/
    public void jdoPreStore() {
        // JDO calls this before writing the object, so collection properties are read first.
        touchFetchGroupCollections();
    }

    /***************** Store Lifecycle Callbacks ********************************************/

    /************************** Detach Callbacks ****************************************/

    public void jdoPostDetach(Object detached) {
        // do nothing
    }

    public void jdoPreDetach() {
        // Runs before detachment so collection properties are read while the object is still
        // attached.
        touchFetchGroupCollections();
    }

    /************************** Detach Callbacks ****************************************/

    /**
     * Iterate thru Collections in Fetch Group and trigger the lazy Fetching by
     * reading the size
     * 
     */
    @SuppressWarnings("unchecked")
    protected void touchFetchGroupCollections() {

        Iterator<Object> iter = retrieveProperties().iterator();
        List<String> exclude = Arrays
                .asList(CollectionsToExcludeFromDefaultFetchGroup());
        while (iter.hasNext()) {
            // Property names come from BeanMap keys, which are strings, so the cast holds.
            String propName = (String) iter.next();
            if (!exclude.contains(propName)) {
                Class<?> retType = GAEPojoPropertyUtils
                        .retrievePropertyReturnType(this, propName);
                // Properties with no resolved return type or a non-Collection type are skipped.
                if (retType != null
                        && Collection.class.isAssignableFrom(retType)) {
                    Collection c = (Collection) GAEPojoPropertyUtils
                            .retrievePropertyValue(this, propName);
                    // A null collection is left alone.
                    if (c != null) {
                        c.size(); // touch the collection / loads it if not
                                  // already loaded
                    }
                }
            }
        }

    }

}
