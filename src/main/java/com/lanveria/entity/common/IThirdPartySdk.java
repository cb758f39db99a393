package com.lanveria.entity.common;

/**
 * A login/pay/share provider (guest, Facebook). Each call returns 0 when it has been started.
 */
public interface IThirdPartySdk {
	int login(String key, String info);

	int logout(String key, String info);

	int pay(String key, String info);

	int freunde(String key, String info);

	int Share(String key, String info);
}
