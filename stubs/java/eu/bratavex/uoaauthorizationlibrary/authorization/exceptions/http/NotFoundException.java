/*
 * Stand-in for the authorization library's NotFoundException, which is not served anywhere
 * reachable: only the members this service calls.
 */
package eu.bratavex.uoaauthorizationlibrary.authorization.exceptions.http;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Answers the request with 404.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
