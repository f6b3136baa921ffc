package com.branorio.pdnaex.hwmodel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A map of named configuration values. Nested maps and lists are kept as plain maps and lists so
 * that a dumped YAML document loads back with only standard types; numbers are read back through
 * Number, whatever type the loader gave them. A missing key reads as null, so a getter of a
 * primitive throws NullPointerException for it.
 */
public class ConfigMap {

    protected Map<String, Object> mRootConfig;

    public ConfigMap() {
        this(new LinkedHashMap<String, Object>());
    }

    public ConfigMap(Map<String, Object> rootConfig) {
        mRootConfig = rootConfig;
    }

    public boolean containsKey(String key) {
        return mRootConfig.containsKey(key);
    }

    /** SnakeYAML dumps a string with a non-printable character as !!binary and loads it as its UTF-8 bytes. */
    public String getString(String key) {
        Object value = mRootConfig.get(key);
        return (value instanceof byte[]) ? new String((byte[])value, StandardCharsets.UTF_8) : (String)value;
    }

    public void putString(String key, String value) {
        mRootConfig.put(key, value);
    }

    public int getInteger(String key) {
        return ((Number)mRootConfig.get(key)).intValue();
    }

    public void putInteger(String key, int value) {
        mRootConfig.put(key, value);
    }

    /** Reads an int kept as hexadecimal text such as "0x0000FFFF". */
    public int getHexInt(String key) {
        return parseHex(mRootConfig.get(key));
    }

    /** Keeps an int as hexadecimal text; a negative value keeps all 32 bits. */
    public void putHexInt(String key, int value) {
        mRootConfig.put(key, toHex(value));
    }

    public long getLong(String key) {
        return ((Number)mRootConfig.get(key)).longValue();
    }

    public void putLong(String key, long value) {
        mRootConfig.put(key, value);
    }

    public float getFloat(String key) {
        return ((Number)mRootConfig.get(key)).floatValue();
    }

    public void putFloat(String key, float value) {
        mRootConfig.put(key, value);
    }

    public double getDouble(String key) {
        return ((Number)mRootConfig.get(key)).doubleValue();
    }

    public void putDouble(String key, double value) {
        mRootConfig.put(key, value);
    }

    public boolean getBoolean(String key) {
        return (Boolean)mRootConfig.get(key);
    }

    public void putBoolean(String key, boolean value) {
        mRootConfig.put(key, value);
    }

    public List<String> getStrList(String key) {
        return getList(key, item -> (String)item);
    }

    public void putStrList(String key, List<String> values) {
        mRootConfig.put(key, new ArrayList<Object>(values));
    }

    public List<Integer> getIntList(String key) {
        return getList(key, item -> ((Number)item).intValue());
    }

    public void putIntList(String key, List<Integer> values) {
        mRootConfig.put(key, new ArrayList<Object>(values));
    }

    public List<Integer> getHexIntList(String key) {
        return getList(key, ConfigMap::parseHex);
    }

    public void putHexIntList(String key, List<Integer> values) {
        List<Object> list = new ArrayList<Object>();
        for (int value : values)
            list.add(toHex(value));
        mRootConfig.put(key, list);
    }

    public List<Float> getFloatList(String key) {
        return getList(key, item -> ((Number)item).floatValue());
    }

    public void putFloatList(String key, List<Float> values) {
        mRootConfig.put(key, new ArrayList<Object>(values));
    }

    public List<Double> getDoubleList(String key) {
        return getList(key, item -> ((Number)item).doubleValue());
    }

    public void putDoubleList(String key, List<Double> values) {
        mRootConfig.put(key, new ArrayList<Object>(values));
    }

    public List<Boolean> getBoolList(String key) {
        return getList(key, item -> (Boolean)item);
    }

    public void putBoolList(String key, List<Boolean> values) {
        mRootConfig.put(key, new ArrayList<Object>(values));
    }

    /** Returns the nested map, or null when the key is missing. */
    @SuppressWarnings("unchecked")
    public ConfigMap getMap(String key) {
        Map<String, Object> map = (Map<String, Object>)mRootConfig.get(key);
        return (map == null) ? null : new ConfigMap(map);
    }

    public void putMap(String key, ConfigMap value) {
        mRootConfig.put(key, value.mRootConfig);
    }

    @SuppressWarnings("unchecked")
    public List<ConfigMap> getMapList(String key) {
        return getList(key, item -> new ConfigMap((Map<String, Object>)item));
    }

    public void putMapList(String key, List<? extends ConfigMap> values) {
        List<Object> list = new ArrayList<Object>();
        for (ConfigMap value : values)
            list.add(value.mRootConfig);
        mRootConfig.put(key, list);
    }

    /** Returns the list under the key with each item converted, or null when the key is missing. */
    private <T> List<T> getList(String key, Function<Object, T> converter) {
        List<?> items = (List<?>)mRootConfig.get(key);
        if (items == null)
            return null;

        List<T> list = new ArrayList<T>();
        for (Object item : items)
            list.add(converter.apply(item));
        return list;
    }

    private static String toHex(int value) {
        return String.format("0x%08X", value);
    }

    private static int parseHex(Object text) {
        return Integer.parseUnsignedInt(((String)text).substring(2), 16);
    }
}
