/*
 * Mapped superclass that gives each table entity a database-generated identity id and an addTime
 * filled in before insert when absent; transferToDto copies its bean properties into a new object
 * of another class.
 */
package com.crm.rely.backend.core.pojo;

import lombok.Data;
import org.springframework.beans.BeanUtils;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import java.util.Date;

@Data
@MappedSuperclass
public class BaseTable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date addTime;

    /** rows saved without an add time get the time of saving */
    @PrePersist
    void prePersist() {
        if (addTime == null) {
            addTime = new Date();
        }
    }

    /**
     * The target class needs a constructor BeanUtils can call; properties copy by matching name
     * and assignable type, references are shared, and unmatched target fields keep their defaults.
     */
    public <T> T transferToDto(Class<T> clazz) {
        T dto = BeanUtils.instantiateClass(clazz);
        BeanUtils.copyProperties(this, dto);
        return dto;
    }
}
