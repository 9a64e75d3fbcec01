package com.vaadin.ui;

import com.vaadin.gae.form.AbstractGAEPojoForm;
import com.vaadin.gae.pojo.AbstractGAEPojo;

/**
 * Fired by an AbstractGAEPojoForm once its commit action has succeeded; the source is the form.
 */
public class SuccessfulFormCommitEvent extends Component.Event {

	private static final long serialVersionUID = 3311584541946530826L;

	public SuccessfulFormCommitEvent(AbstractGAEPojoForm<? extends AbstractGAEPojo> form) {
		super(form);
	}

	/**
	 * The cast holds because the only constructor passes the form as the event source, so
	 * getSource() is always such a form.
	 */
	@SuppressWarnings("unchecked")
	public AbstractGAEPojoForm<? extends AbstractGAEPojo> getGAEPojoForm() {
		return (AbstractGAEPojoForm<? extends AbstractGAEPojo>) getSource();
	}
}
