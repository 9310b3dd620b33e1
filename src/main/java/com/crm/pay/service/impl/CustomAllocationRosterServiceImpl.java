/*
 * Finishes a pending agent reassignment once a customer's deposit is processed. complete loads the
 * customer's roster row, marks it done with status 2 and an audit note, and, when a target agent
 * is set, asks the customer info and customer login services to move the customer from the
 * roster's old agent to the new one. The roster save and both agent updates run in one
 * transaction.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.CustomAllocationRosterRepository;
import com.crm.pay.service.CustomAllocationRosterService;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.CustomLoginService;
import com.crm.rely.backend.core.pojo.table.CustomAllocationRosterTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 客户入金后，变更代理商
 */
@Service
class CustomAllocationRosterServiceImpl implements CustomAllocationRosterService {
    private static final Logger log = LoggerFactory.getLogger(CustomAllocationRosterServiceImpl.class);
    @Autowired
    private CustomAllocationRosterRepository repository;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private CustomInfoService customInfoService;

    @Override
    @Transactional
    public void complete(FinanceDepositTable financeDepositTable) throws ServiceException {
        CustomAllocationRosterTable table = repository.findFirstByCustomId(financeDepositTable.getCustomId());
        // A customer without a roster row is left untouched.
        if (table == null) {
            return;
        }
        // Status 2 marks a finished roster, so a later deposit for the same customer does not
        // repeat the reassignment.
        if (table.getStatus().equals(2)) {
            return;
        }
        // The note is built before the status is overwritten, so it records the old status; status
        // 1, target agent 2 and deposit 0.03 render as 1, 2 and 0.03, and a null target agent
        // renders as null.
        table.setNote(String.format("状态status由：%d,完成,分配后代理销售id：%d,资金：%.2f", table.getStatus(), table.getAllocationAgentId(), financeDepositTable.getDepositAmount().doubleValue()));
        table.setStatus(2);
        repository.save(table);
        // The roster is closed even without a target agent; only the agent moves are skipped.
        if (table.getAllocationAgentId() == null) {
            return;
        }
        // The roster's agentId is passed as the expected current agent, so each service changes
        // only records still held by that agent.
        customInfoService.updateAgent(table.getCustomId(), table.getAgentId(), table.getAllocationAgentId());
        customLoginService.updateAgent(table.getCustomId(), table.getAgentId(), table.getAllocationAgentId());
    }

    public static void main(String[] args) {
        System.out.println(String.format("状态status由：%d,完成,分配后代理销售id：%d,资金：%.2f", 1, 2L, 0.03f));
    }
}
