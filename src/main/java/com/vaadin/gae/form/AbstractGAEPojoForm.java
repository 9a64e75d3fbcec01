/*
 * Base for buffered Vaadin forms over a POJO, with each subclass supplying the item reset, the
 * commit hook, the button caption and the failure message. The constructor makes the field factory
 * and the footer, and subclasses then call setNewFormItem or setFormItem to bind a bean. commit
 * pushes field values into the bean and runs commitAction. It then either fires
 * SuccessfulFormCommitEvent and resets, or shows the subclass's failure text as a component error.
 */
package com.vaadin.gae.form;

import com.vaadin.data.Buffered;
import com.vaadin.data.Validator;
import com.vaadin.data.util.BeanItem;
import com.vaadin.gae.display.GAEPojoDisplaySettings;
import com.vaadin.gae.field.GAEPojoFormFieldFactory;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.Form;
import com.vaadin.ui.FormFieldFactory;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.SuccessfulFormCommitEvent;

import java.util.logging.Logger;

public abstract class AbstractGAEPojoForm<GAEP extends AbstractGAEPojo> extends Form
{
	private static final long serialVersionUID = 1600727273749242711L;
	protected static final Logger LOGGER = Logger.getLogger(AbstractGAEPojoForm.class.getName());
	
	protected BeanItem<GAEP> formGAEPojo = null;
	protected GAEP formItem = null;
	private GAEP successfullyCommitedItem = null;
	protected HorizontalLayout formFooterButtonBar;
	private FormFieldFactory customFormFieldFactory = null;
	protected final GAEPojoDisplaySettings settings;
	private final Class<GAEP> type;
	
	public AbstractGAEPojoForm(Class<GAEP> gaePojoClass, GAEPojoDisplaySettings settings)
	{
		this.type = gaePojoClass;
		this.settings = settings;
		customFormFieldFactory = new GAEPojoFormFieldFactory<GAEP>(type);
		
		// createFooter runs here, during construction, so any override and getCommitButtonCaption
		// run before subclass field initializers.
		formFooterButtonBar = createFooter();
	}

	protected abstract void resetForm();
	
	protected abstract String getCommitFailErrorMessage();
	
	protected abstract String getCommitButtonCaption();
	
	protected abstract boolean commitAction();
	
	@Override
	public final void commit()
	{
		try
		{
			super.commit();
			successfullyCommitedItem = formGAEPojo.getBean();
			/* hook to handle save/add action  */
			if(commitAction()){
				// Fired before resetForm swaps the bean, and getSuccessfullyCommitedItem still
				// returns the saved bean afterwards.
				fireEvent(new SuccessfulFormCommitEvent(this));
				resetForm();
			}
			else {
				this.setComponentError(new UserError(getCommitFailErrorMessage()));
			}
		}
		catch (Exception exception) {
			// Invalid-value and source exceptions count as failed validation and are dropped
			// silently; only other exceptions are logged.
			if ( !(exception instanceof Validator.InvalidValueException) &&
				 !(exception instanceof Buffered.SourceException) ) {
				// we aren't expecting this type of exception, so log the exception
				LOGGER.warning("Unexpected exception committing from " + exception);
			}
			// otherwise, the exception just indicates that form validation failed, so it is ignored
		}
	}
	
	public final AbstractGAEPojo getSuccessfullyCommitedItem() {
		return successfullyCommitedItem;
	}
	
	@Override
	public void discard() throws Buffered.SourceException
	{
		resetForm();
		this.setComponentError(null);
		this.setValidationVisible(false);
	}
	
	protected final void setNewFormItem()
	{
		try {
			// Needs an accessible no-argument constructor; on failure the warning is the only
			// outcome and the previous bean stays bound.
			formItem = type.newInstance();
			setFormItem(formItem);
		}
		catch (Exception exception) {
			LOGGER.warning("Exception possibly due to creating new instance with reflection " + exception);
		}
	}
	
	protected final void setFormItem(GAEP formItem)
	{
		formGAEPojo = new BeanItem<GAEP>(formItem);
		this.setFormFieldFactory(customFormFieldFactory);
		if (settings.orderList != null) {
			this.setItemDataSource(formGAEPojo, settings.orderList);
		}
		this.setImmediate(true);
	}
	
	protected HorizontalLayout createFooter()
	{
		// With write-through off, field edits stay buffered until commit, so Clear can drop them.
		this.setWriteThrough(false);
		HorizontalLayout footer = new HorizontalLayout();
		// The buttons call discard and commit by method name through reflection, so renaming
		// either method breaks the buttons.
		Button clearButton = new Button( "Clear Form", this, "discard");
		Button commitButton = new Button( getCommitButtonCaption(), this, "commit");
		
		Label spacer = new Label("");
		spacer.setWidth("100%");
		
		footer.setHeight("30px");
		footer.setWidth("230px");
		
		footer.addComponent(commitButton);
		footer.addComponent(spacer);
		footer.setExpandRatio(spacer, 1f);
		footer.addComponent(clearButton);
		return footer;
	}
	
	public GAEPojoDisplaySettings getSettings() {
		return settings;
	}
	
	
}
