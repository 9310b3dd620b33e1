-- Stand-in settings: the sys_config rows the program reads and no route of it writes, the
-- user_system_config rows that point the transfers to another system at stubs/outside.py, and what the
-- CRM's other services would hold for a try: the USD to CNY deposit rate (a row of currency CNY and
-- transform_currency USD reads 1 USD = 7 CNY) and the customer of README's sign-in example with two logins.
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
DELETE FROM finance_rate WHERE type = 0 AND currency = 'CNY' AND transform_currency = 'USD';
INSERT INTO finance_rate (type, currency, transform_currency, rate, add_time) VALUES (0, 'CNY', 'USD', 7, NOW());
DELETE FROM custom_info WHERE id = 7;
INSERT INTO custom_info (id, c_id, first_name, last_name, email, country, add_time) VALUES (7, 100007, 'Ann', 'Lee', 'ann@localhost', 'GB', NOW());
DELETE FROM custom_login WHERE custom_id = 7;
INSERT INTO custom_login (custom_id, c_id, login, platform, currency, type, valid, login_status, add_time) VALUES
    (7, 100007, 5001, 'MT5', 'USD', 1, 1, 1, NOW()),
    (7, 100007, 5002, 'MT5', 'USD', 1, 1, 1, NOW());
