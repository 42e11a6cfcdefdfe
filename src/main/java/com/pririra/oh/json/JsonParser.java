/*
 * Builds instances of caller-chosen classes from a JSON response by walking the tree recursively
 * and filling their declared fields through reflection. The constructor keeps the raw text, and
 * parseList stores the map from key name to class, then walks from the root object or array. When
 * a key or array name is in the map, a new instance is created, appended to the shared result list
 * and made current, and its declared fields become the lookup table for the scalar values beneath
 * it. The previous class, object and fields are restored once that subtree is done. An "errors"
 * member makes the parse end in an exception.
 */
package com.pririra.oh.json;

import android.util.Log;

import com.pririra.oh.model.AccessLockedException;
import com.pririra.oh.model.TimeoutException;
import com.pririra.oh.service.ServiceException;
import com.pririra.oh.utils.NumberUtils;
import com.pririra.oh.xml.AccessDeniedException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The walk state lives in instance fields with no synchronisation, so one parse must finish before
 * another starts on the same instance.
 */
public class JsonParser {

	private final String input;
	/**
	 * Receives scalar values. It stays null until a mapped key is reached, so values above the
	 * first mapped key are ignored.
	 */
	private Object currentObject;
	/**
	 * Holds only the declared fields of currentClass, not inherited ones, keyed by field name.
	 */
	private Map<String, Field> fields = new HashMap<String, Field>();
	private boolean isError;
	private StringBuilder error = new StringBuilder();
	private Class<?> currentClass;
	/**
	 * Collects every created instance, nested ones included, in creation order.
	 */
	private List<Object> list;
	/**
	 * Key that starts a fresh instance of currentClass when the matching field is already filled.
	 */
	private String addOnDuplicateValue;
	private Map<String, Class<?>> elementNames;
	private boolean accessDenied;
	private boolean isTimeout;

	private static final String TAG = JsonParser.class.getSimpleName();
	private static final String ERRORS = "errors";
	private static final String LOCKED = "too many login attempts";
	private static final String DENIED = "denied";
	/**
	 * Checked in this order; the first non-empty entry becomes the exception message.
	 */
	static final String[] ERROR_KEYS = {
		"invalidTimeForOrder",
		"order.price", "leg.price", "order.symbol", "stopPrice", "modify", "margin", "price", "quantity", "orderType"
	};

	/**
	 * The raw text is passed to BaseOrderRequestParser.checkErrors before it is stored; no parsing
	 * happens until parseList.
	 */
	public JsonParser(String rsp) throws IOException, JSONException {
		BaseOrderRequestParser.checkErrors(rsp);
		input = rsp;
	}

	/**
	 * Relies on elementNames, which is only assigned by parseList. Returns null for any unmapped
	 * name.
	 */
	private Class<?> getClass(String name) {
		for (String k : elementNames.keySet()) {
			if (k.equals(name)) {
				return elementNames.get(k);
			}
		}
		return null;
	}

	/**
	 * Only klass is mapped, so every listed instance is a klass and the cast holds. Returns null
	 * when no key matched.
	 */
	public Object parseObject(Class<?> klass, String topElementName) throws IOException, JSONException {
		parseList(klass, topElementName, null);
		return list == null || list.size() == 0 ? null : klass.cast(list.get(0));
	}

	public List<?> parseList(Class<?> klass, String topElementName, String addOnDuplicateValue)
		throws IOException, JSONException {
		
		Map<String, Class<?>> map = new HashMap<String, Class<?>>();
		map.put(topElementName, klass);
		return parseList(map, addOnDuplicateValue);
	}

	/**
	 * The error flags are checked only after the whole tree is walked, so a failed parse discards
	 * the list.
	 */
	public List<?> parseList(Map<String, Class<?>> elementNames, String addOnDuplicateValue) throws IOException, JSONException {

		this.elementNames = elementNames;
		this.addOnDuplicateValue = addOnDuplicateValue;
		list = new ArrayList<Object>();
		long startTime = System.currentTimeMillis();

		// Only a '[' at the very first character selects the array path.
		if (input.startsWith("[")) {
			// A top-level array has no name, so its elements map to no class by their position.
			parseJson(null, new JSONArray(input));
		} else {
			parseJson(new JSONObject(input));
		}

		long endTime = System.currentTimeMillis();
		long duration = endTime - startTime;
		Log.i(TAG, "Parsed " + list.size() + " objects of type " + elementNames + " in " + duration + " millis");
		if(accessDenied) throw new AccessDeniedException("Invalid username/password combination");
		if(isTimeout) throw new TimeoutException("service request is timed out, please retry");
		if(isError) throw new ServiceException(error.toString(), 500);
		return list;
	}


