/*
 * Defines the customerTaskExecutor thread pool, sized from the processor count that the JVM
 * reports when the class loads.
 */
package com.calnelor.trail.config;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * @Classname ThreadTaskExectorConfig
 * @Description 创建线程池配置
 */
@Configuration
public class ThreadTaskExectorConfig {

    private static int corePoolSize = Runtime.getRuntime().availableProcessors() ;

    @Bean(value = "customerTaskExecutor")
    public ThreadPoolTaskExecutor taskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(corePoolSize);
        // For example, 8 processors give 8 core threads and a maximum of 9. The pool only grows
        // past its core size once the queue is full, so the ninth thread starts only after 1000
        // tasks are waiting.
        executor.setMaxPoolSize(corePoolSize + 1);
        executor.setQueueCapacity(1000);
        executor.setKeepAliveSeconds(60);
        executor.setThreadNamePrefix("customer-");
        // Once the queue is full and all threads are busy, the submitting thread runs the task
        // itself instead of the task being discarded.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        executor.setWaitForTasksToCompleteOnShutdown(true);
        return executor;
    }
}
