create table if not exists pay_bill (bill_id int primary key, bill_no varchar(64), merchant_id varchar(64),
	channel_id varchar(32), bill_amount int, bill_status varchar(32), bill_time timestamp, pay_time timestamp,
	reply_time timestamp);
create table if not exists pay_channel_define (channel_id varchar(32) primary key, channel_name varchar(64));
create table if not exists pay_bill_weixin (bill_id int primary key, transaction_id varchar(64));
create table if not exists pay_bill_alipay (bill_id int primary key, trade_no varchar(64));
create table if not exists pay_merchant_channel (merchant_id varchar(64), channel_id varchar(32),
	bank_merchant_pass varchar(128), primary key (merchant_id, channel_id));
