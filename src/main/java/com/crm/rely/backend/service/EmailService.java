/*
 * Builds a plain-text SimpleMailMessage from a SysEmailSendEntity and hands it to the Spring mail
 * sender, turning send failures into a ServiceException keyed email_send_error. sendCode stores
 * the code in Redis before sending, so the code can be checked even if the send then fails.
 * validateCode reads that key back and compares it. Both code methods must use the same address
 * text, because the key is built from it verbatim.
 */
package com.crm.rely.backend.service;

import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

/**
 * Plain-text mail over SMTP: the template name, then each placeholder of the map with its value.
 * Mail codes are kept in Redis for five minutes under EMAIL_CODE:{address}.
 */
@Service
public class EmailService {

    @Autowired
    private JavaMailSender mailSender;

    @Autowired
    private RedisService redisService;

    @Value("${spring.mail.username:}")
    private String from;

    public void sendEmail(SysEmailSendEntity entity) throws ServiceException {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        // Recipients are split on commas or semicolons, so "a;b,c" gives three addresses.
        message.setTo(entity.getUsers().split("[,;]"));
        // Bcc is used only when the flag equals 1 and a bcc list is given; a null flag just fails
        // the equals.
        if (Integer.valueOf(1).equals(entity.getBcc()) && !Strings.isNullOrEmpty(entity.getBccUsers())) {
            message.setBcc(entity.getBccUsers().split("[,;]"));
        }
        message.setSubject(Strings.isNullOrEmpty(entity.getSubject()) ? entity.getTemplateName() : entity.getSubject());
        StringBuilder text = new StringBuilder(entity.getTemplateName()).append('\n');
        if (entity.getMap() != null) {
            entity.getMap().forEach((k, v) -> text.append(k).append(": ").append(v).append('\n'));
        }
        message.setText(text.toString());
        try {
            mailSender.send(message);
        } catch (MailException e) {
            throw new ServiceException("email_send_error");
        }
    }

    public void sendCode(SysEmailSendEntity entity, String code) throws ServiceException {
        // The key uses the whole users text; 5 * 60 * 1000 = 300000 ms, five minutes.
        redisService.saveObject("EMAIL_CODE:" + entity.getUsers(), code, 5 * 60 * 1000L);
        sendEmail(entity);
    }

    public void validateCode(String email, String code) throws ServiceException {
        String saved = redisService.getEntity("EMAIL_CODE:" + email, String.class);
        if (saved == null || !saved.equals(code)) {
            throw new ServiceException("email_code_error");
        }
    }
}
