/*
 * Exposes CMappingJacksonObjectMapper as the ObjectMapper bean, so injection points get its Long
 * handling and its tolerance of unknown properties.
 */
package com.calnelor.trail.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MyObjectMapperConfig {
    @Bean
    public ObjectMapper getObjectMapper() {
        return new CMappingJacksonObjectMapper();
    }
}
