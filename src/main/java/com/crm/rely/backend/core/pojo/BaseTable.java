package com.crm.rely.backend.core.pojo;

import lombok.Data;
import org.springframework.beans.BeanUtils;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import java.util.Date;

@Data
@MappedSuperclass
public class BaseTable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date addTime;

    public <T> T transferToDto(Class<T> clazz) {
        T dto = BeanUtils.instantiateClass(clazz);
        BeanUtils.copyProperties(this, dto);
        return dto;
    }
}
