/*
 * Turns request filter and sort strings into query structures. parseQueryFilterParams splits the
 * filter text at top-level and/or into groups and strips each group's parentheses. It then parses
 * every semicolon-separated item with parseParam into a QueryFilterParam. The result map pairs the
 * list of groups with the joins found between them. parseSortParams separately builds a Spring
 * Data Sort from SORT_ items.
 */
package org.lanvitia.manager.base.orm.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.lanvitia.manager.base.orm.query.QueryFilterParam.FieldType;
import org.lanvitia.manager.base.orm.query.QueryFilterParam.JoinModel;
import org.lanvitia.manager.base.orm.query.QueryFilterParam.OperationModel;

/**
 * 解析过滤与排序参数
 * <ul>
 * <li>条件：Q_属性_类型_操作=值; 以 QOR_ 开头的条件与前面的条件做或运算</li>
 * <li>类型：S 字符串，N 数值，D 日期(毫秒)，B 布尔；Q_属性_NULL=NULL|NOTNULL 判断空值</li>
 * <li>分组：(条件;条件;) and (条件;) or 条件;</li>
 * <li>排序：SORT_属性_asc|desc，多个以 ; 分隔</li>
 * </ul>
 */
public class QueryParamUtil {

    private static final String AND = " and ";

    private static final String OR = " or ";

    /**
     * @return filter：每组条件的列表；joinModel：相邻两组之间的连接方式
     */
    public static Map<String, Object> parseQueryFilterParams(String filterParam) {
        // For (Q_a_S_EQ=x;Q_b_N_GT=1;) or Q_c_S_LK=y; the scan yields groups [a, b] and [c] and a
        // single join, OR.
        List<List<QueryFilterParam>> filter = new ArrayList<>();
        List<JoinModel> joinModel = new ArrayList<>();
        int depth = 0;
        int start = 0;
        // Separators are matched on a lower-cased copy, so AND, And and and all split, while
        // substrings are cut from the original so values keep their case.
        String lower = filterParam.toLowerCase();
        for (int i = 0; i < filterParam.length(); i++) {
            char c = filterParam.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && (lower.startsWith(AND, i) || lower.startsWith(OR, i))) {
                boolean isAnd = lower.startsWith(AND, i);
                // A join is recorded only when the text before it formed a non-empty group, so a
                // leading separator adds neither a group nor a join.
                if (addGroup(filter, filterParam.substring(start, i))) {
                    joinModel.add(isAnd ? JoinModel.AND : JoinModel.OR);
                }
                // Skips the separator: for " and " (5 characters) i advances by 4 and the loop's
                // i++ adds the fifth, so the scan resumes at start, the first character after it.
                i += (isAnd ? AND : OR).length() - 1;
                start = i + 1;
            }
        }
        // The tail after the last separator becomes the final group; its result is not checked, so
        // a join recorded for a trailing separator has no group after it.
        addGroup(filter, filterParam.substring(start));
        Map<String, Object> result = new HashMap<>();
        result.put("filter", filter);
        result.put("joinModel", joinModel);
        return result;
    }

    private static boolean addGroup(List<List<QueryFilterParam>> filter, String group) {
        // strip removes any run of ( and ) from both ends, so ((a;b;)) becomes a;b; and the blank
        // item after the last semicolon is skipped.
        group = StringUtils.strip(group.trim(), "()");
        List<QueryFilterParam> params = new ArrayList<>();
        for (String item : group.split(";")) {
            if (StringUtils.isNotBlank(item)) {
                params.add(parseParam(item.trim()));
            }
        }
        if (params.isEmpty()) {
            return false;
        }
        filter.add(params);
        return true;
    }

    private static QueryFilterParam parseParam(String item) {
        // Splits at the first '=', so the value may itself contain '='.
        int eq = item.indexOf('=');
        if (eq < 0) {
            throw new IllegalArgumentException("过滤参数格式错误：" + item);
        }
        String key = item.substring(0, eq);
        String value = item.substring(eq + 1);
        JoinModel join;
        // The prefix sets how this item joins the previous one in its group; any other prefix is
        // rejected.
        if (key.startsWith("QOR_")) {
            join = JoinModel.OR;
            key = key.substring(4);
        } else if (key.startsWith("Q_")) {
            join = JoinModel.AND;
            key = key.substring(2);
        } else {
            throw new IllegalArgumentException("过滤参数格式错误：" + item);
        }
        // Null checks carry no type letter: Q_deleted_NULL=notnull gives property deleted, type
        // NULL and operation NOTNULL. A value that names no OperationModel makes valueOf throw
        // IllegalArgumentException.
        if (key.endsWith("_NULL")) {
            return new QueryFilterParam(key.substring(0, key.length() - 5), value, FieldType.NULL,
                    OperationModel.valueOf(value.toUpperCase()), join);
        }
        // Reads from the right, so the property may contain underscores. For key a_b_S_EQ the last
        // underscore gives operation EQ, the one before gives type S, and the property is a_b.
        int opIndex = key.lastIndexOf('_');
        int typeIndex = key.lastIndexOf('_', opIndex - 1);
        // A result of 0 or less means fewer than two underscores, or an empty property name.
        if (typeIndex <= 0) {
            throw new IllegalArgumentException("过滤参数格式错误：" + item);
        }
        // Operation and type letters match in any case; an unknown operation name throws
        // IllegalArgumentException from valueOf.
        OperationModel op = OperationModel.valueOf(key.substring(opIndex + 1).toUpperCase());
        FieldType type;
        switch (key.substring(typeIndex + 1, opIndex).toUpperCase()) {
            case "S":
                type = FieldType.StringField;
                break;
            case "N":
                type = FieldType.NumberField;
                break;
            case "D":
                type = FieldType.DateField;
                break;
            case "B":
                type = FieldType.BoolField;
                break;
            default:
                throw new IllegalArgumentException("过滤参数格式错误：" + item);
        }
        return new QueryFilterParam(key.substring(0, typeIndex), value, type, op, join);
    }

    /**
     * SORT_属性_asc|desc，多个以 ; 分隔；为空时不排序
     */
    public static Sort parseSortParams(String sortParam) {
        // Items not starting with SORT_ are skipped; blank input returns an unsorted Sort.
        Sort sort = Sort.unsorted();
        if (StringUtils.isBlank(sortParam)) {
            return sort;
        }
        for (String item : sortParam.split(";")) {
            if (!item.startsWith("SORT_")) {
                continue;
            }
            String body = item.substring(5);
            int index = body.lastIndexOf('_');
            // fromOptionalString ignores case, so desc and DESC both give DESC; any other suffix
            // falls back to ASC.
            Sort.Direction direction = Sort.Direction.fromOptionalString(body.substring(index + 1)).orElse(Sort.Direction.ASC);
            // Each item is appended, so SORT_a_asc;SORT_b_desc orders by a first, then by b.
            sort = sort.and(Sort.by(direction, body.substring(0, index)));
        }
        return sort;
    }
}
