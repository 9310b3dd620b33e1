CREATE TABLE IF NOT EXISTS custom_activity_requite_apply (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_activity_requite_voucher (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_allocation_roster (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    agent_id BIGINT,
    allocation_agent_id BIGINT,
    status INT,
    note VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_bank (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    default_bank INT,
    type INT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    c_id BIGINT,
    agent_id BIGINT,
    ib_id BIGINT,
    first_name VARCHAR(255),
    middle VARCHAR(255),
    last_name VARCHAR(255),
    email VARCHAR(255),
    phone VARCHAR(255),
    area_code VARCHAR(255),
    identity VARCHAR(255),
    country VARCHAR(255),
    country_name VARCHAR(255),
    country_en_name VARCHAR(255),
    state VARCHAR(255),
    city VARCHAR(255),
    address_line VARCHAR(255),
    zip_code VARCHAR(255),
    balance DECIMAL(20,4),
    pay_comment_valid INT DEFAULT 0,
    sales_setting_level INT,
    source_code VARCHAR(255),
    source_name VARCHAR(255),
    source_name_en VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_investing_cpl (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    c_id BIGINT,
    sub_id VARCHAR(255),
    deposit_success INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_kyc_approve (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    status INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_kyc_image (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    external_user_id VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_kyc_remittance_channel (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    code VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_login_operate_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS custom_login (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    c_id BIGINT,
    agent_id BIGINT,
    login BIGINT,
    platform VARCHAR(255),
    currency VARCHAR(255),
    type BIGINT,
    activation INT,
    valid INT,
    login_status INT,
    login_status_number INT,
    close_functions VARCHAR(255),
    credit_loss INT,
    cumulative_amount DECIMAL(20,4),
    quota_amount DECIMAL(20,4),
    add_time DATETIME,
    group_type INT
);

CREATE TABLE IF NOT EXISTS custom_wallet_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    amount DECIMAL(20,4),
    source INT,
    note VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_agent_transfer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    amount DECIMAL(20,4),
    status INT,
    activity_two_percent_give INT,
    withdraw_custom_id BIGINT,
    withdrawcid BIGINT,
    withdraw_name VARCHAR(255),
    withdraw_agent_id BIGINT,
    withdraw_sales_id BIGINT,
    withdraw_login BIGINT,
    withdraw_platform VARCHAR(255),
    withdraw_type BIGINT,
    withdraw_currency VARCHAR(255),
    withdraw_amount DECIMAL(20,4),
    withdraw_status INT,
    withdraw_ticket VARCHAR(255),
    deposit_custom_id BIGINT,
    depositcid BIGINT,
    deposit_name VARCHAR(255),
    deposit_agent_id BIGINT,
    deposit_sales_id BIGINT,
    deposit_login BIGINT,
    deposit_platform VARCHAR(255),
    deposit_type BIGINT,
    deposit_currency VARCHAR(255),
    deposit_amount DECIMAL(20,4),
    deposit_status INT,
    deposit_ticket VARCHAR(255),
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_agent_withdraw (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    agent_id BIGINT,
    c_id BIGINT,
    name VARCHAR(255),
    sales_id BIGINT,
    amount DECIMAL(20,4),
    currency VARCHAR(255),
    withdraw_amount DECIMAL(20,4),
    withdraw_currency VARCHAR(255),
    transform_amount DECIMAL(20,4),
    transform_currency VARCHAR(255),
    rate DECIMAL(20,10),
    pay_type VARCHAR(255),
    actual_pay_type VARCHAR(255),
    bank_code VARCHAR(255),
    bank_name VARCHAR(255),
    bank_branch_name VARCHAR(255),
    bank_card_num VARCHAR(255),
    bank_uname VARCHAR(255),
    address VARCHAR(255),
    status INT,
    withdraw_status INT,
    callback_status INT,
    sales_status INT,
    submit_status INT,
    submit_time DATETIME,
    channel_serial VARCHAR(255),
    withdraw_ticket VARCHAR(255),
    note VARCHAR(255),
    approve_desc VARCHAR(255),
    approve_time DATETIME,
    approve_user BIGINT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_balance (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    login BIGINT,
    platform VARCHAR(255),
    currency VARCHAR(255),
    amount DECIMAL(20,4),
    trade_status INT,
    callback_mq VARCHAR(255),
    note VARCHAR(255),
    err_note VARCHAR(255),
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_comment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    type INT,
    content TEXT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_custom_transfer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    name VARCHAR(255),
    login BIGINT,
    login_type BIGINT,
    platform VARCHAR(255),
    currency VARCHAR(255),
    amount DECIMAL(20,4),
    status INT,
    trade_status INT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_deposit_address (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    address VARCHAR(255),
    content TEXT,
    is_used TINYINT(1),
    last_usend_time DATETIME,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_deposit_give (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    agent_id BIGINT,
    name VARCHAR(255),
    login BIGINT,
    login_type BIGINT,
    platform VARCHAR(255),
    type INT,
    currency VARCHAR(255),
    amount DECIMAL(20,4),
    deposit_currency VARCHAR(255),
    deposit_amount DECIMAL(20,4),
    deposit_status INT,
    credit_limit DECIMAL(20,4),
    give_source INT,
    give_content VARCHAR(255),
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_deposit_serial_mapping (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    pay_type VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_deposit (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    channel_serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    agent_id BIGINT,
    name VARCHAR(255),
    login BIGINT,
    login_type BIGINT,
    platform VARCHAR(255),
    amount DECIMAL(20,4),
    currency VARCHAR(255),
    transform_amount DECIMAL(20,4),
    transform_currency VARCHAR(255),
    deposit_amount DECIMAL(20,4),
    deposit_currency VARCHAR(255),
    rate DECIMAL(20,10),
    cny DECIMAL(20,4),
    free INT,
    pay_type VARCHAR(255),
    bank_code VARCHAR(255),
    bank_msg TEXT,
    voucher_url VARCHAR(255),
    form_url TEXT,
    ext_param TEXT,
    callback_mq VARCHAR(255),
    promo_code VARCHAR(255),
    status INT,
    deposit_status INT,
    callback_status INT,
    callback_time DATETIME,
    callback_data TEXT,
    expire_time DATETIME,
    note VARCHAR(255),
    deposit_ticket VARCHAR(255),
    operation_type INT,
    activity_deposit INT,
    activity_status INT,
    activity_percentage_give INT,
    activity_midyear_ten_percent_give INT,
    activity_two_percent_give INT,
    remittance_channel_code VARCHAR(255),
    remittance_channel_name VARCHAR(255),
    remittance_channel_en_name VARCHAR(255),
    remittance_channel_icon VARCHAR(255),
    remittance_channel_en_icon VARCHAR(255),
    remittance_channel_currency VARCHAR(255),
    remittance_channel_request_url VARCHAR(255),
    remittance_channel_property TEXT,
    remittance_channel_introduce TEXT,
    remittance_channel_en_introduce TEXT,
    country VARCHAR(255),
    country_name VARCHAR(255),
    country_en_name VARCHAR(255),
    source_code VARCHAR(255),
    source_name VARCHAR(255),
    source_name_en VARCHAR(255),
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_follow_transfer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    name VARCHAR(255),
    login BIGINT,
    login_type BIGINT,
    platform VARCHAR(255),
    currency VARCHAR(255),
    amount DECIMAL(20,4),
    transfer_type INT,
    status INT,
    trade_status INT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_follow_withdraw (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    login BIGINT,
    platform VARCHAR(255),
    amount DECIMAL(20,4),
    currency VARCHAR(255),
    withdraw_amount DECIMAL(20,4),
    withdraw_currency VARCHAR(255),
    withdraw_status INT,
    status INT,
    end_valid INT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_rate (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type INT,
    currency VARCHAR(255),
    transform_currency VARCHAR(255),
    rate DECIMAL(20,10),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_synonym_transfer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    amount DECIMAL(20,4),
    status INT,
    withdraw_login BIGINT,
    withdraw_platform VARCHAR(255),
    withdraw_currency VARCHAR(255),
    withdraw_amount DECIMAL(20,4),
    withdraw_status INT,
    withdraw_ticket VARCHAR(255),
    deposit_login BIGINT,
    deposit_platform VARCHAR(255),
    deposit_currency VARCHAR(255),
    deposit_amount DECIMAL(20,4),
    deposit_status INT,
    deposit_ticket VARCHAR(255),
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_trade_interest (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    agent_id BIGINT,
    name VARCHAR(255),
    login BIGINT,
    login_type BIGINT,
    platform VARCHAR(255),
    type INT,
    currency VARCHAR(255),
    amount DECIMAL(20,4),
    trade_currency VARCHAR(255),
    trade_amount DECIMAL(20,4),
    trade_status INT,
    interest_source INT,
    interest_content VARCHAR(255),
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_transfer_risk_remind (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    name VARCHAR(255),
    agent_id BIGINT,
    sales_id BIGINT,
    amount DECIMAL(20,4),
    withdraw_login BIGINT,
    withdraw_platform VARCHAR(255),
    withdraw_currency VARCHAR(255),
    withdraw_amount DECIMAL(20,4),
    deposit_login BIGINT,
    deposit_platform VARCHAR(255),
    deposit_currency VARCHAR(255),
    deposit_amount DECIMAL(20,4),
    status INT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_transfer_system (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    name VARCHAR(255),
    agent_id BIGINT,
    sales_id BIGINT,
    amount DECIMAL(20,4),
    status INT,
    approve_desc VARCHAR(255),
    withdraw_login BIGINT,
    withdraw_platform VARCHAR(255),
    withdraw_type BIGINT,
    withdraw_currency VARCHAR(255),
    withdraw_amount DECIMAL(20,4),
    withdraw_status INT,
    deposit_login BIGINT,
    deposit_platform VARCHAR(255),
    deposit_type BIGINT,
    deposit_currency VARCHAR(255),
    deposit_amount DECIMAL(20,4),
    deposit_status INT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_transfer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    name VARCHAR(255),
    agent_id BIGINT,
    sales_id BIGINT,
    amount DECIMAL(20,4),
    status INT,
    withdraw_login BIGINT,
    withdraw_platform VARCHAR(255),
    withdraw_type BIGINT,
    withdraw_currency VARCHAR(255),
    withdraw_amount DECIMAL(20,4),
    withdraw_status INT,
    withdraw_ticket VARCHAR(255),
    deposit_login BIGINT,
    deposit_platform VARCHAR(255),
    deposit_type BIGINT,
    deposit_currency VARCHAR(255),
    deposit_amount DECIMAL(20,4),
    deposit_status INT,
    deposit_ticket VARCHAR(255),
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_withdraw_email (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    country VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_withdraw_refund (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    withdraw_id BIGINT,
    withdraw_serial VARCHAR(255),
    withdraw_ticket VARCHAR(255),
    custom_id BIGINT,
    login BIGINT,
    login_type BIGINT,
    platform VARCHAR(255),
    amount DECIMAL(20,4),
    withdraw_currency VARCHAR(255),
    withdraw_refund_currency VARCHAR(255),
    refund_status INT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_withdraw_request (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    request_id VARCHAR(255),
    address VARCHAR(255),
    amount DECIMAL(20,4),
    withdraw_info_type INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS finance_withdraw (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    agent_id BIGINT,
    sales_id BIGINT,
    sales_setting_level INT,
    name VARCHAR(255),
    phone VARCHAR(255),
    area_code VARCHAR(255),
    login BIGINT,
    login_type BIGINT,
    platform VARCHAR(255),
    amount DECIMAL(20,4),
    currency VARCHAR(255),
    withdraw_amount DECIMAL(20,4),
    withdraw_currency VARCHAR(255),
    transform_amount DECIMAL(20,4),
    transform_currency VARCHAR(255),
    rate DECIMAL(20,10),
    pay_type VARCHAR(255),
    actual_pay_type VARCHAR(255),
    bank_code VARCHAR(255),
    custom_bank_code VARCHAR(255),
    bank_name VARCHAR(255),
    bank_branch_name VARCHAR(255),
    bank_card_num VARCHAR(255),
    bank_uname VARCHAR(255),
    bank_front VARCHAR(255),
    address VARCHAR(255),
    ext_param TEXT,
    callback_mq VARCHAR(255),
    status INT,
    withdraw_status INT,
    callback_status INT,
    sales_status INT,
    submit_status INT,
    submit_time DATETIME,
    operation_type INT,
    channel_serial VARCHAR(255),
    withdraw_ticket VARCHAR(255),
    note VARCHAR(255),
    approve_desc VARCHAR(255),
    approve_time DATETIME,
    approve_user BIGINT,
    remit_channel_code VARCHAR(255),
    remit_channel_name VARCHAR(255),
    remit_channel_en_name VARCHAR(255),
    remit_channel_icon VARCHAR(255),
    remit_channel_en_icon VARCHAR(255),
    remit_channel_currency VARCHAR(255),
    remit_channel_request_url VARCHAR(255),
    remit_channel_introduce TEXT,
    remit_channel_en_introduce TEXT,
    remit_channel_type VARCHAR(255),
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS follow_wallet_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    c_id BIGINT,
    amount DECIMAL(20,4),
    record_type INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS follow_wallet (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    c_id BIGINT,
    wallet_amount DECIMAL(20,4),
    frozen_amount DECIMAL(20,4),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS market_promo_code (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    promo_code VARCHAR(255),
    promo_type INT,
    status INT,
    bind_email INT,
    email VARCHAR(255),
    expire_time DATETIME,
    amount DECIMAL(20,4),
    amount_fixed DECIMAL(20,4),
    amount_proportion DECIMAL(20,4),
    amount_toplimit DECIMAL(20,4),
    give_currency VARCHAR(255),
    give_type INT,
    credit_loss INT,
    close_functions VARCHAR(255),
    use_custom_id BIGINT,
    usecid BIGINT,
    use_login BIGINT,
    use_custom_name VARCHAR(255),
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_channel_bank (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mer_id BIGINT,
    channel_code VARCHAR(255),
    code VARCHAR(255),
    valid INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_custom_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mer_id BIGINT,
    name VARCHAR(255),
    email VARCHAR(255),
    phone VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_deposit (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mer_id BIGINT,
    seq_id VARCHAR(255),
    mer_serial VARCHAR(255),
    channel_code VARCHAR(255),
    pay_type VARCHAR(255),
    amount DECIMAL(20,4),
    email VARCHAR(255),
    notify_url VARCHAR(255),
    ext_param TEXT,
    status INT,
    callback_status INT,
    callback_number INT,
    note VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login BIGINT,
    country VARCHAR(255),
    fixed_rate DECIMAL(20,10),
    secret_key VARCHAR(255),
    access_key VARCHAR(255),
    whitelist TEXT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mer_id BIGINT,
    seq_id VARCHAR(255),
    channel_code VARCHAR(255),
    pay_type VARCHAR(255),
    amount DECIMAL(20,4),
    notify_url VARCHAR(255),
    ext_param TEXT,
    callback_log TEXT,
    note VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_remit_channel (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mer_id BIGINT,
    channel_code VARCHAR(255),
    vaild INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_remittance_channel (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mer_id BIGINT,
    channel_code VARCHAR(255),
    vaild INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_request (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mer_id BIGINT,
    seq_id VARCHAR(255),
    request_body TEXT,
    response_body TEXT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_pay_withdraw (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mer_id BIGINT,
    seq_id VARCHAR(255),
    mer_serial VARCHAR(255),
    channel_code VARCHAR(255),
    pay_type VARCHAR(255),
    amount DECIMAL(20,4),
    notify_url VARCHAR(255),
    ext_param TEXT,
    status INT,
    callback_status INT,
    callback_number INT,
    note VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_channel_bank (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    channel_code VARCHAR(255),
    name VARCHAR(255),
    en_name VARCHAR(255),
    currency VARCHAR(255),
    valid INT,
    sub_index INT,
    min_amount DECIMAL(20,4),
    max_amount DECIMAL(20,4),
    rate DECIMAL(20,10),
    free INT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    value TEXT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_kyc_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    country VARCHAR(255),
    enable INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_reasons_refusal (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    content VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_remit_channel (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    name VARCHAR(255),
    en_name VARCHAR(255),
    icon VARCHAR(255),
    en_icon VARCHAR(255),
    introduce TEXT,
    en_introduce TEXT,
    currency VARCHAR(255),
    transform_currency VARCHAR(255),
    request_url VARCHAR(255),
    withdraw_url VARCHAR(255),
    type VARCHAR(255),
    valid INT,
    bank_valid INT,
    sub_index INT,
    min_amount DECIMAL(20,4),
    max_amount DECIMAL(20,4),
    countrys TEXT,
    c_ids TEXT,
    excludecids TEXT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_remit_exclude_cid (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    c_id BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_remit_fast_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    pay_type VARCHAR(255),
    country VARCHAR(255),
    min_amount DECIMAL(20,4),
    max_amount DECIMAL(20,4),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_remittance_channel (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    name VARCHAR(255),
    en_name VARCHAR(255),
    icon VARCHAR(255),
    en_icon VARCHAR(255),
    introduce TEXT,
    en_introduce TEXT,
    currency VARCHAR(255),
    transform_currency VARCHAR(255),
    request_url VARCHAR(255),
    property TEXT,
    pk TEXT,
    type INT,
    valid INT,
    bank_valid INT,
    sub_index INT,
    min_amount DECIMAL(20,4),
    max_amount DECIMAL(20,4),
    rate DECIMAL(20,10),
    free INT,
    expire INT,
    countrys TEXT,
    states TEXT,
    c_ids TEXT,
    excludecids TEXT,
    add_ip VARCHAR(255),
    add_user BIGINT,
    modify_ip VARCHAR(255),
    modify_time DATETIME,
    modify_user BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_sales_login (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login BIGINT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS sys_trade_date_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    trade_date DATETIME,
    is_trade INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS user_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ib_no VARCHAR(255),
    sales_id BIGINT,
    add_time DATETIME,
    leader BIGINT,
    stamp VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS user_system_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    sys_code VARCHAR(255),
    sys_request VARCHAR(255),
    sys_secret_key VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS card_merchant_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    unique_id VARCHAR(255),
    custom_id BIGINT,
    c_id BIGINT,
    email VARCHAR(255),
    mobile VARCHAR(255),
    card_category INT,
    auth_status INT,
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS ucard_card (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    unique_id VARCHAR(255),
    card_no VARCHAR(255),
    card_number VARCHAR(255),
    card_type_id INT,
    status VARCHAR(255),
    logistics_status VARCHAR(255),
    add_time DATETIME
);

CREATE TABLE IF NOT EXISTS trade_position (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login BIGINT,
    platform VARCHAR(255),
    ticket BIGINT,
    symbol VARCHAR(255),
    cmd INT,
    volume INT,
    open_time DATETIME,
    close_time DATETIME
);

CREATE TABLE IF NOT EXISTS trade_symbol_interest (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    symbol VARCHAR(255),
    amount DECIMAL(20,4)
);

CREATE TABLE IF NOT EXISTS risk_credit_rule (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    platform VARCHAR(255),
    login BIGINT,
    min_amount DECIMAL(20,4),
    max_amount DECIMAL(20,4),
    ratio DECIMAL(20,10),
    credit_limit DECIMAL(20,4),
    valid INT,
    add_time DATETIME
);
