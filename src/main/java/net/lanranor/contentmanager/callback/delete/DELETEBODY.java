package net.lanranor.contentmanager.callback.delete;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

/**
 * DELETE request that carries a body - this retrofit client can not send
 * a body with its DELETE method by default
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DELETEBODY {

    /**
     * Relative path of the endpoint, passed on like the path of a plain DELETE.
     */
    String value();
}