	/**
	 * If the array's name maps to a class, each element gets its own fresh instance.
	 */
	private void parseJson(String name, JSONArray jsonArray) throws JSONException, ServiceException {
		Class<?> klass = null;
		if (name != null && name.length() > 0) {
			klass = getClass(name);
		}
		
		Class<?> savedClass = currentClass;
		Object savedObject = currentObject;
		Map<String, Field> savedFields = null;

		// Must mirror the condition at the restore below, because savedFields stays null
		// otherwise.
		if (klass != null && jsonArray.length() > 0) {
			savedFields = new HashMap<String, Field>(fields);
			try {
				currentClass = klass;
				fields.clear();
				for (Field f : klass.getDeclaredFields()) {
					fields.put(f.getName(), f);
				}
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException("Failed to instantiate " + klass, e);
			}
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			if (klass != null) {
				try {
					// The instance is created and listed before the element's content is parsed
					// into it.
					currentObject = klass.newInstance();
					list.add(currentObject);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException("Failed to instantiate " + klass, e);
				}
			}

			// getString returns an element's JSON text, so the first character tells an object or
			// array from a plain value.
			String element = jsonArray.getString(i);
			
			if( element.startsWith("{") ) {
				parseJson(jsonArray.getJSONObject(i));
			} else if( jsonArray.getString(i).startsWith("[")) {
				parseJson(name, jsonArray.getJSONArray(i));
			} else {
				// Wrap the plain value as a single-entry object keyed by the array name
				JSONObject wrapped = new JSONObject();
				// For an unmapped name such as "tags":["a","b"], each element assigns the field
				// "tags" in turn, leaving "b".
				wrapped.put(String.valueOf(name), element);
				parseJson(wrapped);
			}
		}

		currentClass = savedClass;
		currentObject = savedObject;

		if (klass != null && jsonArray.length() > 0) {
			fields.clear();
			fields.putAll(savedFields);
		}
	}
	
	
	/**
	 * Parses one object. Scalars go to currentObject, and nested objects and arrays recurse.
	 */
	private void parseJson(JSONObject jsonObject) throws JSONException, ServiceException {

		JSONArray names = jsonObject.names();
		String action = null;
		boolean pushedClass = false, pushedObject = false;
		Class<?> savedClass = currentClass;
		Object savedObject = currentObject;
		Map<String, Field> savedFields = null;
		
		// names() is null for an empty object
		for (int i = 0; names != null && i < names.length(); i++) {
			String name = names.getString(i);
			// Marks the error before checkErrors, whose branches depend on isError.
			if (name.equals(ERRORS)) {
				isError = true;
				JSONObject error = jsonObject.getJSONObject(name);
				checkErrors(error);

			} else if (name.equals("action")) {
				// Affects only keys that come after "action" in names() order.
				action = jsonObject.getString(name);

			} else {

				Class<?> klass = getClass(name);
				if (klass == null && action != null) {
					klass = getClass(action);
				}
				
				if (klass != null) {
					try {
						currentClass = klass;
						// Every mapped key creates an instance, even when its value is a plain
						// scalar.
						currentObject = klass.newInstance();
						list.add(currentObject);
						pushedClass = true;

						// only the first mapped key saves the enclosing object's fields
						if (savedFields == null) {
							// Later mapped keys in the same object reuse this snapshot, so the
							// restore returns to the enclosing object's fields.
							savedFields = new HashMap<String, Field>(fields);
						}
						fields.clear();
						
						for (Field f : klass.getDeclaredFields()) {
							fields.put(f.getName(), f);
						}

					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						throw new RuntimeException("Failed to instantiate " + klass, e);
					}
					
				} else if (addOnDuplicateValue != null && addOnDuplicateValue.equals(name) && currentClass != null) {

					Field f = fields.get(name);
					if (f != null) {
						try {
							f.setAccessible(true);
							// Example: when the field already holds "A", a new instance of the
							// same class is listed and the incoming value fills it instead.
							if (f.get(currentObject) != null) {
								currentObject = currentClass.newInstance();
								pushedObject = true;
								list.add(currentObject);
							}
						} catch (Exception e) {
							throw new RuntimeException("Failed to create new object on duplicate for " + currentObject, e);
						}
					}
				}

				// getString also returns nested objects and arrays as text, so the first character
				// decides the branch.
				String value = jsonObject.getString(name);

				if( value.startsWith("{")) {
					parseJson(jsonObject.getJSONObject(name));
					
				} else if( value.startsWith("[")) {
					parseJson(name, jsonObject.getJSONArray(name));
					
				} else if (currentObject != null) {

					Field f = fields.get(name);
					if (f != null) {
						try {
							// Returns false for an empty value or an unhandled field type. Only
							// the second case is logged.
							if (!set(f, value.trim())) {
								if (value.trim().length() > 0) {
									Log.w(TAG, "#################Failed to set empty value for " + f + " to " + value + " type " + f.getType());
								}
							} else if ("transaction".equals(name)) {
								// After a successful set, a "transaction" value is also copied
								// into "txn" when that field exists.
								f = fields.get("txn");
								if( f != null ) {
									set(f, value.trim() );
								}
							}
						} catch (RuntimeException e) {
							throw e;
						} catch (Exception e) {
							throw new RuntimeException("Failed to set value for " + f + " to " + value, e);
						}
					} else {
						Log.i(TAG, "#################Could not find field for " + name + "/" + value + " in " + currentObject);
					}
				}
			}
		}
		
		// Pop out of the nested state
		if (pushedClass) {
			// When both flags are set, savedObject is the same value, so this branch covers
			// pushedObject too.
			currentClass = savedClass;
			currentObject = savedObject;
			fields.clear();
			fields.putAll(savedFields);

		} else if (pushedObject) {
			currentObject = savedObject;
		}
	}

