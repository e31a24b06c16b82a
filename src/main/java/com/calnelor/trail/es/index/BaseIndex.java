package com.calnelor.trail.es.index;

import lombok.Data;

/**
 * Base of every stored document: its id is the Elasticsearch document id.
 */
@Data
public abstract class BaseIndex {
    private String id;
}
