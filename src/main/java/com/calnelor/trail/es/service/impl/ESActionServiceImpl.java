/*
 * Spring bean implementing ActionTrailService; its lookup result does not depend on the server
 * name or path it is given.
 */
package com.calnelor.trail.es.service.impl;

import com.calnelor.trail.es.service.ActionTrailService;

import org.springframework.stereotype.Service;

@Service
public class ESActionServiceImpl implements ActionTrailService {
    @Override
    public String queryEventType(String serverName, String path) {
        return "";
    }
}