	/**
	 * Runs after isError is set, so the first entry always throws. An empty errors object leaves
	 * parseList to throw instead.
	 */
	private void checkErrors(JSONObject error) throws JSONException, ServiceException {
		
		JSONArray names = error.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			String name = names.getString(i);
			String value = error.getString(name);
			if (value.contains(LOCKED)) throw new AccessLockedException();
			if(value.contains(DENIED)) {
				throw new AccessDeniedException("Invalid username/password combination");
			} else 	if(isTimeout) {
				throw new TimeoutException("service request is timed out, please retry");
			} else if (isError) {
				// Looks these keys up in the whole errors object, not in the current entry. With
				// no match, the full object text becomes the message.
				for (String k : ERROR_KEYS) {
					String errorValue = error.optString(k);
					if (errorValue != null && errorValue.length() > 0) {
						throw new ServiceException(errorValue, 500);
					}
				}
				throw new ServiceException(error.toString(), 500);
			}
		}
	}

	/**
	 * Returns true only after a store. It returns false for an empty value, a null currentObject
	 * or an unhandled type such as a collection.
	 */
	private boolean set(Field f, String value) throws NumberFormatException, IllegalArgumentException, IllegalAccessException {
		f.setAccessible(true);
		if (currentObject != null && value != null && value.length() != 0) {
			if( "security_keys".equals(f.getName()) ) {
				Log.i("X","X");
			}
			try {
				if (f.getType() == String.class) {
					f.set(currentObject, value);
					return true;
				} else if (f.getType() == Long.class) {
					f.set(currentObject, Long.valueOf(value));
					return true;
				} else if (f.getType() == long.class) {
                    try {
                        f.setLong(currentObject, Long.parseLong(value));
                    } catch (NumberFormatException e) {
                        // When the plain parse rejects the text, whatever NumberUtils.parseLong
                        // returns is stored.
                        f.setLong(currentObject, NumberUtils.parseLong(value));
                    }
					return true;
				} else if (f.getType() == Integer.class || f.getType() == int.class) {
                    try {
                        f.set(currentObject, Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        f.set(currentObject, NumberUtils.parseInt(value));
                    }
					return true;
				} else if (f.getType() == Boolean.class || f.getType() == boolean.class) {
					// Any text other than "true", in any case, gives false, so this branch never
					// throws.
					f.set(currentObject, Boolean.valueOf(value));
					return true;
				} else if (f.getType() == Byte.class || f.getType() == byte.class) {
					// The int is narrowed, so "300" stores 44.
					f.set(currentObject, (byte) Integer.parseInt(value));
					return true;
				} else if (f.getType() == Character.class || f.getType() == char.class) {
					// Takes a numeric code, so "65" stores 'A', while "A" fails to parse.
					f.set(currentObject, (char) Integer.parseInt(value));
					return true;
				} else if (f.getType() == Double.class || f.getType() == double.class) {
					f.set(currentObject, Double.valueOf(value));
					return true;
				} else if (f.getType() == Float.class || f.getType() == float.class) {
					f.set(currentObject, Float.valueOf(value));
					return true;
				} else if (f.getType() == Short.class || f.getType() == short.class) {
					// The int is narrowed, so "70000" stores 4464.
					f.set(currentObject, (short) Integer.parseInt(value));
					return true;
				}
			} catch (NumberFormatException e) {
				// Number parse failures propagate unchecked, with the field, the value and the
				// target object in the message.
				throw new RuntimeException("Failed to parse number " + f + ": " + value + " in " + currentObject,
						e);
			}
		}
		return false;
	}
}
