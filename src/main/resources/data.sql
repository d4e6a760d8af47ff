merge into pay_channel_define key(channel_id) values ('WeiXin', '微信支付'), ('AliPay', '支付宝'),
	('UPay', '银联支付'), ('UAcp', '银联全渠道'), ('AnxinPay', '安心付');
