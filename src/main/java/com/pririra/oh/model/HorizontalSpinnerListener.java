package com.pririra.oh.model;

/**
 * Listener for selections made in the horizontal spinner widget.
 */
public interface HorizontalSpinnerListener {

	/**
	 * Call-back for when an object in the spinner has been selected.
	 * 
	 * @param selectedObject
	 *            the object which was selected.
	 * @param position
	 *            the position of the selected object.
	 */
	public void selectedSpinnerObject(Object selectedObject, int position);
}
