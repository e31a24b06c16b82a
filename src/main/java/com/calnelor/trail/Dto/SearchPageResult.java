package com.calnelor.trail.Dto;

import lombok.Data;

import java.util.List;

/**
 * One page of search hits, with the total hit count and the page count.
 */
@Data
public class SearchPageResult<T> {
    private List<T> content;
    private long totalElements;
    private long totalPages;
}
