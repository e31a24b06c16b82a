/*
 * Publishes two Swagger 2 documentation groups whenever the prod profile is not active. The api-v1
 * group selects handlers under the com.calnelor.trail package. The other group selects handlers in
 * classes annotated @RestController, whatever their package. A controller that matches both
 * selectors, as every controller in this package does, is listed in both groups.
 */
package com.calnelor.trail.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Profile("!prod")
@Configuration
@EnableSwagger2
public class SpringFoxConfiguration {

    @Bean
    public Docket blacklistApiV1Docket() {
        return new Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.calnelor.trail"))
                .build()
                .groupName("api-v1");
    }

    @Bean
    public Docket blacklistRestDocket() {
        return new Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(RequestHandlerSelectors.withClassAnnotation(RestController.class))
                .build()
                .groupName("other");
    }


}
