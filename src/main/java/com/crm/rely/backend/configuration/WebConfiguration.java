package com.crm.rely.backend.configuration;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.LoginException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.HttpServletRequestUtil;
import com.google.common.base.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;

/**
 * Sign-in checks. A route marked @FeignClientAnnotation needs a Feign-Token whose Redis entry
 * names the caller's Access-Token. An InfoEntity parameter is the session JSON stored in Redis
 * under the Access-Token (header, else request parameter); without one the call is a login error.
 */
@Configuration
public class WebConfiguration extends WebMvcConfigurerAdapter implements HandlerMethodArgumentResolver {

    private static final String FEIGN_ACCESS_TOKEN = "FEIGN_ACCESS_TOKEN";

    @Autowired
    private RedisService redisService;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new HandlerInterceptorAdapter() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
                    throws Exception {
                if (handler instanceof HandlerMethod
                        && ((HandlerMethod) handler).hasMethodAnnotation(FeignClientAnnotation.class)) {
                    String feignToken = request.getHeader("Feign-Token");
                    String token = Strings.isNullOrEmpty(feignToken) ? null : redisService.getEntity(feignToken, String.class);
                    if (Strings.isNullOrEmpty(token)) {
                        throw new LoginException("invalid");
                    }
                    request.setAttribute(FEIGN_ACCESS_TOKEN, token);
                }
                return true;
            }
        });
    }

    /**
     * JSON bodies in and out with fastjson, so @JSONField names and fields such as cId keep their names;
     * a String answer (a gateway's "success") still goes out as it is; an object on a text/html route as JSON.
     */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        FastJsonHttpMessageConverter converter = new FastJsonHttpMessageConverter();
        converter.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON_UTF8, MediaType.TEXT_HTML));
        int at = 0;
        for (int i = 0; i < converters.size(); i++) {
            if (converters.get(i) instanceof StringHttpMessageConverter) {
                at = i + 1;
            }
        }
        converters.add(at, converter);
    }

    /** an amount such as 120.50 at the end of a route is a value, not a file suffix */
    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        configurer.setUseSuffixPatternMatch(false);
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        argumentResolvers.add(this);
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.getParameterType() == InfoEntity.class;
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
        String token = (String) request.getAttribute(FEIGN_ACCESS_TOKEN);
        if (token != null) {
            // a back-office call without a user of its own carries its Feign-Token as Access-Token
            InfoEntity info = token.equals(request.getHeader("Feign-Token")) ? null
                    : HttpServletRequestUtil.getLoginInfo(InfoEntity.class, token, redisService, false);
            return info != null ? info : new InfoEntity();
        }
        token = request.getHeader("Access-Token");
        if (Strings.isNullOrEmpty(token)) {
            token = request.getParameter("Access-Token");
        }
        InfoEntity info = HttpServletRequestUtil.getLoginInfo(InfoEntity.class, token, redisService, true);
        // kept on the request for what the signed-in user adds in it (FinanceDepositAddEntity)
        request.setAttribute(InfoEntity.class.getName(), info);
        return info;
    }
}
