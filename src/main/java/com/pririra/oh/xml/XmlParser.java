/*
 * Builds Java objects from an XML response string by SAX parsing, with this instance as its own
 * content handler. Elements whose name, or whose "action" attribute, is a key of the
 * element-to-class map get a new instance. Same-named declared fields are filled by reflection
 * from attributes and trimmed element text. startElement pushes the enclosing class and object
 * onto two stacks, and endElement adds the finished object to the result list and restores the
 * enclosing one. Text inside an "errors" element is collected separately and, once parsing ends,
 * makes parseList throw instead of returning objects.
 */
package com.pririra.oh.xml;

import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.model.AccessLockedException;
import com.pririra.oh.model.TimeoutException;
import com.pririra.oh.service.ServiceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {
  private final static String ERRORS = "errors"; 
  /**
   * Each of these texts is compared with the whole accumulated error text, so a longer or
   * differently cased message matches none of them and ends as the generic service error.
   */
  private final static String TIMEOUT = "timeout";
  private final static String DENIED = "denied";
  private final static String LOCKED ="too many login attempts";
  /**
   * One factory is shared; each parse call gets a new parser from it.
   */
  private static final SAXParserFactory spf = SAXParserFactory.newInstance();
	private final String input;
	/**
	 * Holds element text until the next end tag, so text before a child is kept: in
	 * <a>x<b>y</b>z</a>, field b gets "xy" and field a gets "z".
	 */
	private StringBuilder builder;
	/**
	 * Objects are added at their end tags, so a nested object is listed before the object that
	 * encloses it.
	 */
	private List<Object> list;
  private Object currentObject;
  private Class<?> currentClass;
	/**
	 * Only fields declared by the current class itself, keyed by name; it is rebuilt whenever the
	 * current class changes.
	 */
	private Map<String, Field> fields = new HashMap<String, Field>();
	private Stack<Object> objects = new Stack<Object>();
	private Stack<Class<?>> classes = new Stack<Class<?>>();
	private Map<String, Class<?>> elementNames;
	/**
	 * Keyed by element name, so endElement can find the class again from the action seen at the
	 * start tag.
	 */
	private Map<String, String> elementActions = new HashMap<String, String>();
	private String addOnDuplicateValue;
  /**
   * True only between the start and end of an errors element, while isError stays set for the rest
   * of the parse.
   */
  private boolean parsingErrorField;
  private boolean isError;
  private boolean accessDenied;
  private boolean isTimeout;
  private boolean accessLocked;
  private StringBuilder error = new StringBuilder();

	/**
	 * Only keeps the text; nothing is parsed until parseList is called.
	 */
	public XmlParser(String rsp) throws IOException {
		super();
		this.input = rsp;
	}

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    // The text buffer and result list are made new for every document.
    builder = new StringBuilder();
    list = new ArrayList<Object>();
  }

	/**
	 * Exact-match lookup of an element name or action in the current map; null when absent.
	 */
	private Class<?> getClass(String name) {
		Class<?> c = null;
		for (String k : elementNames.keySet()) {
			if (k.equals(name)) {
				c = elementNames.get(k);
				break;
			}
		}
		return c;
	}

  @Override
  public void startElement(String uri, String localName, String name,
      Attributes atts) throws SAXException {
    super.startElement(uri, localName, name, atts);
    String action = atts.getValue("action");
    
    if (localName.compareTo(ERRORS) == 0 || name.compareTo(ERRORS) == 0) {
      isError = true;
      parsingErrorField = true;
    } else {
      // The element name is tried first; the action attribute is only a fallback.
      Class<?> klass = getClass(localName);
      if (klass == null && action != null) {
        elementActions.put(localName, action);
        klass = getClass(action);
      }
      if (klass != null) {
        try {
          // the stacks keep the enclosing class and object, which endElement brings back
          classes.push(currentClass);
          currentClass = klass;
          objects.push(currentObject);
          currentObject = klass.newInstance();
          // The fields of the enclosing class are rebuilt from its class when endElement pops it.
          fields.clear();
          for (Field f : klass.getDeclaredFields()) {
            fields.put(f.getName(), f);
          }
        } catch (RuntimeException e) {
          throw e;
        } catch (Exception e) {
          throw new RuntimeException("Failed to instantiate " + klass, e);
        }
        setValuesFromAttributes(atts);
      } else {
        // Attributes of an element without a class fill fields of the current object.
        setValuesFromAttributes(atts);
        // a repeated element that is already set starts a new object of the current class
        if (addOnDuplicateValue != null && addOnDuplicateValue.equals(localName) && currentClass != null) {
          Field field = fields.get(localName);
          if (field != null) {
            try {
              field.setAccessible(true);
              // A primitive field reads back as a boxed value that is never null, so for it every
              // repeat starts a new object. With a String field "item", the first <item> keeps the
              // object; the second, after the first set the field, lists it and starts a fresh
              // one.
              if (field.get(currentObject) != null) {
                list.add(currentObject);
                currentObject = currentClass.newInstance();
              }
            } catch (Exception e) {
              throw new RuntimeException("Failed to create new object on duplicate for " + currentObject, e);
            }
          }
        }
      }
    }
  }

  private void setValuesFromAttributes(Attributes atts) {
    if (fields != null) {
      for (Field field : fields.values()) {
        String value = atts.getValue(field.getName());
        if (value != null) {
          try {
            // Blank values and unsupported field types only log. Number format errors are runtime
            // exceptions and pass through unchanged; only checked reflection errors are wrapped.
            if (!set(field, value.trim())) {
              Log.e("XmlParser", "Failed to set empty value for " + field + " from attribute " + value + " type " + field.getType());
            }
          } catch (RuntimeException e) {
            throw e;
          } catch (Exception e) {
            throw new RuntimeException("Failed to set value for " + field + " from attribute " + value, e);
          }
        }
      }
    }
  }

	@Override
	public void endElement(String uri, String localName, String name)
      throws SAXException {
		super.endElement(uri, localName, name);
    
    if (localName.compareTo(ERRORS) == 0 || name.compareTo(ERRORS) == 0) {
      parsingErrorField = false;
    }
    
		// After any errors element, end tags no longer finish or restore objects.
		if (!isError) {
      Class<?> klass = getClass(localName);
      String action = elementActions.get(localName);
      if (klass == null && action != null) {
        klass = getClass(action);
      }
      if (klass != null) {
        if (currentObject != null) {
          list.add(currentObject);
        }
        // A top-level object pushed a null object and class, so popping them leaves no current
        // object and an empty field map.
        if (objects.size() > 0) {
          currentObject = objects.pop();
          currentClass = classes.pop();
          fields.clear();
          if (currentClass != null) {
            for (Field f : currentClass.getDeclaredFields()) {
              fields.put(f.getName(), f);
            }
          }
        } else {
          currentObject = null;
        }
      }
    }

    // Alert text is handed to the application whether or not the element maps to a class.
    if ("alert".equals(localName)) {
      ApplicationDelegate.getInstance().setAlert(builder.toString().trim());
    }
    
    // This runs after the enclosing object is restored, so a mapped element's own text goes to the
    // enclosing object's field of the same name.
    if (currentObject != null) {
      Field field = fields.get(localName);
      if (field != null) {
        try {
          if (!set(field, builder.toString().trim())) {
            Log.e("XmlParser", "Failed to set empty value for " + field + " to " + builder + " type " + field.getType());
          }
        } catch (RuntimeException e) {
          throw e;
        } catch (Exception e) {
          throw new RuntimeException("Failed to set value for " + field + " to " + builder, e);
        }
      }
    }
    
    builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
      throws SAXException {
		super.characters(ch, start, length);
    // Error text builds up across chunks and across errors elements, and a flag once set stays
    // set.
    if(parsingErrorField) {
      error.append(ch, start, length);
      if (error.toString().equals(TIMEOUT)) {
        isTimeout = true;
      } else if (error.toString().equals(DENIED)) {
        accessDenied = true;
      } else if (error.toString().equals(LOCKED)) {
        accessLocked = true;
      }
    } else {
      builder.append(ch, start, length);
    }
	}
	
	/**
	 * Returns the first finished object, which is a nested one if the top element holds mapped
	 * children; a different type makes the cast throw ClassCastException.
	 */
	public Object parseObject(Class<?> klass, String topElementName) throws ParserConfigurationException, SAXException, IOException {
		parseList(klass, topElementName, null);

    return list == null || list.size() == 0 ? null : klass.cast(list.get(0));
	}

  public List<?> parseList(Class<?> klass, String topElementName, String addOnDuplicateValue) throws ParserConfigurationException, SAXException, IOException {
    Map<String, Class<?>> map = new HashMap<String, Class<?>>();
    map.put(topElementName, klass);
    return parseList(map, addOnDuplicateValue);
  }

	/**
	 * The map and duplicate element name stay in fields for the handler callbacks to read.
	 */
	public List<?> parseList(Map<String, Class<?>> elementNames, String addOnDuplicateValue) throws ParserConfigurationException, SAXException, IOException {
		this.elementNames = elementNames;
		this.addOnDuplicateValue = addOnDuplicateValue;
		long startTime = System.currentTimeMillis();

		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// external entities are not resolved; readers without these features keep their defaults
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			Log.w("XmlParser", "External entity features not supported by reader");
		}
		xr.setContentHandler(this);
		xr.parse(new InputSource(new StringReader(input)));
		long endTime = System.currentTimeMillis();
		long duration = endTime - startTime;
		Log.i("XmlParser", "Parsed " + list.size() + " objects of type " + elementNames + " in " + duration + " millis");
		
    // Checked in this order, so denied wins over locked, locked over timeout, and any other error
    // text becomes a service error with status 500; parsed objects are then discarded.
    if(accessDenied) {
      throw new AccessDeniedException("Invalid username/password combination");
    } else if(accessLocked) {
      throw new AccessLockedException("Access denied");
    } else if (isTimeout) {
      throw new TimeoutException("service request is timed out, please retry");
    } else if(isError) {
      throw new ServiceException(error.toString(), 500);
    }
    return list;
	}

	/**
	 * Returns false, setting nothing, for no current object, an empty value or a type not listed;
	 * the first matching type decides the conversion.
	 */
	private boolean set(Field field, String value) throws NumberFormatException, IllegalArgumentException, IllegalAccessException {
		field.setAccessible(true);
    if (currentObject == null || value == null || value.length() == 0) {
      return false;
    } else if (field.getType() == String.class) {
			field.set(currentObject, value);
			return true;
		} else if (field.getType() == Long.class || field.getType() == long.class) {
			field.set(currentObject, Long.valueOf(value));
			return true;
		} else if (field.getType() == Integer.class || field.getType() == int.class) {
			field.set(currentObject, Integer.valueOf(value));
			return true;
		} else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
			// Any text other than "true", in any case, gives false.
			field.set(currentObject, Boolean.valueOf(value));
			return true;
		} else if (field.getType() == Byte.class || field.getType() == byte.class) {
			// Byte, char and short parse as int and then narrow: "300" as a byte becomes 44, and
			// "65" as a char becomes 'A'.
			field.set(currentObject, (byte) Integer.parseInt(value));
			return true;
		} else if (field.getType() == Character.class || field.getType() == char.class) {
			field.set(currentObject, (char) Integer.parseInt(value));
			return true;
		} else if (field.getType() == Double.class || field.getType() == double.class) {
			field.set(currentObject, Double.valueOf(value));
			return true;
		} else if (field.getType() == Float.class || field.getType() == float.class) {
			field.set(currentObject, Float.valueOf(value));
			return true;
		} else if (field.getType() == Short.class || field.getType() == short.class) {
			field.set(currentObject, (short) Integer.parseInt(value));
			return true;
		}
		return false;
	}
	
	
	/**
	 * Reads the stream as UTF-8 in 1024-character chunks and closes it even when reading fails; a
	 * null stream gives an empty string.
	 */
	private static String convertStreamToString(InputStream is)
      throws IOException {
		String s;
		if (is != null) {
			Writer writer = new StringWriter();
 
			char[] buffer = new char[1024];
			
			try {
				Reader reader = new BufferedReader(
				        new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			s = writer.toString();
		} else { 
			s = "";
		}
		return s;
	}
  
  /**
   * True only after a parse whose error text was exactly the locked message, by which time
   * parseList has already thrown.
   */
  public boolean isAccessLocked() {
    return accessLocked;
  }
 	
}
