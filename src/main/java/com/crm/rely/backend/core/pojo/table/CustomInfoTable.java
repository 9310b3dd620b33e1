/*
 * Maps custom_info: cId, agentId and ibId; first, middle and last names; email, phone with
 * areaCode and identity; country with countryName and countryEnName; state, city, addressLine and
 * zipCode; a BigDecimal balance; two integer settings; and sourceCode with two source names.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "custom_info")
public class CustomInfoTable extends BaseTable {
    private Long cId;
    private Long agentId;
    private Long ibId;
    private String firstName;
    private String middle;
    private String lastName;
    private String email;
    private String phone;
    private String areaCode;
    private String identity;
    private String country;
    private String countryName;
    private String countryEnName;
    private String state;
    private String city;
    private String addressLine;
    private String zipCode;
    private BigDecimal balance;
    private Integer payCommentValid;
    private Integer salesSettingLevel;
    private String sourceCode;
    private String sourceName;
    private String sourceNameEn;
}
