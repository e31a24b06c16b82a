package com.calnelor.trail.vo;

import lombok.Data;

/**
 * Reply of every endpoint: code 1 for success, 0 for failure, a message and an optional result.
 */
@Data
public class Response<T> {
    private int code;
    private String message;
    private T result;
}
