package com.crm.rely.backend.util;

import com.crm.rely.backend.core.dto.base.PageDto;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormatPage {
    /**
     * The page's pageNo (from 1) and pageSize (defaults as PageDto.format: 1 and 10), ordered by
     * the map's field to asc/desc pairs in their order.
     */
    public static Pageable formatPageable(PageDto page, Map<String, String> sort) {
        List<Sort.Order> orders = new ArrayList<>();
        sort.forEach((field, direction) -> orders.add(new Sort.Order(Sort.Direction.fromString(direction), field)));
        int pageNo = page == null || page.getPageNo() == null || page.getPageNo() < 1 ? 1 : page.getPageNo();
        int pageSize = page == null || page.getPageSize() == null || page.getPageSize() < 1 ? 10 : page.getPageSize();
        return new PageRequest(pageNo - 1, pageSize, new Sort(orders));
    }
}
