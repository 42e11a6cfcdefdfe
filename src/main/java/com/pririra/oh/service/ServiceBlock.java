/*
 * Callback receiving either a result of type T or the exception that prevented it.
 */
package com.pririra.oh.service;

public interface ServiceBlock<T> {
	void succeeded(T result);
	void failed(Exception exception);
}
