-- Stand-in settings: the sys_config rows the program reads and no route of it writes, and the
-- user_system_config rows that point the transfers to another system at stubs/outside.py.
-- Load: mariadb -h 127.0.0.1 -u root test < stubs/seed.sql   (sys_config rows are cached in Redis under their code)
DELETE FROM sys_config WHERE code IN ('FINANCE_PROPERTY_KEY', 'WEB_MY_URE_CONFIG', 'UPLOAD_SIZE_MAX', 'UPLOAD_REGEX',
    'FINANCE_DEPOSIT_MIN', 'FINANCE_DEPOSIT_MAX', 'FINANCE_WITHDRAW_MIN', 'FINANCE_WITHDRAW_MAX',
    'FINANCE_TRANSFER_MIN', 'FINANCE_TRANSFER_MAX', 'FINANCE_TRANSFER_EMAIL_NOTICE', 'FINANCE_DEPOSIT_EMAIL_NOTICE', 'FINANCE_WITHDRAW_EMAIL_NOTICE',
    'FINANCE_PAY_COMMENT_BBC_EMAIL', 'AUTOLIMIT_DEPOSIT_CONFIG', 'CHANNEL_BANK_RATE',
    'FINANCE_TRADE_INTEREST_GROUP_TYPE', 'VAULTODY_ADDRESS_TOTAL_NUMBER');
INSERT INTO sys_config (code, value, add_time) VALUES
    ('FINANCE_PROPERTY_KEY', 'stubPropertyKey1', NOW()),
    ('WEB_MY_URE_CONFIG', 'http://localhost:8080', NOW()),
    ('UPLOAD_SIZE_MAX', '5', NOW()),
    ('UPLOAD_REGEX', 'jpg|jpeg|png|gif|pdf', NOW()),
    ('FINANCE_DEPOSIT_MIN', '10', NOW()),
    ('FINANCE_DEPOSIT_MAX', '50000', NOW()),
    ('FINANCE_WITHDRAW_MIN', '10', NOW()),
    ('FINANCE_WITHDRAW_MAX', '50000', NOW()),
    ('FINANCE_TRANSFER_MIN', '1', NOW()),
    ('FINANCE_TRANSFER_MAX', '50000', NOW()),
    ('FINANCE_TRANSFER_EMAIL_NOTICE', 'finance@localhost', NOW()),
    ('FINANCE_DEPOSIT_EMAIL_NOTICE', 'finance@localhost', NOW()),
    ('FINANCE_WITHDRAW_EMAIL_NOTICE', 'withdraw@localhost', NOW()),
    ('FINANCE_PAY_COMMENT_BBC_EMAIL', 'comment@localhost', NOW()),
    ('AUTOLIMIT_DEPOSIT_CONFIG', '{"autolimitVaild":0}', NOW()),
    ('CHANNEL_BANK_RATE', '{"remittanceChannels":[],"remitChannels":[]}', NOW()),
    ('FINANCE_TRADE_INTEREST_GROUP_TYPE', '1', NOW()),
    ('VAULTODY_ADDRESS_TOTAL_NUMBER', '100', NOW());
DELETE FROM user_system_config WHERE sys_code IN ('transfer_account', 'transfer_deposit', 'transfer_deposit_callback');
INSERT INTO user_system_config (sys_code, sys_request, sys_secret_key, add_time) VALUES
    ('transfer_account', 'http://127.0.0.1:8093/transfer_account', 'outside-shared-secret', NOW()),
    ('transfer_deposit', 'http://127.0.0.1:8093/transfer_deposit', 'outside-shared-secret', NOW()),
    ('transfer_deposit_callback', 'http://127.0.0.1:8093/transfer_deposit_callback', 'outside-shared-secret', NOW());
