/*
 * Generic page holder pairing a list of items with two long totals.
 */
package com.calnelor.trail.vo;

import lombok.Data;

import java.util.List;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString.
 */
@Data
public class PageResult<T> {
    private long totals;
    private long totalPageNo;
    private List<T> items;
}
