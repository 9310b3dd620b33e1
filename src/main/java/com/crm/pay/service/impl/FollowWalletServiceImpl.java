/*
 * Applies a signed amount change to a customer's follow wallet, which holds an available balance
 * and a frozen balance, and creates a zeroed wallet on first use. The record type and frozen mode
 * decide which balance moves. Each path rejects a change that would leave its checked balance
 * below zero, some paths write a history entry through the history service, and the wallet row is
 * saved last.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.FollowWalletRepository;
import com.crm.pay.service.FollowWalletHistoryService;
import com.crm.pay.service.FollowWalletService;
import com.crm.rely.backend.core.entity.follow.wallet.FollowWalletUpdateEntity;
import com.crm.rely.backend.core.entity.follow.wallet.history.FollowWalletHistoryAddEntity;
import com.crm.rely.backend.core.pojo.table.FollowWalletTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FollowWalletServiceImpl implements FollowWalletService {

    @Autowired
    private FollowWalletRepository repository;
    @Autowired
    private FollowWalletHistoryService historyService;

    /**
     * Runs in one transaction that rolls back on any exception. A shortage is thrown before the
     * final save, so a rejected change never reaches it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(FollowWalletUpdateEntity entity) throws ServiceException {
        FollowWalletTable table = repository.findFirstByCustomId(entity.getCustomId());
        // A missing wallet starts at zero in both balances, so a first negative change on a
        // checked path fails the shortage test.
        if (table == null) {
            table = new FollowWalletTable();
            table.setFrozenAmount(BigDecimal.ZERO);
            table.setWalletAmount(BigDecimal.ZERO);
            table.setCId(entity.getCId());
            table.setCustomId(entity.getCustomId());
        }
        if (entity.getRecordType() == 2) {
            // Frozen modes other than 0, 1 and 2 change nothing but still reach the save, which
            // persists a newly created wallet.
            switch (entity.getFrozen()) {
                case 0:
                    // Mode 0 adjusts only the frozen balance and is the only frozen mode that
                    // writes history; for example, frozen 50 with amount -80 gives -30 and is
                    // rejected.
                    if (table.getFrozenAmount().add(entity.getAmount()).compareTo(BigDecimal.ZERO) < 0) {
                        throw ServiceException.exception("follow_transfer_amount_shortage");
                    }
                    table.setFrozenAmount(table.getFrozenAmount().add(entity.getAmount()));
                    FollowWalletHistoryAddEntity historyAddEntity = new FollowWalletHistoryAddEntity();
                    historyAddEntity.setAmount(entity.getAmount());
                    historyAddEntity.setCId(table.getCId());
                    historyAddEntity.setCustomId(table.getCustomId());
                    historyAddEntity.setRecordType(entity.getRecordType());
                    historyService.add(historyAddEntity);
                    break;
                case 1:
                    // Mode 1 moves the amount from frozen to available: amount 30 with wallet 10
                    // and frozen 30 gives wallet 40 and frozen 0. Both resulting balances are
                    // checked.
                    if (entity.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                        if (table.getWalletAmount().add(entity.getAmount()).compareTo(BigDecimal.ZERO) < 0) {
                            throw ServiceException.exception("follow_transfer_amount_shortage");
                        }
                    }
                    if (table.getFrozenAmount().subtract(entity.getAmount()).compareTo(BigDecimal.ZERO) < 0) {
                        throw ServiceException.exception("follow_transfer_amount_shortage");
                    }
                    table.setWalletAmount(table.getWalletAmount().add(entity.getAmount()));
                    table.setFrozenAmount(table.getFrozenAmount().add(entity.getAmount().negate()));
                    break;
                case 2:
                    // Mode 2 moves the amount from available to frozen; both resulting balances
                    // are checked.
                    if (table.getFrozenAmount().add(entity.getAmount()).compareTo(BigDecimal.ZERO) < 0) {
                        throw ServiceException.exception("follow_transfer_amount_shortage");
                    }
                    if (table.getWalletAmount().subtract(entity.getAmount()).compareTo(BigDecimal.ZERO) < 0) {
                        throw ServiceException.exception("follow_transfer_amount_shortage");
                    }
                    table.setWalletAmount(table.getWalletAmount().add(entity.getAmount().negate()));
                    table.setFrozenAmount(table.getFrozenAmount().add(entity.getAmount()));
                    break;
            }
        } else {
            // Other record types change only the available balance; wallet 20 with amount -25
            // would end at -5 and is rejected before history is written.
            if (entity.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                if (table.getWalletAmount().add(entity.getAmount()).compareTo(BigDecimal.ZERO) < 0) {
                    throw ServiceException.exception("follow_transfer_amount_shortage");
                }
            }
            table.setWalletAmount(table.getWalletAmount().add(entity.getAmount()));
            FollowWalletHistoryAddEntity historyAddEntity = new FollowWalletHistoryAddEntity();
            historyAddEntity.setAmount(entity.getAmount());
            historyAddEntity.setCId(table.getCId());
            historyAddEntity.setCustomId(table.getCustomId());
            historyAddEntity.setRecordType(entity.getRecordType());
            historyService.add(historyAddEntity);
        }
        repository.save(table);
    }
}
