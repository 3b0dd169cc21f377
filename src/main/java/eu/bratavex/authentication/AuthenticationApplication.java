/*
 * Boots the Spring application and offers one RestTemplate bean that other beans can inject.
 */
package eu.bratavex.authentication;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

// Scans eu.bratavex, so that the authorization library's configuration is picked up too.
@SpringBootApplication(scanBasePackages = "eu.bratavex")
public class AuthenticationApplication {

    public static void main(String[] args) {
        SpringApplication.run(AuthenticationApplication.class, args);
    }

    /**
     * Built through RestTemplateBuilder rather than with new, so converters and customizers
     * registered in the context apply to it.
     */
    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        return builder.build();
    }
}
