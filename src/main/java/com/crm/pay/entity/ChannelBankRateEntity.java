/*
 * Holds two string lists; Lombok generates their getters, setters, equals and toString.
 */
package com.crm.pay.entity;

import java.util.List;

import lombok.Data;

/**
 * 获取通道结算信息
 */
@Data
public class ChannelBankRateEntity {
	private List<String> remittanceChannels;
	private List<String> remitChannels;
}
