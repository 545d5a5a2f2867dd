/*
 * Turns a filter string into a JPA Criteria predicate for Spring Data. toPredicate parses the
 * string with QueryParamUtil into groups of QueryFilterParam plus a list of connectors between
 * groups. It builds one predicate per group with buildPredicate and folds the groups left to right
 * with AND or OR. Inside a group, each filter picks a typed path from its field type: a root
 * attribute, a joined attribute for a two-part dotted name, or a JSON extraction for names
 * containing "->". It then applies its operation. Joins are cached per group, so filters on the
 * same association in one group share one join.
 */
package org.lanvitia.manager.base.orm.query;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaBuilder.In;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.query.criteria.internal.CriteriaBuilderImpl;
import org.springframework.data.jpa.domain.Specification;
import org.lanvitia.manager.base.orm.criteria.JsonAttributePathImpl;
import org.lanvitia.manager.base.orm.query.QueryFilterParam.JoinModel;
import org.lanvitia.manager.base.orm.query.QueryFilterParam.OperationModel;

public class QuerySpecification<T> implements Specification<T> {

    /**
     * Raw filter text, kept unparsed; every toPredicate call parses it again.
     */
    String filterParam;

    public QuerySpecification(String filterParam) {
        this.filterParam = filterParam;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        // The parsed map is read under two keys: "filter", a list of filter groups, and
        // "joinModel", the connectors between consecutive groups.
        Map<String, Object> result = QueryParamUtil.parseQueryFilterParams(filterParam);
        List<Predicate> predicateList = new ArrayList<>();
        Predicate predicate = null;
        //构建出条件语句
        List<List<QueryFilterParam>> queryParamFilters = (List<List<QueryFilterParam>>) result.get("filter");
        // Each inner list becomes one predicate; the filters inside it are combined in
        // buildPredicate by their own join models.
        for (List<QueryFilterParam> list : queryParamFilters) {
            predicateList.add(buildPredicate(list, root, cb));
        }
        int size = predicateList.size();
        // With a single group the connector list is never read. With no groups, get(0) on the
        // empty list throws IndexOutOfBoundsException.
        if (size == 1) {
            return predicateList.get(0);
        } else {
            predicate = predicateList.get(0);
        }
        List<JoinModel> joinModel = (List<JoinModel>) result.get("joinModel");
        // Connector i-1 joins group i to everything before it, so the fold nests to the left:
        // groups G0, G1, G2 with connectors [OR, AND] give and(or(G0, G1), G2). Any connector
        // other than AND is treated as OR.
        for (int i = 1; i < size; i++) {
            Predicate nextPredicate = predicateList.get(i);
            JoinModel joinModelItem = joinModel.get(i - 1);

            if (JoinModel.AND.equals(joinModelItem)) {
                predicate = cb.and(predicate, nextPredicate);
            } else {
                predicate = cb.or(predicate, nextPredicate);
            }
        }
        return predicate;
    }


