/*
 * Starts the Spring Boot application, whose component scan covers cn.ixvito.pay and its
 * subpackages.
 */
package cn.ixvito.pay;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 支付服务启动入口
 */
@SpringBootApplication
public class PayApplication {

	public static void main(String[] args) {
		SpringApplication.run(PayApplication.class, args);
	}

}
