/*
 * Registers an empty REST controller at /test with no handler methods.
 */
package com.crm.pay.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/test")
public class TestController {
}
