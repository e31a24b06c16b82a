/*
 * Contract for resolving an index name from a date key.
 */
package com.calnelor.trail.es.service;

public interface IndexNameCacheService {

    public String queryIndexName(String currentDateKey);

}
