/*
 * Flattens a bean's non-null readable properties into a map of name to string, using Spring's
 * BeanWrapper.
 */
package com.calnelor.trail.tools;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class BeanHelper {

    /**
     * The bean's readable properties that are not null, as property name to String.valueOf(value).
     */
    public static Map<String, String> convertToMap(Object bean) {
        Map<String, String> map = new HashMap<>();
        BeanWrapper beanWrapper = new BeanWrapperImpl(bean);
        for (PropertyDescriptor descriptor : beanWrapper.getPropertyDescriptors()) {
            String name = descriptor.getName();
            // Skips the class property that every Object exposes through getClass, and any
            // property without a getter.
            if ("class".equals(name) || !beanWrapper.isReadableProperty(name)) {
                continue;
            }
            Object value = beanWrapper.getPropertyValue(name);
            // Null values are left out rather than stored as the text null, so a missing key means
            // the property was null.
            if (null != value) {
                map.put(name, String.valueOf(value));
            }
        }
        return map;
    }
}
