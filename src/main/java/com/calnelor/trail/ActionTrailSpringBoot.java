package com.calnelor.trail;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;

/**
 * <p>
 * actionTrail application
 * </p>
 */
@SpringBootApplication(exclude = { DataSourceAutoConfiguration.class })
@ComponentScan("com.calnelor")
@EnableCaching(proxyTargetClass = true)
public class ActionTrailSpringBoot {
    // Starts the Spring context. Data source auto-configuration is excluded, and beans are scanned
    // from the whole com.calnelor package.
    public static void main(String[] args) {
        SpringApplication.run(ActionTrailSpringBoot.class, args);
    }
}
