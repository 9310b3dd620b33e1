/*
 * A smaller channel shape holding id, code, names, icons, type and an Integer selected flag, with
 * no entity mapping.
 */
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

@Data
public class SysRemittanceChannelShowView {
    private Long id;
    private String code;
    private String name;
    private String enName;
    private String icon;
    private String enIcon;
    private Integer type;
    private Integer selected;
}
