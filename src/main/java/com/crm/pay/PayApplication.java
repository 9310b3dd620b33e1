/*
 * Boots the Spring Boot pay service and switches on JPA repositories, MyBatis mappers, Feign
 * clients, JMS listeners and scheduled tasks together, so beans of every one of these kinds are
 * created at start-up.
 */
package com.crm.pay;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jms.annotation.EnableJms;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Scanning both base packages registers beans from com.crm.rely.backend too; a component outside
 * both packages is not picked up.
 */
@SpringBootApplication(scanBasePackages = {"com.crm.pay", "com.crm.rely.backend"})
@EntityScan("com.crm.rely.backend.core.pojo")
@EnableJpaRepositories("com.crm.pay.dao.repository")
@MapperScan("com.crm.pay.dao.mapper")
@EnableFeignClients
@EnableJms
@EnableScheduling
public class PayApplication {

    public static void main(String[] args) {
        SpringApplication.run(PayApplication.class, args);
    }
}
