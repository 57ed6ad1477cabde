/*
 * Reads typed values out of a parsed key-value Map and never throws on bad data. Each private
 * *AtPath helper looks up one key, coerces the value it finds to the wanted type, and on any
 * problem adds an Exception to the shared errors list and returns the caller's default. The public
 * Required* methods pass a null (or false) default and also report a missing key as an error. The
 * Optional* methods take the caller's default and report only values of the wrong type. The map
 * argument must be non-null, because each helper calls map.get on it directly.
 */
package com.daldanix.base;

import com.daldanix.beem.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

public class BaseDataObject {

    /**
     * Created lazily on the first recorded failure, so it stays null while every lookup succeeds.
     * It gathers errors from all lookups on this object and is never cleared here.
     */
    protected ArrayList<Exception> errors;

    /**
     * Numbers count as true when nonzero after longValue(). Strings accept true/false/1/0 in any
     * case. Any other value records an error and returns defaultValue.
     */
    private boolean boolAtPath(String primaryKey, boolean defaultValue, Map map, boolean mandatory) {
        Exception returnError = null;
        Object numObj = map.get(primaryKey);
        if (numObj != null) {
            if (numObj instanceof Number) {
                // longValue truncates first, so 0.5 becomes 0 and reads false, while 2 reads true.
                return ((Number) numObj).longValue() != 0;
            } else if (numObj instanceof String) {
                String numStr = (String) numObj;
                if (numStr.equalsIgnoreCase("true")) {
                    return true;
                } else if (numStr.equalsIgnoreCase("false")) {
                    return false;
                } else if (numStr.equalsIgnoreCase("1")) {
                    return true;
                } else if (numStr.equalsIgnoreCase("0")) {
                    return false;
                } else {
                    returnError = new Exception(String.format("Ignoring value of '%s' at path '%s' when wanting Bool.", numStr, primaryKey));
                }
            } else {
                returnError = new Exception(String.format("Ignoring class type '%s' at path '%s' when wanting Bool.", numObj.getClass().getName(), primaryKey));
            }
        } else if (mandatory) {
            // A missing key, or a key mapped to null, counts as an error only when mandatory is
            // set. Optional reads fall back to the default without recording anything.
            returnError = new Exception(String.format("Bool at path '%s' required but not found.", primaryKey));
        }
        if (returnError != null) {
            if (errors == null) {
                errors = new ArrayList<>();
            }
            errors.add(returnError);
        }
        return defaultValue;
    }

    /**
     * Numbers pass through unchanged. Strings are parsed with the device-locale NumberFormat and
     * come back as a Long or a Double. Under a US locale, for example, "1,234" yields 1234.
     */
    private Number numberAtPath(String primaryKey, Number defaultValue, Map map, boolean mandatory) {
        Exception returnError = null;
        Number returnNumber = null;
        Object numObj = map.get(primaryKey);
        if (numObj != null) {
            if (numObj instanceof Number) {
                returnNumber = (Number) numObj;
            } else if (numObj instanceof String) {
                String numStr = (String) numObj;
                try {
                    // parse reads only a leading number, so "12px" gives 12 with no error. Text
                    // with no leading number throws a ParseException, which becomes the recorded
                    // error.
                    returnNumber = NumberFormat.getInstance().parse(numStr);
                } catch (Exception e) {
                    returnError = e;
                }
            } else {
                returnError = new Exception(String.format("Ignoring class type '%s' at path '%s' when wanting Number.", numObj.getClass().getName(), primaryKey));
            }
        } else if (mandatory) {
            returnError = new Exception(String.format("Number at path '%s' required but not found.", primaryKey));
        }
        if (returnError != null) {
            if (errors == null) {
                errors = new ArrayList<>();
            }
            errors.add(returnError);
        }
        // returnNumber is still null here when the key is missing, the value has the wrong type,
        // or parsing failed. Every one of these cases returns the default.
        if (returnNumber == null) {
            returnNumber = defaultValue; // apply try an avoid any null
        }
        return returnNumber;
    }

    /**
     * Numbers are converted with toString, so 42 gives "42" and a Double 1.0 gives "1.0".
     * Booleans, Maps and every other type are recorded as errors.
     */
    private String stringAtPath(String primaryKey, String defaultValue, Map map, boolean mandatory) {
        Exception returnError = null;
        String returnString = null;
        Object stringObj = map.get(primaryKey);
        if (stringObj != null) {
            if (stringObj instanceof String) {
                returnString = (String)stringObj;
            } else if (stringObj instanceof Number) {
                returnString = stringObj.toString();
            } else {
                returnError = new Exception(String.format("Ignoring class type '%s' at path '%s' when wanting String.", stringObj.getClass().getName(), primaryKey));
            }
        } else if (mandatory) {
            returnError = new Exception(String.format("String at path '%s' required but not found.", primaryKey));
        }
        if (returnError != null) {
            if (errors == null) {
                errors = new ArrayList<>();
            }
            errors.add(returnError);
        }
        if (returnString == null) {
            returnString = defaultValue; // apply try an avoid any null
        }
        return returnString;
    }

