/*
 * Declares a Spring MVC contract for posting a metric event as the request body to a tenant-scoped
 * path and returning a Response.
 */
package com.calnelor.trail.api;

import com.calnelor.trail.vo.MetricEvent;
import com.calnelor.trail.vo.Response;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Combined with "message" below, the full route is /{tenantId}/trail/message, and the tenantId
 * segment binds to the method's Long parameter.
 */
@RequestMapping("/{tenantId}/trail")
public interface SaveEventCtrlApi {
    @RequestMapping(value = "message", produces = "application/json", method = RequestMethod.POST)
    public Response saveAction(@RequestBody MetricEvent trailDTO , @PathVariable Long tenantId);
}
