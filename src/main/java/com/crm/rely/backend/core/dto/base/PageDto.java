package com.crm.rely.backend.core.dto.base;

import lombok.Data;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Paging of a search: the request gives pageNo (from 1) and pageSize in the search entity's
 * {@code page} field; format adds total and pages. start is the SQL offset.
 */
@Data
public class PageDto {
    private Integer pageNo;
    private Integer pageSize;
    private Long total;
    private Integer pages;

    public Integer getStart() {
        return pageNo == null || pageSize == null ? 0 : (pageNo - 1) * pageSize;
    }

    /**
     * source is a PageDto or a search entity holding one in {@code page}; that PageDto is
     * completed in place, or set when missing (default page 1 of 10), so the following list query
     * pages the same way.
     */
    public static PageDto format(Object source, Number count) {
        if (source != null && !(source instanceof PageDto)) {
            BeanWrapperImpl wrapper = new BeanWrapperImpl(source);
            source = wrapper.isReadableProperty("page") ? wrapper.getPropertyValue("page") : null;
            if (source == null && wrapper.isWritableProperty("page")) {
                source = new PageDto();
                wrapper.setPropertyValue("page", source);
            }
        }
        PageDto page = source instanceof PageDto ? (PageDto) source : new PageDto();
        if (page.pageNo == null || page.pageNo < 1) {
            page.pageNo = 1;
        }
        if (page.pageSize == null || page.pageSize < 1) {
            page.pageSize = 10;
        }
        page.total = count == null ? 0L : count.longValue();
        page.pages = (int) ((page.total + page.pageSize - 1) / page.pageSize);
        return page;
    }
}
