/*
 * Contract for submitting a batch of metric events and getting a Response back.
 */
package com.calnelor.trail.es.service;

import com.calnelor.trail.es.index.EsMetricEvent;
import com.calnelor.trail.vo.Response;

import java.util.List;

public interface BatchSaveService {

     Response batchSaveActions(List<EsMetricEvent> metricEvents);

}
