/*
 * Runs two parallel search pairs, custom and manager, and each pair counts and lists with the same
 * search entity. The custom list returns table rows, while the manager list and the single-id
 * lookup return view rows.
 */
package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.transfer.system.FinanceTransferSystemSearchEntity;
import com.crm.rely.backend.core.pojo.table.FinanceTransferSystemTable;
import com.crm.rely.backend.core.pojo.view.FinanceTransferSystemView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface FinanceTransferSystemMapper {

    List<FinanceTransferSystemTable> listCustomBySearch(FinanceTransferSystemSearchEntity entity);

    Integer countCustomBySearch(FinanceTransferSystemSearchEntity entity);

    Integer countManagerBySearch(FinanceTransferSystemSearchEntity entity);

    List<FinanceTransferSystemView> listManagerBySearch(FinanceTransferSystemSearchEntity entity);

    FinanceTransferSystemView getOne(Long id);
}