    /**
     * 构建 Predicate
     *
     * @param queryParamFilters 过滤参数
     * @param root              root
     * @param cb                CriteriaBuilder
     * @return Predicate
     */
    public static Predicate buildPredicate(final List<QueryFilterParam> queryParamFilters,
                                           Root<?> root, CriteriaBuilder cb) {
        Predicate predicate = null;
        Predicate condition = null;
        List<Predicate> predicateList = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        // Joins created in this call, keyed by the association name before the dot. The first
        // filter on an association creates the join, and later filters in the same group reuse it
        // with whatever join type it was given.
        Map<String, Join<Object, Object>> joinMap = new HashMap<>();
        for (int i = 0; i < queryParamFilters.size(); i++) {
            QueryFilterParam queryParamFilter = queryParamFilters.get(i);
            OperationModel opModel = queryParamFilter.getOperationMode();
            String propName = queryParamFilter.getParamName();
            //表连接
            String[] pathParts = StringUtils.split(propName, '.');
            switch (queryParamFilter.getFieldType()) {
                case DateField:
                    Path<Date> datePath;
                    if (pathParts.length == 2) {
                        // Date filters join LEFT, so rows with no associated entity are still
                        // present. The number, string, boolean and null branches use root.join's
                        // default inner join. Because the join is cached, whichever branch first
                        // touches an association fixes its join type for the rest of the group.
                        if (!joinMap.containsKey(pathParts[0])) {
                            //子属性 左连接
                            joinMap.put(pathParts[0], root.join(pathParts[0], JoinType.LEFT));
                        }
                        //关联表字段
                        datePath = joinMap.get(pathParts[0]).get(pathParts[1]);
                    } else {//本表字段
                        datePath = root.get(propName);
                    }
                    switch (opModel) {
                        case EQ:
                            // Date values arrive as epoch milliseconds in text, e.g. "1000" is one
                            // second after the epoch; a non-numeric value throws
                            // NumberFormatException.
                            long timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                            Date queryDate = new Date(timeInt);
                            condition = cb.equal(datePath, queryDate);
                            break;
                        case NE:
                            long timeInt1 = Long.parseLong(queryParamFilter.getParamValue().toString());
                            Date queryDate1 = new Date(timeInt1);
                            condition = cb.notEqual(datePath, queryDate1);
                            break;
                        case GE:
                            long timeInt2 = Long.parseLong(queryParamFilter.getParamValue().toString());
                            Date queryDate2 = new Date(timeInt2);
                            condition = cb.greaterThanOrEqualTo(datePath, queryDate2);
                            break;
                        case LE:
                            long timeInt3 = Long.parseLong(queryParamFilter.getParamValue().toString());
                            Date queryDate3 = new Date(timeInt3);
                            condition = cb.lessThanOrEqualTo(datePath, queryDate3);
                            break;
                        case GT:
                            condition = cb.greaterThan(datePath, new Date(Long.parseLong(queryParamFilter.getParamValue().toString())));
                            break;
                        case LT:
                            condition = cb.lessThan(datePath, new Date(Long.parseLong(queryParamFilter.getParamValue().toString())));
                            break;
                        case BTW:
                            // A range is two millisecond values joined by "&&", e.g. "1000&&5000"
                            // gives between(path, 1000 ms, 5000 ms), inclusive at both ends. A
                            // value without "&&" leaves one element, and timePair[1] throws
                            // ArrayIndexOutOfBoundsException.
                            String[] timePair=queryParamFilter.getParamValue().toString().split("&&");
                            long timelo = Long.parseLong(timePair[0]);
                            long timego = Long.parseLong(timePair[1]);
                            Date queryDatelo = new Date(timelo);
                            Date queryDatego = new Date(timego);
                            condition=cb.between(datePath,queryDatelo,queryDatego);
                            break;
                        default:
                            break;
                    }
                    break;
                case NumberField:
                    Path<Number> numberPath;
                    if (pathParts.length == 2) {
                        if (!joinMap.containsKey(pathParts[0])) {
                            joinMap.put(pathParts[0], root.join(pathParts[0]));
                        }
                        //关联表字段
                        numberPath = joinMap.get(pathParts[0]).get(pathParts[1]);
                    } else {//本表字段
                        numberPath = root.get(propName);
                    }
                    switch (opModel) {
                        case EQ:
                            // Every numeric operand is parsed as Long, so a value such as "1.5"
                            // throws NumberFormatException.
                            condition = cb.equal(numberPath, Long.valueOf(queryParamFilter.getParamValue().toString()));
                            break;
                        case NE:
                            condition = cb.notEqual(numberPath, Long.valueOf(queryParamFilter.getParamValue().toString()));
                            break;
                        case GE:
                            condition = cb.ge(numberPath, Long.valueOf(queryParamFilter.getParamValue().toString()));
                            break;
                        case LE:
                            condition = cb.le(numberPath, Long.valueOf(queryParamFilter.getParamValue().toString()));
                            break;
                        case GT:
                            condition = cb.gt(numberPath, Long.valueOf(queryParamFilter.getParamValue().toString()));
                            break;
                        case LT:
                            condition = cb.lt(numberPath, Long.valueOf(queryParamFilter.getParamValue().toString()));
                            break;
                        case IN:
                            // Values are comma separated, e.g. "3,7,9" gives in(3, 7, 9); the
                            // in-clause is built only when the split yields at least one element.
                            String[] numPair=queryParamFilter.getParamValue().toString().split(",");
                            if(numPair.length>0){
                                In<Number> in=cb.in(numberPath);
                                for(String num:numPair){
                                    in.value(Long.valueOf(num));
                                }
                                condition=in;
                            }                            
                            break;
                        default:
                            break;
                    }
                    break;
                case StringField:
                    Expression<String> stringPath;
                    // A name containing "->" is treated as a JSON lookup even when it also splits
                    // into two parts on a dot, so it skips the join branch.
                    if (pathParts.length == 2 && !propName.contains("->")) {
                        if (!joinMap.containsKey(pathParts[0])) {
                            joinMap.put(pathParts[0], root.join(pathParts[0]));
                        }
                        //关联表字段
                        stringPath = joinMap.get(pathParts[0]).get(pathParts[1]);
                    } else {
                    	if(propName.contains("->")) {
                    		stringPath=getFunctionExpression(root, cb, queryParamFilter);
                    	}else {
                            stringPath = root.get(propName);//本表字段
                    	}
                    }
                    switch (opModel) {
                        case EQ:
                            condition = cb.equal(stringPath, queryParamFilter.getParamValue());
                            break;
                        case NE:
                            condition = cb.notEqual(stringPath, queryParamFilter.getParamValue());
                            break;
                        case IN:
                            // String IN values are used as split, without trimming, so "a, b"
                            // matches "a" and " b".
                            String[] strPair=queryParamFilter.getParamValue().toString().split(",");
                            if(strPair.length>0){
                                In<String> in=cb.in(stringPath);
                                for(String str:strPair){
                                    in.value(str);
                                }
                                condition=in;
                            }
                            break;
                        case LK://模糊查询
                            // Contains match that ignores case: both column and value are
                            // upper-cased and the value is wrapped in %, e.g. "ab" becomes "%AB%".
                            condition = cb.like(cb.upper(stringPath), "%" + StringUtils.upperCase(queryParamFilter.getParamValue().toString()) + "%");
                            break;
                        case LFK:
                            // Prefix match that ignores case: "ab" becomes "AB%".
                            condition = cb.like(cb.upper(stringPath), StringUtils.upperCase(queryParamFilter.getParamValue().toString() + "%"));
                            break;
                        case RHK:
                            // Suffix match: "ab" becomes "%ab". Unlike LK and LFK, neither side is
                            // upper-cased, so case must match.
                            condition = cb.like(stringPath, "%" + queryParamFilter.getParamValue().toString());
                            break;
                        default:
                            break;
                    }
                    break;
                case BoolField:
                    Path<Boolean> boolPath;
                    if (pathParts.length == 2) {
                        if (!joinMap.containsKey(pathParts[0])) {
                            joinMap.put(pathParts[0], root.join(pathParts[0]));
                        }
                        //关联表字段
                        boolPath = joinMap.get(pathParts[0]).get(pathParts[1]);
                    } else {//本表字段
                        boolPath = root.get(propName);
                    }
                    switch (opModel) {
                        case EQ:
                            // Boolean.valueOf yields true only for "true" in any letter case; any
                            // other text, including "1", compares against false.
                            condition = cb.equal(boolPath, Boolean.valueOf(queryParamFilter.getParamValue().toString()));
                            break;
                        case NE:
                            condition = cb.notEqual(boolPath, Boolean.valueOf(queryParamFilter.getParamValue().toString()));
                            break;
                        default:
                            break;
                    }
                    break;
                case NULL:
                    // Raw type, so the same variable can hold a joined path, a root path or the
                    // JSON function expression.
                    Expression nullPath;
                    if (pathParts.length == 2 && !propName.contains("->")) {
                        if (!joinMap.containsKey(pathParts[0])) {
                            joinMap.put(pathParts[0], root.join(pathParts[0]));
                        }
                        //关联表字段
                        nullPath = joinMap.get(pathParts[0]).get(pathParts[1]);
                    } else {//本表字段
                    	if(propName.contains("->")) {
                    		nullPath=getFunctionExpression(root, cb, queryParamFilter);
                    	}else {
                    		nullPath = root.get(propName);//本表字段
                    	}
                    }
                    // The parameter value is not read here; only the operation chooses between IS
                    // NULL and IS NOT NULL.
                    switch (opModel) {
                        case NOTNULL:
                            condition = cb.isNotNull(nullPath);
                            break;
                        case NULL:
                            condition = cb.isNull(nullPath);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            //按照JoinModel 构建Predicate
            if (i == 0) {
                predicate = condition;
            } else {
                if (queryParamFilter.getJoinModel() == JoinModel.AND) {
                    predicate = cb.and(condition, predicate);
                } else if (queryParamFilter.getJoinModel() == JoinModel.OR) {
                    predicate = cb.or(condition, predicate);
                }
            }
        }
        return predicate;
    }

	/**
	 * Builds json_extract(column, path) for names of the form column->path. The column is always
	 * read from the root entity, never through a join.
	 */
	private static Expression<String> getFunctionExpression(Root<?> root, CriteriaBuilder cb,
			QueryFilterParam queryParamFilter) {
		String propName = queryParamFilter.getParamName();
		// Only the text before and after the first "->" is used; parts[0] is the JSON column, parts[1]
		// the path inside it.
		String[] parts = propName.split("->", 2);
		return cb.function(
				"json_extract", String.class, 
				root.get(parts[0]),
				new JsonAttributePathImpl<>((CriteriaBuilderImpl) cb, String.class, null, parts[1]));
	}
}
