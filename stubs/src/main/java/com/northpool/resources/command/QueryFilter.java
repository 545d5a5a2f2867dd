/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a filter for the managers' list calls. Conditions read a property of each listed item through
 * its getter: "field IN values", or SQL text of the form "field like 'pattern'" (a backslash
 * makes the next % or _ a plain character).
 */
package com.northpool.resources.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryFilter {

    private static final Pattern LIKE = Pattern.compile("(\\w+)\\s+like\\s+'(.*)'", Pattern.CASE_INSENSITIVE);

    private final List<Predicate<Object>> conditions = new ArrayList<>();

    public QueryFilter addFilter(String field, Constants.OPERATION operation, Object[] values) {
        List<Object> list = Arrays.asList(values);
        conditions.add(item -> list.contains(read(item, field)));
        return this;
    }

    public QueryFilter addSQL(String sql) {
        Matcher m = LIKE.matcher(sql.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("不支持的查询条件: " + sql);
        }
        StringBuilder regex = new StringBuilder();
        boolean escaped = false;
        for (char c : m.group(2).toCharArray()) {
            regex.append(escaped ? Pattern.quote(String.valueOf(c)) : c == '\\' ? "" : c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            escaped = !escaped && c == '\\';
        }
        String field = m.group(1);
        conditions.add(item -> String.valueOf(read(item, field)).matches(regex.toString()));
        return this;
    }

    /**
     * Whether the item meets every condition.
     */
    public boolean accept(Object item) {
        return conditions.stream().allMatch(c -> c.test(item));
    }

    private static Object read(Object item, String field) {
        try {
            return item.getClass().getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1)).invoke(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("无法按 " + field + " 过滤", e);
        }
    }
}
