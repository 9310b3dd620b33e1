package com.crm.pay.entity.property;

import java.util.List;

import lombok.Data;

@Data
public class VaultodyPayWithdrawPropertyEntity {

    // VAULTODY 配置
    // vaultody API Key
    private String apiKey;

    // vaultody API 密钥
    private String apiSecret;

    // vaultody 口令
    private String passphrase;

    // 提现方式
    private String method;

    // Vaultody 金库 ID
    private String vaultId;

    // VAULTODY 基础url 链接
    private String baseUrl;

    // vaultody 网络
    private String network;

    // VAULTODY webhooks 的 passphrase
    private String webhooksPassphrase;

    // vaultody 创建代币交易的路径模板
    private String createTokenTransactionPathTemplate;

    // 提现地址列表
    private List<VaultodyPayWithdrawAddressPropertyEntity> withdrawAddress;
}
