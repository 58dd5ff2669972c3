package com.bratetra.train.remote;

/**
 * Ответ со стороны сервиса при любом успенном запросе
 * посылается мета-данные - содержащие информацию о выполнении запроса
 * и результат выполнения, на основе этой информации нужно оценивать.
 * */
public class ResponceResult {

	/**
	 * The fields mirror the code, description and execution_time attributes of result.
	 */
	String description;
	int code;
	float execution_time;
}
