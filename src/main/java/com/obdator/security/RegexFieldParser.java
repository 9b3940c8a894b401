/*
 * Builds a regular expression with one capture group per named field, compiles it once, then
 * matches lines and reads fields by name. matches() stores its Matcher in the instance and the
 * getters read from it. Getter calls must therefore follow a matches() that returned true for the
 * wanted line, and one instance holds only one line's result at a time.
 */
package com.obdator.security;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegexFieldParser
{
    /**
     * Maps each field name to its 1-based group number; a repeated name points at the later group.
     */
    private HashMap groupIndexes = null;
    private StringBuffer pattern = null;
    private Pattern compiledPattern = null;
    private Matcher matcher;
    private int groupCount = 0;
    
    // regex is the heading followed by one capture group per field,
    // by default "(f1)\s+(f2)\s+..."
    
    public RegexFieldParser()
    {
        this("");
    }
    
    public RegexFieldParser(String patternHeding)
    {
        pattern = new StringBuffer();
        groupIndexes = new HashMap();
        pattern.append(patternHeding);
    }
    
    public void addField(String fieldName)
    {
        // The first field gets no separator and later ones get whitespace; integer fields accept
        // an optional minus sign.
        addField(fieldName, groupCount>0? "\\s+" : "", "-?\\d+");
    }
    
    public void addField(String fieldName, String fieldType)
    {
        addField(fieldName, groupCount>0? "\\s+" : "", fieldType);
    }

    /**
     * Each field adds exactly one group, so fieldType must not contain capturing groups of its
     * own. Example: heading "cpu\\s+" with fields user and nice gives cpu\s+(-?\d+)\s+(-?\d+),
     * with user as group 1 and nice as group 2.
     */
    public void addField(String fieldName, String groupSeparator, String fieldType)
    {
        groupCount++;
        pattern.append(groupSeparator);
        pattern.append("(").append(fieldType).append(")");
        groupIndexes.put(fieldName, groupCount);
    }
    
    public RegexFieldParser compile()
    {
        // The pattern is compiled only once, so fields added after the first compile or matches()
        // call are not part of it.
        if (compiledPattern == null)
        {
            compiledPattern =  Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
        }
        return this;
    }
    
    public boolean matches(String line)
    {
        compile();
        this.matcher = compiledPattern.matcher(line);
        return matcher.find();
    }
    
    public int getInt(String fieldName, int defaultValue)
    {
        int index;
        Integer i = (Integer) groupIndexes.get(fieldName);
        if (i != null)
        {
            index = i.intValue();
            // An unknown name returns the default. A known name parses its group, which throws
            // NumberFormatException if the value is outside int range.
            return Integer.parseInt(matcher.group(index));
        }
        return defaultValue;
    }
    
    public int getHexInt(String fieldName, int defaultValue)
    {
        int index;
        Integer i = (Integer) groupIndexes.get(fieldName);
        if (i != null)
        {
            index = i.intValue();
            // Parsed in radix 16, so "0277" gives 631; a value above 7FFFFFFF throws
            // NumberFormatException.
            return Integer.parseInt(matcher.group(index), 16);
        }
        return defaultValue;
    }
    
    public String getString(String fieldName, String defaultValue)
    {
        int index;
        Integer i = (Integer) groupIndexes.get(fieldName);
        if (i != null)
        {
            index = i.intValue();
            return matcher.group(index);
        }
        return defaultValue;
    }
}