    /**
     * Only ArrayList instances are accepted, so any other List implementation is reported as the
     * wrong class type.
     */
    private ArrayList arrayAtPath(String primaryKey, ArrayList defaultValue, Map map, boolean mandatory) {
        Exception returnError = null;
        ArrayList returnArray = null;
        Object arrayObj = map.get(primaryKey);
        if (arrayObj != null) {
            if (arrayObj instanceof ArrayList) {
                returnArray = (ArrayList)arrayObj;
            } else {
                returnError = new Exception(String.format("Ignoring class type '%s' at path '%s' when wanting Array.", arrayObj.getClass().getName(), primaryKey));
            }
        } else if (mandatory) {
            returnError = new Exception(String.format("Array at path '%s' required but not found.", primaryKey));
        }
        if (returnError != null) {
            if (errors == null) {
                errors = new ArrayList<>();
            }
            errors.add(returnError);
        }
        if (returnArray == null) {
            returnArray = defaultValue; // apply try an avoid any null
        }
        return returnArray;
    }

    /**
     * Any Map implementation is accepted, and the caller receives the same map object that is
     * stored in the parent map.
     */
    private Map dictionaryAtPath(String primaryKey, Map defaultValue, Map map, boolean mandatory) {
        Exception returnError = null;
        Map returnDict = null;
        Object dictObj = map.get(primaryKey);
        if (dictObj != null) {
            if (dictObj instanceof Map) {
                returnDict = (Map)dictObj;
            } else {
                returnError = new Exception(String.format("Ignoring class type '%s' at path '%s' when wanting Dictionary.", dictObj.getClass().getName(), primaryKey));
            }
        } else if (mandatory) {
            returnError = new Exception(String.format("Dictionary at path '%s' required but not found.", primaryKey));
        }
        if (returnError != null) {
            if (errors == null) {
                errors = new ArrayList<>();
            }
            errors.add(returnError);
        }
        if (returnDict == null) {
            returnDict = defaultValue; // apply try an avoid any null
        }
        return returnDict;
    }

    /**
     * The Required* variants pass a null default, so a missing or mistyped value returns null as
     * well as adding an error. Callers must null-check the result.
     */
    public Number RequiredNumber(Map map, String primaryKey) {
        return numberAtPath(primaryKey, null, map, true);
    }

    public String RequiredString(Map map, String primaryKey) {
        // Only this required variant runs the value through Utils.RemoveFitzpatrickModifiers;
        // OptionalString returns the raw string. The value passed in is null when the key is
        // missing.
        return Utils.RemoveFitzpatrickModifiers(stringAtPath(primaryKey, null, map, true));
    }

   public ArrayList RequiredArray(Map map, String primaryKey) {
        return arrayAtPath(primaryKey, null, map, true);
    }

    public boolean RequiredBool(Map map, String primaryKey) {
        // On failure this returns false, which can only be told apart from a real false by
        // checking errors.
        return boolAtPath(primaryKey, false, map, true);
    }

    public boolean OptionalBool(Map map, String primaryKey, boolean defaultValue) {
        return boolAtPath(primaryKey, defaultValue, map, false);
    }

    public Map RequiredDictionary(Map map, String primaryKey) {
        return dictionaryAtPath(primaryKey, null, map, true);
    }

    public Map OptionalDictionary(Map map, String primaryKey, Map defaultValue) {
        return dictionaryAtPath(primaryKey, defaultValue, map, false);
    }

    public Number OptionalNumber(Map map, String primaryKey, Number defaultValue) {
        return numberAtPath(primaryKey, defaultValue, map, false);
    }

    public String OptionalString(Map map, String primaryKey, String defaultValue) {
        return stringAtPath(primaryKey, defaultValue, map, false);
    }

    public ArrayList OptionalArray(Map map, String primaryKey, ArrayList defaultValue) {
        return arrayAtPath(primaryKey, defaultValue, map, false);
    }

    /**
     * Returns true only when the given list is non-null and non-empty. It checks its argument, not
     * this object's errors field.
     */
    public boolean ReturnSelfOnError(ArrayList errArray) {
        return errArray != null && errArray.size() > 0;
    }

}
