/*
 * Contract for looking up an event type from a server name and a request path.
 */
package com.calnelor.trail.es.service;

public interface ActionTrailService {

    String queryEventType(String serverName , String path);

}
