/*
 * Splits a list of visit records into consecutive groups of at most a page size, ten by default,
 * and keeps the original order.
 */
package com.calnelor.trail.tools;

import com.calnelor.trail.es.index.VisitRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {


    public static final int LIMIT_SIZE = 10;

    /**
     * 默认每组10条
     */
    public static List<List<VisitRecordEntity>> splitList(List<VisitRecordEntity> longList) {
        return splitList(longList, LIMIT_SIZE);
    }

    public static List<List<VisitRecordEntity>> splitList(List<VisitRecordEntity> longList, int pageSize) {
        // Ceiling division: 25 records with page size 10 give 2 + 1 = 3 groups. An empty list
        // gives no groups, and a page size of zero throws ArithmeticException.
        int count = (longList.size() / pageSize) + ((longList.size() % pageSize) > 0 ? 1 : 0);
        List<List<VisitRecordEntity>> result = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            List<VisitRecordEntity> group = new ArrayList<>(pageSize);
            // The upper bound is capped at the list size, so the last group can be shorter: here
            // it takes indices 20 to 24.
            for (int i = (pageSize * index); i < Math.min(longList.size(), (pageSize * (index + 1))); i++) {
                VisitRecordEntity item = longList.get(i);
                group.add(item);
            }
            result.add(group);
        }
        return result;
    }
}
