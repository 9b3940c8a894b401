package com.obdator.engine.common;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic parser for extracting fields from a string <br>
 * Example Usage: <br>
 * public static final ProcLineParser parser = createParser();
 * 
 * <pre>
 * private ProcLineParser createParser()
 * {
 *     ProcLineParser parser = new ProcLineParser(); // without header regex
 *     parser.addNumericField("pid");
 *     parser.addField("comm", "\\S+");
 *     return parser.compile();
 * }
 * </pre>
 * 
 * <li>{@link #find(String)} test if this line matches the compiled pattern
 * <li>{@link #getLong(String, long)} numeric helper for {@link #getString(String, String)}
 * <li>{@link #getInt(String, int)} integer helper for {@link #getString(String, String)}
 * <li>{@link #getHexInt(String, int)} hexadecimal integer helper for {@link #getString(String, String)}
 * <li>{@link #getString(String, String)} get a named field's match from the last call to {@link #find(String)}
 * 
 */
class ProcLineParser {
    /**
     * Holds the result of the last find(). Every getter reads from it, so getters must follow a
     * successful find() on the same instance.
     */
    private Matcher _matcher;
    private HashMap _fieldIndex = null;
    private StringBuffer _builder = null;
    private Pattern _pattern = null;
    private int _groupCount = 0;

    /**
     * The header regex is prepended verbatim. The first field gets no separator; later fields get
     * \s+ unless one is given.
     */
    public ProcLineParser(String header) {
        super();
        _builder = new StringBuffer();
        _fieldIndex = new HashMap();
        _builder.append(header);
    }

    public ProcLineParser() {
        this("");
    }

    public void addNumericField(String fieldName) {
        String padding = _groupCount > 0 ? "\\s+" : "";
        addField(fieldName, padding, "-?\\d+");
    }

    public void addField(String fieldName, String valuePattern) {
        String padding = _groupCount > 0 ? "\\s+" : "";
        addField(fieldName, padding, valuePattern);
    }

    /**
     * Group numbers are assigned from 1 in call order, so valuePattern must not contain capturing
     * groups. Re-adding a name points it at the newer group.
     */
    public void addField(String fieldName, String separatorPattern, String valuePattern) {
        ++_groupCount;

        _builder.append(separatorPattern);
        _builder.append("(").append(valuePattern).append(")");
        _fieldIndex.put(fieldName, _groupCount);
    }

    /**
     * The pattern is built only once, so fields added after the first compile() have no effect.
     * Matching ignores case.
     */
    public ProcLineParser compile() {
        if (_pattern == null) {

            _pattern = Pattern.compile(_builder.toString(), Pattern.CASE_INSENSITIVE);
        }
        return this;
    }

    /**
     * Uses find() rather than matches(), so text before or after the pattern is allowed.
     */
    public boolean find(String line) {
        compile();
        _matcher = _pattern.matcher(line);
        return _matcher.find();
    }

    /**
     * The default is used only for a name that was never registered. A matched value out of long
     * range throws NumberFormatException.
     */
    public long getLong(String fieldName, long defaultValue) {
        long value = defaultValue;
        Integer n = (Integer) _fieldIndex.get(fieldName);
        if (n != null) {
            value = Long.parseLong(_matcher.group(n));
        }
        return value;
    }

    public int getInt(String fieldName, int defaultValue) {
        int value = defaultValue;
        Integer n = (Integer) _fieldIndex.get(fieldName);
        if (n != null) {
            value = Integer.parseInt(_matcher.group(n));
        }
        return value;
    }

    /**
     * Example: "0277" gives 631.
     */
    public int getHexInt(String fieldName, int defaultValue) {
        int value = defaultValue;
        Integer n = (Integer) _fieldIndex.get(fieldName);
        if (n != null) {
            value = Integer.parseInt(_matcher.group(n), 16);
        }
        return value;
    }

    public String getString(String fieldName, String defaultValue) {
        String value = defaultValue;
        Integer n = (Integer) _fieldIndex.get(fieldName);
        if (n != null) {
            value = _matcher.group(n);
        }
        return value;
    }
}
