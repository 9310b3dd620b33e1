/*
 * Turns service, payment and login exceptions and failed bean validation into BaseResultDto
 * answers. Just before any body is written, beforeBodyWrite translates the msg of every
 * BaseResultDto through LocaleMessage, including the results these handlers return. A gateway
 * message with no matching key therefore goes out unchanged.
 */
package com.crm.rely.backend.configuration;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.exception.LoginException;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

import javax.servlet.http.HttpServletRequest;

/**
 * Errors become BaseResultDto answers; the msg of every BaseResultDto answer is a message key
 * and goes out as its text.
 */
@RestControllerAdvice
public class ExceptionAdvice implements ResponseBodyAdvice<Object> {

    @Autowired
    private LocaleMessage localeMessage;

    @ExceptionHandler({ServiceException.class, PayValidatedException.class})
    public BaseResultDto serviceError(Exception e, HttpServletRequest request) {
        anyType(request);
        return BaseResultDto.error(e.getMessage());
    }

    @ExceptionHandler(LoginException.class)
    public BaseResultDto loginError(LoginException e, HttpServletRequest request) {
        anyType(request);
        // 401 is passed as the result's code.
        return BaseResultDto.error(401, e.getMessage());
    }

    /** an error answers as JSON also where the route itself writes another type (text/html) */
    private void anyType(HttpServletRequest request) {
        request.removeAttribute(HandlerMapping.PRODUCIBLE_MEDIA_TYPES_ATTRIBUTE);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public BaseResultDto validationError(MethodArgumentNotValidException e) {
        // Only the first error's default message is used; the key parameter_error is used when the
        // binding result has no errors.
        return BaseResultDto.error(e.getBindingResult().hasErrors()
                ? e.getBindingResult().getAllErrors().get(0).getDefaultMessage() : "parameter_error");
    }

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Returning true sends every body through beforeBodyWrite; bodies that are not
        // BaseResultDto, such as a gateway's success string, pass through as they are.
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // A null msg is skipped, so results without a message are written unchanged.
        if (body instanceof BaseResultDto && ((BaseResultDto) body).getMsg() != null) {
            BaseResultDto result = (BaseResultDto) body;
            result.setMsg(localeMessage.getMessage(result.getMsg()));
        }
        return body;
    }
}
